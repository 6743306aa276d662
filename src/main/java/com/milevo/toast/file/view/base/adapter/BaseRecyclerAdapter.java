/*
 * Builds a row table from getDataCount and isSectionEnd on first use. The registered observer
 * drops that cache on every notification, so the table is rebuilt lazily on the next lookup. Every
 * lookup goes through rows(), which also refreshes the arrays mapping data positions to rows and
 * to section starts. RecyclerView sees only adapter positions; the overrides split them into
 * header and item rows and hand subclasses data positions. Subclasses must notify with adapter
 * positions, which refreshItem converts for them.
 */
package com.milevo.toast.file.view.base.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter whose data is split into sections by isSectionEnd. Each section is shown as a header
 * row followed by its items; positions past the rows are left to subclasses (a footer). Data
 * positions index the data, adapter positions index the rows.
 */
public abstract class BaseRecyclerAdapter extends RxRecyclerViewAdapter {
    public static final int VIEW_TYPE_HEADER = -1;
    public static final int VIEW_TYPE_FOOTER = -2;

    /** Per row: the data position, or -(section start + 1) for a header row. */
    private List<Integer> rows;
    /**
     * Both arrays are indexed by data position: dataToRow gives each item's adapter position, and
     * sectionStartOf gives the data position where its section begins. Both are replaced, together
     * with sectionStarts, whenever rows() rebuilds.
     */
    private int[] dataToRow = new int[0];
    private int[] sectionStartOf = new int[0];
    private List<Integer> sectionStarts = new ArrayList<>();

    protected BaseRecyclerAdapter() {
        // Every kind of notification clears the cache, item range changes included, because a
        // change to an item's content can move where isSectionEnd places a boundary.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows = null;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                rows = null;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rows = null;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rows = null;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                rows = null;
            }
        });
    }

    public abstract int getDataCount();

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindItemViewHolder(holder, position);
    }

    /** position is the data position of the section's first item. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void onItemViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /** True when the item at dataPosition is the last of its section. */
    public boolean isSectionEnd(int dataPosition) {
        return false;
    }

    /** View type of an item row. */
    public int getViewType(int position) {
        return 0;
    }

    /**
     * Worked example: five items with isSectionEnd true only at 1 give rows [-1, 0, 1, -3, 2, 3,
     * 4], dataToRow [1, 2, 4, 5, 6], sectionStartOf [0, 0, 2, 2, 2] and sectionStarts [0, 2].
     */
    private List<Integer> rows() {
        if (rows == null) {
            int count = getDataCount();
            List<Integer> built = new ArrayList<>();
            List<Integer> starts = new ArrayList<>();
            dataToRow = new int[count];
            sectionStartOf = new int[count];
            int start = 0;
            for (int i = 0; i < count; i++) {
                // A header row is added only when i reaches the current section start. A section
                // end on the last item therefore opens no empty trailing section, and an empty
                // data set gives no rows at all.
                if (i == start) {
                    built.add(-(start + 1));
                    starts.add(start);
                }
                sectionStartOf[i] = start;
                dataToRow[i] = built.size();
                built.add(i);
                if (isSectionEnd(i)) start = i + 1;
            }
            sectionStarts = starts;
            rows = built;
        }
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    /** True past the section rows, where the footer sits. */
    public boolean isFooter(int position) {
        // In the example, any position from 7 up is footer, since getItemCount reports just the
        // seven section rows.
        return position >= rows().size();
    }

    /** FileListView's name for isFooter. */
    public boolean isHeader(int position) {
        return isFooter(position);
    }

    /** True for a section header row. */
    public boolean isItemChecked(int position) {
        // Header rows are the only negative entries; the range check keeps footer and negative
        // positions from indexing the list.
        return position >= 0 && position < rows().size() && rows().get(position) < 0;
    }

    public boolean isStickyPosition(int position) {
        return isItemChecked(position);
    }

    public boolean isSelectable(int adapterPosition) {
        return adapterPosition >= 0 && !isFooter(adapterPosition) && !isItemChecked(adapterPosition);
    }

    /** Data position of a row; a header row maps to its section's first item. */
    public int toDataPosition(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= rows().size()) return adapterPosition;
        int value = rows().get(adapterPosition);
        // A header entry -(s + 1) decodes back to s: row 3 in the example holds -3 and maps to
        // data position 2. Positions outside the rows pass through unchanged.
        return value < 0 ? -value - 1 : value;
    }

    public int getSectionOf(int adapterPosition) {
        return toDataPosition(adapterPosition);
    }

    public int toAdapterPosition(int dataPosition) {
        rows();
        return dataPosition >= 0 && dataPosition < dataToRow.length ? dataToRow[dataPosition] : dataPosition;
    }

    /** Data position of the first item of the section holding dataPosition. */
    public int getSectionStart(int dataPosition) {
        rows();
        return dataPosition >= 0 && dataPosition < sectionStartOf.length ? sectionStartOf[dataPosition] : dataPosition;
    }

    /** Number of items in the section holding dataPosition. */
    public int getSectionSize(int dataPosition) {
        int start = getSectionStart(dataPosition);
        int end = start;
        while (end < sectionStartOf.length && sectionStartOf[end] == start) end++;
        return end - start;
    }

    /** Index of a row's item within its section, as used for grid columns. */
    public int getColumnIndex(int adapterPosition) {
        int dataPosition = toDataPosition(adapterPosition);
        return dataPosition - getSectionStart(dataPosition);
    }

    public int getSectionCount() {
        rows();
        return sectionStarts.size();
    }

    /** Index of the section holding dataPosition, or -1 outside the data. */
    public int getSectionIndex(int dataPosition) {
        rows();
        // A position outside the data comes back from getSectionStart unchanged, and no section
        // start equals it, so indexOf answers -1.
        return sectionStarts.indexOf(getSectionStart(dataPosition));
    }

    /** Adapter position of the header row of the given section. */
    public int getHeaderPosition(int section) {
        rows();
        // The header row sits just before its section's first item: section 1 starts at data
        // position 2, which is row 4, so its header is row 3.
        return toAdapterPosition(sectionStarts.get(section)) - 1;
    }

    /** Adapter position of the header row of the section holding dataPosition. */
    public int getHeaderPositionOf(int dataPosition) {
        return toAdapterPosition(getSectionStart(dataPosition)) - 1;
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /** Positions outside the data are ignored. */
    public void refreshItem(int dataPosition) {
        if (dataPosition >= 0 && dataPosition < getDataCount()) {
            // Converts to the adapter position RecyclerView expects; notifying also clears the
            // cached rows through the observer.
            notifyItemChanged(toAdapterPosition(dataPosition));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Footer is checked before header. Subclass view types must avoid -1 and -2, which
        // onCreateViewHolder routes to the header and footer factories.
        if (isFooter(position)) return VIEW_TYPE_FOOTER;
        if (isItemChecked(position)) return VIEW_TYPE_HEADER;
        return getViewType(toDataPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) return onCreateHeaderViewHolder(parent, viewType);
        if (viewType == VIEW_TYPE_FOOTER) return onCreateFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Routes the payload-less bind through the payload version, so header, item and footer
        // handling live in one place.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (isFooter(position)) return;
        if (isItemChecked(position)) {
            onBindHeaderViewHolder(holder, toDataPosition(position));
        } else {
            onBindItemViewHolder(holder, toDataPosition(position), payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        onItemViewRecycled(holder);
    }
}
