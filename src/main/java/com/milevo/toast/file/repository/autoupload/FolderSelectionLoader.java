/*
 * Sets each candidate folder's selected flag from the AutoUploadFolder rows in Realm and returns
 * the very list it was given. AutoUploadCandidateRepository.checkSelectedFolders runs it through
 * Observable.fromCallable, so the lookups happen on subscription.
 */
package com.milevo.toast.file.repository.autoupload;

import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.updownload.model.AutoUploadFolder;
import com.milevo.toast.file.view.setting.autoupload.AutoUploadCandidateFolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class FolderSelectionLoader implements Callable<List<AutoUploadCandidateFolder>> {
    public final List<AutoUploadCandidateFolder> folders;

    public FolderSelectionLoader(List<AutoUploadCandidateFolder> folders) {
        this.folders = folders;
    }

    @Override
    public List<AutoUploadCandidateFolder> call() throws Exception {
        List<AutoUploadCandidateFolder> list = folders;
        // One Realm instance serves every lookup in the loop and is closed in finally.
        Realm realm = Realm.getDefaultInstance();

        try {
            Iterator iterator = list.iterator();

            // Marks each candidate folder as selected when a matching auto upload folder is stored in Realm
            while (iterator.hasNext()) {
                AutoUploadCandidateFolder folder = (AutoUploadCandidateFolder) iterator.next();
                // The candidate's path ends with "/"; AutoUploadManager stores it without one.
                AutoUploadFolder autoUploadFolder = realm.where(AutoUploadFolder.class).equalTo("folderPath", PathUtils.normalizePath(folder.getFolderPath())).findFirst();
                // A row must be valid and completed; a stored row that isn't completed clears a
                // flag set earlier.
                boolean isSelected = autoUploadFolder != null && autoUploadFolder.isValid() && autoUploadFolder.isCompleted();
                folder.setSelected(isSelected);
            }
        } catch (Exception exception) {
            BaseLog.w("fetchSelectAutoUploadCandidateFolderFromRealm> Exception: " + exception);
        } finally {
            IoUtils.closeQuietly(realm);
        }

        return list;
    }
}
