// A stand-in for CropIwa's CropIwaImageViewConfig (com.steelkiwi:cropiwa, not served on Maven
// Central): the largest bitmap size loaded, the scale bounds and the image's first fit.
package com.steelkiwi.cropiwa.config;

public class CropIwaImageViewConfig {
    private final Runnable onApply;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    /**
     * These three scale values are only stored in this stub, as its view has no zoom; in CropIwa
     * they bound and set the image's pinch zoom.
     */
    private float minScale = 0.7f;
    private float maxScale = 3f;
    private float scale = -1f;
    private InitialPosition initialPosition = InitialPosition.CENTER_INSIDE;

    public CropIwaImageViewConfig(Runnable onApply) {
        this.onApply = onApply;
    }

    public CropIwaImageViewConfig setImageMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    public CropIwaImageViewConfig setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public CropIwaImageViewConfig setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    public CropIwaImageViewConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public CropIwaImageViewConfig setImageInitialPosition(InitialPosition position) {
        this.initialPosition = position;
        return this;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getScale() {
        return scale;
    }

    public InitialPosition getImageInitialPosition() {
        return initialPosition;
    }

    public void apply() {
        onApply.run();
    }
}
