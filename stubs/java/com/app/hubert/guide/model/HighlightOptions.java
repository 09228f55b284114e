// A stand-in for NewbieGuide's HighlightOptions (com.app.hubert.guide), which no registry serves: how
// a highlighted view is shown, with the tip placed relative to it.
package com.app.hubert.guide.model;

public class HighlightOptions {
    public RelativeGuide relativeGuide;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder setRelativeGuide(RelativeGuide guide) {
            options.relativeGuide = guide;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
