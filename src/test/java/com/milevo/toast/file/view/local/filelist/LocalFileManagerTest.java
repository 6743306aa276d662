package com.milevo.toast.file.view.local.filelist;

import static com.milevo.toast.file.view.local.DeviceTab.click;
import static com.milevo.toast.file.view.local.DeviceTab.row;
import static com.milevo.toast.file.view.local.DeviceTab.tap;
import static com.milevo.toast.file.view.local.DeviceTab.tapId;
import static com.milevo.toast.file.view.local.DeviceTab.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.drive.share.external.ExternalShareActivity;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.tab.current.CurrentDeviceTabFragment;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderConfigureActivity;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The device file manager, from the device tab's internal storage tile and its favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalFileManagerTest {
    /**
     * The file row's More button, which opens its action sheet. The app takes one tap a second on it
     * (RxViews.clicksInGroup, timed on the app's clock): a user's taps on a row's More are that far apart.
     */
    private static void more(MainActivity main, String file) throws InterruptedException {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The button is looked up inside the named row, so each sheet acts on that row's file.
        click(row(main, file).findViewById(R.id.action_button));
    }

    /** The file's sheet action (copy or move), then Docs/Notes picked in the folder chooser. */
    private static void toDocsNotes(MainActivity main, String file, int action) throws InterruptedException {
        more(main, file);
        tap(main, main.getString(action));
        // The chooser opens at its own top level, so the walk names every folder from the storage
        // root down.
        DeviceTab.tapInDialog(main, main.getString(R.string.external_storage_name));
        DeviceTab.tapInDialog(main, "Docs");
        DeviceTab.tapInDialog(main, "Notes");
        tapId(main, R.id.select_complete_button);
    }

    @Test
    public void browsesAndManagesInternalStorage() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(docs, "c.txt").toPath(), new byte[]{4});
        Files.write(new File(docs, "d.txt").toPath(), new byte[]{5});
        DeviceTab.deviceStorage();
        // Created on disk after the storage has been set up; used only by the favourites step at
        // the end.
        File trips = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trips");
        trips.mkdirs();
        Files.write(new File(trips, "trip.txt").toPath(), new byte[]{6});
        MainActivity main = DeviceTab.open();
        tap(main, main.getString(R.string.external_storage_name));
        DeviceTab.await(() -> DeviceTab.current(main) instanceof LocalFileListFragment && DeviceTab.has(main, "Docs"));

        // The toolbar's more item opens the storage's menu; its select item turns select mode on, back turns it off.
        click(DeviceTab.moreButton(main));
        // The storage menu is shown as a popup window, not a dialog, so it is found through the
        // application's latest popup.
        click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select));
        View selectBar = main.findViewById(R.id.top_select_mode_bar);
        DeviceTab.await(() -> selectBar.getVisibility() == View.VISIBLE);
        // Back is taken by select mode first, so the list stays on screen and Docs can still be
        // tapped.
        main.onBackPressed();
        DeviceTab.await(() -> selectBar.getVisibility() != View.VISIBLE);

        tap(main, "Docs");
        DeviceTab.await(() -> DeviceTab.find(main, "a.txt") != null);

        // A new folder: an empty name first, then a real one.
        tapId(main, R.id.floating_button);
        // The empty name is submitted and the same field is then filled again, so this relies on
        // the dialog staying open after an empty name.
        type(main, R.id.edittext, "");
        tapId(main, R.id.ok_button);
        type(main, R.id.edittext, "Notes");
        tapId(main, R.id.ok_button);
        DeviceTab.await(() -> new File(docs, "Notes").isDirectory() && DeviceTab.has(main, "Notes"));
        // The same name again: the folder is made under the next free name, shown, and the user is told its name.
        tapId(main, R.id.floating_button);
        type(main, R.id.edittext, "Notes");
        tapId(main, R.id.ok_button);
        // The name clash is settled by adding " (1)" to the name, and the folder still appears in
        // the list under that name.
        DeviceTab.await(() -> new File(docs, "Notes (1)").isDirectory() && DeviceTab.has(main, "Notes (1)"));
        // (the toast is posted after the new row's event, from the job's thread)
        DeviceTab.await(() -> ShadowToast.getLatestToast() != null && SettingTestSupport.texts(ShadowToast.getLatestToast().getView())
                .contains(main.getString(R.string.new_folder_complete_message, "Notes (1)")));

        // Rename through the file's action sheet.
        more(main, "a.txt");
        tap(main, main.getString(R.string.rename));
        type(main, R.id.edittext, "b.txt");
        tapId(main, R.id.ok_button);
        // The old name's absence proves the file was renamed, not copied.
        DeviceTab.await(() -> new File(docs, "b.txt").exists() && !new File(docs, "a.txt").exists());

        // Its info screen, from the sheet's info button.
        DeviceTab.await(() -> DeviceTab.has(main, "b.txt"));
        more(main, "b.txt");
        tapId(main, R.id.info_button);
        android.content.Intent info = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(com.milevo.toast.file.view.local.LocalFileInfoActivity.class.getName(), info.getComponent().getClassName());
        // Paired with backToMain after the info screen closes, around the time the separately
        // built activity is in front.
        DeviceTab.leaveMain();
        android.app.Activity infoScreen = org.robolectric.Robolectric.buildActivity(com.milevo.toast.file.view.local.LocalFileInfoActivity.class, info).setup().get();
        DeviceTab.idle();
        DeviceTab.find(infoScreen, "b.txt");
        // Back to the list.
        infoScreen.onBackPressed();
        // With b.txt gone from disk and list below, this shows delete removes both the file and
        // its row.
        DeviceTab.backToMain();

        // Delete, confirmed in its dialog.
        more(main, "b.txt");
        tap(main, main.getString(R.string.delete));
        tapId(main, R.id.ok_button);
        DeviceTab.await(() -> !new File(docs, "b.txt").exists() && !DeviceTab.has(main, "b.txt"));

        // Shared from its sheet: the system's chooser, whose targets include the app's own share screen, gets the
        // file as a content uri the target can read.
        more(main, "d.txt");
        tap(main, main.getString(R.string.local_file_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file travels as EXTRA_STREAM on the send intent that the chooser wraps in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The app's share screen must resolve for this send intent, which means its manifest
        // filter accepts it.
        assertTrue(main.getPackageManager().queryIntentActivities(send, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(ExternalShareActivity.class.getName())));
        // Reading through the content resolver must give back the single byte written to d.txt, so
        // the uri points at that very file.
        try (InputStream in = main.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(new byte[]{5}, in.readAllBytes());
        }

        // Another file copied into the new folder through the folder chooser.
        toDocsNotes(main, "c.txt", R.string.menu_copy);
        // A copy keeps the source, so both paths must exist.
        DeviceTab.await(() -> new File(docs, "Notes/c.txt").exists() && new File(docs, "c.txt").exists());

        // Another one moved there.
        toDocsNotes(main, "d.txt", R.string.move);
        // d.txt, shared above, is now moved: it must appear in Notes and leave Docs.
        DeviceTab.await(() -> new File(docs, "Notes/d.txt").exists() && !new File(docs, "d.txt").exists());

        // Favourites: the device tab's add button opens their settings; a folder turned on there shows on the tab.
        for (int i = 0; i < 5 && !(DeviceTab.current(main) instanceof CurrentDeviceTabFragment); i++) {
            // At most five back presses, stopping as soon as the device tab's fragment is current,
            // because the list screens opened above are stacked under it.
            main.onBackPressed();
            DeviceTab.idle();
        }
        tapId(main, R.id.favorite_add);
        DeviceTab.leaveMain();
        FavoriteFolderConfigureActivity favourites = Robolectric.buildActivity(FavoriteFolderConfigureActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        DeviceTab.await(() -> DeviceTab.has(favourites, "Trips"));
        tap(favourites, "Trips");
        // The checkbox's selected state is the only sign the favourite was turned on.
        DeviceTab.await(() -> DeviceTab.row(favourites, "Trips").findViewById(R.id.checkbox).isSelected());
        favourites.onBackPressed();
        DeviceTab.backToMain();
        // The tab shows the folder as a picture; its row holds the folder's path, and a tap opens it.
        RecyclerView shown = main.findViewById(R.id.favorite_folder_recycler_view);
        // Exactly one favourite is shown, and its row's tag carries the folder's absolute path.
        DeviceTab.await(() -> shown.getChildCount() == 1 && trips.getPath().equals(shown.getChildAt(0).getTag()));
        click(shown.getChildAt(0));
        DeviceTab.await(() -> DeviceTab.current(main) instanceof LocalFileListFragment && DeviceTab.has(main, "trip.txt"));
    }
}
