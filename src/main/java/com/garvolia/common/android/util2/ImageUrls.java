/*
 * Builds resized image URLs by appending a file extension and a format query parameter to a base
 * URL. Square URLs request an exact size-by-size image and max URLs a size-limited one; the
 * fixed-size helpers pass a size and either the default jpg or png extension to the two builders.
 */
package com.garvolia.common.android.util2;

import android.text.TextUtils;

public final class ImageUrls {

    public static final int[] THUMBNAIL_SIZES = {128, 180, 480, 640};
    public static final int[] DISPLAY_SIZES = {180, 480, 640, 720, 960};


    public enum ImageFormat2 {
        FORMAT_MAX,
        FORMAT_SQUARE
    }

    public static String buildSquareUrl(String url, int size) {
        return buildSquareUrl(url, size, "jpg");
    }

    public static String buildSquareUrl(String url, int size, String extension) {
        // Null or empty input yields null rather than a URL.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The extension is appended only when the URL does not already end with it, so "a/b" and
        // "a/b.jpg" with size 180 both become "a/b.jpg?format=180x180".
        return url + (url.endsWith("." + extension) ? "" : "." + extension)
                + "?format=" + size + 'x' + size;
    }

    public static String buildMaxUrl(String url, int size) {
        return buildMaxUrl(url, size, "jpg");
    }

    public static String buildMaxUrl(String url, int size, String extension) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // For size 480 and "a/b" this gives "a/b.jpg?format=max_480xX".
        return url + (url.endsWith("." + extension) ? "" : "." + extension)
                + "?format=max_" + size + "xX";
    }

    public static String square180Url(String url) {
        return buildSquareUrl(url, 180);
    }

    public static String square480Url(String url) {
        return buildSquareUrl(url, 480);
    }

    public static String square640Url(String url) {
        return buildSquareUrl(url, 640);
    }

    public static String max180Url(String url) {
        return buildMaxUrl(url, 180);
    }

    public static String max480Url(String url) {
        return buildMaxUrl(url, 480);
    }

    public static String max640Url(String url) {
        return buildMaxUrl(url, 640);
    }

    public static String max960Url(String url) {
        return buildMaxUrl(url, 960);
    }

    public static String square180PngUrl(String url) {
        return buildSquareUrl(url, 180, "png");
    }

    public static String square480PngUrl(String url) {
        return buildSquareUrl(url, 480, "png");
    }

    public static String square640PngUrl(String url) {
        return buildSquareUrl(url, 640, "png");
    }

    public static String max180PngUrl(String url) {
        return buildMaxUrl(url, 180, "png");
    }

    public static String max480PngUrl(String url) {
        return buildMaxUrl(url, 480, "png");
    }

    public static String max640PngUrl(String url) {
        return buildMaxUrl(url, 640, "png");
    }

    public static String max960PngUrl(String url) {
        return buildMaxUrl(url, 960, "png");
    }
}
