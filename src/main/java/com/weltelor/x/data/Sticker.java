/*
 * Holds a sticker's image list plus an optional animation id, animation URL and source.
 */
package com.weltelor.x.data;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

@Keep
public class Sticker {
    public List<Image> pictures;
    public @Nullable
    String animateId;
    public @Nullable
    String animateUrl;
    public @Nullable
    StickerSource source;
}
