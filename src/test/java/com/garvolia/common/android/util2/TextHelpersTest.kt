/*
 * Exercises the small text and file helpers through their expected outputs. TextHelper formats
 * distances, counts and byte sizes, and checks emails, short hex colours and ending punctuation.
 * HashUtils hashes strings and files with MD5, GzipUtils writes standard gzip, and ImageUrls
 * builds sized image URLs. Temporary files are made inside each test and deleted at the end of a
 * passing run.
 */
package com.garvolia.common.android.util2

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class TextHelpersTest {
    @Test
    fun textHelperFormatsDistancesCountsAndSizes() {
        // With the second argument true, 230 is rounded up to the next whole hundred, giving 300m;
        // with false the metres stay as given.
        assertEquals("300m", TextHelper.formatDistance(230, true))
        assertEquals("230m", TextHelper.formatDistance(230, false))
        // From a kilometre up, the expected text switches to km: 1500 keeps one decimal as 1.5km,
        // while 12345 drops the decimal and shows 12km.
        assertEquals("1.5km", TextHelper.formatDistance(1500, false))
        assertEquals("12km", TextHelper.formatDistance(12345, false))
        assertEquals("km", TextHelper.getString(com.garvolia.common.android.AppResources.Strings.KILOMETER_SUFFIX))

        // Zero yields null rather than the text "0", and 100 is capped to "99+".
        assertNull(TextHelper.formatCount(0))
        assertEquals("7", TextHelper.formatCount(7))
        assertEquals("99+", TextHelper.formatCount(100))

        assertEquals("0 B", TextHelper.formatFileSize(0))
        // Zero keeps the unit B; 1536 bytes is 1536 / 1024 = 1.5, shown with one decimal and a
        // space before KB.
        assertEquals("1.5 KB", TextHelper.formatFileSize(1536))

        // The email check accepts a domain with several dots and rejects one with nothing after
        // the at sign; the colour check accepts the three-digit short form but rejects four
        // digits.
        assertTrue(TextHelper.isValidEmail("ann.lee@mail.com.cn"))
        assertFalse(TextHelper.isValidEmail("ann@"))
        assertTrue(TextHelper.isHexColor("#fa0"))
        assertFalse(TextHelper.isHexColor("#fa00"))
        assertTrue(TextHelper.endsWithPunctuation("really?"))
        // A full-width question mark counts as ending punctuation, not only the ASCII one.
        assertTrue(TextHelper.endsWithPunctuation("真的吗？"))
    }

    @Test
    fun hashUtilsGivesTheMd5OfStringsAndFiles() {
        // The expected value is the upper-case hex MD5 digest of "hello"; the file below holds the
        // same text, so fileMd5 must hash the file's bytes to the same digest.
        assertEquals("5D41402ABC4B2A76B9719D911017C592", HashUtils.md5("hello"))
        val file = File.createTempFile("hash", ".txt")
        file.writeText("hello")
        assertEquals("5D41402ABC4B2A76B9719D911017C592", HashUtils.fileMd5(file))
        // A file that does not exist yields null instead of an exception.
        assertNull(HashUtils.fileMd5(File(file.parentFile, "missing-" + file.name)))
        file.delete()
    }

    @Test
    fun gzipUtilsCompressesStringsAndFiles() {
        // Fifty repeats give 450 characters of highly repetitive text, so a working gzip output
        // must come out shorter.
        val text = "weltelor ".repeat(50)
        val packed = GzipUtils.compress(text)
        assertTrue(packed.size < text.length)
        // Decoding with the standard GZIPInputStream shows the output is a plain gzip stream of
        // the text's UTF-8 bytes.
        assertEquals(text, GZIPInputStream(ByteArrayInputStream(packed)).readBytes().toString(Charsets.UTF_8))

        val input = File.createTempFile("plain", ".txt").apply { writeText(text) }
        val output = File.createTempFile("packed", ".gz")
        // compressFile takes path strings and writes the gzip stream to the second path, which is
        // read back here byte for byte.
        GzipUtils.compressFile(input.path, output.path)
        assertArrayEquals(text.toByteArray(), GZIPInputStream(output.inputStream()).readBytes())
        input.delete()
        output.delete()
    }

    @Test
    fun imageUrlsAddTheExtensionOnceAndTheFormat() {
        // The .jpg extension is appended only when it is missing, then the size query follows; a
        // .png path keeps its own extension, and an empty path yields null.
        assertEquals("a/b.jpg?format=180x180", ImageUrls.square180Url("a/b"))
        assertEquals("a/b.jpg?format=180x180", ImageUrls.square180Url("a/b.jpg"))
        assertEquals("a/b.png?format=max_480xX", ImageUrls.max480PngUrl("a/b.png"))
        assertNull(ImageUrls.max960Url(""))
    }
}
