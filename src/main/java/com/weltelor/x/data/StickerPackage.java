/*
 * Carries a sticker package: id, images, optional package type and type, its sticker strings, and
 * an activated flag.
 */
package com.weltelor.x.data;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

@Keep
public class StickerPackage {
    public @NonNull
    String id;
    public @NonNull
    List<Image> pictures;
    public @Nullable
    String packageType;

    public @Nullable
    String type;
    public @NonNull
    List<String> stickers;
    public boolean activated; //开关是否有效
}
