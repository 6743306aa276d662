/*
 * Lists every DeviceUploadDownloadRecord from Realm, newest first, and keeps the rows current from
 * EventBus events. onStart opens a Realm, queries the live results and gives them to the adapter;
 * onStop cancels any pending query and closes that Realm. Status events refresh one row, found
 * through findItemPosition, or the whole list. Progress events update one row's bar, and count
 * events update the status text and bottom bar. Row buttons reach DownloadManager through
 * TabListener by list index. The bottom bar's delete, retry and cancel-all actions call
 * DownloadManager, asking for confirmation first when failed records exist.
 */
package com.milevo.toast.file.view.updownload.download;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.event.DownloadCountEvent;
import com.milevo.toast.file.updownload.event.DownloadProgressEvent;
import com.milevo.toast.file.updownload.event.DownloadStatusEvent;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmResults;
import io.realm.Sort;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 다운로드 내역 화면에 대한 액티비티이다.
 */
public class DownloadListActivity extends BaseAppCompatActivity {

    /**
     * Created in init while downloadList is still null; onStart later supplies the results through
     * setItems.
     */
    private DownloadListAdapter listAdapter;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.total_status_textview)
    TextView totalStatusTextView;

    // 업다운로드 내역을 확인하기 위한 최대 갯수
    private final static int MAX_FIND_COUNT = 5;

    /**
     * Live results owned by the realm field; only readable between onStart and onStop, while that
     * Realm is open.
     */
    private RealmResults<DeviceUploadDownloadRecord> downloadList;

    // 이전에 찾은 다운로드 항목의 인덱스
    private int lastFoundIndex = 0;

    /**
     * Receives list indexes from row buttons and forwards them to the bounds-checked cancel and
     * retry methods.
     */
    private class TabListener implements DownloadListAdapter.OnTabListener {

        @Override
        public void onCancel(int position) {
            cancelDownload(position);
        }

        @Override
        public void onRetry(int position) {
            retryDownload(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid returns true, layout and init are skipped.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_download_list);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh default Realm on every start, matched by the close in onStop.
        realm = Realm.getDefaultInstance();
        downloadList = realm.where(DeviceUploadDownloadRecord.class)
                            .sort("timestamp", Sort.DESCENDING)
                            .findAll();

        // setItems also triggers refreshAll in the adapter.
        listAdapter.setItems(downloadList);
        // Posted through the RecyclerView, so the empty-state check runs after the current
        // message, once the new results are in place.
        scheduleRefresh(0);
        DownloadManager.getInstance()
                       .flushStatus();
    }

    private void refreshListState() {
        // The delayed refresh can fire before onStart has set the results, so this returns early.
        if (recyclerView == null || downloadList == null) {
            return;
        }
        try {
            // When the list is empty, shows the empty message and icon and hides the bottom bar. A
            // posted refresh can run after onStop closed the Realm, when reading the results
            // throws; such exceptions are only logged.
            setErrorLayoutStateWithTab(downloadList.isEmpty(), R.string.empty_download_list_message, true, R.drawable.icon_bg_downloadlist_no_item);
            ViewUtils.setVisible(bottomSelectModeBar, downloadList.isEmpty() == false);
        }
        catch (Exception ex) {
            BaseLog.w("download Exception: " + ex);
        }

    }

    @Override
    public void onStop() {
        cancelPendingQuery();
        // The pending query is cancelled before the Realm it belongs to is closed.
        IoUtils.closeQuietly(realm);
        super.onStop();
    }

    private void updateStatusText(int downloadingCount, int failCount) {
        // Joins the in-progress notice (download label and count) with the failure notice (count);
        // the result is HTML and is rendered with Html.fromHtml.
        String text = StringUtils.concat(getString(R.string.updownloading_status_notice,
                                                    getString(R.string.download), downloadingCount
        ),
                                          getString(R.string.updownload_fail_status_notice, failCount));
        totalStatusTextView.setText(Html.fromHtml(text));
    }

    private void scheduleRefresh(int dellay) {
        // The delay is in milliseconds. Tying the post to the RecyclerView means it runs on the
        // main thread.
        recyclerView.postDelayed(() -> refreshListState(), dellay);
    }

    /**
     * 하단 메뉴 설정
     */
    private void setupBottomBar() {
        // bottomSelectModeBar is inherited; it is assigned here, before any count event can use
        // it.
        bottomSelectModeBar = (BottomSelectModeBar) findViewById(R.id.bottom_select_mode_bar);
        bottomSelectModeBar.inflateMenu(this, R.menu.bottom_download_list_menu, null);
        bottomSelectModeBar.setOnTabSelectedListener(this::onBottomMenuSelected);
        bottomSelectModeBar.animateVisibility(true, false);

        // Initial state until the first DownloadCountEvent: item 0 hidden, item 1 shown, tabs 1
        // and 2 inactive.
        bottomSelectModeBar.setItemVisible(0, false);
        bottomSelectModeBar.setItemVisible(1, true);
        bottomSelectModeBar.setTabActive(1, false);
        bottomSelectModeBar.setTabActive(2,false);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (mToolbar != null) {
            // The close icon replaces the back arrow; a tap on it reaches onOptionsItemSelected as
            // android.R.id.home.
            mToolbar.setNavigationIcon(getCloseIconResId());
        }
        setToolbarTitle(getString(R.string.download_list_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        initToolbar();
        setupBottomBar();
        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        listAdapter = new DownloadListAdapter(downloadList, new TabListener());
        recyclerView.setAdapter(listAdapter);

        initErrorLayout(null);
    }

    /**
     * 다운로드 리스트의 지정된 인덱스의 다운로드를 재시도한다.
     *
     * @param index 다운로드 리스트 인덱스
     */
    private void retryDownload(int index) {
        // The index comes from a bound row, and the live results may have shrunk since, so
        // out-of-range indexes are ignored.
        if (index >= downloadList.size() || index < 0) {
            return;
        }

        DeviceUploadDownloadRecord rec = downloadList.get(index);
        // A deleted record can remain in the results object but is invalid; its fields are read
        // only when it is valid.
        if (RealmUtils.isValidObject(rec)) {
            DownloadManager.getInstance()
                           .retryDownload(rec.getMessageId(), rec.getCacheKey(), rec.getFileName(), rec.getTimestamp());
        }
    }

    /**
     * 하단의 재시도 버튼 클릭을 처리한다. 로컬 실패 건이 있으면 전체 재시도를 수행하며, 원격 실패 건도 함께 있으면 확인창을 먼저 띄운다.
     * 원격 실패 건만 있으면 토스트로 안내한다.
     */
    private void retryDownloadAll() {
        boolean isRetryAll = false;
        boolean hasRemote = false;
        Realm temprealm = null;
        try {
            temprealm = Realm.getDefaultInstance();
            // Two counts of FAIL records, matched by the status ordinal: local ones (isRemote
            // false) and remote ones (isRemote true).
            isRetryAll = (int) temprealm.where(DeviceUploadDownloadRecord.class)
                     .equalTo("isRemote", false)
                     .equalTo("status", StatusConfig.STATUS.FAIL.ordinal())
                     .count() > 0;
            hasRemote = (int) temprealm.where(DeviceUploadDownloadRecord.class)
                                 .equalTo("isRemote", true)
                                 .equalTo("status", StatusConfig.STATUS.FAIL.ordinal())
                                 .count() > 0;
        }
        catch (Exception ex) {
            // On failure both flags stay false, so the button does nothing.
            BaseLog.w("retryDownloadAll ex: " + ex);
        }
        finally {
            // This temporary Realm is separate from the activity's realm and is closed even when a
            // query throws.
            IoUtils.closeQuietly(temprealm);
        }

        // Local and remote failures: confirm, then retryAll. Local only: retryAll at once. Remote
        // only: a toast. None: nothing happens.
        if (isRetryAll) {
            if (hasRemote) {
                DialogShower.showConfirmDialog(getSupportFragmentManager(), DownloadListActivity.this
                        , getString(R.string.notification), getString(R.string.retry_download_dialog_message)
                        , getString(R.string.btn_cancel), getString(R.string.download), false
                        , new CommonDialogFragment.OnClickListener() {
                            @Override
                            public void onConfirm(boolean doNeverShowAgain) {
                                DownloadManager.getInstance()
                                               .retryAll();
                            }

                            @Override
                            public void onDismiss(boolean doNeverShowAgain) {

                            }
                        }
                );
            }
            else {
                DownloadManager.getInstance()
                               .retryAll();
            }
        }
        else if (hasRemote) {
            ToastHelper.showToast(getString(R.string.retry_download_toast_message));
        }
    }

    /**
     * 다운로드 취소를 요청한다.
     *
     * @param index 다운로드 리스트 인덱스
     */
    private void cancelDownload(int index) {
        if (index >= downloadList.size() || index < 0) {
            return;
        }

        DeviceUploadDownloadRecord rec = downloadList.get(index);
        if (RealmUtils.isValidObject(rec)) {
            DownloadManager.getInstance()
                           .cancelDownload(rec.getMessageId(), rec.getCacheKey(), rec.getFileName(), rec.getTimestamp());
        }
    }

    /**
     * Returns the list index of the record matching all four keys, or -1. A timestamp of -1
     * matches any timestamp. It checks a small window around the last hit before scanning the
     * whole list.
     */
    private int findItemPosition(String messageId, String cacheKey, String fileName, long timestampMillis) {
        if (downloadList == null) {
            return -1;
        }

        int listSize = downloadList.size();
        // 이전에 찾은 인덱스의 앞 1개부터 뒤쪽으로 먼저 검색한다.
        for (int i = -1; i < MAX_FIND_COUNT; i++) {
            // With lastFoundIndex 10, i runs from -1 to 4, giving indexes 9 to 14; indexes outside
            // 0..size-1 are skipped.
            int index = lastFoundIndex + i;
            if (index >= listSize || index < 0) {
                continue;
            }

            DeviceUploadDownloadRecord instance = downloadList.get(index);
            if (RealmUtils.isValidObject(instance) && instance.getMessageId()
                                                              .equals(messageId) && instance.getCacheKey()
                                                                                            .equals(cacheKey) && instance.getFileName()
                                                                                                                         .equals(fileName) && (timestampMillis == -1L || instance.getTimestamp() == timestampMillis)) {
                // Remembered so the next lookup, for example the next progress event of the same
                // file, starts its window here.
                lastFoundIndex = index;
                return index;
            }
        }

        // 검색범위를 넓혀서 전체적으로 검색한다.
        for (int i = 0; i < listSize; i++) {
            // The full scan starts at 0 and checks the window's entries again; a miss costs one
            // pass over the list.
            DeviceUploadDownloadRecord instance = downloadList.get(i);

            if (RealmUtils.isValidObject(instance) && instance.getMessageId()
                                                              .equals(messageId) && instance.getCacheKey()
                                                                                            .equals(cacheKey) && instance.getFileName()
                                                                                                                         .equals(fileName) && (timestampMillis == -1L || instance.getTimestamp() == timestampMillis)) {
                lastFoundIndex = i;
                return i;
            }
        }

        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadStatusEvent event) {
        // 다운로드 상태 추가 이벤트이므로 로컬 인덱스를 활용한다.
        String messageId = event.messageId;
        // The event's directory is compared against the record's cache key.
        String cacheKey = event.directory;
        String fileName = event.fileName;
        long timestampMillis = event.timestamp;

        int pos = -1;
        // Without a file name no lookup is made and the full refresh below runs.
        if (fileName != null) {
            pos = findItemPosition(messageId, cacheKey, fileName, timestampMillis);
        }
        if (pos != -1) {
            listAdapter.refreshItem(pos);
        }
        else {
            // 항목을 찾지 못한 경우 모두 새로고침한다.
            listAdapter.refreshAll();
            // The delayed refresh lets the empty state and bottom bar follow records added or
            // removed by this status change.
            scheduleRefresh(300);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadCountEvent event) {

        int downloadingCount = event.downloadingCount;
        // The failure count displayed is the event's failDBCount.
        int failCount = event.failDBCount;

        boolean hasDownloading = downloadingCount > 0;
        boolean canRetry = event.canRetry;

        updateStatusText(downloadingCount, failCount);
        // Items 0 and 1 are shown alternately: 0 while any download runs, 1 otherwise. Tab 1 is
        // active only when nothing is downloading; tab 2 follows canRetry.
        bottomSelectModeBar.setItemVisible(0, hasDownloading);
        bottomSelectModeBar.setItemVisible(1, !hasDownloading);
        bottomSelectModeBar.setTabActive(1,!hasDownloading);
        bottomSelectModeBar.setTabActive(2,canRetry);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadProgressEvent event) {
        float progress = event.ratio;
        String fileName = event.fileName;
        String cacheKey = event.directory;
        String msgId = event.messageId;
        // 진행률 갱신 이벤트 이므로 로컬 인덱스를 활용한다.
        int pos = findItemPosition(msgId, cacheKey, fileName, event.timestamp);
        if (pos != -1) {
            // Only the progress payload is sent, so the row avoids a full rebind.
            listAdapter.updateProgress(pos, progress);
        }
    }

    private void onBottomMenuSelected(int itemId) {
        switch (itemId) {
            case R.id.whole_delete:
                deleteDownloadAll();
                break;
            case R.id.whole_retry:
                retryDownloadAll();
                break;
            case R.id.whole_cancel:
                // Cancel passes false; delete-all passes true to the same method.
                DownloadManager.getInstance()
                               .cancelAll(false);
                break;
        }
    }

    /**
     * 하단의 삭제 버튼 클릭을 처리한다. 실패한 항목이 있으면 확인창을 띄운 뒤 삭제하고, 없으면 바로 삭제한다.
     */
    private void deleteDownloadAll() {
        boolean toDelete = false;
        Realm temprealm = null;
        try {
            temprealm = Realm.getDefaultInstance();
            // Counts failed records of both kinds, local and remote.
            toDelete = (int) temprealm.where(DeviceUploadDownloadRecord.class)
                                .equalTo("status", StatusConfig.STATUS.FAIL.ordinal())
                                .count() > 0;
        }
        catch (Exception ex) {
            BaseLog.w("deleteDownloadAll ex: " + ex);
        }
        finally {
            IoUtils.closeQuietly(temprealm);
        }

        // A confirmation is shown only when failed records exist; otherwise cancelAll(true) runs
        // at once.
        if (toDelete) {
            DialogShower.showConfirmDialog(getSupportFragmentManager(), DownloadListActivity.this
                    , getString(R.string.notification), getString(R.string.delete_updownload_dialog_message)
                    , getString(R.string.btn_cancel), getString(R.string.delete), false
                    , new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean doNeverShowAgain) {
                            DownloadManager.getInstance()
                                           .cancelAll(true);
                        }

                        @Override
                        public void onDismiss(boolean doNeverShowAgain) {

                        }
                    }
            );
        }
        else {
            DownloadManager.getInstance()
                           .cancelAll(true);
        }
    }

    private void cancelPendingQuery() {
        // Nothing to do when no task is stored or it is already cancelled; otherwise cancels it
        // and clears the reference.
        if (pendingTask == null || pendingTask.isCancelled()) {
            return;
        }

        pendingTask.cancel();
        pendingTask = null;
    }

    private RealmAsyncTask pendingTask;
    private Realm realm;
}
