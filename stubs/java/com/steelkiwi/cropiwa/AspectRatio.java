// A stand-in for CropIwa's AspectRatio (com.steelkiwi:cropiwa, not served on Maven Central): the
// width to height ratio of the crop area.
package com.steelkiwi.cropiwa;

public class AspectRatio {
    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
