/*
 * Checks CollectionUtil's list helpers on one six-word list that the first test grows, maps,
 * filters, splits, groups, sums and finally sorts in place. It then checks the pair, array and
 * index helpers and how Triple equality treats a null part. The order of steps in the first test
 * matters: every expectation before the sort assumes insertion order, and only the assertion after
 * it sees the sorted list.
 */
package com.garvolia.common.android.util3

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rx.functions.Func1

class CollectionUtilTest {
    @Test
    fun buildsMapsAndSplitsLists() {
        val words = CollectionUtil.seq("pear", "fig", "plum", "kiwi", "apple")
        words.add("date") // seq gives a mutable list

        // words now holds six entries in insertion order, so mapList yields the lengths in that
        // order and filter keeps only the single three-letter word.
        assertEquals(listOf(4, 3, 4, 4, 5, 4), CollectionUtil.mapList(words, Func1<String, Int> { it.length }))
        assertEquals(listOf("fig"), CollectionUtil.filter(words, Func1<String, Boolean> { it.length == 3 }))
        // Six entries in chunks of 2 give three full pairs; groupBy keys on the first letter and
        // keeps insertion order inside each group.
        assertEquals(listOf(listOf("pear", "fig"), listOf("plum", "kiwi"), listOf("apple", "date")), CollectionUtil.chunk(words, 2))
        assertEquals(mapOf("p" to listOf("pear", "plum"), "f" to listOf("fig"), "k" to listOf("kiwi"),
            "a" to listOf("apple"), "d" to listOf("date")), CollectionUtil.groupBy(words, Func1<String, String> { it.take(1) }))
        // The lengths 4+3+4+4+5+4 add up to 24, returned as a Long.
        assertEquals(24L, CollectionUtil.sumOf(words, Func1<String, Long> { it.length.toLong() }))
        assertEquals("pear, fig", CollectionUtil.join(CollectionUtil.head(words, 2), ", "))
        // range(3) starts at 0 and stops before 3.
        assertEquals(listOf(0, 1, 2), CollectionUtil.range(3))

        // sort reorders words in place; the next assertion reads the same list, not a returned
        // copy.
        CollectionUtil.sort(words) { a, b -> a.compareTo(b) }
        assertEquals(listOf("apple", "date", "fig", "kiwi", "pear", "plum"), words)

        val pair = CollectionUtil.item("Delete", 7)
        assertEquals("Delete", pair.first)
        assertEquals(7, pair.second)
        // toList gives a growable list, so adding to it succeeds, and a null array gives an empty
        // list.
        val fromArray = CollectionUtil.toList(arrayOf("a", "b"))
        fromArray.add("c")
        assertEquals(listOf("a", "b", "c"), fromArray)
        assertTrue(CollectionUtil.toList<String>(null).isEmpty())
    }

    @Test
    fun swapsEnds_findsNoMissingItem_andTriplesWithANullPartDiffer() {
        val letters = mutableListOf("a", "b", "c")
        // swap exchanges the two positions in place, so the middle item stays put.
        CollectionUtil.swap(letters, 0, 2)
        assertEquals(listOf("c", "b", "a"), letters)
        assertEquals(1, CollectionUtil.indexOfElement(letters.toTypedArray(), "b"))
        assertEquals(-1, CollectionUtil.indexOfElement(letters.toTypedArray(), "z"))

        // Equality must cope with a null first part on either side: null against "x" differs in
        // both directions, while two nulls compare equal.
        assertNotEquals(Triple.of(null, 1, 2), Triple.of("x", 1, 2))
        assertNotEquals(Triple.of("x", 1, 2), Triple.of(null, 1, 2))
        assertEquals(Triple.of(null, 1, 2), Triple.of(null, 1, 2))
    }
}
