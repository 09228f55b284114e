// A stand-in for NewbieGuide's Controller (com.app.hubert.guide), which no registry serves: the
// handle of a shown guide that its listeners receive.
package com.app.hubert.guide.core;

public class Controller {
    private android.view.ViewGroup content;
    private android.view.View overlay;

    /** The page now shown: what remove() takes away. */
    void attach(android.view.ViewGroup content, android.view.View overlay) {
        this.content = content;
        this.overlay = overlay;
    }

    /** Takes the shown guide page away. */
    public void remove() {
        if (content != null && overlay != null) {
            content.removeView(overlay);
        }
    }
}
