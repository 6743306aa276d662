/*
 * Drives DriveGatherListAdapter directly, with no RecyclerView on screen, and checks how it turns
 * data items into rows: a header row before a section's items and a footer row after them, so in a
 * single section data index i sits at row i + 1. The tests read row counts, per-row queries and
 * selection state, record change notices through a registered observer, and group timestamped
 * items by day once a header title type is set.
 */
package com.milevo.toast.file.view.base.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.remote.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned file lists as the list screens drive them through FileListView: a header row, the items,
 * a footer row; select-all toggles; a changed item redraws its own row.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    /**
     * Builds an adapter over count items, all in /dir and named f0, f1 and so on; with count 3 the
     * rows are header, f0, f1, f2, footer, which the five-row assertion relies on.
     */
    private static DriveGatherListAdapter adapter(int count) {
        List<FileInfo> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FileInfo info = new FileInfo();
            info.setDirectory("/dir");
            info.setObjectName("f" + i);
            items.add(info);
        }
        return new DriveGatherListAdapter(items, true, null);
    }

    @Test
    public void rowsAndSelectAll() {
        DriveGatherListAdapter adapter = adapter(3);
        // One section: header row, three items, footer row.
        assertEquals(5, adapter.getItemCount());
        assertTrue(adapter.isItemChecked(0));
        assertFalse(adapter.isItemChecked(1));
        assertTrue(adapter.isHeader(4));
        assertEquals(2, adapter.getSectionOf(3));

        assertTrue(adapter.isAllSelected());
        assertEquals(3, adapter.getSelectedCount());
        assertEquals(3, adapter.getItems().size());
        assertFalse(adapter.isAllSelected());
        assertEquals(0, adapter.getSelectedCount());

        assertTrue(adapter.toggleSelection(1));
        assertTrue(adapter.isItemSelected(1));
        assertFalse(adapter.isDirectory(2));
    }

    @Test
    public void changedItemRedrawsItsRow() {
        DriveGatherListAdapter adapter = adapter(3);
        adapter.getItemCount();
        List<Integer> changed = new ArrayList<>();
        // Both onItemRangeChanged forms record the start row, so the assertion holds whether the
        // adapter notifies with a payload or without one.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                changed.add(positionStart);
            }
        });
        // What the gather screen calls when an item's bookmark changes (data position 1 is row 2).
        adapter.getViewType(1);
        // One notice, at row 2: the header at row 0 shifts data position 1 down by one row.
        assertEquals(List.of(2), changed);
        // Row 2 is an item row with view type 0, unlike the header and footer constants checked
        // next.
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(BaseFileSectionAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(BaseFileSectionAdapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(4));
    }

    @Test
    public void dateSortGroupsFilesOfOneDay() {
        long noon = 1709640000000L; // 2024-03-05 12:00 UTC
        List<FileInfo> items = new ArrayList<>();
        // The second time is five minutes after the first (300000 ms) and the third is two days
        // before it (2 × 86400000 ms), so the three files fall on two days, newest given first.
        for (long time : new long[]{noon + 300000L, noon, noon - 2 * 86400000L}) {
            FileInfo info = new FileInfo();
            info.setDirectory("/dir");
            info.setObjectName("f" + time);
            info.setModifiedTimestamp(time);
            items.add(info);
        }
        DriveGatherListAdapter adapter = new DriveGatherListAdapter(items, true, null);
        // With modifiedDate as the title type each day becomes its own section, so the rows are
        // header 0, items 1 and 2, header 3, item 4, footer 5; the last assertion probes row 3.
        adapter.setHeaderTitleType("modifiedDate");
        // Two days: header, two items, header, one item, footer.
        assertEquals(6, adapter.getItemCount());
        assertTrue(adapter.isItemChecked(3));
    }
}
