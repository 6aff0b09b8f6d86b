/*
 * Checks MultiMap, which maps each key to a set of values. Repeated puts collect into one set
 * without duplicates. get on an unknown key returns an empty collection without adding the key.
 * The key set and the value sets it hands out write through to the map.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MultiMapTest {

    @Test
    public void collectsValuesPerKeyAndToleratesUnknownKeys() {
        MultiMap<String, String> categories = new MultiMap<>();
        categories.put("content://sms", "SMS");
        categories.put("content://sms", "MESSAGES");
        categories.put("content://sms", "SMS");

        // PolicyImpl adds the categories of any string the propagation analysis finds.
        Set<String> result = new HashSet<>();
        result.addAll(categories.get("content://sms"));
        result.addAll(categories.get("incoming_number"));
        assertEquals(new HashSet<>(Arrays.asList("SMS", "MESSAGES")), result);
        assertFalse(categories.getKeySet().contains("incoming_number"));
    }

    @Test
    public void keySetAndValueSetsAreLiveAndNullSetsStay() {
        MultiMap<Integer, Integer> edges = new MultiMap<>();
        edges.put(1, 2);
        edges.put(1, 3);
        // set with null stores a null value set, so get returns null here, unlike the empty result
        // for an unknown key.
        edges.set(2, null);
        assertNull(edges.get(2));

        edges.get(1).retainAll(Arrays.asList(3));
        edges.getKeySet().retainAll(Arrays.asList(1));
        assertEquals(new HashSet<>(Arrays.asList(3)), edges.get(1));
        assertFalse(edges.getKeySet().contains(2));
        assertTrue(edges.entrySet().iterator().next().getValue().contains(3));
    }
}
