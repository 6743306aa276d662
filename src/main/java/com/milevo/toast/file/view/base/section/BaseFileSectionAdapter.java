/*
 * Shared adapter logic for sectioned file lists: it holds the item list, the selected keys (capped
 * at 1000), the header grouping mode and the now-playing mark, and leaves item binding to
 * subclasses. Two position spaces meet here: adapter positions, which include header rows and one
 * trailing footer, and data positions into items, converted by toAdapterPosition and
 * toDataPosition. Sections are not stored but derived on each call by comparing neighbouring items
 * under headerType, so until setHeaderTitleType sets a type getHeaderTitle returns null and
 * isSectionEnd returns false. Selection is kept by key rather than position, and header clicks
 * push their adapter position into longClickSubject.
 */
package com.milevo.toast.file.view.base.section;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.HeaderItemDecoration;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.SectionHeaderUtils;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.view.base.FileListView;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerAdapter;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileSectionAdapter<DataType extends FileObject> extends BaseRecyclerAdapter implements HeaderItemDecoration.StickyHeaderAdapter, FileListView {

    /**
     * Fixed at construction; subclasses read it while binding, and RemoteFileGridAdapter switches
     * to local-path thumbnails when it is set.
     */
    boolean listLayout;

    /**
     * May be null. Whether it was non-null at construction is frozen in hasGroupKey, which shapes
     * NAME section titles and comparisons.
     */
    protected String groupKey;

    protected List<DataType> items;

    /**
     * Selected keys in the order they were added. This same list is returned by getSelectedKeys,
     * so changes made by a caller act directly on this adapter's selection.
     */
    protected final ArrayList<String> selectedKeys = new ArrayList<>();

    protected boolean selectionMode;

    /** Key of the item now playing; its row shows the playing mark. */
    protected String nowPlayingId = "";

    /**
     * Data position of the row last bound with a key equal to nowPlayingId. It stays -1 until a
     * subclass records such a row during binding.
     */
    protected int nowPlayingPosition = -1;

    /** Whether the now-playing item plays (the mark animates) or is paused. */
    protected boolean playing = false;

    /**
     * 헤더의 선택 버튼 표시 및 클릭 가능 여부, 선택 모드 변경 시 초기화
     */
    protected boolean clickable = true;

    /**
     * Set once in the constructor, so reassigning groupKey later does not change how NAME sections
     * are built.
     */
    private final boolean hasGroupKey;

    /**
     * Null until setHeaderTitleType matches a known word; every header path treats null as no
     * sections.
     */
    protected HEADER_TITLE_TYPE headerType;  // DATE, NAME, SIZE

    public BaseFileSectionAdapter(List<DataType> items, boolean isListLayout, String groupKey) {
        this.items = items;
        this.groupKey = groupKey;
        this.listLayout = isListLayout;
        hasGroupKey = this.groupKey != null;
    }

    /**
     * Only the list reference changes; selectedKeys is kept, so keys absent from the new list
     * still count in getSelectedCount but are skipped by getSelectedItems and
     * hasNonRemovableSelection.
     */
    public void setItems(List<DataType> items) {
        this.items = items;
        refreshAll();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onItemViewRecycled(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        // Adds one row past the base count. isFooter treats that trailing position as the footer, so
        // getHeaderTitle and isSelectable reject it.
        return super.getItemCount() + 1;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindItemViewHolder(holder, position);
    }

    /**
     * Checks run in order and are case-sensitive, so a title holding both "Date" and "Name" gives
     * DATE, and a title holding none leaves the previous headerType in place.
     */
    public void setHeaderTitleType(String title) {

        if (title.contains("Date")) {
            headerType = HEADER_TITLE_TYPE.DATE;
        } else if (title.contains("Name")) {
            headerType = HEADER_TITLE_TYPE.NAME;
        } else if (title.contains("Size")) {
            headerType = HEADER_TITLE_TYPE.SIZE;
        }
    }

    public String getNowPlayingId() {
        return nowPlayingId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {

        if (this.playing == playing) {
            return;
        }

        this.playing = playing;

        // With no now-playing id there is no marked row to redraw.
        if (TextUtils.isEmpty(nowPlayingId)) {
            return;
        }

        // If redrawing the single marked row throws, the whole list is redrawn instead.
        try {
            refreshItem(nowPlayingPosition);
        } catch (Exception e) {
            notifyDataSetChanged();
        }
    }

    public void setNowPlayingId(@NonNull String nowPlayingId) {

        if (ObjectsCompat.equals(nowPlayingId, this.nowPlayingId)) {
            return;
        }

        this.nowPlayingId = nowPlayingId;

        // Clearing the id also ends playing, without a separate redraw.
        if (TextUtils.isEmpty(nowPlayingId)) {
            this.playing = false;
        }

        // Finds the first item whose key equals the id exactly, or -1 when none match.
        int newPosition = Iterables.indexOf(items,
                (obj) -> obj != null && ObjectsCompat.equals(nowPlayingId, obj.getKey()));

        try {
            // The old row is redrawn first so its mark clears. nowPlayingPosition itself only
            // changes when a row is bound.
            if (nowPlayingPosition > -1) {
                refreshItem(nowPlayingPosition);
            }

            refreshItem(newPosition);
        } catch (Exception e) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void setSelectMode(boolean isSelectMode) {
        this.selectionMode = isSelectMode;
        this.clickable = true;

        if (!isSelectMode) {
            clearSelection();
        }

        notifyDataSetChanged();
    }

    /** In a grid, header and footer rows take the whole width and item rows one cell. */
    public void setLayoutManager(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isFooter(position) || isItemChecked(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Replaces the whole selection with keys as given, without the 1000 cap or duplicate checks.
     * clickable takes fromLongClick, so header select buttons stay hidden unless the restore came
     * from a long click.
     */
    public void restoreSelection(List<String> keys, boolean fromLongClick) {
        this.clickable = fromLongClick;
        this.selectionMode = true;

        this.selectedKeys.clear();
        this.selectedKeys.addAll(keys);

        notifyDataSetChanged();
    }

    /**
     * Selects or clears one section from its header: if every key in the section is selected they
     * are all removed, otherwise the missing ones are added until 1000 keys are held. Returns true
     * only when that cap stopped the loop partway.
     */
    public boolean toggleRange(int headerPosition) {

        int position = toDataPosition(headerPosition);
        boolean newState = !isSectionSelected(position);
        int start = getSectionStart(position);
        int size = getSectionSize(start);
        // The loop walks size data positions starting at the header's data position, so a header
        // at data position 8 with a five-item section covers positions 8 through 12.
        int end = position + size;
        boolean isOverLimit = false;

        String key;

        for (int index = position; index < end; index++) {
            key = getKeyAt(index);

            // select all
            if (newState && !selectedKeys.contains(key)) {

                // Checked before each add, so with 998 keys held and three new keys in the
                // section, two are added and the third trips the cap.
                isOverLimit = (selectedKeys.size() == 1000);

                if (isOverLimit) {
                    break;
                }

                selectedKeys.add(key);
            } else if (!newState && selectedKeys.contains(key)) {
                selectedKeys.remove(key);
            }
        }

        // Redraws the header row plus the size rows after it; a header at adapter position 10 with
        // size 4 refreshes positions 10 through 14.
        notifyItemRangeChanged(headerPosition, size + 1);
        return isOverLimit;
    }

    @Override
    public final int getSelectedCount() {
        return selectedKeys.size();
    }

    public final ArrayList<String> getSelectedKeys() {
        return selectedKeys;
    }

    // true if any selected item has an extension that is not a removable type
    public boolean hasNonRemovableSelection() {
        if (getSelectedCount() == 0) {
            return false;
        }

        for (String key : selectedKeys) {
            DataType item = findItemByKey(key);

            if (item != null && !FileTypeConfig.Type.isRemovableTypeFromExt(PathUtils.getExtension(item.getObjectName()))) {
                return true;
            }
        }

        return false;
    }

    /**
     * 전체 선택 / 전체 선택 해제 중 선택
     *
     * @return 현재 전체 선택 상태 여부
     */
    @Override
    public boolean isAllSelected() {

        // Toggles the selection. If every item is selected, or the 1000-key cap is reached, it
        // clears; otherwise it selects the first 1000 keys by data position. With 1500 items,
        // 1000 get selected, isSelectMode stays false, and the next call clears.
        boolean newSelectOrDeselectFlag = !isSelectMode() && getSelectedCount() < 1000;
        selectedKeys.clear();

        if (newSelectOrDeselectFlag) {

            int countLimit = Math.min(getDataCount(), 1000);

            for (int i = 0; i < countLimit; i++) {

                String key = getKeyAt(i);

                if (!TextUtils.isEmpty(key)) {
                    selectedKeys.add(key);
                }
            }
        }

        notifyDataSetChanged();
        return isSelectMode();
    }

    @Override
    public final void clearSelection() {
        selectedKeys.clear();
        notifyDataSetChanged();
    }

    /**
     * 선택된 항목들이 전체 선택인지 확인
     *
     * @return 전체 항목들이 선택된 상태이면 true, 아니면 false
     */
    @Override
    public boolean isSelectMode() {
        // True only when the count is non-zero and equals the data count; with no items it is
        // always false, and with 1500 items the 1000-key cap keeps it false.
        int selectedCount = getSelectedCount();
        return selectedCount > 0 && selectedCount == getDataCount();
    }

    public final boolean isKeySelected(String key) {
        return selectedKeys.contains(key);
    }

    protected String getKeyAt(int position) {
        // Positions at or past the end give an empty key instead of throwing, so footer and stale
        // positions read as unselected; negative positions still reach List.get.
        return position < items.size() ? items.get(position).getKey() : "";
    }

    /**
     * Linear scan that returns the first item with an equal key; a null key returns at once.
     */
    public DataType findItemByKey(String key) {
        if (key == null) {
            return null;
        }

        for (DataType item : items) {
            if (ObjectsCompat.equals(key, item.getKey())) {
                return item;
            }
        }

        return null;
    }

    protected final boolean isPositionSelected(int position) {
        String key = getKeyAt(position);
        return selectedKeys.contains(key);
    }

    @Override
    public final boolean toggleSelection(int position) {
        String key = getKeyAt(position);
        boolean selected;

        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key);
            selected = false;
        } else if (selectedKeys.size() < 1000) {
            selectedKeys.add(key);
            selected = true;
        } else {
            selected = false;
        }

        // refreshItem takes a data position, while notifyItemChanged needs the adapter position,
        // hence the conversion on the next line.
        refreshItem(position);
        this.notifyItemChanged(toAdapterPosition(position));

        return selected;
    }

    @Override
    public boolean isItemSelected(int position) {
        return isPositionSelected(position);
    }

    /** Selection and sections may shift with the data, so these redraw every row. */
    @Override
    public void selectAll() {
        refreshAll();
    }

    @Override
    public int notifyItemRemovedAt(int position) {
        refreshAll();
        return position;
    }

    /** Item rows have one view type, so getViewType is left to FileListView's meaning below. */
    @Override
    public int getItemViewType(int position) {
        // Footer positions win over isItemChecked, which maps to VIEW_TYPE_HEADER; every other
        // position shares view type 0.
        return isFooter(position) ? VIEW_TYPE_FOOTER : isItemChecked(position) ? VIEW_TYPE_HEADER : 0;
    }

    /** FileListView's name for: the item at this data position changed. */
    @Override
    public int getViewType(int position) {
        refreshItem(position);
        return position;
    }

    /** Rows were inserted at positionStart; the sections after them may shift. */
    public void updateItemRange(int positionStart, int itemCount) {
        refreshAll();
    }

    /** FileListView's name for updateItemRange. */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        updateItemRange(fromPosition, toPosition);
    }

    /**
     * A selected row can always be toggled off; only an unselected row at 1000 held keys is
     * refused.
     */
    public boolean exceedsSelectLimit(int position) {
        return !isPositionSelected(position) && getSelectedCount() >= 1000;
    }

    /** FileListView's name for exceedsSelectLimit. */
    @Override
    public boolean isDirectory(int position) {
        return exceedsSelectLimit(position);
    }

    @Override
    public boolean isFooter(int position) {
        // Any position at or beyond the base count counts as footer, not just the single trailing
        // row added by getItemCount.
        return position >= super.getItemCount();
    }

    @Override
    public String getHeaderTitle(int adapterPosition) {
        // Returns null for negative positions, the trailing footer position, positions past the
        // data, and when no headerType is set.
        if (adapterPosition < 0
                || isFooter(adapterPosition)) {
            return null;
        }

        String headerTitle = null;

        // Header titles are computed from the item at this data position, so every row in a
        // section yields the same title and the sticky header decoration can compare them.
        int pos = toDataPosition(adapterPosition);

        if (pos > items.size() - 1 || headerType == null) {
            return headerTitle;
        }

        FileObject fileObject = items.get(pos);

        // DATE groups by modified timestamp, NAME by object name (adjusted by hasGroupKey), SIZE
        // by object size, each through SectionHeaderUtils.
        if (headerType == HEADER_TITLE_TYPE.DATE) {
            headerTitle = SectionHeaderUtils.getDateLabel(AppApplication.appContext,
                    fileObject.getModifiedTimestamp());
        } else if (headerType == HEADER_TITLE_TYPE.NAME) {
            headerTitle = SectionHeaderUtils.getSectionHeaderTitle(AppApplication.appContext,
                    fileObject.getObjectName(), hasGroupKey);
        } else if (headerType == HEADER_TITLE_TYPE.SIZE) {
            headerTitle = SectionHeaderUtils.getSizeSectionTitle(AppApplication.appContext,
                    fileObject.getObjectSize());
        }

        return headerTitle;
    }

    /** FileListView's name for getSelectedItems. */
    @Override
    public List<DataType> getItems() {
        return getSelectedItems();
    }

    /**
     * Result follows the order of selectedKeys, not the list order, and drops keys with no
     * matching item.
     */
    public List<DataType> getSelectedItems() {
        List<DataType> selected = new ArrayList<>();

        for (String key : selectedKeys) {
            DataType item = findItemByKey(key);

            if (item != null) {
                selected.add(item);
            }
        }

        return selected;
    }

    @Override
    public boolean isSelectable(int adapterPosition) {
        // Footer rows and rows where isItemChecked holds cannot be selected.
        return (adapterPosition >= 0 && !isFooter(adapterPosition) && !isItemChecked(adapterPosition));

    }

    @Override
    public int getHeaderLayout(String text) {
        // The same layout is used for every title.
        return R.layout.gather_header_item;
    }

    @Override
    public void bindHeader(View inflatedView, String title, int adapterPosition) {
        // A null title leaves the inflated view exactly as it was drawn before.
        if (title == null) {
            return;
        }

        int dataPosition = toDataPosition(adapterPosition);

        TextView titleView = (TextView) inflatedView.findViewById(R.id.title);
        titleView.setText(title);

        TextView selectButton = (TextView) inflatedView.findViewById(R.id.select_button);
        selectButton.setVisibility(selectionMode && clickable ? View.VISIBLE : View.GONE);
        // The label flips to deselect once every item from this data position through the section
        // is selected.
        selectButton.setText(isSectionSelected(dataPosition) ? R.string.deselect_button : R.string.select_button);

        inflatedView.setClickable(clickable);
    }

    @Override
    public boolean isSectionEnd(int dataPosition) {
        // A section ends where the current item and the next one fall under different labels or
        // buckets; for the last item next is null, so the comparison runs against null and reports
        // an end when the helper treats null as a different value.
        int count = items.size();
        FileObject curItem = dataPosition < count ? items.get(dataPosition) : null;
        FileObject nextItem = dataPosition < items.size() - 1 ? items.get(dataPosition + 1) : null;

        String curObjectName;
        String nextObjectName;
        Long curObjectSize;
        Long nextObjectSize;
        Long curModifiedTimestamp;
        Long nextModifiedTimestamp;

        if (headerType == HEADER_TITLE_TYPE.DATE) {
            curModifiedTimestamp = curItem != null ? curItem.getModifiedTimestamp() : null;
            nextModifiedTimestamp = nextItem != null ? nextItem.getModifiedTimestamp() : null;

            return !TextUtils.equals(SectionHeaderUtils.getDateLabel(AppApplication.appContext, curModifiedTimestamp),
                    SectionHeaderUtils.getDateLabel(AppApplication.appContext, nextModifiedTimestamp));
        } else if (headerType == HEADER_TITLE_TYPE.NAME) {

            curObjectName = curItem != null ? curItem.getObjectName() : null;
            nextObjectName = nextItem != null ? nextItem.getObjectName() : null;

            return !SectionHeaderUtils.isSameSectionHeader(AppApplication.appContext, curObjectName,
                    nextObjectName, hasGroupKey);
        } else if (headerType == HEADER_TITLE_TYPE.SIZE) {
            curObjectSize = curItem != null ? curItem.getObjectSize() : null;
            nextObjectSize = nextItem != null ? nextItem.getObjectSize() : null;

            return !SectionHeaderUtils.isSameSizeBucket(curObjectSize, nextObjectSize);
        } else {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
        return new SimpleViewHolder(inflatedView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

        String headerTitle = getHeaderTitle(toAdapterPosition(position));
        viewHolder.titleView.setText(headerTitle);
        viewHolder.selectButton.setVisibility(selectionMode && clickable ? View.VISIBLE : View.GONE);
        viewHolder.itemView.setClickable(clickable);

        // Outside selection mode the button text is left stale, which is harmless because the
        // button is GONE then.
        if (selectionMode) {
            boolean isSectionSelected = isSectionSelected(position);
            viewHolder.selectButton.setText(isSectionSelected ? R.string.deselect_button : R.string.select_button);
        }
    }

    /**
     * Stops at the first unselected key; a section of size zero counts as fully selected, and keys
     * past the data are empty strings that match only if an empty key was selected.
     */
    private boolean isSectionSelected(int position) {
        int start = getSectionStart(position);
        int size = getSectionSize(start);
        int end = position + size;
        boolean allSelected = true;

        for (int index = position; index < end; index++) {
            if (!isKeySelected(getKeyAt(index))) {
                allSelected = false;
                break;
            }
        }

        return allSelected;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gather_header_item, parent, false);
        // Header clicks share longClickSubject with the rest of the adapter, so listeners must
        // tell header positions apart by view type.
        return new HeaderViewHolder(inflatedView, longClickSubject, parent);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        final TextView selectButton;

        HeaderViewHolder(View inflatedView, PublishSubject<Pair<Integer, Object>> headerPositionSubject, ViewGroup parent) {
            super(inflatedView);

            titleView = inflatedView.findViewById(R.id.title);
            selectButton = inflatedView.findViewById(R.id.select_button);

            bindClicks(headerPositionSubject, parent);
        }

        private void onSelectClicked(PublishSubject headerPositionSubject, View v) throws Exception {
            // The pair carries the adapter position at click time and a null second value; during
            // a pending layout getAdapterPosition can return RecyclerView.NO_POSITION.
            headerPositionSubject.onNext(new Pair<>(getAdapterPosition(), null));
        }

        private void bindClicks(PublishSubject<Pair<Integer, Object>> headerPositionSubject, ViewGroup parent) {
            // Subscribed once per holder at creation, so each recycled holder keeps a single click
            // stream.
            RxViews.fastClicksInGroup(itemView, parent).subscribe(v -> HeaderViewHolder.this.onSelectClicked(headerPositionSubject, v));
        }
    }

    public enum HEADER_TITLE_TYPE {
        DATE, NAME, SIZE
    }
}
