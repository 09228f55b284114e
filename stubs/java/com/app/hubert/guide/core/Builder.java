// A stand-in for NewbieGuide's Builder (com.app.hubert.guide), which no registry serves: it shows a
// guide's pages as an overlay over the activity, each at most showCounts times per label (kept in
// SharedPreferences), and tells the listener when a guide is shown and removed.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final Activity activity;
    private String label;
    private boolean alwaysShow;
    private int showCounts = 1;
    private final List<GuidePage> pages = new ArrayList<>();
    private OnGuideChangedListener listener;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder setShowCounts(int showCounts) {
        this.showCounts = showCounts;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the guide unless its label was shown showCounts times already; returns null then. */
    public Controller show() {
        if (label == null) {
            throw new IllegalArgumentException("the guide needs a label");
        }
        SharedPreferences prefs = activity.getSharedPreferences("NewbieGuide", Activity.MODE_PRIVATE);
        int shown = prefs.getInt(label, 0);
        // Nothing is shown and null comes back once the label has been counted showCounts times;
        // NewbieGuide's own show() returns a Controller even then.
        if ((!alwaysShow && shown >= showCounts) || pages.isEmpty()) {
            return null;
        }
        prefs.edit().putInt(label, shown + 1).apply();
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final Controller controller = new Controller();
        showPage(content, controller, 0);
        if (listener != null) {
            listener.onShowed(controller);
        }
        return controller;
    }

    private void showPage(final ViewGroup content, final Controller controller, final int index) {
        final GuidePage page = pages.get(index);
        // The overlay is one flat colour over the whole content, with no holes cut around the
        // highlighted views as NewbieGuide draws them.
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(page.backgroundColor);
        int[] origin = new int[2];
        content.getLocationInWindow(origin);
        for (int i = 0; i < page.highlightViews.size(); i++) {
            final HighlightOptions options = page.highlightOptions.get(i);
            if (options == null || options.relativeGuide == null) {
                continue;
            }
            View target = page.highlightViews.get(i);
            View tip = LayoutInflater.from(activity).inflate(options.relativeGuide.layout, overlay, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int[] at = new int[2];
            target.getLocationInWindow(at);
            int x = at[0] - origin[0];
            int y = at[1] - origin[1];
            int gap = options.relativeGuide.padding;
            switch (options.relativeGuide.gravity) {
                case Gravity.TOP:
                    params.gravity = Gravity.BOTTOM;
                    params.leftMargin = x;
                    params.bottomMargin = content.getHeight() - y + gap;
                    break;
                case Gravity.LEFT:
                    params.gravity = Gravity.RIGHT;
                    params.rightMargin = content.getWidth() - x + gap;
                    params.topMargin = y;
                    break;
                case Gravity.RIGHT:
                    params.leftMargin = x + target.getWidth() + gap;
                    params.topMargin = y;
                    break;
                default:
                    params.leftMargin = x;
                    params.topMargin = y + target.getHeight() + gap;
                    break;
            }
            tip.setLayoutParams(params);
            overlay.addView(tip);
            GuidePage.inflated(options.relativeGuide, tip, controller);
            // The highlight's click listener goes on the tip here, not on the highlighted area
            // that NewbieGuide makes clickable, and a highlight without a RelativeGuide loses it.
            if (options.onClickListener != null) {
                tip.setOnClickListener(options.onClickListener);
            }
        }
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!page.everywhereCancelable) {
                    return;
                }
                content.removeView(overlay);
                if (index + 1 < pages.size()) {
                    showPage(content, controller, index + 1);
                } else if (listener != null) {
                    listener.onRemoved(controller);
                }
            }
        });
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.attach(content, overlay);
    }
}
