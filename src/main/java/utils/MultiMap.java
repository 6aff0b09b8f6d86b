/*
 * Wraps a LinkedHashMap from keys to LinkedHashSets, so keys and values both keep their order of
 * first insertion.
 */
package utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps a key to a set of values. The sets and the key set are live views of the map.
 */
public class MultiMap<K, V> {
    private Map<K, Set<V>> map = new LinkedHashMap<K, Set<V>>();

    /**
     * Adds the value to the key's set, creating the set on first use.
     */
    public void put(K key, V value) {
        Set<V> values = map.get(key);
        if (values == null) {
            values = new LinkedHashSet<V>();
            map.put(key, values);
        }
        // A value that is already in the set is not added again.
        values.add(value);
    }

    /**
     * The key's set; an empty set for a key that was never added, and null for a key set to null.
     */
    public Set<V> get(K key) {
        // The empty set returned for an absent key is shared and unmodifiable, so adding to it
        // throws UnsupportedOperationException. Adding to a set that is stored for the key changes
        // the map.
        return map.containsKey(key) ? map.get(key) : Collections.<V>emptySet();
    }

    /**
     * Replaces the key's whole set, which may be null.
     */
    public void set(K key, Set<V> values) {
        // After a key is set to null, put creates a fresh set for it.
        map.put(key, values);
    }

    public Set<K> getKeySet() {
        return map.keySet();
    }

    public Set<Map.Entry<K, Set<V>>> entrySet() {
        return map.entrySet();
    }
}
