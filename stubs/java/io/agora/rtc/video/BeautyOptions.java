// A stand-in for the Agora RTC SDK's BeautyOptions (io.agora.rtc.video), which no registry serves:
// the contrast level and the lightening, smoothness and redness of the beauty filter.
package io.agora.rtc.video;

public class BeautyOptions {
    public final int lighteningContrastLevel;
    public final float lighteningLevel;
    public final float smoothnessLevel;
    public final float rednessLevel;

    public BeautyOptions(int contrastLevel, float lightening, float smoothness, float redness) {
        this.lighteningContrastLevel = contrastLevel;
        this.lighteningLevel = lightening;
        this.smoothnessLevel = smoothness;
        this.rednessLevel = redness;
    }
}
