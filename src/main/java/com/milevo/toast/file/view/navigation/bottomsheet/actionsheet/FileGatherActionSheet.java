/*
 * Reuses FileActionSheet's argument parsing, path and tag loading, and view binding, but swaps in
 * the gather menu once the parent has read its arguments.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;

public class FileGatherActionSheet extends FileActionSheet {
    @Override
    protected void moveToFileList() {
        ActivityNavigator.openFileInfo(getActivity(), 3, objectId, shareContainer, canMoveToFileList);
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // Checks for a null bundle before delegating, so the error is raised here.
        if (arguments == null) {
            throw new RuntimeException("This Sheet needs arguments.");
        }

        super.readArguments(arguments);
        // Has to come after super.readArguments, which sets menuRes to the file menu.
        menuRes = R.menu.action_sheet_gather;
    }
}
