/*
 * Declares what a file list exposes to its screen: item access, position-based header, directory,
 * section and view-type lookups, multi-select state, item moves and removals, and click and
 * long-click streams as RxJava PublishSubjects.
 */
package com.milevo.toast.file.view.base;

import android.util.Pair;

import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.model.FileObject;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface FileListView<DataType extends FileObject> {
    void clearSelection();

    void selectAll();

    List<DataType> getItems();

    boolean isHeader(int position);
    boolean isDirectory(int position);
    boolean isEmpty();

    int  getSectionOf(int position);
    int  getSelectedCount();
    boolean isAllSelected();
    int  getViewType(int position);
    int  getItemViewType(int position);

    /**
     * Emits a click type paired with an Integer for each click.
     */
    PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> getClickSubject();

    void moveItem(int fromPosition, int toPosition);

    void setSelectMode(boolean selectMode);
    boolean isSelectMode();
    boolean isItemChecked(int position);
    boolean isItemSelected(int position);

    boolean toggleSelection(int position);

    int notifyItemRemovedAt(int position);

    PublishSubject<Pair<Integer, Object>> getLongClickSubject();
}
