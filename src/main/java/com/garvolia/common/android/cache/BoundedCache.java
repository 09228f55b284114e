package com.garvolia.common.android.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A least-recently-used map of at most maxSize entries. A missing key is filled by create(K).
 * When the map grows past maxSize, the eldest entries that are not active are evicted; active
 * entries stay even if that keeps the map above its size. Every removal goes through
 * entryRemoved.
 */
public abstract class BoundedCache<K, V> {
    private final int maxSize;
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(16, 0.75f, true);

    public BoundedCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    /**
     * Called on a miss; the value it returns is stored under the key.
     */
    protected abstract V create(K key);

    /**
     * An active value is in use and is never evicted.
     */
    public boolean isActive(V value) {
        return false;
    }

    /**
     * Called after a value left the cache: evicted for space (evicted true), removed, or replaced
     * by newValue.
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    public final V get(K key) {
        V value;
        synchronized (this) {
            value = map.get(key);
            if (value != null) {
                return value;
            }
            value = create(key);
            if (value == null) {
                return null;
            }
            map.put(key, value);
        }
        trimToSize();
        return value;
    }

    public final V remove(K key) {
        V previous;
        synchronized (this) {
            previous = map.remove(key);
        }
        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    public final synchronized int size() {
        return map.size();
    }

    private void trimToSize() {
        List<Map.Entry<K, V>> evicted = new ArrayList<>();
        synchronized (this) {
            int excess = map.size() - maxSize;
            Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
            while (excess > 0 && it.hasNext()) {
                Map.Entry<K, V> eldest = it.next();
                if (!isActive(eldest.getValue())) {
                    evicted.add(new java.util.AbstractMap.SimpleEntry<>(eldest));
                    it.remove();
                    excess--;
                }
            }
        }
        for (Map.Entry<K, V> entry : evicted) {
            entryRemoved(true, entry.getKey(), entry.getValue(), null);
        }
    }
}
