/*
 * Tests KeyedListItem: findPosition searching by key across lists of different length, including
 * misses, plus the equality and default flags of string-keyed items.
 */
package app.list.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyedListItemTest {

    /**
     * Minimal subclass whose key is fixed at construction; items(n) makes keys "k0" up to "k"
     * followed by n-1.
     */
    static class Item extends KeyedListItem {
        final String key;
        Item(String key) { this.key = key; }
        @Override public String getKey() { return key; }
    }

    static List<Item> items(int count) {
        List<Item> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(new Item("k" + i));
        return list;
    }

    @Test
    public void findsItemsByKeyAcrossListsAndMisses() {
        List<Item> list = items(100);
        // Position 42 is found first, so the next search follows a hit far past the end of the
        // three-item list.
        assertEquals(42, KeyedListItem.findPosition(list, "k42"));
        // the hint from the last hit must not give a wrong position in a shorter list
        List<Item> other = items(3);
        assertEquals(2, KeyedListItem.findPosition(other, "k2"));
        assertEquals(99, KeyedListItem.findPosition(list, "k99"));
        // An absent key, a null key and an empty list all give NO_POSITION rather than throwing.
        assertEquals(RecyclerView.NO_POSITION, KeyedListItem.findPosition(list, "absent"));
        assertEquals(RecyclerView.NO_POSITION, KeyedListItem.findPosition(list, null));
        assertEquals(RecyclerView.NO_POSITION, KeyedListItem.findPosition(new ArrayList<Item>(), "k1"));
    }

    @Test
    public void itemsWithTheSameKeyAreEqualAndFlagsDefaultToFalse() {
        Item a = new Item("x");
        // Equality goes by key: separate instances with the same key are equal.
        assertTrue(a.equals(new Item("x")));
        assertFalse(a.equals(new Item("y")));
        assertFalse(a.isNew());
        assertFalse(a.isSelected());
    }
}
