/*
 * Screen that lists media categories and lets the user pick one as the source of an upload.
 * onCreate fills folderList with names before the adapter is built around that same list. onResume
 * then writes MediaStore counts into its entries and refreshes the adapter, but only while storage
 * permission is granted. Otherwise it hides the list and shows an error layout that requests
 * permission. Tapping a row opens the folder browser for that media type and forwards the upload
 * target extras from this activity's intent. A static field exposes the created activity until
 * clearInstance is called.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class MediaBrowseActivity extends BaseAppCompatActivity {

  /**
   * Set in onCreate and cleared only by clearInstance, so getInstance returns null before creation
   * or after clearing.
   */
  private static MediaBrowseActivity instance;

  @BindView(R.id.recyclerview)
  RecyclerView mRecyclerView;
  /**
   * One list shared by loadFolderNames, queryMediaCount and the adapter; entries are updated in
   * place, never replaced.
   */
  private List<MediaFolderInfo> folderList = new ArrayList<>();
  private MediaFolderAdapter folderAdapter;

  /**
   * The index must select the same category in MEDIA_TYPE, MEDIA_CONTENT_URIS and folderList, so
   * all three have to stay in the same order.
   */
  private void queryMediaCount(int mediaTypeIndex) {
    MediaUtil.MEDIA_TYPE mediaType = MediaUtil.MEDIA_TYPE.values()[mediaTypeIndex];
    final boolean isAudio = mediaType == MediaUtil.MEDIA_TYPE.AUDIO;
    final Uri resourceUri = MediaStoreHelper.MEDIA_CONTENT_URIS[mediaTypeIndex];
    // The count(_id) aggregate returns a single row whose column 0 is the number of items for that
    // URI.
    final String[] projection = {
        "count(_id)",
        isAudio ? "album_id" : "_id",
    };

    try (Cursor cursor = getContentResolver().query(
        resourceUri,
        projection,
        null,
        null,
        "date_modified ASC")
    ) {
      // If the cursor is null or empty, the entry keeps its previous count and path.
      if (cursor != null && cursor.moveToFirst()) {
        int fileCount = cursor.getInt(0);
        final String imageId = MediaUtil.getResourceUri(mediaType);
        MediaFolderInfo mediaFolderInfo = folderList.get(mediaTypeIndex);
        mediaFolderInfo.setFileCount(fileCount);

        mediaFolderInfo.setLastModifiedFilePath(imageId);
      }
    } catch (Exception ex) {
      BaseLog.e("queryMedia> ex: " + ex);
    }
  }

  private void loadFolderCounts() {
    // Queries every content URI except the last, matching the entries that loadFolderNames
    // created.
    int length = MediaStoreHelper.MEDIA_CONTENT_URIS.length - 1;
    for (int index = 0; index < length; index++) {
      queryMediaCount(index);
    }
    // The adapter is refreshed once, after every count has been written.
    folderAdapter.setFolders(folderList);
  }

  public static void clearInstance() {
    instance = null;
  }

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(getCloseIconResId());
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(R.string.upload_chooser_title);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(false);
    }
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  private void bindClicks() {
    folderAdapter.getClickSubject()
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(this::onItemClick);
  }

  private void setupRecyclerView() {
    RecyclerViewHelper.setVerticalLinearLayoutManager(this, mRecyclerView);
    folderAdapter = new MediaFolderAdapter(getApplicationContext(), folderList);
    mRecyclerView.setAdapter(folderAdapter);
  }

  private void updatePermissionState(boolean permissionGranted) {
    setErrorLayoutIcon(!permissionGranted, R.string.error_not_permitted, R.string.btn_go_setting);
    mRecyclerView.setVisibility(permissionGranted ? View.VISIBLE : View.GONE);
  }

  /**
   * The names must be loaded before the adapter is built around folderList, and bindClicks needs
   * the adapter, so this order is required.
   */
  private void init() {
    setupToolbar();
    // The error layout's button runs requestStoragePermission.
    initErrorLayout(this::requestStoragePermission);
    loadFolderNames();
    setupRecyclerView();
    bindClicks();
  }

  public static MediaBrowseActivity getInstance() {
    return instance;
  }

  private void requestStoragePermission() {
    ActivityNavigator.openPermissionAgreement(this, 0, new PermissionType[]{PermissionType.EXTERNAL_STORAGE});
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When this check returns true, onCreate stops here with no layout, no instance and no
    // adapter.
    if (isAppLaunchValid()) {
      return;
    }
    initLayout(R.layout.activity_media_browse);
    requestPermissions(PermissionType.EXTERNAL_STORAGE);
    instance = this;
    init();
  }

  /**
   * Events arrive as (click type, position) pairs; only ITEM_CLICK does anything, and other types
   * are ignored.
   */
  private void onItemClick(Pair event) throws Exception {
    RxRecyclerViewAdapter.CLICK_TYPE type = (RxRecyclerViewAdapter.CLICK_TYPE) event.first;
    int position = (Integer) event.second;
    switch (type) {
      case ITEM_CLICK: {
        startUpload(position);
        break;
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        super.onBackPressed();
        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  private void loadFolderNames() {
    int length = MediaStoreHelper.MEDIA_CONTENT_URIS.length - 1;
    // media_names must have at least as many entries as the loop covers, or indexing throws.
    String[] imageNames = getResources().getStringArray(R.array.media_names);
    for (int i = 0; i < length; i++) {
      MediaFolderInfo item = new MediaFolderInfo();
      item.setFolderName(imageNames[i]);
      folderList.add(item);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Permission is checked on every resume, so coming back from the settings screen reloads the
    // counts and swaps the error layout for the list.
    boolean isPermissionGranted = ExternalStorageChecker.isExternalStorageGranted();
    if (isPermissionGranted) {
      loadFolderCounts();
    }
    updatePermissionState(isPermissionGranted);
  }

  private void startUpload(int folderIndex) {
    // Rows at positions above AUDIO's ordinal open nothing.
    if (folderIndex <= MediaUtil.MEDIA_TYPE.AUDIO.ordinal()) {
      MediaUtil.MEDIA_TYPE folderType = MediaUtil.MEDIA_TYPE.values()[folderIndex];
      Intent intent = getIntent();
      String toFolderObjId = intent.getStringExtra("ARG_TO_FOLDER_OBJECT_ID");
      String toFolderObjPath = intent.getStringExtra("ARG_TO_FOLDER_OBJECT_PATH");
      String toDriveId = intent.getStringExtra("ARG_TO_DRIVE_ID");
      String shareToken = intent.getStringExtra("ARG_SHARE_TOKEN");
      // The destination extras are passed through unchanged with request code 3, and the upload
      // type defaults to 0 when absent.
      ActivityNavigator.openMediaFolderBrowser(this, 3, intent.getIntExtra("ARG_UPLOAD_TYPE", 0), folderType,
          toFolderObjId, toFolderObjPath, toDriveId, shareToken);
    }
  }
}
