/*
 * Holds an in-memory list of file objects for a screen and publishes changes through several
 * LiveData channels. Full list replacements go to listLiveData, single insertions or replacements
 * go to updateLiveData, and per-row refreshes go to selectedCountLiveData, which carries a
 * position. When listLiveData has no active observer, the mutators send to singleListLiveData
 * instead. Selection flags live on the items, selectedCount is a running tally kept in step by the
 * selection methods, and updateSelectedCount recomputes it from the items. EventBus registration
 * happens only through registerEventBus.
 */
package com.milevo.toast.file.view.base.viewmodel;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.list.item.KeyedListItem;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.model.FileObject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * T1 is the element type handed to removeItemsFromList; those elements are matched against T items
 * through equals.
 */
public abstract class FileObjectListViewModel<T extends FileObject, T1 extends FileObject>
		   extends AndroidViewModel {
	protected Disposable disposable;
	protected CompositeDisposable disposables;
	protected boolean readOnly;
	protected boolean folderSelectable;

	private boolean selectable;
	/**
	 * Running count of selected items, updated by toggleSelection, selectAllItems and deselectAll
	 * rather than recounted on each read.
	 */
	protected int selectedCount = 0;

	protected List<T> items;
	protected MediatorLiveData<Pair<List<T>, Boolean>> listLiveData;
	protected MediatorLiveData<Pair<List<T>, Boolean>> updateLiveData;
	protected MediatorLiveData<List<T>> singleListLiveData;
	protected MediatorLiveData<Integer> selectedCountLiveData;
	protected MediatorLiveData<Boolean> selectAllLiveData;
	protected MediatorLiveData<Pair<Integer, Integer>> selectedRangeLiveData;

	protected FileObjectListViewModel(@NonNull Application application) {
		super(application);

		items = new ArrayList<>();
		selectedCount = 0;

		listLiveData = new MediatorLiveData<>();
		singleListLiveData = new MediatorLiveData<>();
		updateLiveData = new MediatorLiveData<>();
		selectedCountLiveData = new MediatorLiveData<>();
		selectAllLiveData = new MediatorLiveData<>();
		selectedRangeLiveData = new MediatorLiveData<>();

		disposables = new CompositeDisposable();
	}

	/**
	 * The owned list receives a copy, but the posted Pair holds the caller's list object itself;
	 * postValue lets this run off the main thread.
	 */
	protected void setItems(List<T> items, boolean isLoadMore) {
		this.items.clear();
		this.items.addAll(items);

		listLiveData.postValue(new Pair<>(items, isLoadMore));
	}

	public void observeSelectAllState(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer) {
		selectAllLiveData.observe(owner, observer);
	}

	public void observeSelectedCount(@NonNull LifecycleOwner owner, @NonNull Observer<Integer> observer) {
		selectedCountLiveData.observe(owner, observer);
	}

	public void observeSelectedRange(@NonNull LifecycleOwner owner, @NonNull Observer<Pair<Integer, Integer>> observer) {
		selectedRangeLiveData.observe(owner, observer);
	}

	public void observeItems(@NonNull LifecycleOwner owner, @NonNull Observer<Pair<List<T>, Boolean>> observer) {
		listLiveData.observe(owner, observer);
	}

	public void observeItemList(@NonNull LifecycleOwner owner, @NonNull Observer<List<T>> observer) {
		singleListLiveData.observe(owner, observer);
	}

	public void observeUpdates(@NonNull LifecycleOwner owner, @NonNull Observer<Pair<List<T>, Boolean>> observer) {
		updateLiveData.observe(owner, observer);
	}

	/**
	 * Rebuilds the list without the given entries and posts it with the load-more flag set. With
	 * no active list observer it uses setValue instead, so that path must run on the main thread.
	 */
	protected void removeItemsFromList(List<T1> FileInfoForActions) {
		List<T> list = new ArrayList<>(items);
		list.removeAll(FileInfoForActions);

		items.clear();
		items.addAll(list);

		if (hasObservers()) {
			listLiveData.postValue(new Pair<>(list, true));
		} else {
			singleListLiveData.setValue(list);
		}
	}

	/**
	 * Resets the tally and walks items in order. The first 1000 selectable items are selected,
	 * every item after the cap is deselected, and non-selectable items before the cap keep their
	 * current flag. For 1500 files, items 0 to 999 end selected and 1000 to 1499 end unselected.
	 */
	private void selectAllItems() {
		selectedCount = 0;

		// Selection is capped at 1000 items; the rest are deselected.
		for (T item : items) {
			if (selectedCount == 1000) {
				item.setSelected(false);
			} else if (isSelectable(item)) {
				item.setSelected(true);
				++selectedCount;
			}
		}

		selectAllLiveData.setValue(true);
	}

	private boolean isSelectable(T item) {
		return folderSelectable || !item.isFolder();
	}

	/**
	 * Clamps both bounds to the list; the result is a subList view backed by items, so it reflects
	 * later changes to the list.
	 */
	public List<T> getSubList(int start, int end) {
		return items.subList(Math.max(start, 0), Math.min(end, getItemCount()));
	}

	/**
	 * Deselects when everything is already selected or the cap is already reached. With 1500
	 * unselected files this selects 1000 and returns false; with 800 it selects every selectable
	 * item and returns true; with exactly 1000 it returns true.
	 */
	public boolean toggleSelectAll() {
		boolean select = !isAllSelected() && selectedCount < 1000;

		if (!select) {
			deselectAll();
		} else {
			selectAllItems();
		}

		// False when deselecting or when the selection was cut off at the cap.
		return select && (selectedCount != 1000 || getItemCount() <= 1000);
	}

	/**
	 * Flips one item's flag and moves the tally by one; selectedCountLiveData receives the row
	 * position so the view can redraw that row. An invalid position changes nothing and returns
	 * false.
	 */
	public boolean toggleSelection(int position) {
		T item = getItem(position);
		boolean selected = item != null && !item.isSelected();

		if (item != null) {
			item.setSelected(selected);
			selectedCount += !item.isSelected() ? -1 : 1;
			selectedCountLiveData.setValue(position);
		}

		return selected;
	}

	/**
	 * Ignores an item whose key is already listed; otherwise it marks the item new, puts it at the
	 * front and sends the list with the scroll flag to updateLiveData when observed.
	 */
	protected void prependItem(T item, boolean isScrollToTop) {
		if (hasItem(item.getKey())) {
			return;
		}

		List<T> sortedList = new ArrayList<>(items);
		item.setIsNew(true);
		sortedList.add(0, item);

		items.clear();
		items.addAll(sortedList);

		if (hasObservers()) {
			updateLiveData.postValue(new Pair<>(sortedList, isScrollToTop));
		} else {
			singleListLiveData.setValue(sortedList);
		}
	}

	public final void updateSelectedCount() {
		selectedCount = Iterables.size(Iterables.filter(items, FileObject::isSelected));
	}

	/**
	 * Finds the existing entry by key, drops it, and puts the replacement at the front carrying
	 * the old entry's selection flag, so selectedCount stays valid. An unknown key leaves the list
	 * unchanged.
	 */
	protected void replaceItem(String key, T item) {
		List<T> sortedList = new ArrayList<>(items);
		T originalItem = Iterables.find(sortedList, (e) -> {
			return e != null && Objects.equals(key, e.getKey());
		}, null);

		if (originalItem == null) {
			return;
		} else {
			sortedList.remove(originalItem);
		}

		item.setIsNew(true);
		item.setSelected(originalItem.isSelected());
		sortedList.add(0, item);

		items.clear();
		items.addAll(sortedList);

		if (hasObservers()) {
			updateLiveData.postValue(new Pair<>(sortedList, true));
		} else {
			singleListLiveData.setValue(sortedList);
		}
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		this.selectAllLiveData.setValue(true);
	}

	/**
	 * Observers of listLiveData receive a null list here and must handle it.
	 */
	public void reset() {
		items.clear();
		listLiveData.postValue(new Pair<>(null, true));
	}

	public void deselectAll() {
		selectedCount = 0;

		for (T item : items) {
			item.setSelected(false);
		}

		selectAllLiveData.setValue(true);
	}

	public boolean isValidPosition(int position) {
		return !CollectionUtils.isIndexOutOfBounds(position, getItemCount());
	}

	public boolean hasItem(String objectId) {
		return findItem(objectId) != null;
	}

	public List<T> getItems() {
		return items;
	}

	protected int countFolders() {
		return Iterables.size(Iterables.filter(items, FileObject::isFolder));
	}

	/**
	 * Positions outside the list yield null instead of throwing.
	 */
	@Nullable
	public T getItem(int position) {
		return isValidPosition(position) ? items.get(position) : null;
	}

	/**
	 * Looks up the position by key; any position outside the list maps to null.
	 */
	@Nullable
	public T findItem(String objectId) {
		return getItem(KeyedListItem.findPosition(items, objectId));
	}

	public int getItemCount() {
		return items.size();
	}

	public int getPosition(String objectId) {
		return KeyedListItem.findPosition(items, objectId);
	}

	/**
	 * Unregisters only if registerEventBus was called earlier; disposable may never have been
	 * assigned, hence the null check.
	 */
	@Override
	protected void onCleared() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		if (disposable != null) {
			disposable.dispose();
		}

		disposables.dispose();
		super.onCleared();
	}

	public final int getSelectedCount() {
		return selectedCount;
	}

	public List<T> getSelectedItems() {
		return Lists.newArrayList(Iterables.filter(items, FileObject::isSelected));
	}

	/**
	 * A read-only list never reports a selected folder; the zero-count check skips the scan when
	 * nothing is selected.
	 */
	public boolean hasSelectedFolder() {
		if (selectedCount == 0 || readOnly) {
			return false;
		}

		return Iterables.any(items, (item) -> {
			return item != null && item.isSelected() && item.isFolder();
		});
	}

	protected void registerEventBus() {
		EventBus.getDefault().register(this);
	}

	/**
	 * Only listLiveData observers count here, and the result decides between the posted channels
	 * and the single-list channel in the mutators.
	 */
	protected boolean hasObservers() {
		return listLiveData.hasActiveObservers();
	}

	public boolean isListEmpty() {
		return items.isEmpty();
	}

	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * Returns false while selection mode is off, whatever the item's own flag says.
	 */
	public boolean isSelectedAt(int position) {
		return selectable && getItem(position) != null && getItem(position).isSelected();
	}

	/**
	 * When folders are not selectable, "all" means every non-folder: with 10 items and 3 folders,
	 * 7 selected counts as all. An empty list is never all selected.
	 */
	public boolean isAllSelected() {
		return selectedCount > 0 && (folderSelectable ? selectedCount == getItemCount() : selectedCount == getItemCount() - countFolders());
	}
}
