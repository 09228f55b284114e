package com.garvolia.common.android.util3;

import b.a.c_2;

public class Notifier {
  public static final Notifier INSTANCE = new Notifier();
  public static c_2<Notifier> callback = Notifier::onEvent;

  private Notifier() { }

  private static void onEvent(Notifier event) {
    // no-op
  }
}
