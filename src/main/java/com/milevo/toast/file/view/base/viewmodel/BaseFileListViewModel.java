/*
 * Keeps an ordered list of file items for a list screen and tracks which position is selected.
 * Subclasses append items with addItems and delete them with removeItems. Both post a selection
 * result to selectionResult, and removeItems then calls selectItem, which records the position and
 * posts the chosen item's key. Item ids are the hashCode of each item's key, and containsItemKey,
 * getItemId and getItemPosition all compare on that value.
 */
package com.milevo.toast.file.view.base.viewmodel;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.list.item.KeyedListItem;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.repository.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract view model holding a list of file items and exposing selection state through LiveData.
 */
public abstract class BaseFileListViewModel<T extends FileObject> extends BaseViewModel {

    /**
     * Index into items of the current selection; only selectItem changes it, and only to a
     * position that holds an item.
     */
    protected int selectedPosition = 0;
    /**
     * The first value is the position to show as selected; the second is true when removeItems
     * found no surviving item at or after the old selection.
     */
    protected MediatorLiveData<Resource<Pair<Integer, Boolean>>> selectionResult = new MediatorLiveData<>();
    protected MediatorLiveData<Integer> positionLiveData = new MediatorLiveData<>();
    private MediatorLiveData<String> selectedKeyLiveData = new MediatorLiveData<>();
    protected String currentKey;
    protected String selectedKey;

    protected final List<T> items = new ArrayList<>();

    protected BaseFileListViewModel(@NonNull Application application) {
        super(application);
    }

    protected void addItems(List<T> collection) {
        items.addAll(collection);
        // Appending leaves existing indices unchanged, so the old selectedPosition is posted again
        // with false.
        selectionResult.postValue(Resource.success(new Pair<>(selectedPosition, false)));
    }

    public boolean containsItemKey(long key) {
        for (T item : items) {
            // Keys are matched by hash code, so any key with the same hash also counts as present.
            if (key == item.getKey().hashCode()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The position of the item whose getItemId is this id, or getCount() when no item has it, a
     * position for which getItem returns null.
     */
    public int getItemPosition(long itemId) {
        int position = 0;
        // Linear scan; with 3 items and no match it stops at 3.
        while (position < getCount() && getItemId(position) != itemId) {
            position++;
        }
        return position;
    }

    @Nullable
    public T getItem(int position) {
        if (CollectionUtils.isIndexOutOfBounds(position, getCount())) {
            return null;
        }

        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return (position < getCount()) ? items.get(position).getKey().hashCode() : -1;
    }

    public void observePosition(@NonNull LifecycleOwner owner, @NonNull Observer<Integer> observer) {
        positionLiveData.observe(owner, observer);
    }

    public void observeSelection(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<Pair<Integer, Boolean>>> observer) {
        selectionResult.observe(owner, observer);
    }

    public void observeSelectedKey(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        selectedKeyLiveData.observe(owner, observer);
    }

    protected void removeItems(List<FileInfoForAction> fileInfoList) {
        // On an empty list nothing is removed and no selection result is posted.
        if (items.isEmpty()) {
            return;
        }
        FileObject itemAfterDeleted = null;
        int size = items.size();
        // first remaining item at or after the current selection
        for (int i = selectedPosition; i < size; i++) {
            // The scan runs before removal, so indices still refer to the old list; for example,
            // with items A,B,C,D, selection 1 and B and C deleted, it picks D.
            if (!Iterables.contains(fileInfoList, items.get(i))) {
                itemAfterDeleted = items.get(i);
                break;
            }
        }
        Iterables.removeAll(items, fileInfoList);

        boolean deletedAllItems = (itemAfterDeleted == null);
        // D ends up at index 1 in A,D; with no survivor the selection falls back to 0.
        int selectedIndex = (itemAfterDeleted != null) ? items.indexOf(itemAfterDeleted) : 0;
        selectionResult.postValue(Resource.success(new Pair<>(selectedIndex, deletedAllItems)));
        // If the list is now empty, selectItem returns early and selectedPosition keeps its old
        // value.
        selectItem(selectedIndex);
    }

    public void selectItem(int position) {
        KeyedListItem item = getItem(position);
        if (item == null) {
            return;
        }
        selectedPosition = position;
        // postValue lets this run off the main thread; observers receive the key later on the main
        // thread.
        selectedKeyLiveData.postValue(item.getKey());
    }
}
