/*
 * Feeds a sectioned list in which each section is one set of duplicates: consecutive items that
 * share the same MD5 and size. isSectionEnd marks where one set ends, and getHeaderTitle
 * summarises a set for its header. Selection is held in the inherited selectedKeys.
 * collectSelectableItems pre-selects every copy but the first of each set, isSelectMode reports
 * whether that state holds, and isAllSelected flips between it and an empty selection.
 */
package com.milevo.toast.file.view.local.report.duplicatefile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.section.BaseFileSectionAdapter;
import com.milevo.toast.file.view.local.report.duplicatefile.viewholder.ItemViewHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public class DuplicateFileAdapter extends BaseFileSectionAdapter<FileInfo> {

    DuplicateFileAdapter(List<FileInfo> items) {
        super(items, true, null);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Positions past the end of the data list are logged and skipped instead of throwing.
        if (position >= items.size()) {
            BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
            return;
        }

        boolean selected = isPositionSelected(position);
        ((ItemViewHolder) holder).bindItem(items.get(position), selected);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        int headerIndex = getHeaderPositionOf(position);
        String headerTitle = getHeaderTitle(headerIndex);
        headerHolder.titleView.setText(headerTitle);
    }

    @Override
    public boolean isSectionEnd(int position) {
        FileInfo pastData = (position < items.size()) ? items.get(position) : null;
        FileInfo futureData = (position < items.size() - 1) ? items.get(position + 1) : null;

        // The key joins MD5 and object size, so two files with the same hash but different sizes
        // fall into different sets; for the last item futureData is null, so futureMd5 is null.
        String pastMd5 = (pastData != null) ? pastData.getMd5() + pastData.getObjectSize() : null;
        String futureMd5 = (futureData != null) ? futureData.getMd5() + futureData.getObjectSize() : null;
        return StringUtils.equalsNonNull(pastMd5, futureMd5) == false;
    }

    @Override
    public void bindHeader(View header, String headerTitle, int section) {
        final TextView titleTextView = (TextView) header.findViewById(R.id.title);
        if (headerTitle != null) {
            titleTextView.setText(headerTitle);
        }
    }

    @Override
    public boolean isSelectMode() {
        // Early exit: with fewer selected keys than the number of extra copies (capped at 1000),
        // the state cannot match; for example, getDataCount() 6 and getSectionCount() 3 need at
        // least 3 keys.
        if (selectedKeys.size() < Math.min(1000, getDataCount() - getSectionCount())) {
            return false;
        }

        int dataIndex = 0;
        final int numberOfGroups = getSectionCount();
        for (int groupId = 0; groupId < numberOfGroups; groupId++) {
            int itemCountInGroup = getSectionSize(groupId);

            // dataIndex points at the first item of each group, and if any of those is selected
            // the selection differs from what collectSelectableItems builds, so the answer is
            // false.
            boolean unselectedItemExists = isPositionSelected(dataIndex);
            if (unselectedItemExists) {
                return false;
            }

            dataIndex += itemCountInGroup;
        }
        return true;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_file_list_item, parent, false);
        return new ItemViewHolder(view, clickSubject, parent);
    }

    // Selects every item except the first one of each duplicate group, up to 1000 keys
    void collectSelectableItems() {
        selectedKeys.clear();

        int dataIndex = 0;
        final int numberOfGroups = getSectionCount();
        for (int groupId = 0; groupId < numberOfGroups; groupId++) {
            int itemCountInGroup = getSectionSize(groupId);

            // Starting at 1 leaves the first copy of each group unselected; groups of 3 and 2 give
            // keys at data indexes 1, 2 and 4. The break leaves only the inner loop, but later
            // groups add nothing because the check runs first.
            for (int index = 1; index < itemCountInGroup; index++) {
                if (selectedKeys.size() == 1000) {
                    break;
                }

                String key = getKeyAt(dataIndex + index);
                selectedKeys.add(key);
            }

            dataIndex += itemCountInGroup;
        }
    }

    @Override
    public boolean isAllSelected() {
        // Each call flips the selection: to the pre-selected copies when not in that state,
        // otherwise to none. The return value is the state after the flip.
        if (!isSelectMode()) {
            collectSelectableItems();
        } else {
            selectedKeys.clear();
        }

        notifyDataSetChanged();

        return isSelectMode();
    }

    @Override
    public String getHeaderTitle(int sectionIndex) {
        if (sectionIndex < 0 || isHeader(sectionIndex)) {
            return null;
        }

        FileInfo fileInfo;
        int dataIndex = toDataPosition(sectionIndex);
        if (dataIndex < items.size()) {
            fileInfo = items.get(dataIndex);
        } else {
            return null;
        }

        int sectionLength = getSectionSize(getSectionOf(sectionIndex));
        Long fileSize = fileInfo.getObjectSize();
        String fileSizeString = StringUtils.formatFileSize(fileSize.longValue());

        // Example: a 2 MB file in a set of 3 gives a 6 MB total in the header.
        long totalFileSize = fileSize * sectionLength;
        String totalFileSizeString = StringUtils.formatFileSize(totalFileSize);

        return AppApplication.appContext.getString(R.string.duplicate_file_header_title, fileSizeString, String.valueOf(sectionLength), totalFileSizeString);
    }

    @Override
    public int getHeaderLayout(String headerTitle) {
        return R.layout.duplicate_file_header_item;
    }
}
