package com.weltelor.app.utils

/**
 * A simple generic bimap class that allows convenient lookups on both keys and values.
 */
class BiMap<K, V> {

    private val forward = hashMapOf<K, V>()
    private val backward = hashMapOf<V, K>()

    /**
     * Keys and values must each be unique. A repeated key or value throws
     * IllegalArgumentException.
     */
    fun put(key: K, value: V) {
        if (forward.containsKey(key)) {
            throw IllegalArgumentException("duplicate key")
        }
        if (backward.containsKey(value)) {
            throw IllegalArgumentException("duplicate value")
        }
        forward[key] = value
        backward[value] = key
    }

    /** A null key or value finds nothing. */
    fun getValue(key: K?): V? = (forward as Map<K?, V>)[key]

    fun getKey(value: V?): K? = (backward as Map<V?, K>)[value]
}
