/*
 * Checks under Robolectric that EmojiUtil turns known bracketed names into image spans and leaves
 * unknown ones as plain text. It also checks that its shared emojis list still holds two entries
 * after both small and large lookups, and that findByNameId returns an entry equal to the one at
 * that index.
 */
package app.ui.viewutil

import android.text.Spanned
import android.text.style.ImageSpan
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmojiUtilTest {
    @Test
    fun knownNamesBecomeImagesAndReloadingKeepsOneEntryEach() {
        val context: Context = RuntimeEnvironment.getApplication()
        val text = EmojiUtil.getSmallEmojiText(context, "hi [smile] [nope] [爱心]") as Spanned
        val spans = text.getSpans(0, text.length, ImageSpan::class.java)
        assertEquals(listOf("[smile]", "[爱心]"), spans.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })

        EmojiUtil.getLargeEmojiText(context, "[heart]")
        assertEquals(2, EmojiUtil.emojis.size)
        assertEquals(EmojiUtil.emojis[1], EmojiUtil.findByNameId(EmojiUtil.emojis[1].nameId))
    }
}
