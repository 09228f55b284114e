// A stand-in for NewbieGuide's Controller (com.app.hubert.guide), which no registry serves: shows a
// guide's first page as an overlay on the activity (at most showCounts times per label, counted in
// preferences) and removes it.
package com.app.hubert.guide.core;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;

public class Controller {
    private final Builder builder;
    private FrameLayout overlay;

    public Controller() {
        this(null);
    }

    Controller(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        if (builder == null || builder.pages.isEmpty() || overlay != null) {
            return;
        }
        SharedPreferences prefs = builder.activity.getSharedPreferences("NewbieGuide", 0);
        String key = String.valueOf(builder.label);
        int shown = prefs.getInt(key, 0);
        if (!builder.alwaysShow && shown >= builder.showCounts) {
            return;
        }
        prefs.edit().putInt(key, shown + 1).apply();

        GuidePage page = builder.pages.get(0);
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(builder.activity);
        overlay.setBackgroundColor(page.getBackgroundColor());
        overlay.setClickable(true);
        if (page.isEverywhereCancelable()) {
            overlay.setOnClickListener(v -> remove());
        }
        for (int i = 0; i < page.getHighLights().size(); i++) {
            View target = page.getHighLights().get(i);
            HighlightOptions options = page.getOptions().get(i);
            RelativeGuide guide = options == null ? null : options.relativeGuide;
            if (guide == null) {
                continue;
            }
            View tip = LayoutInflater.from(builder.activity).inflate(guide.layout, overlay, false);
            Rect bounds = new Rect();
            target.getGlobalVisibleRect(bounds);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = bounds.left;
            if (guide.gravity == Gravity.TOP) {
                lp.gravity = Gravity.BOTTOM;
                lp.bottomMargin = content.getHeight() - bounds.top + guide.padding;
            } else {
                lp.topMargin = bounds.bottom + guide.padding;
            }
            overlay.addView(tip, lp);
            guide.onLayoutInflated(tip, this);
        }
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShowed(this);
        }
    }

    public void remove() {
        if (overlay == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        overlay = null;
        if (builder != null && builder.listener != null) {
            builder.listener.onRemoved(this);
        }
    }
}
