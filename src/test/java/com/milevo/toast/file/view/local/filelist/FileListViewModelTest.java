/*
 * Checks FileListViewModel's paging against a real folder, without a UI. It signs in, waits for
 * the device's response manager to start listening, and builds the model for one folder path. It
 * then polls until the model stops loading. With 102 files, the first load is expected to stop at
 * 100 and the next load to add the remaining 2.
 */
package com.milevo.toast.file.view.local.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.milevo.toast.file.remote.dispatch.RemoteResponseManager;
import com.milevo.toast.file.view.local.DeviceTestSupport;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileListViewModelTest {
    /**
     * The order matters: the model's list request is answered through the response manager, so the
     * model is built only after that manager is registered.
     */
    private static FileListViewModel open(File folder) throws Exception {
        DeviceTestSupport.signIn();
        DeviceTestSupport.grantAllFilesAccess();
        // Started by the app's AppRefresher with its other modules: it answers this device's own list requests.
        RemoteResponseManager responder = RemoteResponseManager.getInstance();
        // Polls every 20 ms for up to 60 s; on timeout it goes on without failing, and the later
        // assertions report the problem.
        for (long end = System.currentTimeMillis() + 60000; !EventBus.getDefault().isRegistered(responder) && System.currentTimeMillis() < end; ) Thread.sleep(20);
        Bundle args = new Bundle();
        // The folder is passed by its absolute path under the key the factory reads.
        args.putString("ARG_FOLDER_NAME", folder.getPath());
        FileListViewModel model = new FileListViewModel.FileListViewModelFactory(RuntimeEnvironment.getApplication(), args)
                .create(FileListViewModel.class);
        waitLoaded(model);
        return model;
    }

    /**
     * Returns when loading ends or after 60 s, whichever is first. It never fails by itself.
     */
    private static void waitLoaded(FileListViewModel model) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; model.isLoading() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            // Results are posted to the main looper, which Robolectric runs only when idled, so
            // without this isLoading would never clear.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aFolderOfMoreThanAPageGivesTheRestOnTheNextLoad() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Many");
        folder.mkdirs();
        // Names f000.txt to f101.txt: 102 empty files, two more than one page.
        for (int i = 0; i < 102; i++) new File(folder, String.format("f%03d.txt", i)).createNewFile();
        FileListViewModel model = open(folder);
        assertEquals(100, model.getItemCount());
        // Stays true while part of the folder is still unread; it turns false once the last two
        // files are in.
        assertTrue(model.hasSearchKeyword());
        model.loadFileList();
        waitLoaded(model);
        assertEquals(102, model.getItemCount());
        assertFalse(model.hasSearchKeyword());
    }
}
