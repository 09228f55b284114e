/*
 * Lists the origins a sticker's source field can name.
 */
package com.weltelor.x.data;

import androidx.annotation.Keep;

@Keep
public enum StickerSource {
    unknown_, internal, biaoqingyun, soogif, shanmeng
}
