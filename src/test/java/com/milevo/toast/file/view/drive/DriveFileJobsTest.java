package com.milevo.toast.file.view.drive;

import static com.milevo.toast.file.view.drive.ServerDrive.tap;
import static com.milevo.toast.file.view.drive.ServerDrive.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.view.drive.detail.document.DocumentViewerActivity;
import com.milevo.toast.file.view.drive.detail.file.FileViewerActivity;
import com.milevo.toast.file.view.drive.detail.video.VideoViewerActivity;
import com.milevo.toast.file.view.drive.gather.GatherFragment;
import com.milevo.toast.file.view.drive.photoviewer.PhotoViewerActivity;
import com.milevo.toast.file.view.drive.search.SearchActivity;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.main.tab.drive.DriveTabFragment;
import com.milevo.toast.file.view.updownload.download.DownloadListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.DriveApi;

/** The drive's files gathered, viewed, downloaded, copied, moved and searched, from the main screen on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveFileJobsTest {
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();
    private MainActivity main;
    private DriveApi.Drive drive;
    private DriveApi.Node beach;
    private DriveApi.Node clip;

    @Before
    public void signIn() throws Exception {
        // The phone's storage is mounted and the user gave the app access to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceTestSupport.grantAllFilesAccess();
        main = ServerDrive.signIn("alice@test");
        drive = DriveApi.drives(stand.api.account("alice@test", "payco")).own();
        // Files uploaded earlier from another device (put under the account's lock: the server may be answering the app).
        synchronized (DriveApi.drives(stand.api.account("alice@test", "payco"))) {
            beach = drive.put(drive.rootId, "beach.png", "image/png", ServerDrive.png(0x0000FF));
            beach.tags.put(new JSONObject().put("tagName", "summer").put("tagType", "USER"));
            clip = drive.put(drive.rootId, "clip.mp4", "video/mp4", "mp4 bytes".getBytes());
            drive.put(drive.rootId, "beach notes.pdf", "application/pdf", "pdf bytes".getBytes());
            drive.put(drive.rootId, "data.bin", "application/octet-stream", "some bytes".getBytes());
        }
    }

    /** The shown view under root saying text. */
    private static View find(View root, String text) {
        return ServerDrive.find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the view saying text under root (or the clickable view holding it). */
    private static void tapIn(View root, String text) throws InterruptedException {
        ServerSignIn.idleUntil("\"" + text + "\"", () -> find(root, text) != null);
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        ServerSignIn.idleUntil("the tap", () -> true);
    }

    private View driveTab() {
        return ServerSignIn.shown(main.getSupportFragmentManager(), DriveTabFragment.class).getView();
    }

    /** In the drive's root: the action sheet of data.bin's row, from its more button. */
    private void dataBinSheet() throws InterruptedException {
        tap("My drive");
        sheetOf("data.bin");
    }

    /** In the folder chooser: the drive, its folder "Trips", and once the chooser shows that folder, its select button. */
    private static void intoTrips() throws InterruptedException {
        ServerSignIn.idleUntil("the chooser", () -> ServerDrive.windows().get(0).findViewById(R.id.select_complete_button) != null);
        View chooser = ServerDrive.windows().get(0);
        tapIn(chooser, "My drive");
        tapIn(chooser, "Trips");
        TextView folder = chooser.findViewById(R.id.folder_name_textview);
        ServerSignIn.idleUntil("the folder open", () -> "Trips".contentEquals(folder.getText()));
        chooser.findViewById(R.id.select_complete_button).performClick();
    }

    /** The action sheet of the shown row of this name, from its more button. */
    private static void sheetOf(String name) throws InterruptedException {
        waitFor(name);
        View row = ServerDrive.text(name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.action_button).performClick();
    }

    /** The floating button's sheet, "New folder", the name typed in the dialog, its OK. */
    private void newFolder(String name) throws InterruptedException {
        ServerDrive.tapId(R.id.floating_button);
        tap(main.getString(R.string.new_folder));
        ServerSignIn.idleUntil("the name field", () -> ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText) != null);
        ((EditText) ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText)).setText(name);
        tap(main.getString(R.string.btn_ok));
    }

    /** The intent the app started last, once it did. */
    private static Intent started(Activity from) throws InterruptedException {
        ServerSignIn.idleUntil("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** A finger's single tap on the view's centre. */
    private static void tapOn(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void gatheredPhotosVideosAndDocuments() throws Exception {
        View gather = driveTab().findViewById(R.id.gather_layout);
        tapIn(gather, main.getString(R.string.type_image));
        RecyclerView photos = ServerSignIn.shown(main.getSupportFragmentManager(), GatherFragment.class).getView().findViewById(R.id.recyclerview);
        // The day's header, then the photo.
        ServerSignIn.idleUntil("the photo", () -> photos.getChildCount() >= 2);
        photos.getChildAt(1).performClick();
        assertEquals(beach.id, ServerDrive.next(main, PhotoViewerActivity.class).getIntent().getStringExtra("ARG_OBJECT_ID"));

        main.onBackPressed();
        tapIn(gather, main.getString(R.string.type_video));
        waitFor("clip.mp4");
        assertNull(ServerDrive.text("beach notes.pdf"));

        main.onBackPressed();
        tapIn(gather, main.getString(R.string.type_document));
        waitFor("beach notes.pdf");
        assertNull(ServerDrive.text("clip.mp4"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewAPhotoADocumentAVideoAndAFileDownloadedToView() throws Exception {
        synchronized (DriveApi.drives(stand.api.account("alice@test", "payco"))) {
            drive.put(drive.rootId, "dune.png", "image/png", ServerDrive.png(0xFFFF00));
        }
        tap("My drive");
        tap("beach.png");
        PhotoViewerActivity photo = ServerDrive.next(main, PhotoViewerActivity.class);
        // The page shows the photo's tag from the server.
        ServerSignIn.idleUntil("the photo's page", () -> find(photo.getWindow().getDecorView(), "#summer") != null);
        // Paged to the folder's other photo, the screen shows it.
        View shown = ServerDrive.otherPage(photo);
        ServerDrive.photoShown(photo, shown, "drive-photo-viewer", 0xFFFF00);
        // A tap on the photo hides the bars, a second tap brings them back.
        View photoBar = photo.findViewById(R.id.toolbar);
        shown.findViewById(R.id.subsamplingscale_imageview).performClick();
        ServerSignIn.idleUntil("the bars hidden", () -> !photoBar.isShown());
        shown.findViewById(R.id.subsamplingscale_imageview).performClick();
        ServerSignIn.idleUntil("the bars back", photoBar::isShown);
        photo.finish();
        ServerDrive.closed(photo);

        tap("beach notes.pdf");
        DocumentViewerActivity document = ServerDrive.next(main, DocumentViewerActivity.class);
        ServerSignIn.idleUntil("the document's page", () -> find(document.getWindow().getDecorView(), "1/1") != null);
        assertNull(find(document.getWindow().getDecorView(), main.getString(R.string.error_failed_load_document_info)));
        // The file's name is the title; a tap on the page hides the bars, a second tap brings them back.
        Toolbar bar = document.findViewById(R.id.toolbar);
        ServerSignIn.idleUntil("the title", () -> "beach notes.pdf".equals(String.valueOf(bar.getTitle())));
        tapOn(document.findViewById(R.id.documentView));
        ServerSignIn.idleUntil("the bars hidden", () -> !bar.isShown());
        tapOn(document.findViewById(R.id.documentView));
        ServerSignIn.idleUntil("the bars back", bar::isShown);
        // The toolbar's back arrow closes the viewer.
        ServerDrive.find(bar, v -> bar.getNavigationContentDescription().equals(v.getContentDescription())).performClick();
        ServerDrive.closed(document);

        tap("clip.mp4");
        VideoViewerActivity video = ServerDrive.next(main, VideoViewerActivity.class);
        // Ready to play: the player opens on the server's stream.
        Intent play = started(video);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(stubserver.ApiServer.BASE + "v2/files/binary/" + clip.id, play.getDataString());
        if (!video.isFinishing()) video.finish();
        ServerDrive.closed(video);

        tap("data.bin");
        FileViewerActivity file = ServerDrive.next(main, FileViewerActivity.class);
        // No viewer for this type: "open in another app" downloads it first.
        tapIn(file.getWindow().getDecorView(), main.getString(R.string.btn_other_app));
        // (the cache file is there from the download's start, its bytes once the download ends)
        ServerSignIn.idleUntil("the file downloaded to view", () -> {
            String path = UpDownloadConfig.getDriveCachePath("data.bin", false);
            return path != null && new File(path).length() == "some bytes".length();
        });
        String cached = UpDownloadConfig.getDriveCachePath("data.bin", false);
        // (Robolectric keeps the app's external files apart from the shared storage the app's FileProvider serves,
        // so the app that would open it isn't asked here.)
        assertArrayEquals("some bytes".getBytes(), Files.readAllBytes(new File(cached).toPath()));
    }

    @Test
    public void aPhotosPageKeptWhenAnEarlierPhotoIsTrashedStillShowsItsPhotoOnceTheScreenIsMadeAgain() throws Exception {
        synchronized (DriveApi.drives(stand.api.account("alice@test", "payco"))) {
            drive.put(drive.rootId, "alps.png", "image/png", ServerDrive.png(0x00FF00));
        }
        tap("My drive");
        tap("beach.png");
        ActivityController<PhotoViewerActivity> viewer = Robolectric.buildActivity(PhotoViewerActivity.class, started(main)).setup();
        ServerSignIn.idleUntil("the photo's tag", () -> find(viewer.get().getWindow().getDecorView(), "#summer") != null);
        // The photo before it is trashed (what its sheet's Delete calls, then OK): the page of beach.png is kept, one place earlier.
        viewer.get().deleteObject(DriveDeviceState.getInstance().getMetaObjects().get(0), drive.rootId, null);
        tap(main.getString(R.string.btn_ok));
        ServerSignIn.idleUntil("one photo left", () -> ((ViewPager2) viewer.get().findViewById(R.id.view_pager)).getAdapter().getItemCount() == 1);
        // The screen made again (the phone turned) shows that page's own photo, with its tag.
        PhotoViewerActivity turned = viewer.recreate().get();
        ServerSignIn.idleUntil("the photo's tag once turned", () -> find(turned.getWindow().getDecorView(), "#summer") != null);
    }

    @Test
    public void downloadAFileFromItsSheetAndSeeItInTheDownloadList() throws Exception {
        dataBinSheet();
        tap(main.getString(R.string.download));
        File downloaded = new File(new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name)), "data.bin");
        ServerSignIn.idleUntil("the file on the phone", downloaded::exists);
        assertArrayEquals("some bytes".getBytes(), Files.readAllBytes(downloaded.toPath()));

        main.onBackPressed();
        tapIn(driveTab(), main.getString(R.string.drive_tab_download_list_title));
        DownloadListActivity list = ServerDrive.next(main, DownloadListActivity.class);
        ServerSignIn.idleUntil("the download's row", () -> find(list.getWindow().getDecorView(), "data.bin") != null);
        // The row shows the download done and the bar's Cancel-all is gone.
        ServerSignIn.idleUntil("the download done", () -> !list.findViewById(R.id.progress_bar).isShown()
                && find(list.getWindow().getDecorView(), main.getString(R.string.btn_cancel)) == null);
        assertFalse("not failed", list.findViewById(R.id.retry_btn).isShown());
    }

    @Test
    public void searchByNameThenByATag() throws Exception {
        ServerDrive.tapId(R.id.search);
        SearchActivity search = ServerDrive.next(main, SearchActivity.class);
        EditText field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        View screen = search.getWindow().getDecorView();
        // No match: the screen says so.
        field.setText("zq-nothing");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServerSignIn.idleUntil("the empty message", () -> find(screen, main.getString(R.string.label_empty_result)) != null);
        field.setText("beach");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServerSignIn.idleUntil("the results", () -> find(screen, "beach notes.pdf") != null && find(screen, "beach.png") != null);
        assertNull(find(screen, "clip.mp4"));
        assertNull(find(screen, main.getString(R.string.label_empty_result)));
        assertTrue(((TextView) search.findViewById(R.id.result_control_counter)).getText().toString().endsWith(": 2"));

        // A found photo opens; its tag, tapped on its page, searches by that tag.
        View row = find(screen, "beach.png");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        PhotoViewerActivity photo = ServerDrive.next(search, PhotoViewerActivity.class);
        ServerSignIn.idleUntil("the tag", () -> find(photo.getWindow().getDecorView(), "#summer") != null);
        TextView tags = (TextView) find(photo.getWindow().getDecorView(), "#summer");
        ((android.text.Spanned) tags.getText()).getSpans(0, tags.length(), android.text.style.ClickableSpan.class)[0].onClick(tags);
        SearchActivity byTag = ServerDrive.next(photo, SearchActivity.class);
        View tagScreen = byTag.getWindow().getDecorView();
        ServerSignIn.idleUntil("the tag's results", () -> find(tagScreen, "beach.png") != null);
        assertNull(find(tagScreen, "beach notes.pdf"));
        assertTrue(((TextView) byTag.findViewById(R.id.result_control_counter)).getText().toString().endsWith(": 1"));
    }

    @Test
    public void theEmptyFolderMessageGoesOnceAFolderIsMadeInIt() throws Exception {
        tap("My drive");
        waitFor("data.bin");
        newFolder("Trips");
        tap("Trips");
        waitFor(main.getString(R.string.empty_folder_message));

        newFolder("Rome");
        waitFor("Rome");
        ServerSignIn.idleUntil("the message gone", () -> ServerDrive.text(main.getString(R.string.empty_folder_message)) == null);
    }

    @Test
    public void aTrashedFileLeavesItsFolderListWhenTheJobEnds() throws Exception {
        dataBinSheet();
        tap(main.getString(R.string.delete));
        tap(main.getString(R.string.btn_ok));
        ServerSignIn.idleUntil("trashed on the server", () -> drive.nodes.values().stream().anyMatch(n -> n.trashed));
        // The job's end, told over the relay, takes the row out without a reload.
        ServerSignIn.idleUntil("the row gone", () -> ServerDrive.text("data.bin") == null);
        assertNotNull(ServerDrive.text("clip.mp4"));
    }

    @Test
    public void aFileCopiedAndAnotherMovedIntoAFolderThroughTheFolderChooser() throws Exception {
        tap("My drive");
        waitFor("clip.mp4");
        newFolder("Trips");
        waitFor("Trips");
        sheetOf("beach notes.pdf");
        tap(main.getString(R.string.menu_copy));
        intoTrips();
        // Asked once: what a job does with a name the folder has already.
        tap(main.getString(R.string.duplicate_file_dialog_ok));
        sheetOf("clip.mp4");
        tap(main.getString(R.string.move));
        intoTrips();
        ServerSignIn.idleUntil("both in the folder on the server", () -> {
            synchronized (DriveApi.drives(stand.api.account("alice@test", "payco"))) {
                return drive.nodes.values().stream().filter(n -> n.parentId != null && "Trips".equals(drive.nodes.get(n.parentId).name)).count() == 2;
            }
        });
        // The move's end, told over the relay, takes its row out without a reload; the copied file stays.
        ServerSignIn.idleUntil("the moved row gone", () -> ServerDrive.text("clip.mp4") == null);
        assertNotNull(ServerDrive.text("beach notes.pdf"));
        tap("Trips");
        waitFor("beach notes.pdf");
        waitFor("clip.mp4");
    }
}
