/*
 * Shows one drive file category, chosen by a DRIVE_GATHER_TYPE name in the fragment arguments, as
 * a sectioned list or a three-column grid with swipe refresh, endless scrolling and multi-select.
 * onCreateView builds the GatherViewModel first, then the adapter and RecyclerView, and then asks
 * for the first load. The view model's observed streams then drive the adapter, the loading
 * indicators, the empty and error layouts, and the host's selection bar through childListener. The
 * selectMode field is shared by refresh, clicks and swipe handling: outside select mode a tap
 * opens a viewer chosen by file type, and inside it a tap toggles selection.
 */
package com.milevo.toast.file.view.drive.gather;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.HeaderItemDecoration;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.FileListView;
import com.milevo.toast.file.view.base.section.BaseFileSectionAdapter;
import com.milevo.toast.file.view.base.section.DriveGatherSectionAdapter;
import com.milevo.toast.file.view.drive.gather.adapter.GridAdapter;
import com.milevo.toast.file.view.drive.gather.adapter.GatherListAdapter;
import com.milevo.toast.file.view.navigation.bottomsheet.DriveFilterSheetFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.List;

public class GatherFragment extends BaseFragment
    implements BaseFragment.ViewTypeProvider, HeaderItemDecoration.OnStickHeaderClickListener {

  @BindView(R.id.recyclerview)
  RecyclerView recyclerView;
  @BindView(R.id.recycler_wrapper_layout)
  View recyclerWrapperLayout;
  @BindView(R.id.swipe_refresh_layout)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.fast_scroller)
  FastScroller fastScroller;

  private FileListView<MetaObject> adapter;
  private Unbinder unbinder;
  private GatherViewModel viewModel;
  private HeaderItemDecoration headerDecoration;
  private boolean selectMode;
  private EndlessScrollListener scrollListener;

  /**
   * RECENT gets its own overflow menu, and every other type shares one menu.
   */
  @Override
  public int getMenuLayoutRes() {
    return getDriveGatherType() == DRIVE_GATHER_TYPE.RECENT ?
        R.layout.menu_recent_gather_more : R.layout.menu_gather_more;
  }

  @Override
  public int getPageIndex() {
    return adapter.getSelectedCount();
  }

  /**
   * The keyword is dropped if it arrives before onCreateView has created the view model.
   */
  public void setSearchKeyword(String keyword) {
    if (viewModel == null) {
      return;
    }

    viewModel.setQuery(keyword);
  }

  @Override
  public List<MetaObject> getMetaObjects() {
    return adapter.getItems();
  }

  /**
   * The encoded order also feeds the section adapter's header titles, through setupAdapter and
   * onPageChanged.
   */
  public String getSortType() {
    switch (getDriveGatherType()) {
      case RECENT:
        return SortConfig.getEncodedUploadDateOrder();

      case IMAGE:
        return SortConfig.getEncodedDriveImageOrder();

      default:
        return SortConfig.getEncodedOthersGatherOrder();
    }
  }

  /**
   * The empty-layout text is always updated, but the toast appears only when both isRefreshing and
   * hasNextPage are false.
   */
  @Override
  protected void showMessage(String message) {
    showEmptyLayoutText(isRefreshing(), message);

    if (!isRefreshing() && !hasNextPage()) {
      ToastHelper.showToast(message);
    }
  }

  /**
   * In select mode no reload happens, and the swipe spinner is stopped so a pull gesture doesn't
   * leave it spinning; this method is also the swipe listener and is called by onPageChanged.
   */
  @Override
  public void refreshContent() {
    if (viewModel != null && !selectMode) {
      viewModel.refresh();
    } else if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * The saved preference is switched to LIST and the adapter is rebuilt, because setupAdapter
   * picks the adapter class from the current layout.
   */
  @Override
  public void onReady() {
    AppPreferences.setDriveGatherViewType(ViewType.LIST);
    RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);

    setupAdapter();

    // FileListView is not necessarily a RecyclerView.Adapter, so the adapter is attached only when
    // it is one.
    if (adapter instanceof RecyclerView.Adapter) {
      recyclerView.setAdapter((RecyclerView.Adapter) adapter);
    }
  }

  @Override
  public ViewType getViewType() {
    return AppPreferences.getDriveGatherViewType();
  }

  /**
   * Grid mode uses three columns, and the section adapter is given the same GridLayoutManager
   * before it is attached.
   */
  @Override
  public void onRelease() {
    AppPreferences.setDriveGatherViewType(ViewType.GRID);
    setupAdapter();

    GridLayoutManager manager = RecyclerViewHelper.setGridLayoutManager(getActivity(), recyclerView, 3);
    if (adapter instanceof DriveGatherSectionAdapter) {
      ((DriveGatherSectionAdapter) adapter).setLayoutManager(manager);
    }

    if (adapter instanceof RecyclerView.Adapter) {
      recyclerView.setAdapter((RecyclerView.Adapter) adapter);
    }
  }

  /**
   * Leaving select mode also clears the selection. While selecting, the list is padded at the
   * bottom by the select-mode bar height and swipe refresh is disabled, which matches
   * refreshContent refusing to reload in select mode.
   */
  @Override
  public void onSelectAllChanged(boolean selectAll) {
    selectMode = selectAll;

    adapter.setSelectMode(selectAll);
    if (!selectAll) {
      adapter.clearSelection();
    }

    recyclerWrapperLayout
        .setPadding(0, 0, 0, selectAll ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);
    swipeRefreshLayout.setEnabled(!selectAll);
  }

  /**
   * The list is only handed to the view model's bookmark check, and nothing happens before the
   * view model exists.
   */
  public void setFileList(List<MetaObject> metaObjects) {
    if (viewModel != null) {
      viewModel.checkBookmarks(metaObjects);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (viewModel != null) {
      viewModel.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Sticky header taps matter only in select mode, where they toggle that header's whole section.
   */
  @Override
  public void onClickHeader(String headerTitle, int position) {
    if (adapter == null || position < 0) {
      return;
    }

    if (selectMode) {
      handleHeaderSelect(position);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.gather_fragment, container, false);
    // Binding must come before setupViews, because every setup step uses the bound views.
    unbinder = ButterKnife.bind(this, rootView);
    setupViews();

    return rootView;
  }

  /**
   * The decoration and scroll listener are removed while the views are still bound, because unbind
   * releases the bound view fields; the filter sheet's shared selection is cleared whenever this
   * view goes away.
   */
  @Override
  public void onDestroyView() {
    removeHeaderDecoration();
    if (recyclerView != null) {
      recyclerView.removeOnScrollListener(scrollListener);
    }

    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setEnabled(false);
    }

    unbinder.unbind();

    DriveFilterSheetFragment.clearSelection();

    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();

    // The title is set again on every start, from the category's title resource.
    updateTitleDelayed(getString(getDriveGatherType().getTitleRes()), true);
  }

  /**
   * The decoration is detached from its own state before it is removed from the RecyclerView.
   */
  private void removeHeaderDecoration() {
    if (headerDecoration != null) {
      headerDecoration.detach();
      recyclerView.removeItemDecoration(headerDecoration);
    }
  }

  /**
   * The bottom select-mode menu depends on the category: BOOKMARK and IMAGE get their own menus,
   * and every other category uses the host's default menu.
   */
  @Override
  public void onRefresh() {
    if (childListener != null) {
      if (getDriveGatherType().equals(DRIVE_GATHER_TYPE.BOOKMARK)) {
        childListener.onChangeSelectMode(R.menu.bottom_drive_bookmark_select_mode_menu, true, !isRefreshing());
      } else if (getDriveGatherType().equals(DRIVE_GATHER_TYPE.IMAGE)) {
        childListener.onChangeSelectMode(R.menu.bottom_drive_gather_image_select_mode_menu, true, !isRefreshing());
      } else {
        childListener.onChangeSelectMode(true, !isRefreshing());
      }
    }
  }

  /**
   * The sort order may have changed with the page, so the header title type is updated before the
   * reload.
   */
  @Override
  public void onPageChanged(int pageIndex) {
    if (adapter instanceof DriveGatherSectionAdapter) {
      ((DriveGatherSectionAdapter) adapter).setHeaderTitleType(getSortType());
    }

    refreshContent();
  }

  @Override
  public void onResumeContent() {
    if (viewModel == null) {
      return;
    }

    // large lists still get selected, but the user is told about it
    if (viewModel.getItemCount() > 1000) {
      showNotificationDialog();
    }

    adapter.isAllSelected();
    updateSelectState();
  }

  /**
   * This returns null for RECENT, BOOKMARK and TRASH.
   */
  @Override
  public GATHER_TYPE getGatherType() {
    return getDriveGatherType().getConvertingType();
  }

  /**
   * The argument must hold an exact constant name, otherwise valueOf throws
   * IllegalArgumentException; a missing argument falls back to IMAGE.
   */
  private DRIVE_GATHER_TYPE getDriveGatherType() {
    // Before the view model exists, read from the argument it reads, so early callers such as
    // getMenuLayoutRes get this list's type.
    return viewModel != null ? viewModel.getGatherType()
        : DRIVE_GATHER_TYPE.valueOf(getArguments().getString("ARG_FOLDER_OBJECT_ID", DRIVE_GATHER_TYPE.IMAGE.name()));
  }

  /**
   * The scroll listener, the error layout's retry action and setupViews all start loads through
   * this method.
   */
  private void loadNextPage() {
    viewModel.reloadItems();
  }

  /**
   * Both subscriptions end at DESTROY_VIEW, and each setupAdapter call subscribes to the new
   * adapter's subjects. The long-click subject delivers a position in the pair's first value,
   * which goes to handleHeaderSelect.
   */
  private void observeAdapterEvents() {
    adapter.getClickSubject()
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .subscribe(this::handleItemClick);

    adapter.getLongClickSubject()
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .subscribe(this::handleHeaderClick);
  }

  private void setupRecyclerView() {
    // The saved view type picks the layout, so the last chosen list or grid mode is restored.
    if (getViewType() == ViewType.GRID) {
      onRelease();
    } else {
      onReady();
    }

    RecyclerViewHelper.applyItemAnimator(recyclerView);

    fastScroller.attach(recyclerView, swipeRefreshLayout);

    // The next page is requested only when hasNextPage is true at the moment the end is reached.
    scrollListener = new EndlessScrollListener() {
      @Override
      public void onLoadMore() {
        if (hasNextPage()) {
          loadNextPage();
        }
      }

      @Override
      public void onStateChange(int scrollState) {
      }
    };
    recyclerView.addOnScrollListener(scrollListener);
  }

  /**
   * Only section adapters get sticky headers. Any previous decoration is removed first, so
   * switching between list and grid doesn't stack two decorations; header height comes from
   * recycler_line_height.
   */
  private void addHeaderDecoration() {
    if (!(adapter instanceof BaseFileSectionAdapter)) {
      return;
    }

    removeHeaderDecoration();

    headerDecoration = new HeaderItemDecoration(recyclerView,
        getResources().getDimensionPixelSize(R.dimen.recycler_line_height),
        this,
        (DriveGatherSectionAdapter) adapter);
    recyclerView.addItemDecoration(headerDecoration);
  }

  /**
   * Item taps, long presses and action-button taps go to separate handlers, and any other click
   * type is ignored.
   */
  private void handleItemClick(Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer> data) throws Exception {
    RxRecyclerViewAdapter.CLICK_TYPE type = data.first;
    int position = data.second;

    switch (type) {
      case ITEM_CLICK:
        handleItemSelect(position);
        break;

      case ITEM_LONG_CLICK:
        handleItemLongClick(position);
        break;

      case ACTION_CLICK:
        handleActionClick(position);
        break;

      default:
        break;
    }
  }

  private void handleHeaderClick(Pair<Integer, Object> data) throws Exception {
    handleHeaderSelect(data.first);
  }

  private void setupSwipeRefresh() {
    // The refresh indicator starts 40dp above the top and rests 16dp below it.
    swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(16));
    swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
    swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
  }

  /**
   * The order matters here: setupRecyclerView needs the view model to build the adapter, and it
   * also creates the scroll listener that the loading callbacks use, so both come before the first
   * load.
   */
  private void setupViews() {
    setupViewModel();
    initErrorEmptyLayout(this::loadNextPage);
    setupRecyclerView();
    setupSwipeRefresh();
    loadNextPage();
  }

  /**
   * Without an activity the view model stays null, and every later method that checks viewModel
   * returns early. The factory gets the same arguments the fragment reads its category from, and
   * all observers are bound to the view lifecycle.
   */
  private void setupViewModel() {
    if (getActivity() == null) {
      return;
    }

    ViewModelProvider.Factory factory = new GatherViewModel.Factory(getActivity().getApplication(),
        getArguments(),
        GatherObjectRepository.getInstance(),
        HashTagRepository.getInstance());
    viewModel = new ViewModelProvider(this, factory)
        .get(GatherViewModel.class);

    viewModel.observeLoading(getViewLifecycleOwner(), this::handleRefreshResult);
    viewModel.observeItems(getViewLifecycleOwner(), this::onListLoaded);
    viewModel.observeSelectedCount(getViewLifecycleOwner(), this::onItemChanged);
    viewModel.observeRemovedPosition(getViewLifecycleOwner(), this::onItemRemoved);
    viewModel.observeSelectAllState(getViewLifecycleOwner(), this::onAdapterReset);
    viewModel.observeItemList(getViewLifecycleOwner(), this::onItemsReplaced);
    viewModel.observeSelectedRange(getViewLifecycleOwner(), this::onItemMoved);
    viewModel.observeCountState(getViewLifecycleOwner(), this::handleBookmarkRemoveResult);
  }

  private boolean isRefreshing() {
    return viewModel != null && viewModel.isListEmpty();
  }

  private boolean hasMoreItems() {
    return viewModel != null && viewModel.isLoading();
  }

  private boolean hasNextPage() {
    return viewModel != null && viewModel.hasSearchKeyword();
  }

  /**
   * BOOKMARK uses a plain list or grid adapter without section headers. Every other category gets
   * a section adapter built for its type, with sticky headers and header titles following the sort
   * order. A null view model leaves the adapter unset.
   */
  private void setupAdapter() {
    if (viewModel == null) {
      return;
    }

    if (getDriveGatherType() == DRIVE_GATHER_TYPE.BOOKMARK) {
      adapter = DriveGatherSectionAdapter.isListView() ?
          new GatherListAdapter(viewModel.getItems()) : new GridAdapter(viewModel.getItems());
    } else {
      adapter = DriveGatherSectionAdapter.createForType(viewModel.getItems(), getDriveGatherType());
      addHeaderDecoration();

      ((DriveGatherSectionAdapter) adapter).setHeaderTitleType(getSortType());
    }

    observeAdapterEvents();
  }

  /**
   * The error layout and floating button are hidden first, and then the category's empty message
   * and icon are shown unless hasMoreItems is true.
   */
  private void updateEmptyState() {
    showErrorLayout(false, -1);
    setFloatButtonVisibility(false);

    if (!hasMoreItems()) {
      showEmptyLayoutWithAction(isRefreshing(),
          getDriveGatherType().getErrorMessageRes(),
          true,
          getDriveGatherType().getErrorIconRes());
    }
  }

  /**
   * Every loading indicator a load may have started is ended here: the fragment's own, the swipe
   * spinner and the scroll listener's.
   */
  private void hideLoadingState() {
    setLoading(false);
    swipeRefreshLayout.setRefreshing(false);
    scrollListener.setLoading(false);
  }

  private void showLoadingState() {
    // The fragment's indicator is skipped while the swipe spinner is already showing, so two
    // spinners never appear together.
    if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
      setLoading(true);
    }

    // The endless scroll listener is reset to position 0 when no further page is expected.
    if (!hasNextPage()) {
      scrollListener.reset(0, false);
    }
  }

  /**
   * The host receives the selected count, whether select mode has at least one selection, and
   * whether the list is empty; for example, select mode with 0 items selected sends false as the
   * second flag.
   */
  private void updateSelectState() {
    int selectedCount = adapter.getSelectedCount();
    boolean selectMode = adapter.isSelectMode();

    if (childListener != null) {
      childListener.onUpdateSelect(selectedCount,
          selectMode && selectedCount > 0, adapter.isEmpty(), false, false);
    }
  }

  /**
   * The dialog has one OK button and no callbacks.
   */
  private void showNotExistDialog() {
    if (childListener != null) {
      childListener.showCommonDialog(getString(R.string.notification),
          getString(R.string.not_exist_file_message),
          null, getString(R.string.btn_ok), false, false, null, null);
    }
  }

  private boolean isItemSelectable(int position) {
    return viewModel != null && viewModel.isValidPosition(position);
  }

  /**
   * Range toggling needs select mode and a section adapter. A true result from toggleRange brings
   * up the notification dialog, and the selection bar is refreshed in every case that gets past
   * the guard.
   */
  private void toggleRange(int position) {
    if (!selectMode || !(adapter instanceof DriveGatherSectionAdapter)) {
      return;
    }

    if (((DriveGatherSectionAdapter) adapter).toggleRange(position)) {
      showNotificationDialog();
    }

    updateSelectState();
  }

  /**
   * Directories are never toggled; tapping one in select mode shows the notification dialog
   * instead.
   */
  private void toggleItemSelection(int position) {
    if (!isItemSelectable(position)) {
      return;
    }

    if (adapter.isDirectory(position)) {
      showNotificationDialog();
    } else {
      adapter.toggleSelection(position);
      updateSelectState();
    }
  }

  /**
   * Position -1, header rows and the isRefreshing state are ignored. When isItemChecked is true
   * the row is treated as a range: outside select mode nothing opens, and inside it the range
   * toggles. Otherwise getSectionOf turns the adapter position into an index into the view model's
   * items.
   */
  private void handleItemSelect(int position) {
    if (viewModel != null) {
      if (position == -1 || isRefreshing() || adapter.isHeader(position)) {
        return;
      }

      boolean headerType = adapter.isItemChecked(position);
      int itemIndex = !headerType ? adapter.getSectionOf(position) : -1;

      if (!selectMode) {
        if (!headerType) {
          openObject(viewModel.getItem(itemIndex));
        }
      } else {
        if (headerType) {
          toggleRange(position);
        } else {
          toggleItemSelection(itemIndex);
        }
      }
    }
  }

  /**
   * In select mode the action button toggles the item like a tap does. Otherwise it opens the file
   * action sheet, titled with the object's name, unless the item is missing.
   */
  private void handleActionClick(int position) {
    if (viewModel == null || position < 0 || isRefreshing()) {
      return;
    }

    if (adapter.isHeader(position)) {
      return;
    }

    int itemPosition = adapter.getSectionOf(position);

    if (selectMode) {
      toggleItemSelection(itemPosition);
    } else if (childListener != null) {
      MetaObject metaObject = viewModel.getItem(itemPosition);
      if (metaObject == null) {
        return;
      }

      childListener.onShowActionSheet(ActionSheetConfig.Type.DRIVE_GATHER_FILE,
          metaObject, null, metaObject.getObjectName(),
          null, null, true);
    }
  }

  private void handleHeaderSelect(int headerPosition) {
    if (selectMode) {
      toggleRange(headerPosition);
    }
  }

  /**
   * A long press outside select mode selects the pressed item first and then asks the host to
   * enter select mode with the category's menu. It is ignored on headers, on rows that are already
   * checked, and while already selecting.
   */
  private void handleItemLongClick(int position) {
    if (position < 0 || selectMode || adapter.isHeader(position)) {
      return;
    }

    boolean isItemSelected = adapter.isItemChecked(position);
    if (isItemSelected) {
      return;
    }

    int itemPosition = adapter.getSectionOf(position);
    adapter.toggleSelection(itemPosition);

    if (childListener != null) {
      if (getDriveGatherType().equals(DRIVE_GATHER_TYPE.BOOKMARK)) {
        childListener.onChangeSelectMode(R.menu.bottom_drive_bookmark_select_mode_menu,
            true, !isRefreshing());
      } else if (getDriveGatherType().equals(DRIVE_GATHER_TYPE.IMAGE)) {
        childListener.onChangeSelectMode(R.menu.bottom_drive_gather_image_select_mode_menu,
            true, !isRefreshing());
      } else {
        childListener.onChangeSelectMode(true, !isRefreshing());
      }
    }

    updateSelectState();
  }

  /**
   * The checks run in a fixed order (image icon type, cloud file, folder, document extension,
   * video object type, then generic viewer), so the first match wins. For example, a file with a
   * document extension that also counts as a cloud file opens in the browser.
   */
  private void openObject(MetaObject metaObject) {
    if (viewModel == null || metaObject == null) {
      return;
    }

    String type = metaObject.getObjectType();
    String iconType = metaObject.getIconType();
    boolean image = FileTypeConfig.isImageType(iconType);
    boolean document = FileTypeConfig.isDocumentExtension(PathUtils.getExtension(metaObject.getObjectName()));
    boolean video = FileTypeConfig.isVideoType(type);

    if (image) {
      // The whole current list is stored in the shared device state before the photo viewer opens,
      // so the viewer has it available.
      DriveDeviceState.getInstance().setMetaObjects(viewModel.getItems());
      ActivityNavigator.openPhotoViewer(getActivity(),
          3,
          metaObject.getObjectId(), viewModel.getSearchKeyword(),
          null, null, null, null, getDriveGatherType(), true, null);
    } else if (FileTypeConfig.isCloudFile(iconType, metaObject.getMimeType(), metaObject.getDriveId())) {
      ActivityNavigator.openBrowser(getActivity(), ApiConfig.DOCUMENT_WEBVIEW_URL.WEB_URL.getUrl(metaObject.getObjectId()));
    } else if (metaObject.isFolder()) {
      ActivityNavigator.openFileList(getActivity(),
          0,
          metaObject.getObjectId(),
          metaObject.getObjectName(),
          null
      );
    } else if (document) {
      ActivityNavigator.openDocumentViewer(getActivity(),
          3,
          metaObject.getObjectId(),
          null,
          null,
          metaObject.isBookmarked(),
          true,
          null
      );
    } else if (video) {
      ActivityNavigator.openVideoViewer(getActivity(),
          3,
          metaObject.getObjectId(),
          null,
          metaObject.getDriveId(),
          false,
          null
      );
    } else {
      ActivityNavigator.openFileViewer(getActivity(),
          3,
          metaObject.getObjectId(),
          null,
          null,
          true,
          null
      );
    }
  }

  /**
   * A null count in a successful result is shown as 0; for example, data 5 gives the
   * removed-bookmarks message formatted with 5.
   */
  private void handleBookmarkRemoveResult(Resource<Integer> resource) {
    if (resource == null) {
      return;
    }

    switch (resource.status) {
      case LOADING:
        setLoading(true);
        break;
      case SUCCESS:
        setLoading(false);
        int count = resource.data != null ? resource.data : 0;
        ToastHelper.showToast(getString(R.string.message_multi_bookmark_removed, count));
        break;
      case ERROR:
        setLoading(false);
        handleError(resource.error);
        break;
    }
  }

  /**
   * The error is classified and logged. Common network errors are left to the base fragment's
   * handler, and any other code shows the server's message.
   */
  private void handleError(VolleyError error) {
    if (error == null) {
      return;
    }

    NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(error);
    String code = responseError.getErrorCode();

    BaseLog.d("requestFileList - fail : " + responseError, error);

    if (checkCommonNetworkError(responseError)) {
      return;
    }

    String message = responseError.getErrorMessage();

    switch (code) {
      // the file no longer exists on the server
      case "404":
        showEmptyLayoutIndexed(isRefreshing(), R.string.not_exist_file_message, -1);
        showNotExistDialog();
        break;
      default:
        showMessage(message);
        break;
    }
  }

  /**
   * Every non-loading outcome clears the loading indicators. On success the host is also told that
   * the call finished, and select-all is enabled only when isRefreshing is false.
   */
  private void handleRefreshResult(Resource<Boolean> resource) {
    if (resource == null) {
      return;
    }

    switch (resource.status) {
      case LOADING:
        showLoadingState();
        break;
      case ERROR:
        hideLoadingState();
        handleError(resource.error);
        break;
      case SUCCESS:
        hideLoadingState();
        if (childListener != null) {
          childListener.onAfterApiCall();
          childListener.setSelectAllEnabled(!isRefreshing());
        }
        break;
    }
  }

  private void onAdapterReset(Boolean aBoolean) {
    adapter.selectAll();
  }

  /**
   * A removal can empty the list or drop a selected item, so the selection bar and the empty state
   * are both refreshed after the adapter is notified.
   */
  private void onItemRemoved(Integer integer) {
    adapter.notifyItemRemovedAt(integer);

    updateSelectState();
    updateEmptyState();
  }

  /**
   * The pair's first and second values are handed to moveItem as the adapter's two positions, and
   * then the bar and the empty state are refreshed as they are after a removal.
   */
  private void onItemMoved(Pair<Integer, Integer> range) {
    adapter.moveItem(range.first, range.second);

    updateSelectState();
    updateEmptyState();
  }

  private void onItemChanged(Integer integer) {
    adapter.getViewType(integer);
  }

  /**
   * The pair's contents are not read; each delivery runs the adapter's selectAll and then
   * refreshes the selection bar and the empty state, the same steps as onItemsReplaced.
   */
  private void onListLoaded(Pair<List<MetaObject>, Boolean> listBooleanPair) {
    adapter.selectAll();

    updateSelectState();
    updateEmptyState();
  }

  private void onItemsReplaced(List<MetaObject> metaObjects) {
    adapter.selectAll();

    updateSelectState();
    updateEmptyState();
  }
}
