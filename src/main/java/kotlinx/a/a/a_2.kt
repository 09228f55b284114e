/*
 * An enum of three constants whose companion a() always returns HASH_MAP.
 */
package kotlinx.a.a

enum class a_2 {
    SPARSE_ARRAY, HASH_MAP, NO_CACHE;

    companion object a_3 {
        fun a(): a_2 {
            return f
        }

        private val f = HASH_MAP
    }
}
