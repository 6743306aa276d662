/*
 * Specialises the file list for MetaObject items, where folders are selectable, and keeps the list
 * in sync with changes made elsewhere. Add, delete, move-out, change, bookmark and async-job
 * events arrive from EventBus on the main thread. They are routed to abstract hooks or to
 * updateBookmark, and delivery starts only once a subclass calls registerEventBus. Tag flags are
 * fetched separately by loadTags and merged into existing items. Both repositories are cancelled
 * before the base class disposes its subscriptions.
 */
package com.milevo.toast.file.view.base.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.event.AddMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.BookmarkMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.ChangeMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.DeleteMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.MoveOutMetaObjectEvent;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MetaObjectViewModel extends FileObjectListViewModel<MetaObject, MetaObject> {
	protected boolean loadEnabled = true;
	protected String searchKeyword = null;
	protected String pendingKeyword = null;
	protected MediatorLiveData<String> keywordLiveData;
	protected MediatorLiveData<Resource<Boolean>> loadingLiveData;
	protected GatherObjectRepository repository;
	/**
	 * When null, tag loading and its cancellation on clear are both skipped.
	 */
	@Nullable
	protected HashTagRepository gatherRepository;

	protected MetaObjectViewModel(@NonNull Application application, GatherObjectRepository repository, HashTagRepository gatherRepository) {
		super(application);

		this.repository = repository;
		this.gatherRepository = gatherRepository;
		this.loadingLiveData = new MediatorLiveData<>();
		this.keywordLiveData = new MediatorLiveData<>();
		this.folderSelectable = true;
	}

	/**
	 * Copies the bookmark flag onto the listed item with the same object id; an object not found
	 * in the list is ignored. With an active list observer, only the row position is emitted;
	 * otherwise a full copy of the list goes to the single-list channel.
	 */
	protected void updateBookmark(MetaObject metaObject) {
		int index = this.getPosition(metaObject.getObjectId());

		if (index == -1) {
			return;
		}

		items.get(index).setBookmarked(metaObject.isBookmarked());

		if (hasObservers()) {
			selectedCountLiveData.setValue(index);
		} else {
			List<MetaObject> sortedList = new ArrayList<>(items);
			singleListLiveData.setValue(sortedList);
		}
	}

	public boolean isLoadEnabled() {
		return loadEnabled;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public boolean hasSearchKeyword() {
		return searchKeyword != null;
	}

	/**
	 * Both checks scan only when something is selected and stop at the first matching selected
	 * item.
	 */
	public boolean hasSelectedMediaFile() {
		if (selectedCount == 0) {
			return false;
		}

		return Iterables.any(items, (item) -> {
			return item != null && item.isSelected() && FileTypeConfig.isGoogleAppsMime(item.getMimeType());
		});
	}

	public boolean hasSelectedSupportedFile() {
		if (selectedCount == 0) {
			return false;
		}

		return Iterables.any(items, (item) -> {
			return item != null && item.isSelected() && (item.isFolder() || FileTypeConfig.isGoogleOrOneNoteType(item.getIconType()));
		});
	}

	/**
	 * Loading means the latest Resource on loadingLiveData has LOADING status; no value yet counts
	 * as not loading.
	 */
	public boolean isLoading() {
		return loadingLiveData.getValue() != null && loadingLiveData.getValue().status == Status.LOADING;
	}

	/**
	 * The fetch runs on the io scheduler and delivers on the main thread, which setValue in
	 * onSuccess requires. The subscription joins disposables, so clearing the model cancels it.
	 */
	public void loadTags(List<String> fileIdList) {
		if (fileIdList == null || gatherRepository == null) {
			return;
		}

		disposables.add(gatherRepository
			.fetchGatherResponse(fileIdList)
			.subscribeOn(io.reactivex.schedulers.Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<GatherResponse>() {
				@Override
				public void onSuccess(GatherResponse gatherResponse) {
					List<MetaObject> gatherMetaObjectList = gatherResponse.getList();

					if (gatherMetaObjectList == null || gatherMetaObjectList.isEmpty()) {
						return;
					}

					// For each listed item, this searches the response by object id, copies hasTag
					// on a match and emits that row's position. If the items are A, B and C and
					// the response holds only B, only position 1 is updated.
					for (int i = 0, size = items.size(); i < size; i++) {
						MetaObject metaObject = items.get(i);
						String objectId = metaObject.getObjectId();

						MetaObject gatherMetaObject = Iterables.find(gatherMetaObjectList, (gObject) -> {
							return gObject != null && Objects.equals(gObject.getObjectId(), objectId);
						}, null);

						if (gatherMetaObject != null) {
							metaObject.setHasTag(gatherMetaObject.getHasTag());
							selectedCountLiveData.setValue(i);
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					// Tag loading errors are ignored.
				}
			}));
	}

	public void observeKeyword(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
		keywordLiveData.observe(owner, observer);
	}

	public void observeLoading(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<Boolean>> observer) {
		loadingLiveData.observe(owner, observer);
	}

	/**
	 * reset runs first so the list is emptied and the keyword dropped before the subclass reloads.
	 */
	public void refresh() {
		reset();
		reloadItems();
	}

	/**
	 * Also clears the search keyword, so hasSearchKeyword turns false.
	 */
	@Override
	public void reset() {
		super.reset();
		searchKeyword = null;
	}

	/**
	 * Repository requests are cancelled before super disposes subscriptions and unregisters from
	 * EventBus.
	 */
	@Override
	protected void onCleared() {
		repository.cancelAll();

		if (gatherRepository != null) {
			gatherRepository.cancelAll();
		}

		super.onCleared();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AddMetaObjectEvent event) {
		addItem(event.metaObject, event.toFolderIds, event.shouldScrollToTop);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(DeleteMetaObjectEvent event) {
		removeItem(event.objectId, event.fromFolderIds);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MoveOutMetaObjectEvent event) {
		removeItem(event.objectId, event.fromFolderIds);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ChangeMetaObjectEvent event) {
		changeItem(event.metaObject, event.fromFolderObjectId);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BookmarkMetaObjectEvent event) {
		updateBookmark(event.metaObject);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AsyncJobEvent event) {
		handleAsyncJob(event.type, event.data);
	}

	/**
	 * Each hook is implemented per screen; it receives the event's payload and decides whether the
	 * change applies to the folder that screen shows.
	 */
	protected abstract void addItem(MetaObject metaObject, List<String> toFolderIds, boolean isScrollToTop);

	protected abstract void removeItem(String objectId, List<String> fromFolderIds);

	protected abstract void changeItem(MetaObject newMetaObject, String previousId);

	protected abstract void reloadItems();

	protected abstract void handleAsyncJob(AsyncJobEvent.TYPE type, Object data);
}
