// A stand-in for NewbieGuide's HighlightOptions (com.app.hubert.guide), which no registry serves:
// what a highlighted view carries, its click listener and the tip laid out beside it.
package com.app.hubert.guide.model;

import android.view.View;

public class HighlightOptions {
    public View.OnClickListener onClickListener;
    public RelativeGuide relativeGuide;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder setOnClickListener(View.OnClickListener listener) {
            options.onClickListener = listener;
            return this;
        }

        public Builder setRelativeGuide(RelativeGuide guide) {
            options.relativeGuide = guide;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
