// A stand-in for NewbieGuide's GuidePage (com.app.hubert.guide), which no registry serves: one page
// of a guide, its highlighted views, its background colour and whether a tap anywhere closes it.
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.core.Controller;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    public final List<View> highlightViews = new ArrayList<>();
    public final List<HighlightOptions> highlightOptions = new ArrayList<>();
    public boolean everywhereCancelable = true;
    public int backgroundColor = 0xb2000000;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage setEverywhereCancelable(boolean cancelable) {
        everywhereCancelable = cancelable;
        return this;
    }

    public GuidePage addHighLight(View view, HighlightOptions options) {
        highlightViews.add(view);
        highlightOptions.add(options);
        return this;
    }

    public GuidePage setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /** Lets the page's tips know their layout is inflated. */
    public static void inflated(RelativeGuide guide, View view, Controller controller) {
        guide.inflated(view, controller);
    }
}
