// A stand-in for collection-ktx's arrayMapOf (androidx.collection:collection-ktx is served on
// Google's repository only, not on Maven Central): the same function over collection's ArrayMap.
@file:JvmName("ArrayMapKt")

package androidx.collection

/** An [ArrayMap] holding [pairs], the later of two equal keys winning. */
fun <K, V> arrayMapOf(vararg pairs: Pair<K, V>): ArrayMap<K, V> {
    val map = ArrayMap<K, V>(pairs.size)
    for (pair in pairs) {
        map[pair.first] = pair.second
    }
    return map
}
