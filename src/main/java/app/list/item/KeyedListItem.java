/*
 * A base for list items identified by a string key, with transient new and selected flags.
 * findPosition looks up a key's index in a list. It remembers the last index it found in a static
 * field shared by every list and caller, and it checks the neighbourhood of that index before
 * scanning the whole list.
 */
package app.list.item;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class KeyedListItem {

    /**
     * Shared across all calls and lists; it is reset to NO_POSITION whenever a lookup fails.
     */
    private static int sLastPosition = RecyclerView.NO_POSITION;

    /**
     * Returns the index of the first item whose key equals targetKey, or NO_POSITION when the list
     * is empty, the key is null or nothing matches.
     */
    public static <T extends KeyedListItem> int findPosition(
            List<T> keyedItems, final String targetKey) {
        if (keyedItems.isEmpty() || targetKey == null) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = keyedItems.size();

        // Before iterating over all items, see if we have a known location already and scan
        // a limited range around it.
        if (sLastPosition != RecyclerView.NO_POSITION) {
            final int halfScan = 10; // limited scanning before resort to full scanning

            // Checks offsets +10 down to -9 around the remembered index. With a remembered index
            // of 5 and 8 items, only indexes 7 down to 0 are in range.
            for (int delta = halfScan; delta > -halfScan; --delta) {
                int position = sLastPosition + delta;
                if (position < itemCount && position >= 0) {
                    if (ObjectsCompat.equals(keyedItems.get(position).getKey(), targetKey)) {
                        sLastPosition = position;
                        return position;
                    }
                }
            }
        }

        // Resort to iterating over all items
        for (int i = 0; i < itemCount; i++) {
            if (ObjectsCompat.equals(keyedItems.get(i).getKey(), targetKey)) {
                sLastPosition = i;
                return i;
            }
        }

        sLastPosition = RecyclerView.NO_POSITION;

        return RecyclerView.NO_POSITION;
    }

    /**
     * Null reads as false through isNew.
     */
    private transient Boolean isNew;
    private transient Boolean isSelected = false;

    public abstract String getKey();

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when their keys are equal, and two null keys also match.
        KeyedListItem other = obj instanceof KeyedListItem ? (KeyedListItem) obj : null;
        return other != null && ObjectsCompat.equals(this.getKey(), other.getKey());
    }

    public boolean isNew() {
        return this.isNew != null ? this.isNew : false;
    }

    public Boolean isSelected() {
        return this.isSelected != null ? this.isSelected : false;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
