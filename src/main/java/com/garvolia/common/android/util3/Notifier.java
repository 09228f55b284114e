/*
 * Singleton whose public static callback starts as a no-op handler and can be reassigned.
 */
package com.garvolia.common.android.util3;

import rx.functions.Action1;

public class Notifier {
  public static final Notifier INSTANCE = new Notifier();
  public static Action1<Notifier> callback = Notifier::onEvent;

  private Notifier() { }

  private static void onEvent(Notifier event) {
    // no-op
  }
}
