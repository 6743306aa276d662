/*
 * Shows the trash of one connected drive as a paged list or grid, and lets the user pick another
 * drive, restore or delete items, or empty the trash. Pages come from
 * ApiRequests.searchTrashedFiles using a cursor and are merged into mDatas, a list that both
 * adapters share. Restore and delete are only submitted to AsyncJobManager here. The list changes
 * when matching AsyncJobEvents arrive over EventBus, which is subscribed only between onResume and
 * onPause. The drive spinner and mSelected use an index mapping where the selected drive's name
 * always sits last. Dropbox and OneDrive drives are not listed; a dialog offers to open the
 * provider's web recycle bin instead.
 */
package com.milevo.toast.file.view.drive.trash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.collect.Iterables;
import com.google.gson.JsonParseException;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.recyclerview.EndlessScrollListener;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonSpinner;
import com.milevo.toast.file.common.view.DriveSpinnerAdapter;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.AsyncJobManager;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.drive.filelist.SelectableObjectAdapter;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.BaseActionSheetDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashFragment extends BaseFragment implements BaseFragment.ViewTypeProvider {
    private Unbinder unbinder;

    // region View
    @BindView(R.id.fast_scroller)
    FastScroller mFastScroller;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.drive_spinner)
    CommonSpinner mDriveSpinner;
    @BindView(R.id.touch_outside_dim)
    View mOutsideDimView;
    @BindView(R.id.recycler_wrapper_layout)
    View mRecyclerWrapperLayout;
    // endregion

    // region Field
    private final List<MetaObject> mDatas = new ArrayList<>();
    /**
     * Spinner labels: every drive except the selected one in drive order, then the selected
     * drive's name last (see rebuildDriveNames).
     */
    private final List<String> mDriveNameList = new ArrayList<>();

    private SelectableObjectAdapter mMyListAdapter;
    private DriveSpinnerAdapter mSpinnerAdapter;

    private EndlessScrollListener mEndlessScrollListener;

    /**
     * Cursor for the next page; null means the next load starts from the first page, and also
     * stops onLoadMore.
     */
    private String mNextCursor;
    /**
     * Id of the drive being shown; it can be null when no drive is found at the chosen position.
     */
    private String mDriveId;
    /**
     * Drives from DriveDeviceState; initData replaces null with an empty list.
     */
    private List<MetaDrive> mMetaDriveList;
    /**
     * Index into mMetaDriveList, not a spinner position; it can be -1 when Iterables.indexOf finds
     * no match, and getDriveAt then returns null.
     */
    private int mSelected;
    /**
     * Drive index before the last selection change, used to map the spinner back in
     * restoreSpinnerSelection.
     */
    private int mPreviousSelected;
    /**
     * Set by restoreSpinnerSelection so that the selection callback it triggers only updates the
     * empty layout and does not reload.
     */
    private boolean mWaitSelect;
    // endregion


    @Override
    public void onReady() {
        // Switches to a one-column list; the new adapter wraps the same mDatas, so loaded items
        // stay, and click events must be bound again for it.
        AppPreferences.setViewType(ViewType.LIST);
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), mRecyclerView);
        mMyListAdapter = new TrashListAdapter(mDatas);
        mRecyclerView.setAdapter(mMyListAdapter);
        bindEvents();
    }

    @Override
    public ViewType getViewType() {
        return AppPreferences.getViewType();
    }

    @Override
    public void onRelease() {
        // Switches to a 3-column grid with a new adapter over the same mDatas, then binds its
        // click events.
        AppPreferences.setViewType(ViewType.GRID);
        RecyclerViewHelper.setGridLayoutManager(getActivity(), mRecyclerView, 3);
        mMyListAdapter = new TrashGridAdapter(mDatas);
        mRecyclerView.setAdapter(mMyListAdapter);
        bindEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.trash_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Retry reloads from the current cursor state without paging.
        initErrorEmptyLayout(new ErrorEmptyLayout.OnTabListener() {
            @Override
            public void onClickRetry() {
                loadTrashList(false);
            }
        });
        // Must run after ButterKnife.bind, because initData uses the bound views.
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Scroll listener and swipe refresh are detached before the views are unbound, and pending
        // requests are cancelled after it.
        if (mRecyclerView != null)
            mRecyclerView.removeOnScrollListener(mEndlessScrollListener);

        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setEnabled(false);

        super.onDestroyView();
        unbinder.unbind();
        cancelRequests();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AsyncJobEvent event) {
        AsyncJobEvent.TYPE type = event.type;
        Object data = event.data;

        // Taken before handleDriveEvent, so drive-level events are handled even when no drive is
        // selected.
        MetaDrive metaDrive = getDriveAt(mSelected);
        if (handleDriveEvent(type, data))
            return;

        if (metaDrive == null || !hasDrives())
            return;

        String driveId = metaDrive.getDriveId();
        switch (type) {
            case DISCARD_FILE_TO_TRASH:
                MetaObject metaObject = (MetaObject)data;
                // Per-item events carry the drive id in data2; the bulk events below carry it in
                // data.
                if (driveId.equals((String)event.data2)) {
                    int itemCount = mDatas.size();
                    // Prepended and flagged as new, so that setTrashItems can drop it if a later
                    // page also contains it.
                    mDatas.add(0, metaObject);
                    metaObject.setIsNew(true);
                    // The list was empty, so the empty layout is hidden now that it has one item.
                    if (itemCount == 0) {
                        showEmptyLayoutWithAction(false, R.string.label_empty_trash, true,
                                R.drawable.empty_layout_btn_info_rectangle_selector);
                    }
                    mMyListAdapter.notifyDataSetChanged();
                }
                break;
            case DELETE: {
                String objectId = (String)data;
                if (driveId.equals((String)event.data2))
                    removeItemById(objectId);
                break;
            }
            case DELETE_ALL: {
                if (driveId.equals((String)data))
                    refreshContent();
                break;
            }
            case RESTORE: {
                String objectId = (String)data;
                if (driveId.equals((String)event.data2))
                    removeItemById(objectId);
                break;
            }
            case RESTORE_ALL: {
                if (driveId.equals((String)data))
                    refreshContent();
                break;
            }
            case TRASH_REFRESH: {
                if (driveId.equals((String)data))
                    refreshContent();
                break;
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistered while paused, so AsyncJobEvents posted in the background are not received;
        // onResume registers again and the view catches up when the content is refreshed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Applies any view type change made elsewhere by recreating the layout manager and
        // adapter.
        refreshLayoutManager();
    }

    public String getCurrentDriveName() {
        MetaDrive metaDrive = getDriveAt(mSelected);
        return metaDrive != null ? metaDrive.getDisplayName() : null;
    }

    @Nullable
    public MetaDrive getDriveAt(int position) {
        // Any failure returns null: a null list, an index of -1 from a failed lookup, or an index
        // past the end. Callers therefore check for null instead of checking bounds.
        try {
            return mMetaDriveList.get(position);
        } catch (Throwable tx) {
            return null;
        }
    }

    @Override
    public int getMenuLayoutRes() {
        return R.layout.menu_trash_more;
    }

    public void restore(MetaObject trashObject) {
        MetaDrive metaDrive = getDriveAt(mSelected);
        // Falls back to mDriveId when mSelected points to no drive.
        String driveId = metaDrive != null ? metaDrive.getDriveId() : mDriveId;
        if (trashObject != null) {
            // A null item means the whole trash: a bulk job with an empty id list.
            requestAsyncJob(AsyncJobConfig.TYPE.RESTORE, trashObject, driveId);
        } else {
            requestAsyncJob(AsyncJobConfig.TYPE.RESTORE_ALL, null, driveId);
        }
    }

    public void deleteItem(MetaObject trashObject) {
        MetaDrive metaDrive = getDriveAt(mSelected);
        String driveId = metaDrive != null ? metaDrive.getDriveId() : mDriveId;
        if (trashObject != null) {
            requestAsyncJob(AsyncJobConfig.TYPE.DELETE, trashObject, driveId);
        } else {
            requestAsyncJob(AsyncJobConfig.TYPE.DELETE_ALL, null, driveId);
        }
    }

    @Override
    public void onPageChanged(int position) {
        // Clearing the cursor first makes this paged call act as a first-page load, so the
        // listener is reset and the response replaces the list.
        mNextCursor = null;
        loadTrashList(true);
    }

    // region Util
    private boolean hasDrives() {
        return mMetaDriveList != null && !mMetaDriveList.isEmpty();
    }

    private boolean isCurrentDrive(@Nullable MetaDrive metaDrive) {
        // mDriveId must be non-null here; resolveSelectedIndex only calls this after checking that
        // it is not blank.
        return metaDrive == null ? false : mDriveId.equals(metaDrive.getDriveId());
    }

    private void refreshLayoutManager() {
        // GRID rebuilds through onRelease, and any other type through onReady.
        if (getViewType() == ViewType.GRID) {
            onRelease();
        } else {
            onReady();
        }
    }

    private void updateSpinnerArrow(boolean up) {
        try {
            // Up arrow and dim overlay while the dropdown is open; when the spinner has no
            // children yet, getSpinnerTextView throws, and the error is only logged.
            getSpinnerTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    up ? R.drawable.arrow_up_triangle_blue : R.drawable.arrow_down_triangle, 0);
            mOutsideDimView.setVisibility(up ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            BaseLog.d("Exception - " + e.getClass().getSimpleName() + ", " + e.getMessage(), e);
        }
    }

    private boolean isExternalProvider(String provider) {
        if (TextUtils.isEmpty(provider)) {
            return false;
        }

        // Provider codes for drives whose trash cannot be listed here; checkExternalDrive sends
        // the user to the provider's website instead.
        return provider.equals("DROPBOX") || provider.equals("ONEDRV");
    }

    private TextView getSpinnerTextView() {
        if (mDriveSpinner.getChildCount() == 0)
            throw new RuntimeException("Drive Spinner is Empty. SpinnerAdapter.getCount() : " + mSpinnerAdapter.getCount() + " // " + mDriveNameList);
        // The first child's TextView is cached in its tag, so later calls skip findViewById; a tag
        // that is not a TextView falls back to the lookup.
        TextView spinnerText = mDriveSpinner.getChildAt(0).getTag() instanceof TextView ? (TextView)mDriveSpinner.getChildAt(0).getTag() : (TextView)mDriveSpinner.getChildAt(0).findViewById(android.R.id.text1);
        mDriveSpinner.getChildAt(0).setTag(spinnerText);
        return spinnerText;
    }

    private void removeItemById(String objectId) {
        // remove item from mDatas
        for (MetaObject item : mDatas) {
            // Only the first item with this id is removed.
            if (item.getObjectId().equals(objectId)) {
                mDatas.remove(item);
                break;
            }
        }

        // An empty list also shows the empty layout.
        if (mDatas.isEmpty()) {
            mMyListAdapter.notifyDataSetChanged();
            showEmptyLayoutWithAction(true, R.string.label_empty_trash, true,
                    R.drawable.empty_layout_btn_info_rectangle_selector);
        } else {
            mMyListAdapter.notifyDataSetChanged();
        }
    }

    private void loadTrashList(final boolean isPagination) {
        // loading (from the base class) stops overlapping requests; a second call while a page is
        // in flight is dropped, not queued.
        if (loading)
            return;

        // The full loading indicator appears only when the swipe refresh spinner is not already
        // showing.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            setLoading(true);
        }
        showErrorLayout(false, -1);

        // reset paging when there is no cursor or this is not a paging request
        if (mNextCursor == null || !isPagination)
            mEndlessScrollListener.reset(0, false);

        final MetaDrive metaDrive = getDriveAt(mSelected);

        // With no drive selected, no request is sent; the drive-missing message is shown only when
        // there is nothing in the list.
        if (!hasDrives() || metaDrive == null) {
            setLoading(false);
            mSwipeRefreshLayout.setRefreshing(false);
            showEmptyLayoutWithAction(mDatas.isEmpty(), R.string.drive_none_error, true,
                    R.drawable.empty_layout_btn_info_rectangle_selector);
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The request can finish after the view is destroyed; the bound view being null
                // shows that, and the response is dropped.
                if (mSwipeRefreshLayout == null) // views are unbound after onDestroyView()
                    return;
                try {
                    JSONObject body = response.getJSONObject("body");
                    List<MetaObject> itemList = JsonUtil.fromJsonArray(body.getJSONArray("list"), MetaObject.class);
                    // Append is decided with the cursor that was sent, before it is replaced
                    // below; for example, a second page (cursor "c1") appends, while a first page
                    // (cursor null) replaces.
                    setTrashItems(itemList, mNextCursor != null && isPagination);

                    // When hasMore is false the cursor becomes null, so onLoadMore stops asking
                    // for more.
                    mNextCursor = body.getBoolean("hasMore") ? body.getString("lastCursor") : null;
                } catch (JSONException | JsonParseException e) {
                    e.printStackTrace();
                    showNoResponseError();
                } finally {
                    setLoading(false);
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mSwipeRefreshLayout == null) // views are unbound after onDestroyView()
                    return;

                setLoading(false);
                mSwipeRefreshLayout.setRefreshing(false);
                BaseLog.d("loadTrashList API failed. - " + ErrorClassifier.getErrorBody(error));
                NetworkResponseError orignalErr = ErrorClassifier.toNetworkResponseError(error);

                // Only errors that checkCommonNetworkError did not handle get the handling for
                // this screen.
                if (!checkCommonNetworkError(orignalErr)) {
                    String errorCode = orignalErr.getErrorCode();
                    // "404" means the drive no longer exists, so it is removed from
                    // DriveDeviceState before the dialog moves to another drive.
                    if (errorCode.equals("404")) {
                        // handle not found error
                        DriveDeviceState.getInstance().removeDrive(mDriveId);
                        showDisconnectedDriveDialog();
                    } else {
                        String errorMsg = orignalErr.getErrorMessage();
                        showMessage(errorMsg);
                    }
                }
                // Lets the scroll listener trigger loading again after a failed page.
                mEndlessScrollListener.setLoading(false);
            }
        };

        Request request = ApiRequests.searchTrashedFiles(
                metaDrive.getDriveId(),
                mNextCursor,
                listener,
                errorListener
        );

        addRequest(request);
    }

    private void setTrashItems(List<MetaObject> metaObjectList, boolean isAppendPaging) {
        // A null list leaves everything as it is, and a response arriving after the view is gone
        // is ignored.
        if (metaObjectList == null || mRecyclerView == null)
            return;

        if (!mDatas.isEmpty()) {
            Iterator<MetaObject> iterator = mDatas.iterator();
            // Walks the leading run of items flagged new (those added by DISCARD_FILE_TO_TRASH)
            // and removes any that the server list also returns, so they are not shown twice; it
            // stops at the first item not flagged new.
            while (iterator.hasNext()) {
                MetaObject oldItem = iterator.next();
                if (!oldItem.isNew())
                    break;
                for (MetaObject newItem : metaObjectList) {
                    if (newItem.getObjectId().equals(oldItem.getObjectId())) {
                        iterator.remove();
                    }
                }
            }
        }

        if (!isAppendPaging) {
            // A non-paged load replaces the whole list after the dedupe step.
            mDatas.clear();
        }

        mDatas.addAll(metaObjectList);
        mMyListAdapter.notifyDataSetChanged();

        // The empty layout shows only when the list is empty after merging.
        showEmptyLayoutWithAction(mDatas.isEmpty(), R.string.label_empty_trash, true,
                R.drawable.empty_layout_btn_info_rectangle_selector);
    }

    /**
     * Maps a spinner position to a drive index. The current drive is missing from the front of the
     * label list, so positions at or after it shift up by one. With drives [A,B,C] and mSelected
     * 1, the labels are [A,C,B]; picking position 1 gives index 2 (C), and picking 0 gives index 0
     * (A).
     */
    private void onDriveSelected(int nSize, int position) {
        mPreviousSelected = mSelected;
        if (position >= mPreviousSelected) {
            ++position;
        }
        mSelected = position;

        final MetaDrive drive = getDriveAt(position);
        mDriveId = drive != null ? drive.getDriveId() : null;
        //update text
        mSpinnerAdapter.setDefaultText(drive != null ? drive.getDisplayName() : "");

        // The label list is rebuilt for the new mSelected, so the new drive's name moves last and
        // the spinner shows it at nSize - 1.
        rebuildDriveNames();
        mSpinnerAdapter.notifyDataSetChanged();

        mDriveSpinner.setAdapter(mSpinnerAdapter);
        mDriveSpinner.setSelection(nSize - 1);

        // External drives get the open-in-browser dialog and no request; other drives reload,
        // unless the change came from restoreSpinnerSelection.
        if (drive != null && isExternalProvider(drive.getDriveProvider())) {
            checkExternalDrive();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mWaitSelect) {
                mWaitSelect = false;
                showEmptyLayoutWithAction(mDatas.isEmpty(), R.string.label_empty_trash, true,
                        R.drawable.empty_layout_btn_info_rectangle_selector);
            } else {
                refreshContent();
            }
        }
    }

    private void showItemActions(final MetaObject metaObject) {
        if (getActivity() instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity)getActivity()).showItemSheet(ActionSheetConfig.Type.TRASH_ITEM, metaObject.getObjectName(), metaObject.isFolder(), 1,
                    new BaseActionSheetDialogFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            switch (position) {
                                case R.id.restore_item:
                                    showRestoreDialog(metaObject);
                                    break;

                                case R.id.remove_item:
                                    showRemoveDialog(metaObject);
                                    break;
                            }
                        }
                    });
        }
    }

    private void resolveSelectedIndex() {
        // A null or blank id selects the first drive.
        if (mDriveId == null || StringUtils.isBlank(mDriveId)) {
            mSelected = 0;
        } else {
            // -1 when mDriveId matches no drive, which leaves getDriveAt returning null.
            mSelected = Iterables.indexOf(mMetaDriveList, metaDrive -> isCurrentDrive(metaDrive));
        }
    }

    private boolean handleDriveEvent(AsyncJobEvent.TYPE type, final Object data) {
        // Events that concern drives, not trash items; returning true stops onMessageEvent from
        // also treating them as item events.
        switch (type) {
            case DELETE_DRIVE:
                final String eventDriveId = (String)data;
                // Only the drive being shown triggers the dialog; the event is consumed either
                // way.
                if (mDriveId.equals(eventDriveId))
                    showDisconnectedDriveDialog();
                return true;
            case CREATED_OR_SYNC:
            case DRIVE_RENAME:
                // Drive list contents or names changed, so the spinner labels are rebuilt.
                refreshDriveSpinner();
                return true;
            case RECONNECT_DRIVE:
                if (childListener != null) {
                    childListener.receiveDriveDisconnection(getString(R.string.reconnect_drive));
                }
                return true;
        }
        return false;
    }

    private void checkExternalDrive() {
        final MetaDrive driveInfo = getDriveAt(mSelected);
        // Does nothing unless the selected drive is Dropbox or OneDrive and a child listener can
        // show the dialog.
        if (driveInfo == null || !isExternalProvider(driveInfo.getDriveProvider())) {
            return;
        }

        if (childListener == null) {
            return;
        }

        // The list is hidden behind the empty layout while the external drive stays selected.
        showEmptyLayoutWithAction(true, R.string.label_empty_trash, true,
                R.drawable.empty_layout_btn_info_rectangle_selector);
        mRecyclerView.setVisibility(View.GONE);

        final boolean isDropbox = "DROPBOX".equals(driveInfo.getDriveProvider());

        childListener.showCommonDialog(
                getString(isDropbox ? R.string.open_dropbox : R.string.open_onedrive),
                getString(R.string.trash_dropbox_error),
                getString(R.string.btn_cancel),
                getString(R.string.btn_ok),
                false,
                false,
                null,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean autoDismiss) {
                        // Confirm and dismiss both move the spinner back to the previous drive;
                        // confirm also opens the provider's web recycle bin.
                        restoreSpinnerSelection();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(isDropbox ? "https://www.dropbox.com/deleted_files" : "https://onedrive.live.com/?qt=recyclebin"));
                        startActivity(intent);
                    }

                    @Override
                    public void onDismiss(boolean positiveButton) {
                        restoreSpinnerSelection();
                    }
                }
        );
    }
    // endregion

    // region Common Function
    private void initData() {
        Bundle args = getArguments();
        // getArguments() must be non-null; with no ARG_DRIVE_ID the drive currently shown in
        // DriveDeviceState is used.
        mDriveId = args.getString("ARG_DRIVE_ID", DriveDeviceState.getInstance().getDriveId());
        mMetaDriveList = DriveDeviceState.getInstance().getDrives();
        if (mMetaDriveList == null) {
            mMetaDriveList = new ArrayList<>();
        }
        // mSelected must be resolved before the spinner labels are built and before the first
        // load.
        resolveSelectedIndex();
        initPendingRequests();
        // The recycler setup must come before loadTrashList, because loading resets the endless
        // scroll listener created here.
        setupRecyclerView();
        setupSwipeRefresh();
        refreshDriveSpinner();
        loadTrashList(false);
    }

    private void setupSpinner() {
        mSpinnerAdapter = new DriveSpinnerAdapter(getContext().getApplicationContext(),
                R.layout.drive_spinner_item, android.R.id.text1, mDriveNameList);
        mSpinnerAdapter.setDropDownViewResource(R.layout.drive_spinner_dropdown_item);
        // Older platform versions get a 40dp drop-down offset.
        if (!VersionUtils.isAtLeastLollipop()) {
            mDriveSpinner.setDropDownVerticalOffset(ViewUtils.dpToPx(40));
        }

        mDriveSpinner.setAdapter(mSpinnerAdapter);

        mDriveSpinner.setOnSpinnerEventListener(new CommonSpinner.OnSpinnerEventListener() {
            @Override
            public void onSpinnerOpened() {
                updateSpinnerArrow(true);
            }

            @Override
            public void onSpinnerClosed() {
                updateSpinnerArrow(false);
            }
        });

        mDriveSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        final int nSize = mMetaDriveList.size();
                        // With a single drive there is nothing to switch to, and the last position
                        // is the drive already shown, so both are ignored.
                        if (nSize == 1 || position == nSize - 1) {
                            return;
                        }

                        onDriveSelected(nSize, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
    }

    public void showRemoveDialog(final MetaObject metaObject) {
        final TrashRemoveDialog dialog = new TrashRemoveDialog();
        // A null item means emptying the whole trash, which changes the title and message.
        dialog.setTitle(getString(metaObject != null ? R.string.remove_item : R.string.empty_trash));
        dialog.showRemoveMessage(metaObject != null ? metaObject.getObjectName() : null,
                DriveDeviceState.getInstance().getDriveDisplayName(mDriveId));
        dialog.setButtons(
                2,
                new int[] { R.string.btn_ok, R.string.btn_cancel },
                new int[] { R.color.A, R.color.c12 }
        );
        // Only the positive button submits a delete job.
        dialog.setOnButtonClickListener(
                (dialogInterface, which) -> onDeleteConfirmed(metaObject, dialogInterface, which)
        );

        // If the dialog cannot be shown, the failure is logged and nothing else happens.
        try {
            dialog.show(getParentFragmentManager(), dialog.getTag());
        } catch (Throwable tx) {
            BaseLog.d("showTrashRestoreDialogFragment> ex" + tx);
        }
    }

    public void showRestoreDialog(final MetaObject metaObject) {
        // The same string serves as the title and as the positive button label.
        final int restoreStringId = metaObject == null ? R.string.restore_all : R.string.restore_item;
        final TrashRestoreDialog restoreDialog = new TrashRestoreDialog();
        restoreDialog.setTitle(getString(restoreStringId));
        restoreDialog.showRestoreMessage(metaObject != null ? metaObject.getObjectName() : null);
        restoreDialog.setButtons(
                2,
                new int[] { restoreStringId, R.string.btn_cancel },
                new int[] { R.color.A, R.color.c12 }
        );
        restoreDialog.setOnButtonClickListener(
                (dialog, which) -> onRestoreConfirmed(metaObject, dialog, which)
        );

        try {
            restoreDialog.show(getParentFragmentManager(), restoreDialog.getTag());
        } catch (Throwable tx) {
            BaseLog.d("showTrashRestoreDialogFragment> ex" + tx);
        }
    }

    @Override
    public void refreshContent() {
        // Does nothing until onReady or onRelease has created an adapter. Otherwise it clears the
        // items and the cursor and loads the first page again.
        if (mMyListAdapter != null) {
            mDatas.clear();
            mMyListAdapter.notifyDataSetChanged();
            mNextCursor = null;
            loadTrashList(false);
        }
    }
    // endregion

    // region Child
    // Shows a toast while the error layout is visible, otherwise shows the message in the empty layout.
    @Override
    protected void showMessage(String message) {
        // errorEmptyLayout is visible when the base layout already shows a state, so a toast is
        // used instead of replacing that text.
        if (errorEmptyLayout.getVisibility() == View.VISIBLE) {
            ToastHelper.showToast(message);
        } else {
            showEmptyLayoutText(true, message);
        }
    }
    // endregion

    // region Spinner
    private void rebuildDriveNames() {
        mDriveNameList.clear();

        String nameSelected = "";
        final int nSize = mMetaDriveList.size();

        // For drives [A,B,C] with mSelected 0 the labels become [B,C,A]; when mSelected is -1
        // every name is added, followed by an empty string.
        for (int i = 0; i < nSize; i++) {
            final MetaDrive info = getDriveAt(i);
            if (info == null) {
                // Stops at the first position that has no drive.
                break;
            }

            if (i != mSelected) {
                mDriveNameList.add(info.getDisplayName());
            } else {
                nameSelected = info.getDisplayName();
            }
        }
        mDriveNameList.add(nameSelected);
    }
    // endregion

    // region Dialog Callback
    private void onDeleteConfirmed(MetaObject metaObject, DialogInterface dialog, int which) {
        // Every other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            deleteItem(metaObject);
        }
    }

    private void onRestoreConfirmed(MetaObject metaObject, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            restore(metaObject);
        }
    }
    // endregion

    // region Dialog
    private void showDisconnectedDriveDialog() {
        if (childListener == null)
            return;

        // Has only an OK button; confirming or dismissing both switch to the drive that
        // DriveDeviceState now reports.
        childListener.showCommonDialog(getString(R.string.notification),
                getString(R.string.error_disconnected_drive_already_to_toast_trash),
                null,
                getString(R.string.btn_ok),
                false,
                false,
                null,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean autoDismiss) {
                        refreshDriveSelection();
                    }

                    @Override
                    public void onDismiss(boolean positiveButton) {
                        refreshDriveSelection();
                    }
                });
    }

    private void refreshDriveSelection() {
        String currentDriveId = DriveDeviceState.getInstance().getDriveId();
        mDriveId = currentDriveId;
        // -1 if that drive is no longer in mMetaDriveList.
        mSelected = Iterables.indexOf(mMetaDriveList,
                metaDrive -> metaDrive != null && currentDriveId.equals(metaDrive.getDriveId()));
        refreshDriveSpinner();
        refreshContent();
    }

    private void requestAsyncJob(AsyncJobConfig.TYPE type, MetaObject metaObject, String driveId) {
        final List<String> ids = new ArrayList<>();
        if (metaObject != null) {
            ids.add(metaObject.getObjectId());
        }
        // The list is not changed here; items leave or the list reloads only when the matching
        // AsyncJobEvent reaches onMessageEvent.
        AsyncJobManager.getInstance().submitJob(type, ids, driveId, null, null, null);
    }
    // endregion

    // region Rx
    private void bindEvents() {
        // Click positions arrive as the second value of a Pair; the subscription lasts until
        // DESTROY_VIEW.
        mMyListAdapter.getClickSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(t -> onPositionEvent(t));
    }

    private void onPositionEvent(Pair<?, Integer> t) throws Exception {
        onItemClicked(t.second);
    }

    private void onItemClicked(int position) {
        // Stale positions from clicks that land after the list changed are ignored.
        if (isOutOfRange(position, mDatas.size()))
            return;
        final MetaObject metaObject = mDatas.get(position);
        showItemActions(metaObject);
    }
    // endregion

    // region Helper
    private void refreshDriveSpinner() {
        rebuildDriveNames();

        if (mSpinnerAdapter == null) {
            // The adapter is created lazily on the first call, which comes from initData.
            setupSpinner();
        }

        String currentDrive = getCurrentDriveName();
        mSpinnerAdapter.setDefaultText(currentDrive);

        // Equal previous and current indexes make restoreSpinnerSelection pick position 0.
        mPreviousSelected = mSelected;
        mDriveSpinner.setSelection(mDriveNameList.size() - 1);
        // The spinner is usable only when there is another drive to switch to.
        mDriveSpinner.setEnabled(mMetaDriveList.size() > 1);

        // Runs again after each rebuild, so an external drive shows its dialog as soon as it is
        // selected.
        checkExternalDrive();
    }

    private void restoreSpinnerSelection() {
        // Finds the previous drive's position in the current labels. If the previous index is
        // above the current one, it shifts down by one, because the current drive's name moved to
        // the end. For drives [A,B,C], previous 2 and current 0 give position 1 in [B,C,A], which
        // is C.
        int previousDriveIndex = mPreviousSelected >= mSelected ?
                (mPreviousSelected == mSelected ? 0 : mPreviousSelected - 1) :
                mPreviousSelected;

        mDriveSpinner.setSelection(previousDriveIndex);
        // The selection callback triggered here then skips the reload in onDriveSelected.
        mWaitSelect = (mPreviousSelected != mSelected);
    }
    // endregion

    // region Widget Setup
    private void setupRecyclerView() {
        refreshLayoutManager();
        RecyclerViewHelper.applyItemAnimator(mRecyclerView);
        mFastScroller.attach(mRecyclerView, mSwipeRefreshLayout);

        mEndlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Pages after the first are requested only while the server reports more.
                if (mNextCursor != null) {
                    loadTrashList(true);
                }
            }

            @Override
            public void onStateChange(int newState) {
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
    }

    private void setupSwipeRefresh() {
        // The swipe refresh spinner starts 40dp above the top and settles 16dp below it.
        mSwipeRefreshLayout.setProgressViewOffset(false, -ViewUtils.dpToPx(40), ViewUtils.dpToPx(16));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.A);
        mSwipeRefreshLayout.setOnRefreshListener(() -> onRefreshRequested());
    }
    // endregion

    private void onRefreshRequested() {
        // A pull while a load is running only stops the refresh animation; no new request is sent.
        if (loading) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        refreshContent();
    }
}
