// A stand-in for CropIwa's InitialPosition (com.steelkiwi:cropiwa, not served on Maven Central): how
// the image is first fitted into the crop view.
package com.steelkiwi.cropiwa.config;

public enum InitialPosition {
    CENTER_INSIDE, CENTER_CROP
}
