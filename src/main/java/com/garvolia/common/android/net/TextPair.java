package com.garvolia.common.android.net;

/**
 * A tag object for OkHttp requests ({@code Request.Builder.tag(TextPair.class, new TextPair())}):
 * its presence marks a request as one whose response the caller reads as text.
 */
public class TextPair {
    public TextPair() {
    }
}
