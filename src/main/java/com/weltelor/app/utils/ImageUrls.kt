/*
 * Builds image URLs by appending ".jpg?format=" and a size or blur spec to a base URL. The size
 * specs are computed once, when the file's top-level values are first initialized, from the device
 * screen width. For each fraction of the width (eighth, quarter, half, full), the smallest entry
 * of sizes or maxSizes that is at least that width is picked, falling back to the largest entry.
 * The String extensions read these cached specs, and the ImageUrls object forwards to them as
 * static methods.
 */
package com.weltelor.app.utils

import android.content.res.Resources

const val IMAGE_FORMAT_QUERY = ".jpg?format="

const val MAX_SIZE_PREFIX = "max_"

const val MAX_SIZE_SUFFIX = "xX"

const val SIZE_SEPARATOR = "x"

val sizes = intArrayOf(128, 180, 480, 640)

val squareSize = "${sizes.last()}x${sizes.last()}"

val maxSizes = intArrayOf(180, 480, 640, 720, 960)

val maxSquareSize = "max_${maxSizes.last()}xX"

/**
 * Read from system resources, so no Context is needed. It is captured once and not updated on
 * rotation.
 */
val screenWidth = Resources.getSystem().displayMetrics.widthPixels

val widthEighth = screenWidth / 8

val widthQuarter = screenWidth / 4

val widthHalf = screenWidth / 2

val widthFull = screenWidth

/**
 * These must stay below sizes, maxSizes and the width values, because top-level properties
 * initialize in declaration order. Example at 1080px width: eighth 135 gives "180x180", quarter
 * 270 gives "480x480", half 540 gives "640x640", and full 1080 matches nothing, so it falls back
 * to squareSize "640x640".
 */
val sizeEighth = computeSizeEighth()

val sizeQuarter = computeSizeQuarter()

val sizeHalf = computeSizeHalf()

val sizeFull = computeSizeFull()

/**
 * Same rule at 1080px: "max_180xX", "max_480xX" and "max_640xX"; full width finds no entry of 960
 * or more, so it falls back to "max_960xX".
 */
val maxSizeEighth = computeMaxSizeEighth()

val maxSizeQuarter = computeMaxSizeQuarter()

val maxSizeHalf = computeMaxSizeHalf()

val maxSizeFull = computeMaxSizeFull()

fun toSizeSpec(size: Int) = "${size}x${size}"

fun toMaxSizeSpec(size: Int) = "max_${size}xX"

/**
 * For url "a/b" and suffix "480x480", this returns "a/b.jpg?format=480x480"; the url is used as
 * given, with no check for an existing extension or query.
 */
fun buildUrl(url: String, suffix: String) = "$url.jpg?format=$suffix"

fun computeSizeEighth() = sizes.find { it >= widthEighth }?.let { toSizeSpec(it) } ?: squareSize

fun computeSizeQuarter() = sizes.find { it >= widthQuarter }?.let { toSizeSpec(it) } ?: squareSize

fun computeSizeHalf() = sizes.find { it >= widthHalf }?.let { toSizeSpec(it) } ?: squareSize

fun computeSizeFull() = sizes.find { it >= widthFull }?.let { toSizeSpec(it) } ?: squareSize

fun computeMaxSizeEighth() =
    maxSizes.find { it >= widthEighth }?.let { toMaxSizeSpec(it) } ?: maxSquareSize

fun computeMaxSizeQuarter() =
    maxSizes.find { it >= widthQuarter }?.let { toMaxSizeSpec(it) } ?: maxSquareSize

fun computeMaxSizeHalf() =
    maxSizes.find { it >= widthHalf }?.let { toMaxSizeSpec(it) } ?: maxSquareSize

fun computeMaxSizeFull() =
    maxSizes.find { it >= widthFull }?.let { toMaxSizeSpec(it) } ?: maxSquareSize

fun String.withSizeEighth() = buildUrl(this, sizeEighth)

fun String.withSizeQuarter() = buildUrl(this, sizeQuarter)

fun String.withSizeHalf() = buildUrl(this, sizeHalf)

fun String.withSizeFull() = buildUrl(this, sizeFull)

fun String.withMaxSizeEighth() = buildUrl(this, maxSizeEighth)

fun String.withMaxSizeQuarter() = buildUrl(this, maxSizeQuarter)

fun String.withMaxSizeHalf() = buildUrl(this, maxSizeHalf)

fun String.withMaxSizeFull() = buildUrl(this, maxSizeFull)

fun String.withBlur() = buildUrl(this, "blur")

fun String.withBlurRetina() = buildUrl(this, "blurRetina")

fun String.withBlurGaussian() = buildUrl(this, "blurGaussian")

/**
 * The same URL builders for callers that name them on an object, e.g.
 * `ImageUrls.withSizeQuarter(url)`.
 */
object ImageUrls {
    // @JvmStatic exposes each method as a static method of the class, so Java callers need not go
    // through INSTANCE.
    @JvmStatic
    fun withSizeEighth(url: String) = url.withSizeEighth()

    @JvmStatic
    fun withSizeQuarter(url: String) = url.withSizeQuarter()

    @JvmStatic
    fun withSizeHalf(url: String) = url.withSizeHalf()

    @JvmStatic
    fun withSizeFull(url: String) = url.withSizeFull()

    @JvmStatic
    fun withMaxSizeEighth(url: String) = url.withMaxSizeEighth()

    @JvmStatic
    fun withMaxSizeQuarter(url: String) = url.withMaxSizeQuarter()

    @JvmStatic
    fun withMaxSizeHalf(url: String) = url.withMaxSizeHalf()

    @JvmStatic
    fun withMaxSizeFull(url: String) = url.withMaxSizeFull()

    @JvmStatic
    fun withBlur(url: String) = url.withBlur()
}
