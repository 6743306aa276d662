/*
 * Exercises the search screen in two ways. The first two tests use a LocalApiServer that answers
 * the virtual-list path and check the query sent for a tag search and for typed text; the second
 * also checks that a typed search is stored in the history and runs again when tapped. The last
 * two start the stubserver ApiServer with a seeded drive and drive the app from the main screen.
 * One downloads found files from a row's sheet and from select mode, ends select mode with Back,
 * and trashes a selection. The other opens a found folder and walks its subfolders with Up and
 * Back. stop shuts down whichever server a test started.
 */
package com.milevo.toast.file.view.drive.search;

import static com.milevo.toast.file.view.drive.share.ShareTestSupport.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.view.drive.DriveTestSupport;
import com.milevo.toast.file.view.drive.ServerDrive;
import com.milevo.toast.file.view.drive.filelist.FileListActivity;
import com.milevo.toast.file.view.drive.share.ShareTestSupport;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.login.ServerSignIn;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveSearchTest {
    private LocalApiServer server;
    /**
     * The stubserver server; tests reach an account's drives through stubserver.DriveApi.
     */
    private stubserver.ApiServer stand;

    @After
    public void stop() {
        if (server != null) server.stop();
        if (stand != null) stand.stop();
    }

    @Test
    public void tagSearchAsksTheDriveAndListsTheFoundFiles() throws Exception {
        ShareTestSupport.signIn();
        server = new LocalApiServer(200, Collections.singletonMap("/v2/files/virtual-list", OK
                + "{\"list\":[" + DriveTestSupport.file("f1", "beach.jpg", false) + "," + DriveTestSupport.file("f2", "sea.jpg", false) + "],"
                + "\"hasMore\":false,\"totalCount\":2}}"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The key is given with its leading '#' and the TAG query key.
        ActivityNavigator.openSearchWithKey(host, "#trip", ObjectApiQueryBuilder.QueryKey.TAG, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Building the started intent runs the search, so the first request arrives without any
        // further input.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();

        LocalApiServer.Received got = server.next(60000);
        assertEquals("GET", got.method);
        assertTrue(got.uri.getRawQuery(), got.uri.getRawQuery().contains("tag"));
        assertTrue(got.uri.getRawQuery(), got.uri.getRawQuery().contains("trip"));
        // A tag search sends the text without its '#'.
        assertFalse(got.uri.getRawQuery().contains("%23"));
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ShareTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // Two files and the footer row.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void typedSearchIsKeptInTheHistoryAndRunsAgainFromIt() throws Exception {
        ShareTestSupport.signIn();
        server = new LocalApiServer(200, Collections.singletonMap("/v2/files/virtual-list", OK
                + "{\"list\":[" + DriveTestSupport.file("f2", "sea.jpg", false) + "],\"hasMore\":false,\"totalCount\":1}}"));
        Intent open = new Intent(AppApplication.appContext, SearchActivity.class);
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        // Submitting with true runs the search, and it also records the text in the history.
        first.searchView.setQuery("sea", true);
        // Typed text is searched by name, under the allName key.
        assertTrue(server.next(60000).uri.getRawQuery().contains("allName"));
        first.finish();

        // The new screen reuses the same intent, so the one history entry can only come from what
        // the first screen stored.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        RecyclerView history = again.findViewById(R.id.search_history_list);
        ShareTestSupport.idle();
        assertEquals(1, history.getAdapter().getItemCount());
        // Measures and lays out the history list so that view holders exist for
        // findViewHolderForAdapterPosition.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 1000);
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShareTestSupport.idle();
        // Tapping the entry sends a new request that again carries sea.
        LocalApiServer.Received got = server.next(60000);
        assertTrue(got.uri.getRawQuery(), got.uri.getRawQuery().contains("sea"));
    }

    @Test
    public void aFoundFileDownloadedFromItsRowsSheetTwoSelectedDownloadedAndOneDeletedFromTheBottomBar() throws Exception {
        stand = stubserver.ApiServer.start();
        // Mounted external storage and full file access let downloads be written where
        // downloaded() looks for them.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.milevo.toast.file.view.local.DeviceTestSupport.grantAllFilesAccess();
        com.milevo.toast.file.view.main.MainActivity main = ServerDrive.signIn("alice@test");
        // Seeds three files whose names all contain beach, each holding "bytes of" plus its name,
        // which downloaded() compares byte for byte.
        synchronized (stubserver.DriveApi.drives(stand.account("alice@test", "payco"))) {
            stubserver.DriveApi.Drive drive = stubserver.DriveApi.drives(stand.account("alice@test", "payco")).own();
            for (String name : new String[]{"beach.bin", "beach map.bin", "beach notes.bin"}) {
                drive.put(drive.rootId, name, "application/octet-stream", ("bytes of " + name).getBytes());
            }
        }
        ServerDrive.tapId(R.id.search);
        SearchActivity search = ServerDrive.next(main, SearchActivity.class);
        android.widget.EditText field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText("beach");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Waiting for the last seeded name shows that the results have arrived.
        ServerDrive.waitFor("beach notes.bin");

        // A row's More: the file's sheet, its Download.
        DeviceTab.row(search, "beach.bin").findViewById(R.id.search_result_cell_menu).performClick();
        // The sheet's Download saves beach.bin alone.
        ServerDrive.tap(search.getString(R.string.download));
        downloaded(search, "beach.bin");

        // A long press selects one and starts select mode, a tap selects another; the bottom bar's Download.
        DeviceTab.row(search, "beach map.bin").performLongClick();
        ServerSignIn.idleUntil("select mode", () -> search.findViewById(R.id.bottom_select_mode_bar).isShown());
        DeviceTab.row(search, "beach notes.bin").performClick();
        ServerSignIn.idleUntil("the bar", () -> true);
        // The select-mode title counts both selected rows.
        assertEquals(search.getString(R.string.select_mode_title, 2), ((android.widget.TextView) search.findViewById(R.id.top_select_mode_bar)
                .findViewById(R.id.title_textview)).getText().toString());
        ServerDrive.tap(search.getString(R.string.download));
        downloaded(search, "beach map.bin");
        downloaded(search, "beach notes.bin");

        // Back in select mode ends it and keeps the results.
        DeviceTab.row(search, "beach.bin").performLongClick();
        ServerSignIn.idleUntil("select mode", () -> search.findViewById(R.id.top_select_mode_bar).isShown());
        // Back while selecting ends select mode, leaves the results, and does not finish the
        // screen.
        search.onBackPressed();
        assertFalse(search.findViewById(R.id.top_select_mode_bar).isShown());
        assertFalse(search.isFinishing());
        // A selection's Delete, confirmed, puts it in the trash.
        DeviceTab.row(search, "beach notes.bin").performLongClick();
        ServerSignIn.idleUntil("select mode", () -> search.findViewById(R.id.top_select_mode_bar).isShown());
        ServerDrive.tap(search.getString(R.string.delete));
        // Delete asks for confirmation, and OK sends the selection to the trash.
        ServerDrive.tap(search.getString(R.string.btn_ok));
        // The check reads the stub drive's nodes directly until beach notes.bin is marked trashed.
        ServerSignIn.idleUntil("trashed on the server", () -> stubserver.DriveApi.drives(stand.account("alice@test", "payco")).own()
                .nodes.values().stream().anyMatch(n -> n.trashed && n.name.equals("beach notes.bin")));
    }

    @Test
    public void aFoundFoldersSubFolderGoesBackToItThenBackClosesTheScreen() throws Exception {
        stand = stubserver.ApiServer.start();
        com.milevo.toast.file.view.main.MainActivity main = ServerDrive.signIn("alice@test");
        synchronized (stubserver.DriveApi.drives(stand.account("alice@test", "payco"))) {
            stubserver.DriveApi.Drive drive = stubserver.DriveApi.drives(stand.account("alice@test", "payco")).own();
            // Builds Receipts holding march.pdf and a 2024 subfolder holding may.pdf.
            String receipts = drive.folder(drive.rootId, "Receipts").id;
            drive.put(receipts, "march.pdf", "application/pdf", new byte[1]);
            drive.put(drive.folder(receipts, "2024").id, "may.pdf", "application/pdf", new byte[1]);
        }
        ServerDrive.tapId(R.id.search);
        SearchActivity search = ServerDrive.next(main, SearchActivity.class);
        android.widget.EditText field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText("Receipts");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Waits for a result row's menu button; the row itself, the button's parent, is then
        // clicked to open the found folder.
        ServerSignIn.idleUntil("the found folder", () -> search.findViewById(R.id.search_result_cell_menu) != null);
        ((android.view.View) search.findViewById(R.id.search_result_cell_menu).getParent()).performClick();
        // Opening the found folder starts a FileListActivity, which the rest of the test uses.
        FileListActivity folder = ServerDrive.next(search, FileListActivity.class);
        ServerDrive.tap("2024");
        ServerDrive.waitFor("may.pdf");

        // Back in select mode ends it; then the toolbar's Up shows the parent folder, and Back there closes the screen.
        DeviceTab.row(folder, "may.pdf").performLongClick();
        ServerSignIn.idleUntil("select mode", () -> folder.findViewById(R.id.top_select_mode_bar).isShown());
        folder.onBackPressed();
        assertFalse(folder.findViewById(R.id.top_select_mode_bar).isShown());
        // Finds the toolbar's Up button by its standard content description.
        ServerDrive.find(folder.findViewById(R.id.toolbar), v -> String.valueOf(v.getContentDescription())
                .equals(folder.getString(androidx.appcompat.R.string.abc_action_bar_up_description))).performClick();
        ServerDrive.waitFor("march.pdf");
        // Up shows Receipts itself in the same screen, with its own child march.pdf.
        assertEquals("Receipts", ((android.widget.TextView) folder.findViewById(R.id.parent_folder_name_textview)).getText().toString());
        folder.onBackPressed();
        // Back from the parent folder closes the screen rather than going on up.
        ServerDrive.closed(folder);
    }

    /** The file downloaded to the phone's folder of the app, byte-exact. */
    private static void downloaded(Activity screen, String name) throws Exception {
        // The file is expected in a folder named after the app under external storage.
        java.io.File file = new java.io.File(new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                screen.getString(R.string.app_name)), name);
        byte[] bytes = ("bytes of " + name).getBytes();
        // Waits until the file reaches the full length, then compares its content byte for byte.
        ServerSignIn.idleUntil(name + " on the phone", () -> file.length() == bytes.length);
        org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(file.toPath()));
    }
}
