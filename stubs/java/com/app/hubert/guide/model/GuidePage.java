// A stand-in for NewbieGuide's GuidePage (com.app.hubert.guide), which no registry serves: one page
// of a guide, its highlighted views, background and cancel rule.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<View> highLights = new ArrayList<>();
    private final List<HighlightOptions> options = new ArrayList<>();
    private boolean everywhereCancelable = true;
    private int backgroundColor = 0xb2000000;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view) {
        return addHighLight(view, null);
    }

    public GuidePage addHighLight(View view, HighlightOptions options) {
        highLights.add(view);
        this.options.add(options);
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean cancelable) {
        this.everywhereCancelable = cancelable;
        return this;
    }

    public GuidePage setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public List<View> getHighLights() {
        return highLights;
    }

    public List<HighlightOptions> getOptions() {
        return options;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
