/*
 * Lists the folders holding media of the type given in the intent. It builds them by querying
 * MediaStore for file paths, newest first, and grouping the paths by parent directory into rows
 * with a name, path, count and newest file. Tapping a folder starts MediaFileBrowseActivity with
 * this activity's extras plus the folder's path, name and media type.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The folders that hold media of one type (ARG_MEDIA_TYPE), newest first. A folder opens
 * MediaFileBrowseActivity with the upload target extras passed on.
 */
public class MediaFolderBrowseActivity extends BaseAppCompatActivity {

    /**
     * Set in onCreate once the launch check passes, and cleared in onDestroy or through
     * clearInstance.
     */
    private static MediaFolderBrowseActivity instance;

    private MediaUtil.MEDIA_TYPE mediaType;
    private final List<MediaFolderInfo> folderList = new ArrayList<>();
    private MediaFolderAdapter folderAdapter;

    public static MediaFolderBrowseActivity getInstance() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        instance = this;
        setContentView(R.layout.activity_media_browse);
        // Must be present, because loadFolders indexes the content URI table by this enum's
        // ordinal.
        mediaType = (MediaUtil.MEDIA_TYPE) getIntent().getSerializableExtra("ARG_MEDIA_TYPE");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getBackIconResId());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        folderAdapter = new MediaFolderAdapter(getApplicationContext(), folderList);
        recyclerView.setAdapter(folderAdapter);
        // Clicks are handled until the activity is destroyed, when bindUntilEvent ends the
        // subscription.
        folderAdapter.getClickSubject()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onItemClick);

        loadFolders();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points here, so a newer instance already
        // stored is not wiped when an older one is destroyed.
        if (instance == this) {
            clearInstance();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides back in the opposite direction to the transition played when a folder opens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void loadFolders() {
        Uri uri = MediaStoreHelper.MEDIA_CONTENT_URIS[mediaType.ordinal()];
        // LinkedHashMap keeps folders in the order they are first seen. Since rows arrive newest
        // first, that is the order of each folder's newest file.
        Map<String, MediaFolderInfo> folders = new LinkedHashMap<>();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // A null cursor skips the loop and leaves the list empty, and try-with-resources
            // closes the cursor while doing nothing for null.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                File parent = path == null ? null : new File(path).getParentFile();
                // Rows with no path, or with a path that has no parent directory, are skipped.
                if (parent == null) {
                    continue;
                }
                MediaFolderInfo folder = folders.get(parent.getPath());
                // The first row seen for a folder is its newest file, so it becomes
                // lastModifiedFilePath. For example, rows /a/x.jpg, /b/y.jpg, /a/z.jpg give /a
                // with count 2 and newest file /a/x.jpg, then /b with count 1.
                if (folder == null) {
                    folder = new MediaFolderInfo();
                    folder.setFolderPath(parent.getPath());
                    folder.setFolderName(parent.getName());
                    folder.setLastModifiedFilePath(path);
                    folders.put(parent.getPath(), folder);
                }
                folder.setFileCount(folder.getFileCount() + 1);
            }
        }
        folderList.clear();
        folderList.addAll(folders.values());
        folderAdapter.setFolders(folderList);
    }

    private void onItemClick(Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer> click) {
        int position = click.second;
        // Ignores other click types and positions outside the list, such as -1.
        if (click.first != RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK || position < 0 || position >= folderList.size()) {
            return;
        }
        MediaFolderInfo folder = folderList.get(position);
        Intent intent = new Intent(this, MediaFileBrowseActivity.class);
        // All extras are copied first, so the puts below override any extra with the same name.
        // The folder path gets a trailing separator.
        intent.putExtras(getIntent());
        intent.putExtra("ARG_FOLDER_PATH", folder.getFolderPath() + File.separator);
        intent.putExtra("ARG_MEDIA_FOLDER_NAME", folder.getFolderName());
        intent.putExtra("ARG_MEDIA_TYPE", mediaType);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
