/*
 * Carries a sticker bundle: id, name, images, package strings, currency and integer price,
 * description and BundleStatus, all annotated non-null except the primitive price.
 */
package com.weltelor.x.data;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

@Keep
public class StickerBundle {
    public static final String TYPE = "StickerBundle";
    public @NonNull
    String id;
    public @NonNull
    String name;
    public @NonNull
    List<Image> pictures;
    public @NonNull
    List<String> packages;
    public @NonNull
    String currency;
    public int price;
    public @NonNull
    String description;
    public @NonNull
    BundleStatus status;
}
