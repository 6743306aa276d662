/*
 * Generic selectable list model for keyed items that publishes the whole list, wrapped in a
 * success Resource, on itemsLiveData. It follows the same selection scheme as the file list: flags
 * live on the items, selectedCount is a running tally updated by the toggle methods and recounted
 * by updateSelectedCount, and select-all stops at 1000 items. Every item is selectable here, with
 * no folder rule. A main-looper handler and a disposable set are created for subclasses, and the
 * set is disposed when the model is cleared.
 */
package com.milevo.toast.file.view.base.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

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
import com.milevo.toast.file.repository.Resource;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableObjectViewModel<T extends KeyedListItem>
		extends AndroidViewModel {
	protected int selectedCount = 0;
	private boolean selectable;
	protected List<T> items;
	protected Handler handler;
	protected CompositeDisposable disposables;
	protected MediatorLiveData<Resource<List<T>>> itemsLiveData;
	protected MediatorLiveData<Integer> selectedCountLiveData;
	protected MediatorLiveData<Boolean> selectAllLiveData;

	protected SelectableObjectViewModel(@NonNull Application application) {
		super(application);

		this.items = new ArrayList<>();
		// The handler is bound to the main looper, so work posted to it runs on the UI thread.
		this.handler = new Handler(Looper.getMainLooper());

		this.selectedCount = 0;

		itemsLiveData = new MediatorLiveData<>();
		this.selectedCountLiveData = new MediatorLiveData<>();
		this.selectAllLiveData = new MediatorLiveData<>();
		this.disposables = new CompositeDisposable();
	}

	/**
	 * The owned list receives a copy, while the posted Resource wraps the caller's list.
	 */
	protected void setItems(List<T> items) {
		this.items.clear();
		this.items.addAll(items);

		itemsLiveData.postValue(Resource.success(items));
	}

	public void observeSelectAllState(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer) {
		selectAllLiveData.observe(owner, observer);
	}

	public void observeSelectedCount(@NonNull LifecycleOwner owner, @NonNull Observer<Integer> observer) {
		selectedCountLiveData.observe(owner, observer);
	}

	public void observeItems(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<List<T>>> observer) {
		itemsLiveData.observe(owner, observer);
	}

	/**
	 * The first 1000 items are selected and every later one is deselected; with 1200 items, items
	 * 1000 to 1199 end unselected.
	 */
	private void selectAllItems() {
		selectedCount = 0;

		// Selection is capped at 1000 items; the rest are deselected.
		for (T item : items) {
			if (selectedCount == 1000) {
				item.setSelected(false);
			} else {
				item.setSelected(true);
				++selectedCount;
			}
		}

		selectAllLiveData.setValue(true);
	}

	/**
	 * Returns true only when every item ended selected: 900 items give true, and 1500 give false
	 * after selecting 1000.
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
	 * The value sent on selectedCountLiveData is the toggled row's position; an invalid position
	 * changes nothing and returns false.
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

	public final void updateSelectedCount() {
		selectedCount = Iterables.size(Iterables.filter(items, KeyedListItem::isSelected));
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		this.selectAllLiveData.setValue(true);
	}

	/**
	 * Observers receive null rather than an empty Resource after clearing.
	 */
	public void clear() {
		items.clear();
		itemsLiveData.postValue(null);
	}

	public void deselectAll() {
		selectedCount = 0;

		for (T item : items) {
			item.setSelected(false);
		}

		selectAllLiveData.setValue(true);
	}

	public boolean isValidPosition(int position) {
		return !CollectionUtils.isIndexOutOfBounds(position, this.getItemCount());
	}

	@Nullable
	public T getItem(int position) {
		return isValidPosition(position) ? items.get(position) : null;
	}

	public int getItemCount() {
		return items.size();
	}

	public final int getSelectedCount() {
		return selectedCount;
	}

	public List<T> getSelectedItems() {
		return Lists.newArrayList(Iterables.filter(items, KeyedListItem::isSelected));
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * Returns false while selection mode is off, whatever the item's flag says.
	 */
	public boolean isSelectedAt(int position) {
		return selectable && getItem(position) != null && getItem(position).isSelected();
	}

	/**
	 * An empty list is never all selected, since the count must be positive.
	 */
	public boolean isAllSelected() {
		return selectedCount > 0 && selectedCount == this.getItemCount();
	}

	@Override
	protected void onCleared() {
		this.disposables.dispose();
		super.onCleared();
	}
}
