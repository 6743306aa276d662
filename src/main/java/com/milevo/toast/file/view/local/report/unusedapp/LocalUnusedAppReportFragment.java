/*
 * Lists installed apps reported as unused, lets the user select them, and uninstalls the selection
 * one package at a time. A VideoViewModel taken from the activity delivers the list as Resource
 * updates (loading, success, error), and later a progress pair that opens a success dialog. The
 * adapter holds the selection state, and this fragment reports counts and select-all state to
 * childListener. Uninstalling runs through selectionSubject: startUninstall fills a queue of
 * package names and emits once, each system uninstall result emits again, and an empty queue makes
 * the view model delete the selected apps.
 */
package com.milevo.toast.file.view.local.report.unusedapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.DisposableUtils;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.local.report.VideoViewModel;
import com.milevo.toast.file.view.setting.permission.PermissionConfig;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalUnusedAppReportFragment extends BaseFragment {
    @BindView(R.id.parent_folder_name_textview)
    TextView parentFolderNameTextView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;
    @BindView(R.id.top_depth_folder_path)
    LinearLayout topFolderPathView;
    @BindView(R.id.recycler_wrapper_layout)
    View recyclerWrapperLayout;

    /**
     * Obtained through ViewModelProvider with the activity as owner, so every fragment of the same
     * activity gets the same instance.
     */
    private VideoViewModel viewModel;
    private UnusedAppAdapter adapter;
    private Unbinder unbinder;
    /**
     * Shared with the adapter, which is built from this list, and showApps later points both at
     * the same new list, so clearApps empties what the adapter shows.
     */
    private List<UnusedApp> apps = new ArrayList<>();
    /**
     * Subscription for the current uninstall run; it is disposed before a new run starts and when
     * the view is destroyed.
     */
    private Disposable queueDisposable;
    /**
     * Created in initView; each emission advances the uninstall queue by one step, carrying
     * whether the last uninstall screen returned RESULT_OK. toSerialized makes onNext calls from
     * different threads deliver one at a time.
     */
    private Subject<Boolean> selectionSubject;

    private void setupRecyclerView() {
        // The negative start offset keeps the spinner above the top edge until pulled; both
        // offsets are dp converted to pixels.
        swipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(56));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_color);
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);

        RecyclerViewHelper.applyItemAnimator(recyclerView);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), recyclerView);

        adapter = new UnusedAppAdapter(apps);
        recyclerView.setAdapter(adapter);
        fastScroller.attach(recyclerView, swipeRefreshLayout);
    }

    /**
     * Pass true when item flags may have changed without the adapter's count being updated;
     * toggleItem passes false because adapter.toggleItem already adjusts the count by one.
     */
    private void notifySelectionChanged(boolean recountSelected) {
        if (recountSelected) {
            adapter.recountSelected();
        }

        int selectedCount = adapter.getSelectedCount();
        boolean selectAllChecked = adapter.isAllSelected();

        if (childListener != null) {
            childListener.onUpdateSelect(selectedCount,
                    selectAllChecked,
                    true,
                    false,
                    false);
        }
    }

    private void observeViewModel() {
        if (null == getActivity()) {
            return;
        }

        viewModel = new ViewModelProvider(getActivity()).get(VideoViewModel.class);

        viewModel.getUnusedAppLiveEvent()
                .observe(getViewLifecycleOwner(), this::onResourceChanged);

        viewModel.getProgressLiveEvent()
                .observe(getViewLifecycleOwner(), this::showDeleteDialog);
    }

    /**
     * The cache is reset before the dialog opens, and handleContentReplacement is the dialog's
     * callback; result.first and result.second are passed on unchanged.
     */
    private void showDeleteDialog(Pair<Long, Integer> result) {
        final BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        if (activity != null && result != null) {
            viewModel.resetUnusedAppCache();

            DialogShower.showCleanFileSuccessDialog(activity.getSupportFragmentManager(),
                    activity,
                    LocalReportContentType.UNUSED_APP,
                    result.first,
                    result.second,
                    this::handleContentReplacement);
        }
    }

    private void clearApps() {
        apps.clear();
        adapter.notifyDataSetChanged();
    }

    private void startRefreshing() {
        // A pull-to-refresh already shows its own spinner, so the separate loading bar is only
        // shown for refreshes started in code.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }

        setLoading(true);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
        setLoading(false);
    }

    private void uninstallPackage(String packageName) {
        // The "package" scheme URI tells the system uninstall screen which app to remove.
        Uri packageUri = Uri.fromParts("package", packageName, null);
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        // the result comes back in onActivityResult with request code 1000
        startActivityForResult(uninstallIntent, 1000);
    }

    private void bindItemClicks() {
        // Bound until DESTROY_VIEW so click handling ends with the views it uses.
        adapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(data -> handleItemClick(data));
    }

    private void handleItemClick(Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer> data) throws Exception {
        RxRecyclerViewAdapter.CLICK_TYPE clickType = data.first;
        int position = data.second;

        // Only ITEM_CLICK toggles selection; other click types are ignored.
        switch (clickType) {
            case ITEM_CLICK:
                onItemClick(position);
                break;
            default:
                break;
        }
    }

    private void onItemClick(int position) {
        toggleItem(position);
    }

    /**
     * Order matters: refreshContent at the end needs the view model from observeViewModel, the
     * adapter from setupRecyclerView and a non-null swipeRefreshLayout.
     */
    private void initView() {
        if (getContext() == null) {
            return;
        }

        initLoadingBar();
        observeViewModel();
        setupRecyclerView();
        bindItemClicks();
        initErrorEmptyLayout(this::refreshContent);
        setSelectModeGuideVisible(false);

        selectionSubject = PublishSubject.<Boolean>create().toSerialized();

        // On KitKat and higher the subtitle string is shown; below it, the KitKat-specific title.
        parentFolderNameTextView.setText(VersionUtils.isKitKatOrHigher() ?
                R.string.unused_app_sub_title : R.string.unused_app_title_kitkat);

        refreshContent();
    }

    private void toggleItem(int position) {
        // Also rejects the footer row, whose position equals apps.size().
        if (CollectionUtils.isIndexOutOfBounds(position, apps.size())) {
            return;
        }

        // at most 1000 items can be selected
        if (!adapter.isSelectedAt(position)
                && adapter.getSelectedCount() >= 1000) {
            // Selecting is refused once 1000 items are selected, while deselecting always passes:
            // with 1000 selected, tapping an unselected row shows the dialog, and tapping a
            // selected row drops the count to 999.
            showNotificationDialog();
        } else {
            adapter.toggleItem(position);
            notifySelectionChanged(false);
        }
    }

    /**
     * The parameter shadows the field; the empty message shows only when the delivered list is
     * empty, with its HTML markup stripped to plain text.
     */
    private void showApps(List<UnusedApp> apps) {
        stopRefreshing();

        showEmptyLayoutMessage(apps.isEmpty(),
                Html.fromHtml(getString(R.string.unused_app_empty)).toString(),
                true);

        this.apps = apps;
        adapter.updateItems(apps);

        // Re-enters select mode after each load, provided storage permission is granted.
        onRefresh();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here rather than in onCreateView because it needs the activity for the
        // view model.
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 1000 matches the request code used in uninstallPackage; both confirm and cancel
            // emit, so the queue moves on either way.
            case 1000:
                boolean isConfirmed = resultCode == Activity.RESULT_OK;
                selectionSubject.onNext(isConfirmed);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getMenuLayoutRes() {
        return R.layout.menu_local_storage_report;
    }

    /**
     * export public method
     */

    @Override
    public int getPageIndex() {
        // Returns the selected item count, or 0 before the adapter exists.
        if (null == adapter) {
            return 0;
        }

        return adapter.getSelectedCount();
    }

    @Override
    public long getTotalSize() {
        if (null == adapter) {
            return 0;
        }

        // Sums getTotalSize over the selected apps: two selected apps of 10 and 25 give 35.
        long selectedSize = 0;
        for (UnusedApp app : adapter.getSelectedItems()) {
            selectedSize += app.getTotalSize();
        }

        return selectedSize;
    }

    public void startUninstall() {
        // Ends any earlier run so two queues never react to the same result.
        DisposableUtils.dispose(queueDisposable);

        // Captured now and later passed whole to deleteUnusedApps, after the last uninstall
        // screen.
        List<UnusedApp> selectedItems = adapter.getSelectedItems();
        Collection<String> packageNames = com.google.common.collect.Collections2.transform(selectedItems, UnusedApp::getPackageName);
        LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>(packageNames);

        // each uninstall result triggers the next package until the queue is empty
        queueDisposable = selectionSubject.doOnNext(confirm -> uninstallNextPackage(queue, selectedItems, confirm))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();

        // The first emission starts the first uninstall, and later ones come from
        // onActivityResult. With A and B selected: A is uninstalled, its result starts B, and B's
        // result finds the queue empty and calls deleteUnusedApps. With nothing selected, the
        // first emission goes straight to deleteUnusedApps.
        selectionSubject.onNext(false);
    }

    private void uninstallNextPackage(LinkedBlockingQueue<String> queue,
                                      List<UnusedApp> selectedItems,
                                      Boolean confirm) throws Exception {
        // poll returns null on an empty queue instead of blocking.
        String packageName = queue.poll();
        if (packageName != null) {
            uninstallPackage(packageName);
        } else {
            viewModel.deleteUnusedApps(getAppContext(), selectedItems);
        }
    }

    @Override
    public void refreshContent() {
        // swipeRefreshLayout is null before binding and after unbind, so this skips calls made
        // outside the view's lifetime.
        if (swipeRefreshLayout == null) {
            return;
        }

        // Old rows are cleared first; the new list arrives later through onResourceChanged.
        clearApps();
        viewModel.enqueueUnusedAppJob();
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        if (adapter == null) {
            return;
        }

        // Shows the path header and pads the list's bottom by the select-mode bar height so the
        // last rows stay reachable; pull-to-refresh is disabled during selection.
        topFolderPathView.setVisibility(View.VISIBLE);
        recyclerWrapperLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_select_mode_height));

        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remote_file_fragment, container, false);
        // The unbinder is kept so onDestroyView can null the bound fields.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The pending uninstall run is disposed before unbind nulls the bound views.
        DisposableUtils.dispose(queueDisposable);
        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Without external storage permission the fragment stays out of select mode.
        if (!PermissionConfig.ExternalStorageChecker.isExternalStorageGranted()) {
            return;
        }

        if (childListener != null) {
            childListener.onChangeSelectMode(R.menu.bottom_local_cache_folder_report_menu,
                    true, true);
        }
    }

    @Override
    public void onResumeContent() {
        // toggleSelectAll either selects up to 1000 items or clears all, and returns which one it
        // did.
        boolean isSelectAll = adapter.toggleSelectAll();
        int selectItemCount = adapter.getSelectedCount();

        // select all stops at the limit of 1000 items
        if (selectItemCount == 1000 && apps.size() > 1000) {
            // With 1500 apps, select all stops at 1000, the dialog is shown and select-all is
            // reported unchecked; with exactly 1000 apps no dialog appears.
            showNotificationDialog();
            isSelectAll = false;
        }

        if (childListener != null) {
            childListener.onUpdateSelect(selectItemCount,
                    isSelectAll && selectItemCount > 0,
                    true,
                    false,
                    false);
        }
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    private void showError(@Nullable VolleyError error) {
        stopRefreshing();

        // the error message carries a numeric code; 921 when none is given
        int errorCode = 921;
        if (error != null && error.getMessage() != null) {
            errorCode = Integer.parseInt(error.getMessage());
        }

        // 915 means access is not permitted and cannot be fixed by retrying
        boolean isRetriable = errorCode != 915;

        int errorMessageResId = isRetriable ?
                R.string.error_921_no_response : R.string.error_not_permitted;
        int contentButtonResId = isRetriable ?
                R.string.btn_retry : R.string.btn_go_setting;

        showEmptyLayoutTexts(true,
                getString(errorMessageResId),
                getString(contentButtonResId));
    }

    private void onResourceChanged(Resource<List<UnusedApp>> resource) {
        if (null == resource) {
            return;
        }

        // A SUCCESS without data changes nothing on screen.
        switch (resource.status) {
            case LOADING:
                startRefreshing();
                break;
            case SUCCESS:
                if (resource.data != null) {
                    showApps(resource.data);
                }
                break;
            case ERROR:
                showError(resource.error);
                break;
        }
    }
}
