/*
 * Shows the share list for one ShareDirection in a two-column grid with pull-to-refresh, a fast
 * scroller and endless scrolling. Loads start in loadItems, which calls
 * ShareRootViewModel.refresh. Results come back through the LiveData observers set up in
 * setupViewModel. These fill the items list the adapter was built with, set headers, tokens and
 * children, and end the loading state. Tapping an item opens the matching viewer through
 * ActivityNavigator with a ShareContainer attached. The action button fetches share info and sets
 * shareSheetPending, so the bottom sheet opens once that info arrives. Errors from the view model
 * and from link deletion both go to handleLoadError.
 */
package com.milevo.toast.file.view.drive.share.root;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.optional.Parent;
import com.milevo.toast.file.model.share.ShareBaseMetaData;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.network.ApiConfig.DOCUMENT_WEBVIEW_URL;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.FetchDataJobService;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.share.ShareRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.base.dialog.SheetDialogs;
import com.milevo.toast.file.view.navigation.bottomsheet.ShareInfoSheetDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.list.item.KeyedListItem;

public class ShareRootFragment extends BaseFragment {
	@BindView(R.id.recyclerview)
	RecyclerView recyclerView;
	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.fast_scroller)
	FastScroller fastScroller;

	private ShareDirection direction;
	private EndlessScrollListener scrollListener;
	private ShareRootAdapter adapter;
	private final List<MetaObject> items = new ArrayList<>();
	private Unbinder unbinder;
	private ShareRootViewModel viewModel;
	private boolean shareSheetPending;
	private boolean atRoot = true;
	private boolean loadingMore;

	@Override
	protected void showMessage(String message) {
		// With no data rows the message is shown only in the empty layout. With rows present the
		// empty layout gets it and a toast is shown as well.
		final boolean emptyData = adapter.getDataCount() == 0;

		showEmptyLayoutText(emptyData, message);

		if (!emptyData) {
			ToastHelper.showToast(message);
		}
	}

	@Override
	public boolean handleContentReplacement() {
		// Outside the root list this does not defer to the base class. It switches back to the
		// root list (atRoot true, loadMore false), reloads and scrolls to the top, then returns
		// false.
		if (atRoot) {
			return super.handleContentReplacement();
		}

		reloadAndScrollTop(true, false);

		return false;
	}

	@Override
	public void refreshContent() {
		if (adapter == null) {
			return;
		}

		// Reloads in the last mode stored by loadItems. It does nothing before setupRecyclerView
		// has created the adapter.
		loadItems(atRoot, loadingMore);
	}

	private void reloadAndScrollTop(boolean atRoot, boolean loadMore) {
		// A call made while a load runs is dropped. The scroll to the top happens as soon as the
		// load is requested, not after it finishes.
		if (loading) {
			return;
		}

		loadItems(atRoot, loadMore);
		recyclerView.scrollToPosition(0);
	}

	private void loadItems(boolean atRoot, boolean loadMore) {
		// swipeRefreshLayout is null once the view is unbound in onDestroyView, so this stops
		// loads for a destroyed view. The inherited loading flag stops overlapping loads.
		if (swipeRefreshLayout == null || loading) {
			return;
		}

		// When the pull-to-refresh spinner is already showing, the fragment's own loading
		// indicator is not turned on as well.
		if (!swipeRefreshLayout.isRefreshing()) {
			setLoading(true);
		}

		scrollListener.reset(0, false);

		// The mode is stored before the request, because refreshContent, onLoadMore and
		// isOnlyVisibleItem all read these fields.
		this.atRoot = atRoot;
		this.loadingMore = loadMore;

		adapter.clearCaches();
		viewModel.refresh(atRoot, loadMore);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 30000 forces a full reload for any request code. Only share-setting results
		// that carry data change a single row.
		if (resultCode == 30000) {
			refreshContent();
		} else if (requestCode == ActivityNavigator.REQUEST_SHARE_SETTING && data != null) {
			// The meta object is taken from ParcelablePreferences under "ARG_META_OBJECT", not from the
			// intent, and may be null.
			onShareUpdated(
					data.getStringExtra("objectId"),
					data.getStringExtra("permissionId"),
					ParcelablePreferences.getParcelable("ARG_META_OBJECT", MetaObject.class)
			);
		}
	}

	private void onShareUpdated(String objectId, String newPermissionId, MetaObject metaObject) {
		// The row is looked up by object id. If the id is not in the list, the result is ignored.
		final int position = KeyedListItem.findPosition(items, objectId);

		if (position < 0) {
			return;
		}

		final MetaObject item = items.get(position);

		MetaObjectConfig.setShareObjectId(item, newPermissionId);

		if (metaObject != null) {
			item.setObjectName(metaObject.getObjectName());
		}

		// This parses as (trashed) OR (no share info). Either case removes the row. Otherwise the
		// row's share info is fetched again and shareSheetPending is cleared, so the new info
		// updates the row without opening the sheet.
		if (metaObject != null && metaObject.isTrashed() || item.getShareInfo() == null) {
			removeItem(item);
		} else {
			viewModel.requestShareInfo(newPermissionId, false);
			shareSheetPending = false;
		}
	}

	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState
	) {
		rootView = inflater.inflate(R.layout.share_root_fragment, container, false);
		// The unbinder is kept so that onDestroyView can null the bound view fields.
		unbinder = ButterKnife.bind(this, rootView);

		// Must run after binding, because every setup step uses the bound views.
		setupFragment();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The scroll listener is removed before unbind() nulls recyclerView.
		if (recyclerView != null) {
			recyclerView.removeOnScrollListener(scrollListener);
		}

		// After this, recyclerView, swipeRefreshLayout and fastScroller are null. This is why
		// loadItems, finishLoading, handleLoadError and onLinkDeleted check for null first.
		unbinder.unbind();

		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();

		updateTitleDelayed(direction.getTitle(), false);
	}

	private void setupFragment() {
		// The argument holds an enum constant's name, and FROMME is used when it is absent. An
		// unknown name makes valueOf throw IllegalArgumentException.
		direction = ShareDirection.valueOf(getArguments().getString("ARG_FOLDER_OBJECT_ID", ShareDirection.FROMME.name()));

		// Order matters: setupRecyclerView creates the adapter that bindEvents subscribes to.
		// setupViewModel runs last, so observers only fire once the adapter and scroll listener
		// exist.
		setupSwipeRefresh();
		initErrorEmptyLayout(this::refreshContent);
		setupRecyclerView();
		bindEvents();
		setupViewModel();
	}

	private void setupRecyclerView() {
		// The grid has 2 spans. View type 101 takes 1 span, so two such items share a row. Every
		// other type takes both spans and fills the row.
		final GridLayoutManager layoutManager = RecyclerViewHelper.setGridLayoutManager(getContext(), recyclerView, 2);

		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				final int type = adapter.getItemViewType(position);

				return (type == 101) ? 1 : 2;
			}
		});

		// The adapter gets the fragment's own items list. Code below changes items and then calls
		// refreshAll, refreshItem or the notify methods so the grid matches.
		adapter = new ShareRootAdapter(items);

		recyclerView.setAdapter(adapter);

		RecyclerViewHelper.applyItemAnimator(recyclerView);

		final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

		// Turning off change animations stops a row from cross-fading when refreshItem rebinds it
		// after new share info.
		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}

		fastScroller.attach(recyclerView, swipeRefreshLayout);
	}

	private void bindEvents() {
		scrollListener = new EndlessScrollListener() {
			@Override
			public void onLoadMore() {
				// Paging by scroll happens only off the root list and never during a load. On the
				// root list, reaching the end does nothing.
				if (!atRoot && !loading) {
					viewModel.loadMore();
				}
			}

			@Override
			public void onStateChange(int newState) {
			}
		};

		recyclerView.addOnScrollListener(scrollListener);

		// Both subscriptions end at DESTROY_VIEW, so adapter events never reach a fragment whose
		// views are unbound.
		adapter.getItemEventSubject().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
				.subscribe(item -> onItemClickedEvent(item));

		adapter.getActionEventSubject().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
				.subscribe(event -> onItemActionEvent(event));
	}

	/**
	 * Each adapter event is a pair of (view id, item). The first element is cast to Integer.
	 */
	private void onItemClickedEvent(Pair event) throws Exception { onItemClicked((Integer) event.first, event.second); }
	private void onItemActionEvent(Pair event) throws Exception { onItemAction((Integer) event.first, event.second); }

	private void onItemClicked(int viewId, Object item) {
		// Taps are ignored while a load is in progress.
		if (loading || item == null) {
			return;
		}

		onShareItemClicked((MetaObject) item);
	}

	private void onShareItemClicked(MetaObject item) {
		final boolean isImage = FileTypeConfig.isImageType(item.getIconType());
		final boolean fromMe = direction.equals(ShareDirection.FROMME);

		// Images shared from me first fetch their full meta object. That object comes back through
		// the getMetaObject observer into onOpenRequested and then openObject. Every other item
		// opens directly.
		if (fromMe && isImage) {
			viewModel.requestMetaObject(item.getObjectId(), item.getShareInfo());
		} else {
			openObject(item);
		}
	}

	public void onItemAction(int viewId, Object item) {
		if (item == null) {
			return;
		}

		switch (viewId) {
			case R.id.action_button:
				final MetaObject metaObject = (MetaObject) item;
				final String shareObjectId = MetaObjectConfig.getShareObjectId(metaObject);

				// Without a share object id there is nothing to fetch, so the tap is only logged.
				if (TextUtils.isEmpty(shareObjectId)) {
					BaseLog.d("shareObjectId can not be null. - " + metaObject.getObjectId());

					return;
				}

				viewModel.requestShareInfo(shareObjectId, true);

				// Set after the request. applyShareInfo opens the share sheet and clears the flag
				// when the info arrives.
				shareSheetPending = true;

				break;
			case R.id.more_button:
				// For the more button, the item is the Boolean load-more flag. The list leaves
				// root mode (atRoot false) and reloads from the top.
				reloadAndScrollTop(false, (Boolean) item);

				break;
			default:
				break;
		}
	}

	private void setupViewModel() {
		// The factory passes the direction and both repositories to the view model. Observers are
		// bound to the view lifecycle, so each new view registers them again.
		viewModel = new ViewModelProvider(this, new ShareRootViewModel.ShareRootViewModelFactory(direction, ShareRepository.getInstance(), GatherObjectRepository.getInstance())).get(ShareRootViewModel.class);

		viewModel.getItems().observe(getViewLifecycleOwner(), items -> onItemsLoaded(items));
		viewModel.getShareInfo().observe(getViewLifecycleOwner(), shareInfo -> onShareInfoLoaded(shareInfo));
		viewModel.getTokens().observe(getViewLifecycleOwner(), tokens -> onShareStatusChanged(tokens));
		viewModel.getFolderFlag().observe(getViewLifecycleOwner(), enabled -> onAllowShareChanged(enabled));
		viewModel.getChildren().observe(getViewLifecycleOwner(), children -> onItemsUpdated(children));
		viewModel.getFileFlag().observe(getViewLifecycleOwner(), enabled -> onEditableChanged(enabled));
		viewModel.getMetaObject().observe(getViewLifecycleOwner(), metaObject -> onOpenRequested(metaObject));
		viewModel.getLoadingEvent().observe(getViewLifecycleOwner(), loading -> onLoadingChanged(loading));
		viewModel.getErrorEvent().observe(getViewLifecycleOwner(), throwable -> onLoadError(throwable));
	}

	private void setupSwipeRefresh() {
		// The refresh spinner starts 40dp above the top edge and comes to rest 16dp below it.
		swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(16));
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
		swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh());
	}

	private void onSwipeRefresh() {
		// A pull while a load is running only hides the spinner. It does not queue a second load.
		if (loading) {
			swipeRefreshLayout.setRefreshing(false);
		} else {
			refreshContent();
		}
	}

	private void onLoadingChanged(Boolean value) {
		if (value == null) return;

		// While a pull-to-refresh is showing, the view model's loading value drives only that
		// spinner. Otherwise it goes to the base loading state.
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(value);
		} else {
			setLoadingState(value, value);
		}
	}

	private void onLoadError(Throwable value) {
		if (value == null) return;

		handleLoadError(value);
	}

	/**
	 * Replaces the whole list rather than appending. A load-more result is therefore expected to
	 * hold every row.
	 */
	private void onItemsLoaded(List<MetaObject> value) {
		if (value == null) return;

		items.clear();
		items.addAll(value);

		adapter.refreshAll();

		finishLoading();
	}

	private void onShareInfoLoaded(ShareInfo value) {
		if (value == null) return;

		applyShareInfo(value);
	}

	private void onShareStatusChanged(androidx.core.util.Pair<String, String> tokens) {
		if (tokens == null) return;

		final String currentToken = tokens.first;
		final String shareToken = tokens.second;

		adapter.setToken(currentToken, shareToken);
	}

	private void onAllowShareChanged(Boolean value) {
		if (value == null) return;

		// The folder header is shown only on the root list. For example, true from the view model
		// with atRoot false gives false.
		adapter.setFolderHeaderEnabled(value && atRoot);
	}

	private void onItemsUpdated(androidx.core.util.Pair<String, List<MetaObject>> children) {
		if (children == null) return;

		// The adapter receives the pair's string key and its list of child objects together.
		adapter.setChildren(children.first, children.second);
	}

	private void onEditableChanged(Boolean value) {
		if (value == null) return;

		adapter.setFileHeaderEnabled(value && atRoot);
	}

	private void onOpenRequested(MetaObject metaObject) {
		if (metaObject == null) return;

		openObject(metaObject);
	}

	private void finishLoading() {
		// A result can arrive after the view is destroyed, when the bound views are null.
		if (swipeRefreshLayout == null || recyclerView == null) {
			return;
		}

		// Clears the endless-scroll loading state so the next scroll to the end can ask for more.
		scrollListener.setLoading(false);

		updateEmptyView();
	}

	private void updateEmptyView() {
		// The empty view is not shown during a load or refresh, which avoids a flash before the
		// data arrives. Its title depends on the direction.
		if (swipeRefreshLayout.isRefreshing() || loading) {
			return;
		}

		final int titleRes = direction == ShareDirection.FROMME ? R.string.label_share_from_me_empty : R.string.label_share_to_me_empty;

		showEmptyLayoutWithAction(adapter.getDataCount() == 0, titleRes, true, 2131231265);
	}

	private void openObject(MetaObject metaObject) {
		final String objectType = metaObject.getObjectType();
		final String iconType = metaObject.getIconType();
		final String extension = PathUtils.getExtension(metaObject.getObjectName());

		// Targets are checked in this order: image, folder, cloud file, document, video, then a
		// generic viewer. The first match wins, so an item that counts as an image always opens
		// the photo viewer.
		final boolean isImage = FileTypeConfig.isImageType(iconType);
		final boolean isDocument = FileTypeConfig.isDocumentExtension(extension);
		final boolean isCloudFile = FileTypeConfig.isCloudFile(iconType, metaObject.getMimeType(), metaObject.getDriveId());
		final boolean isVideo = FileTypeConfig.isVideoType(objectType);

		// Runs before navigation, because every branch below passes on shareContainer. Without
		// share info, shareContainer is null.
		attachShareInfo(metaObject);

		final Parent parent = MetaObjectConfig.getParent(metaObject);
		final String parentId = parent == null ? null : parent.getObjectId();

		if (isImage) {
			final List<MetaObject> images = new ArrayList<>();

			images.add(metaObject);

			// The photo viewer is given a list holding only the tapped item through the shared
			// DriveDeviceState.
			DriveDeviceState.getInstance().setMetaObjects(images);

			ActivityNavigator.openPhotoViewer(
					getActivity(),
					3,
					metaObject.getObjectId(),
					null,
					parentId,
					null,
					metaObject,
					metaObject.getDriveId(),
					null,
					false,
					this.shareContainer
			);
		} else if (metaObject.isFolder()) {
			ActivityNavigator.openFileList(
					getActivity(),
					3,
					metaObject.getObjectId(),
					metaObject.getObjectName(),
					this.shareContainer
			);
		} else if (isCloudFile) {
			// Cloud files open in an external browser at the web URL built from the object id.
			ActivityNavigator.openExternalBrowser(
					getActivity(),
					DOCUMENT_WEBVIEW_URL.WEB_URL.getUrl(metaObject.getObjectId()),
					this.shareContainer
			);
		} else if (isDocument) {
			ActivityNavigator.openDocumentViewer(
					getActivity(),
					3,
					metaObject.getObjectId(),
					parentId,
					metaObject.getDriveId(),
					metaObject.isBookmarked(),
					false,
					this.shareContainer
			);
		} else if (isVideo) {
			ActivityNavigator.openVideoViewer(
					getActivity(),
					3,
					metaObject.getObjectId(),
					parentId,
					metaObject.getDriveId(),
					false,
					this.shareContainer
			);
		} else {
			ActivityNavigator.openFileViewer(
					getActivity(),
					3,
					metaObject.getObjectId(),
					parentId,
					metaObject.getDriveId(),
					false,
					this.shareContainer
			);
		}
	}

	private void attachShareInfo(MetaObject metaObject) {
		// Writes a ShareBaseMetaData holding the item's object id into the item's own ShareInfo.
		// It then wraps that ShareInfo in a ShareContainer with the token the view model holds for
		// its share object id.
		final ShareInfo shareInfo = metaObject.getShareInfo();

		if (shareInfo != null) {
			final String permissionId = shareInfo.getShareObjectId();
			final String driveId = viewModel.getToken(permissionId);
			final ShareBaseMetaData baseMetaData = new ShareBaseMetaData();
			baseMetaData.setObjectId(metaObject.getObjectId());

			shareInfo.setShareBaseMetaData(baseMetaData);

			this.shareContainer = new ShareContainer(shareInfo, driveId, true, false);
		} else {
			this.shareContainer = null;
		}
	}

	private void applyShareInfo(ShareInfo shareInfo) {
		// The row is found by the object id in the share info's base metadata, not by the share
		// object id. If no row matches, the info is dropped.
		final String objectId = shareInfo.getShareBaseMetaData().getObjectId();
		final int position = KeyedListItem.findPosition(items, objectId);

		if (position < 0) {
			return;
		}

		final MetaObject metaObject = items.get(position);

		metaObject.setShareInfo(shareInfo);

		// Only file rows are redrawn here.
		if (!metaObject.isFolder()) {
			adapter.refreshItem(position);
		}

		// The sheet opens only for info requested by the action button. Clearing the flag stops
		// later updates from opening it again.
		if (shareSheetPending) {
			showShareSheet(metaObject);

			shareSheetPending = false;
		}
	}

	private void removeItem(MetaObject metaObject) {
		// The position is looked up again, because the item may already be gone from the list.
		final int position = KeyedListItem.findPosition(items, metaObject.getObjectId());

		if (position < 0) {
			return;
		}

		// If removing the row would empty its section on the root list, the whole list is reloaded
		// instead of removing the row in place.
		if (isOnlyVisibleItem(metaObject)) {
			refreshContent();
		} else {
			items.remove(position);

			// Data positions differ from adapter positions, so the index is mapped with
			// toAdapterPosition before notifying.
			adapter.notifyItemRemoved(adapter.toAdapterPosition(position));

			if (!metaObject.isFolder() && adapter.getDataCount() > 0) {
				int sectionStart = adapter.getSectionStart(position);
				// The rows from the section start to the second-to-last adapter item are rebound.
				// For example, with 10 adapter items and a section start of 4, positions 4 to 8 (5
				// rows) are rebound.
				int count = adapter.getItemCount() - sectionStart - 1;

				adapter.notifyItemRangeChanged(sectionStart, count);
			}

			updateEmptyView();
		}
	}

	// True when the item is the single entry of its section on the root list
	private boolean isOnlyVisibleItem(MetaObject metaObject) {
		// Always false off the root list. A folder qualifies when its section has exactly 1 item.
		// A file qualifies only when the file flag is also true. A null flag counts as false.
		if (!atRoot) {
			return false;
		}

		final boolean isFolder = metaObject.isFolder();
		final int position = KeyedListItem.findPosition(items, metaObject.getObjectId());
		final int section = adapter.getSectionIndex(position);
		final Boolean folderCollapsed = viewModel.getFolderFlag().getValue() == null ? Boolean.FALSE : viewModel.getFolderFlag().getValue();
		final Boolean fileCollapsed = viewModel.getFileFlag().getValue() == null ? Boolean.FALSE : viewModel.getFileFlag().getValue();
		final int itemCount = adapter.getSectionSize(section);
		final boolean sectionFlag = !isFolder ? fileCollapsed : folderCollapsed;

		return (isFolder || sectionFlag) && itemCount == 1;
	}

	private void showShareSheet(MetaObject metaObject) {
		// The three sheet buttons lead to share user info, share settings, or a confirmation
		// before the link is deleted.
		SheetDialogs.showShareInfoSheet(getFragmentManager(), metaObject, direction, new ShareInfoSheetDialogFragment.OnActionItemClickListener() {
			@Override
			public void onGoShareInfoBtnClicked(MetaObject metaObject) {
				goShareUserInfo(metaObject);
			}

			@Override
			public void onGoShareSettingBtnClicked(MetaObject metaObject) {
				goShareSetting(metaObject);
			}

			@Override
			public void onRemoveClicked(MetaObject metaObject) {
				confirmDeleteLink(metaObject);
			}
		});
	}

	private void goShareUserInfo(MetaObject metaObject) {
		final ShareInfo shareInfo = metaObject.getShareInfo();

		if (shareInfo != null) {
			// Does nothing when the item has no share info.
			ActivityNavigator.openShareUserInfo(getActivity(), 0, shareInfo.getShareObjectId());
		}
	}

	private void goShareSetting(MetaObject metaObject) {
		ActivityNavigator.openShareSettings(getActivity(), 0, metaObject);
	}

	private void confirmDeleteLink(MetaObject metaObject) {
		final FragmentManager fm = getFragmentManager();

		// Without a fragment manager no dialog can be shown, so the delete is abandoned.
		if (fm == null) {
			return;
		}

		DialogShower.showConfirmDialog(fm, (BaseAppCompatActivity) getActivity(),
				getString(R.string.label_link_delete_title),
				getString(R.string.label_link_delete_content, metaObject.getObjectName()),
				getString(R.string.btn_cancel),
				getString(R.string.btn_disconnect),
				false,
				new CommonDialogFragment.OnClickListener() {
					@Override
					public void onConfirm(boolean dontShowAgain) {
						deleteShareLink(metaObject);
					}

					@Override
					public void onDismiss(boolean dontShowAgain) {
						// DO NOTHING
					}
				}
		);
	}

	private void deleteShareLink(MetaObject metaObject) {
		final String shareObjectId = MetaObjectConfig.getShareObjectId(metaObject);

		// On success, onLinkDeleted removes the row. On failure, the error takes the same path as
		// load errors.
		ApiRequests.modifyShare(
				shareObjectId,
				response -> onLinkDeleted(metaObject, response),
				error -> handleLoadError(error)
		);
	}

	private void onLinkDeleted(MetaObject metaObject, JSONObject response) {
		// The response can arrive after the view is destroyed. The JSON body itself is not read.
		if (recyclerView == null) {
			return;
		}

		removeItem(metaObject);

		ToastHelper.showToast(getString(R.string.toast_link_delete_success));

		// After a link is deleted, a background fetch of the MY_USAGE kind is queued.
		FetchDataJobService.enqueueFetch(getActivity().getApplicationContext(), FetchDataJobService.KIND.MY_USAGE);
	}

	private void handleLoadError(Throwable error) {
		if (swipeRefreshLayout == null) {
			return;
		}

		// Both the pull-to-refresh spinner and the endless-scroll loading state are reset, even
		// for errors that show no message.
		swipeRefreshLayout.setRefreshing(false);

		scrollListener.setLoading(false);
		setLoading(false);

		// JSON errors show the no-response message and Volley errors are classified. Any other
		// Throwable only stops loading.
		if (error instanceof JSONException) {
			BaseLog.d("JSON Error. - " + error.getMessage() + error);
			showNoResponseError();
		} else if (error instanceof VolleyError) {
			handleVolleyError((VolleyError) error);
		}
	}

	private void handleVolleyError(VolleyError error) {
		final NetworkResponseError networkError = ErrorClassifier.toNetworkResponseError(error);

		BaseLog.d("ShareRoot - fail : " + networkError, error);

		// Errors handled by the base class's common network checks end here.
		if (checkCommonNetworkError(networkError)) {
			return;
		}

		String errorMessage = networkError.getErrorMessage();
		final String errorCode = networkError.getErrorCode();

		// The detail code "SHARE-0000" is checked before the "404" error code. If neither matches,
		// the server's own message is shown through showMessage.
		if ("SHARE-0000".equals(networkError.getDetailMessageCode())) {
			errorMessage = getString(R.string.message_expired_share);
		} else if ("404".equals(errorCode)) {
			errorMessage = getString(R.string.not_exist_file_message);
		}

		showMessage(errorMessage);
	}
}
