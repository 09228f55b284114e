// A stand-in for NewbieGuide's RelativeGuide (com.app.hubert.guide), which no registry serves: a tip
// layout placed on one side (a Gravity) of the highlighted view, at a padding from it.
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

    /** Called once the tip's layout is inflated, before it is shown. */
    protected void onLayoutInflated(View view, Controller controller) {
    }

    void inflated(View view, Controller controller) {
        onLayoutInflated(view, controller);
    }
}
