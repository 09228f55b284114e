// A stand-in for NewbieGuide's RelativeGuide (com.app.hubert.guide), which no registry serves: a tip
// layout placed above or below a highlighted view.
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public class RelativeGuide {
    public final int layout;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    /** Called with the inflated tip, to fill it in. */
    public void onLayoutInflated(View view, Controller controller) {
    }
}
