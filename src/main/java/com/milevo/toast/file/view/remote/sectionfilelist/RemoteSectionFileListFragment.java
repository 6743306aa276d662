/*
 * Shows the files of one gather type (photos, documents, SD card and so on) on a remote device in
 * a RecyclerView that can switch between a list and a three-column grid. In onActivityCreated,
 * setUpViews creates the view model from the fragment arguments and subscribes to its LiveData
 * streams. It then builds the adapter and decoration and reads the device state to set the title.
 * Load states drive the loading indicator, the pull-to-refresh spinner and the endless scroll
 * listener, while errors are routed to a toast, the empty layout or a device-unregistered notice.
 * Selection state lives in selectMode and the adapter, and every change is reported to the parent
 * through childListener.onUpdateSelect.
 */
package com.milevo.toast.file.view.remote.sectionfilelist;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.HeaderItemDecoration;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.section.BaseFileSectionAdapter;
import com.milevo.toast.file.view.base.section.DriveGatherListAdapter;
import com.milevo.toast.file.view.base.section.RemoteFileGridAdapter;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 원격 장치의 모아보기 유형(사진, 문서 등)별 파일 목록을 보여주는 Fragment
public class RemoteSectionFileListFragment extends BaseFragment implements BaseFragment.ViewTypeProvider, HeaderItemDecoration.OnStickHeaderClickListener {

  /**
   * These views are bound by ButterKnife in onCreateView and set back to null by unbind in
   * onDestroyView, so they are only usable between those two calls.
   */
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.recyclerview) RecyclerView recyclerView;
  @BindView(R.id.fast_scroller) FastScroller fastScroller;
  @BindView(R.id.recycler_wrapper_layout) View recyclerWrapperLayout;

  private Unbinder unbinder;

  /**
   * False only for an SD_CARD gather whose device lacks SD card write permission; set in
   * updateDeviceState and read by isSelectable.
   */
  private boolean sdCardWritable;
  /**
   * Changed only by onSelectAllChanged; while it is true, taps toggle selection and refreshContent
   * skips reloading.
   */
  private boolean selectMode = false;
  /**
   * Kept so the old decoration can be detached and removed before a new one is added; otherwise
   * adapter swaps would stack decorations.
   */
  private HeaderItemDecoration headerDecoration;

  private EndlessScrollListener scrollListener;
  private RemoteFileListViewModel viewModel;
  /**
   * Replaced by onReady (list) or onRelease (grid) each time the layout switches; all other
   * methods act on whichever instance is current.
   */
  private BaseFileSectionAdapter<FileInfo> adapter;

  @Override
  public boolean isSearchable() {
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.device_file_section_fragment, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // These views must be cleaned up before unbind sets the view fields to null, which is why
    // unbind runs last, just before the superclass call.
    removeHeaderDecoration();
    if (recyclerView != null) {
      recyclerView.removeOnScrollListener(scrollListener);
    }

    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setEnabled(false);
    }

    unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // setUpViews runs here rather than in onCreateView because setUpViewModel needs getActivity()
    // to be non-null for the view model factory.
    setUpViews();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Clears the scroll listener's loading flag on every start; scrollListener already exists
    // because onActivityCreated runs before onStart.
    scrollListener.setLoading(false);
  }

  @Override
  public GATHER_TYPE getGatherType() {
    // Falls back to DOCUMENT when the view model is not yet created, just as getDeviceId falls
    // back to an empty string.
    return viewModel != null ? viewModel.getGatherType() : GATHER_TYPE.DOCUMENT;
  }

  @Override
  public String getDeviceId() {
    return viewModel != null ? viewModel.getDeviceId() : "";
  }

  @Override
  public int getPageIndex() {
    return adapter.getSelectedCount();
  }

  @Override
  public void onPageChanged(int position) {
    // Applies the header title order again before refreshing, so section headers match the current
    // sort settings.
    applySortOrder();
    refreshContent();
  }

  @Override
  public void onResumeContent() {
    if (adapter == null) {
      return;
    }

    // More than 1000 loaded items triggers the notification dialog.
    if (adapter.getDataCount() > 1000) {
      showNotificationDialog();
    }

    adapter.isAllSelected();
    notifySelectionChanged();
  }

  @Override
  public void onActionSelected(String deviceId, String oldDeviceDisplayName) {
    // Ignores actions aimed at any device other than the one this list shows.
    if (!StringUtils.equalsNonNull(deviceId, getDeviceId())) {
      return;
    }

    // A disconnected device is reported as unregistered, using the old display name when one is
    // known; a connected device only has its title updated to its current name.
    if (!DriveDeviceState.getInstance().isDeviceConnected(deviceId)) {
      String unregisterMessage = oldDeviceDisplayName != null ?
              getString(R.string.error_device_unregistered_already, oldDeviceDisplayName) :
              getString(R.string.error_device_unregistered_already_alternative);

      notifyDeviceUnregistered(unregisterMessage);
    } else {
      updateTitleDelayed(DriveDeviceState.getInstance().getDeviceDisplayName(getDeviceId()), false);
    }
  }

  @Override
  public void onRefresh() {
    if (!ExternalStorageChecker.isExternalStorageGranted()) {
      return;
    }

    if (childListener != null) {
      childListener.onChangeSelectMode(true, !isSyncing());
    }
  }

  public void toggleSelectionAt(int index) {
    if (adapter == null) {
      return;
    }

    // Does nothing outside select mode; toggleRange returns true when the range goes past 1000
    // items, and the dialog is shown in that case.
    if (selectMode) {
      boolean over1000Items = adapter.toggleRange(index);
      if (over1000Items) {
        showNotificationDialog();
      }
      notifySelectionChanged();
    }
  }

  @Override
  public void onClickHeader(String headerTitle, int headerPosition) {
    if (adapter == null || headerPosition < 0) {
      return;
    }

    if (selectMode) {
      toggleHeaderSelection(headerPosition);
    }
  }

  @Override
  public boolean isSelectable() {
    // For example, on an SD_CARD gather for a device without write permission, sdCardWritable is
    // false, so selection actions are always enabled; otherwise they depend on the adapter's
    // non-removable selection.
    return !sdCardWritable || adapter.hasNonRemovableSelection();
  }

  @Override
  public void onSelectAllChanged(boolean selected) {
    if (adapter == null) {
      return;
    }
    // Leaving select mode also clears the adapter's selection, so a later select mode starts
    // empty.
    selectMode = selected;

    adapter.setSelectMode(selectMode);
    if (!selected) {
      adapter.clearSelection();
    }

    // While selecting, the bottom padding leaves room for the select bar so the last rows stay
    // visible, and pull-to-refresh is turned off.
    recyclerWrapperLayout.setPadding(0, 0, 0, selected ? getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height) : 0);

    swipeRefreshLayout.setEnabled(!selected);
  }

  @Override
  public void onReady() {
    if (viewModel == null) {
      return;
    }

    // Storing LIST here means getViewType, and so any later setUpRecyclerView, chooses this same
    // layout.
    AppPreferences.setViewType(ViewType.LIST);
    RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);

    // A new adapter is built over the view model's item list; the sort order is applied before the
    // decoration is created because the decoration takes the adapter, and click streams are
    // re-subscribed on the new instance.
    adapter = new DriveGatherListAdapter(viewModel.getItems(), false, getDeviceId());
    applySortOrder();

    addHeaderDecoration();

    recyclerView.setAdapter(adapter);

    bindClickEvents();
  }

  @Override
  public void onRelease() {
    if (viewModel == null) {
      return;
    }

    AppPreferences.setViewType(ViewType.GRID);
    // Three columns; the layout manager is also handed to the adapter, and the photo flag is true
    // only for the PHOTO gather type.
    GridLayoutManager manager = RecyclerViewHelper.setGridLayoutManager(getActivity(), recyclerView, 3);

    adapter = new RemoteFileGridAdapter(viewModel.getItems(), false, getDeviceId(),
            getGatherType() == GATHER_TYPE.PHOTO);
    applySortOrder();

    addHeaderDecoration();
    adapter.setLayoutManager(manager);
    recyclerView.setAdapter(adapter);

    bindClickEvents();
  }

  @Override
  public ViewType getViewType() {
    return AppPreferences.getViewType();
  }

  @Override
  public boolean handleContentReplacement() {
    // Asks the parent to show the REMOTE_ROOT screen for this device and then returns false.
    childListener.onReplaceContentFragment(ContentMainFragmentType.REMOTE_ROOT, getDeviceId(), null);

    return false;
  }

  @Override
  public void refreshContent() {
    // Reloads only when a view model exists and no selection is in progress; otherwise it stops
    // the pull spinner so it does not keep spinning.
    if (viewModel != null && !selectMode) {
      viewModel.refresh();
    } else if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  private void updateDeviceState() {
    Device device = DriveDeviceState.getInstance().findDeviceById(getDeviceId());
    // Example: PHOTO gives true whatever the device; SD_CARD with no matching device gives false.
    sdCardWritable = getGatherType() != GATHER_TYPE.SD_CARD ||
                        (device != null && device.getDeviceConfiguration().getSdcardWritePermission());

    String gatherName = getString(getGatherType().getTitleRes());
    updateTitleDelayed(gatherName, false);
  }

  private void setUpViews() {
    // The order matters: onReady and onRelease return early without a view model, and
    // updateDeviceState reads the gather type from it.
    initErrorEmptyLayout(this::reloadData);
    setUpViewModel();
    setUpRecyclerView();
    updateDeviceState();
  }

  private void setUpViewModel() {
    if (getActivity() == null) {
      return;
    }

    // ViewModelProvider scoped to this fragment returns the same instance for as long as the
    // fragment's ViewModelStore lives, so the factory's arguments are only used the first time.
    viewModel = new ViewModelProvider(this, new RemoteFileListViewModel.RemoteFileListViewModelFactory(getActivity().getApplication(), getArguments())).
            get(RemoteFileListViewModel.class);

    // The observers are tied to the view lifecycle owner, so they stop delivering once the view is
    // destroyed.
    viewModel.observeMessage(getViewLifecycleOwner(), this::showErrorDialog);
    viewModel.observeLoading(getViewLifecycleOwner(), this::onLoadStateChanged);
    viewModel.observeItems(getViewLifecycleOwner(), this::onFilesLoaded);
    viewModel.observeItemList(getViewLifecycleOwner(), this::onFileListChanged);
    viewModel.observeSelectedCount(getViewLifecycleOwner(), this::onScrollPositionChanged);
    viewModel.observeSelectedRange(getViewLifecycleOwner(), this::onRangeUpdated);
  }

  private void onLoadStateChanged(Resource<Boolean> resource) {
    if (resource == null) {
      return;
    }

    switch (resource.status) {
      case LOADING:
        onLoadStart();
        break;
      case SUCCESS:
        onLoadSuccess();
        break;
      case ERROR:
        // An error also runs the success path first, so the loading indicators and the scroll
        // listener's loading flag are cleared before the error is handled.
        onLoadSuccess();
        handleLoadError(resource.error);
        break;
    }
  }

  private void handleLoadError(@Nullable VolleyError error) {
    if (error == null) {
      return;
    }

    CustomVolleyError customVolleyError = (CustomVolleyError) error;

    // The absolute value makes a negative code such as -902 match the positive constants checked
    // below.
    int errorCode = Math.abs(ErrorCodeMapper.normalizeCode(customVolleyError.getErrorCode()));
    NetworkResponseError errorResponse = customVolleyError.getData() != null ? (NetworkResponseError) customVolleyError.getData() : null;

    // 서버 응답 에러가 있는 경우의 처리
    if (errorResponse != null) {
      //공통 에러 처리
      boolean result = checkCommonNetworkError(errorResponse);
      // When the common handler does not consume the error, a 404 code or DEVICE_NOT_ACCESS is
      // reported as an unreachable device; any other error shows a network error and cancels
      // remote notifications.
      if (!result) {
        if ("404".equals(errorResponse.getErrorCode()) || "DEVICE_NOT_ACCESS".equals(errorResponse.getDetailMessageCode())) {
          String unavailableMessage = ErrorMessageHelper.getTimeoutErrorMessage(DriveDeviceState.getInstance().getDeviceDisplayName(getDeviceId()));
          notifyDeviceUnregistered(unavailableMessage);
        } else {
          showErrorMessage(getString(R.string.network_error));
          NotificationHelper.getInstance(getAppContext()).cancelRemoteNotifications();
        }
      }

      return;
    }

    // 서버 응답 없이 에러 코드만 있는 경우의 처리
    String errorMessage = ErrorMessageHelper.getErrorMessageByCode(errorCode);
    // Code 929 only shows a toast, 902 is reported as an unreachable device, and every other code
    // goes through showErrorMessage.
    if (errorCode == 929) {
      ToastHelper.showToast(errorMessage);
    } else if (errorCode == 902) {
      notifyDeviceUnregistered(ErrorMessageHelper.getTimeoutErrorMessage(DriveDeviceState.getInstance().getDeviceDisplayName(getDeviceId())));
    } else {
      showErrorMessage(errorMessage);
    }
  }

  private void showErrorMessage(String message) {
    // When the view model's list is empty, loading is cancelled and the message is shown in the
    // empty layout with its retry button, which calls reloadData; otherwise a toast leaves the
    // current list on screen.
    if (isSyncing()) {
      cancelLoad();

      showEmptyLayoutText(true, message);
      Button button = errorEmptyLayout.findViewById(R.id.retry_button);
      ViewUtils.setVisible(button, true);
    } else {
      ToastHelper.showToast(message);
    }
  }

  private void onLoadStart() {
    // The full loading indicator is skipped while the swipe spinner is already showing, so the two
    // never appear together.
    if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
      setLoadingState(true, false);
    }

    // When hasMoreItems is false, the endless scroll listener is reset to its start.
    if (!hasMoreItems()) {
      scrollListener.reset(0, false);
    }
  }

  private void onLoadSuccess() {
    setLoadingState(false, false);
    // Both indicators and the scroll listener's loading flag are cleared, so the next onLoadMore
    // can fire.
    swipeRefreshLayout.setRefreshing(false);

    scrollListener.setLoading(false);
  }

  private boolean hasMoreItems() {
    // True only when the view model has a search keyword.
    return viewModel != null && viewModel.hasSearchKeyword();
  }

  private void onFilesLoaded(Pair<List<FileInfo>, Boolean> pair) {
    List<FileInfo> items = pair.first;

    if (items == null) {
      addHeaderDecoration();
    }

    // Each data callback redraws the adapter, updates the empty layout and republishes the
    // selection count.
    adapter.refreshAll();
    updateEmptyState();
    notifySelectionChanged();
  }

  private void onFileListChanged(List<FileInfo> items) {
    adapter.refreshAll();
    updateEmptyState();
    notifySelectionChanged();
  }

  private void onRangeUpdated(Pair<Integer, Integer> rangeUpdate) {
    // The pair gives the from and to positions passed to moveItem.
    adapter.moveItem(rangeUpdate.first, rangeUpdate.second);
    updateEmptyState();
    notifySelectionChanged();
  }

  private void onScrollPositionChanged(Integer position) {
    adapter.refreshItem(position);
  }

  private void updateEmptyState() {
    // The empty layout is shown only when a view model exists, it is not enabled and no load is
    // running; the message and icon come from the gather type.
    if (viewModel == null || viewModel.isEnabled() || loading) {
      return;
    }

    showEmptyLayoutWithAction(isSyncing(), getGatherType().getNotExistFileMsgRes(), true, getGatherType().getIconRes());
  }

  private boolean isSyncing() {
    return viewModel != null && viewModel.isListEmpty();
  }

  private void cancelLoad() {
    if (viewModel != null) {
      viewModel.reset();
    }
  }

  private boolean isItemAvailable(int position) {
    return viewModel != null && viewModel.isValidPosition(position);
  }

  private void addHeaderDecoration() {
    // Removing the old decoration first keeps exactly one header decoration on the RecyclerView.
    removeHeaderDecoration();

    headerDecoration = new HeaderItemDecoration(recyclerView, getResources().getDimensionPixelSize(R.dimen.recycler_line_height), this, adapter);
    recyclerView.addItemDecoration(headerDecoration);
  }

  private void removeHeaderDecoration() {
    if (headerDecoration != null) {
      headerDecoration.detach();
      recyclerView.removeItemDecoration(headerDecoration);
    }
  }

  private void setUpRecyclerView() {
    swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56)); //스피너 안보이는 크기
    swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
    // Pulling down calls onPullToRefresh, which ignores the gesture while loading.
    swipeRefreshLayout.setOnRefreshListener(this::onPullToRefresh);

    // The saved view type picks the initial adapter through the same methods that a later layout
    // switch uses.
    if (getViewType() == ViewType.GRID) {
      onRelease();
    } else {
      onReady();
    }

    RecyclerViewHelper.applyItemAnimator(recyclerView);
    fastScroller.attach(recyclerView, swipeRefreshLayout);

    scrollListener = new EndlessScrollListener() {
      @Override
      public void onLoadMore() {
        // More pages are requested only when hasMoreItems is true.
        if (hasMoreItems()) {
          reloadData();
        }
      }

      @Override
      public void onStateChange(int newState) {
      }
    };

    // This listener is removed again in onDestroyView.
    recyclerView.addOnScrollListener(scrollListener);
  }

  private void bindClickEvents() {
    // Both subscriptions end at DESTROY_VIEW through RxLifecycle.
    adapter.getClickSubject()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(event -> onItemClickEvent(event));

    adapter.getLongClickSubject()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(event -> onHeaderClickEvent(event));
  }

  private void onPullToRefresh() {
    // Ignores the pull gesture while the loading flag is set.
    if (!loading) {
      refreshContent();
    }
  }

  private void onItemClickEvent(Pair event) throws Exception {
    // In the event pair, first is the click type and second is the adapter position.
    RxRecyclerViewAdapter.CLICK_TYPE type = (RxRecyclerViewAdapter.CLICK_TYPE) event.first;
    int position = (int) event.second;

    switch (type) {
      case ITEM_CLICK: {
        onItemClick(position);
        break;
      }

      case ITEM_LONG_CLICK: {
        onItemLongClick(position);
        break;
      }

      case ACTION_CLICK: {
        onActionClick(position);
        break;
      }
    }
  }

  private void onHeaderClickEvent(Pair event) throws Exception {
    int position = (int) event.first;
    toggleHeaderSelection(position);
  }

  private void onActionClick(int position) {
    // Headers and NO_POSITION are ignored; the adapter position is converted to a data position
    // before the view model is accessed.
    if (adapter.isHeader(position) || position == RecyclerView.NO_POSITION) {
      return;
    }

    int relativePosition = adapter.toDataPosition(position);

    if (selectMode) {
      onSelectionItemTap(relativePosition);
    } else {
      if (isItemAvailable(relativePosition)) {
        showFileActions(viewModel.getItem(relativePosition));
      }
    }
  }

  private void toggleHeaderSelection(int position) {
    toggleSelectionAt(position);
  }

  private void onItemClick(int position) {
    if (position < 0 || adapter.isHeader(position)) {
      return;
    }

    boolean itemSelected = adapter.isItemChecked(position);
    // relativePosition is -1 for a checked item because that path uses the adapter position
    // instead.
    int relativePosition = !itemSelected ? adapter.toDataPosition(position) : -1;
    if (selectMode) {
      if (itemSelected) {
        toggleSelectionAt(position);
      } else {
        onSelectionItemTap(relativePosition);
      }
    } else if (!itemSelected) { //일반 모드 클릭에서 선택 상태는 동작 필요 없음
      FileInfo fileInfo = viewModel.getItem(relativePosition);
      if (fileInfo == null) {
        return;
      }

      // Images other than PSD open the photo viewer after the current item list is stored in
      // DriveDeviceState; every other file opens the file viewer.
      if (MediaUtil.isImageExceptPsd(fileInfo.getObjectName())) {
        DriveDeviceState.getInstance().setMediaFiles(viewModel.getItems());
        ActivityNavigator.openRemotePhotoViewer(getActivity(),
                0, fileInfo, getDeviceId(), viewModel.getSearchResultCount(), viewModel.getSearchKeyword(), getGatherType());
      } else {
        ActivityNavigator.openRemoteFileViewer(getActivity(), 0, fileInfo, getDeviceId(), getGatherType());
      }
    }
  }

  private void onItemLongClick(int position) {
    // A long click outside select mode selects the item and then asks the parent to enter select
    // mode.
    if (position < 0 || selectMode || adapter.isHeader(position)) {
      return;
    }

    if (adapter.isItemChecked(position)) {
      return;
    }

    int relativePosition = adapter.toDataPosition(position);
    adapter.toggleSelection(relativePosition);
    if (childListener != null) {
      childListener.onChangeSelectMode(true, !isSyncing());
    }

    notifySelectionChanged();
  }

  private void onSelectionItemTap(int position) {
    if (!isItemAvailable(position)) {
      return;
    }

    // Directories are never toggled; the dialog is shown instead.
    if (adapter.isDirectory(position)) {
      showNotificationDialog();
    } else {
      adapter.toggleSelection(position);
      notifySelectionChanged();
    }
  }

  @Override
  public List<FileInfo> getSelectedFiles() {
    if (adapter == null) {
      return Collections.emptyList();
    }

    // Each selected key is resolved through the adapter, and keys with no matching item are
    // skipped; with no adapter the result is an empty immutable list.
    final List<FileInfo> fileList = new ArrayList<>();
    final List<String> selectedKeys = adapter.getSelectedKeys();

    for (String key : selectedKeys) {
      FileInfo file = adapter.findItemByKey(key);
      if (file != null) {
        fileList.add(file);
      }
    }

    return fileList;
  }

  private void applySortOrder() {
    if (adapter == null) {
      return;
    }

    // PHOTO uses the image gather order, and every other type uses the remote file order.
    String order = getGatherType() == GATHER_TYPE.PHOTO ?
            SortConfig.getEncodedImageGatherFileOrder() :
            SortConfig.getEncodedRemoteFileOrder();

    adapter.setHeaderTitleType(order);
  }

  private void showFileActions(FileInfo item) {
    if (childListener != null) {
      Bundle arguments = new Bundle();
      arguments.putString("ARG_DEVICE_ID", getDeviceId());
      arguments.putString("ARG_DIRECTORY", item.getDirectory());
      arguments.putSerializable("ARG_GATHER_TYPE", getGatherType());
      // The file info is stored in ParcelablePreferences under ARG_REMOTE_FILE_INFO instead of in
      // the bundle.
      ParcelablePreferences.setParcelable("ARG_REMOTE_FILE_INFO", item);

      childListener.onShowActionSheet(ActionSheetConfig.Type.REMOTE_GATHER_FILE, arguments,
              null, null, null, null, false);
    }
  }

  private void showErrorDialog(String message) {
    if (childListener != null) {
      // Shows a single OK button whose confirm and dismiss callbacks do nothing.
      childListener.showCommonDialog(null, message, null, ViewUtils.getStringById(R.string.btn_ok), false, false, null,
              new CommonDialogFragment.OnClickListener() {
                @Override
                public void onConfirm(boolean isCancelable) {

                }

                @Override
                public void onDismiss(boolean isCancelable) {
                }
              });
    }
  }

  private void notifyDeviceUnregistered(String deviceUnSyncMessage) {
    if (childListener != null) {
      childListener.receiveDeviceUnregistration(deviceUnSyncMessage);
    }
  }

  private void notifySelectionChanged() {
    // Sends the parent the selected count, the adapter's select mode and isSelectable.
    int selectCount = adapter.getSelectedCount();
    boolean selectable = adapter.isSelectMode();
    boolean functionalActionEnabled = isSelectable();

    if (childListener != null) {
      childListener.onUpdateSelect(selectCount, selectable, false, functionalActionEnabled, false);
    }
  }

  private void reloadData() {
    // Called by the retry button of the empty layout and by the endless scroll listener.
    viewModel.requestFileListWithTimeout();
  }
}
