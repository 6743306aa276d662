/*
 * Runs a local file search and exposes the hits through RemoteFileViewModel's item list. search
 * clears the old results, records the keyword and walks every storage root on an io thread. The
 * hits are set only if no newer search has started meanwhile. Event-bus changes reach the list
 * through the overrides at the end: removals are applied, while additions and renames leave the
 * list as it is.
 */
package com.milevo.toast.file.view.local.search;

import android.app.Application;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the device's storages for files and folders whose name contains the keyword
 * (case-insensitive). The results are the items of this list view model.
 */
public class LocalSearchViewModel extends RemoteFileViewModel {

    public LocalSearchViewModel(@NonNull Application application) {
        super(application);
        local = true;
        deviceId = AppSession.getCurrentDeviceId();
        // Deleted or moved results leave the list; a failed job's message is shown.
        registerEventBus();
    }

    public void search(String keyword) {
        // reset runs before previousKeyword changes, so a late result of the previous search no
        // longer matches.
        reset();
        previousKeyword = keyword;
        // A null or blank keyword gives an empty list, with no loading state and no file walk.
        if (keyword == null || keyword.trim().isEmpty()) {
            setItems(new ArrayList<>(), false);
            return;
        }
        loadingLiveData.setValue(Resource.loading(null));
        // Matching is case-insensitive: "Img" becomes "img", which matches IMG_01.jpg once that
        // name is lowercased too.
        String needle = keyword.trim().toLowerCase(Locale.ROOT);
        disposables.add(Single.fromCallable(() -> find(needle))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    // Stale results are dropped: after searching "cat" and then "dog", hits for
                    // "cat" that arrive later are not shown.
                    if (keyword.equals(previousKeyword)) {
                        setItems(found, false);
                        loadingLiveData.setValue(Resource.success(true));
                    }
                }, error -> loadingLiveData.setValue(Resource.error(new VolleyError(error), null))));
    }

    private static List<FileInfo> find(String needle) {
        List<FileInfo> found = new ArrayList<>();
        List<String> roots = ExternalStorageHelper.getStoragePaths();
        // With no storage paths, the single root path is searched instead; null roots are skipped.
        if (roots.isEmpty()) {
            roots = new ArrayList<>();
            roots.add(ExternalStorageHelper.getRootPath());
        }
        for (String root : roots) {
            if (root != null) {
                walk(new File(root), needle, found);
            }
        }
        return found;
    }

    private static void walk(File dir, String needle, List<FileInfo> found) {
        // listFiles returns null for an unreadable folder or a plain file, which ends this branch.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Files and folders both match by name. A matching folder is added before anything
            // inside it, and the walk is depth-first in listFiles order.
            if (child.getName().toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(FileInfo.create(child));
            }
            if (child.isDirectory()) {
                walk(child, needle, found);
            }
        }
    }

    @Override
    protected void addItem(FileInfo fileInfo, boolean shouldShowAtTop) {
    }

    @Override
    protected void removeItems(List<FileInfoForAction> fileInfos) {
        removeItemsFromList(fileInfos);
    }

    @Override
    protected void changeItem(FileInfo fileInfo, String prevObjectName, String newObjectName) {
    }
}
