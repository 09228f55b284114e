// A stand-in for CropIwa's CropIwaOverlayConfig (com.steelkiwi:cropiwa, not served on Maven
// Central): the crop area's aspect ratio, whether it may be resized and whether a grid is drawn.
package com.steelkiwi.cropiwa.config;

import com.steelkiwi.cropiwa.AspectRatio;

public class CropIwaOverlayConfig {
    private final Runnable onApply;
    private boolean dynamicCrop = true;
    private AspectRatio aspectRatio = new AspectRatio(1, 1);
    private boolean drawGrid = true;

    public CropIwaOverlayConfig(Runnable onApply) {
        this.onApply = onApply;
    }

    public CropIwaOverlayConfig setDynamicCrop(boolean dynamicCrop) {
        this.dynamicCrop = dynamicCrop;
        return this;
    }

    public CropIwaOverlayConfig setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public CropIwaOverlayConfig setShouldDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
        return this;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public boolean shouldDrawGrid() {
        return drawGrid;
    }

    public void apply() {
        onApply.run();
    }
}
