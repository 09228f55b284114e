/*
 * Registry of Type entries, found by position or by item class.
 */
package me.typepool

interface TypePool {
    fun size(): Int

    fun <T> getType(index: Int): Type<T>

    fun <T> register(type: Type<T>)

    operator fun contains(clazz: Class<*>): Boolean

    fun indexOf(clazz: Class<*>): Int
}
