/*
 * Shows an action sheet for one socket-storage file. readArguments loads the file from
 * ParcelablePreferences and the storage name from the bundle. bindViews fills the header with the
 * file name and a shortened path, and configureMenuItem turns off download for folders.
 * moveToFileList opens the file's info screen with the same file and storage name. The header and
 * menu methods return early when no file was loaded.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.socket.SocketFileObject;

public class SocketFileActionSheet extends BaseActionSheetDialogFragment {

    /**
     * Bundle key read by readArguments; the file itself does not come through the bundle.
     */
    public static String STORAGE_NAME_KEY = "ARG_STORAGE_NAME";
    private String storageName;
    @Nullable
    private SocketFileObject socketFile;

    /**
     * 스토리지 이름과 마지막 디렉토리로 표시 경로 생성
     */
    private String buildDisplayPath() {
        // An empty result makes bindViews leave the path view untouched. Only the last segment of
        // the directory is kept. For example, storage "S" with directory "/a/b/c" splits to ["",
        // "a", "b", "c"], length 4 > 2, giving "/S/" then "../" then "c". "/a" has length 2 and
        // gives "/S/a". A bare "/" splits to an empty array and returns "/S/".
        if (socketFile == null || TextUtils.isEmpty(storageName)) return "";
        String directory = socketFile.getDirectory();
        String[] directoryArray = directory.split("/");
        int len = directoryArray.length;
        String parentPath = StringUtils.concat("/", storageName, "/");
        if (len == 0) {
            return parentPath;
        }
        String directoryName = directoryArray[len - 1];
        return StringUtils.concat(
                (len > 2) ?
                        StringUtils.concat(parentPath, "../")
                        :
                        parentPath,
                directoryName
        );
    }

    @Override
    protected void moveToFileList() {
        ActivityNavigator.openSocketFileInfo(getActivity(), socketFile, storageName);
    }

    @Override
    protected void configureMenuItem(int mode, Menu menuGroup, GridLayout itemParent, ViewGroup item) {
        if (socketFile == null) return;
        // The item tag holds the menu item id; only download is disabled, and only for folders, so
        // other items keep their default state.
        if (((int) item.getTag()) == R.id.download && socketFile.isFolder()) {
            setItemEnabled(item, false);
        }
    }

    @Override
    protected void readArguments(Bundle argument) {
        // The file is read under the key "ARG_SOCKET_FILE". The storage name defaults to "" when
        // absent, which makes buildDisplayPath return "" and hides no path change.
        socketFile = ParcelablePreferences.getParcelable("ARG_SOCKET_FILE", SocketFileObject.class);
        storageName = argument.getString(STORAGE_NAME_KEY, "");
        menuRes = R.menu.action_sheet_socket_storage_file;
    }

    @Override
    protected void bindViews(View header, TextView title, TextView path, ImageView icon, View headerDivider, ImageView favorites) {
        if (this.socketFile == null) return;
        favorites.setVisibility(View.GONE);
        super.bindViews(header, title, path, icon, headerDivider, favorites);

        //폴더는 끝 말줄임, 파일은 가운데 말줄임
        title.setEllipsize(socketFile.isFolder() ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
        title.setText(socketFile.getObjectName());
        title.setPadding(0, 0, 0, 0);

        //액션시트 - 디렉토리 설정
        String displayPath = buildDisplayPath();
        if (!TextUtils.isEmpty(displayPath)) {
            path.setVisibility(View.VISIBLE);
            path.setText(displayPath);
        }
    }
}
