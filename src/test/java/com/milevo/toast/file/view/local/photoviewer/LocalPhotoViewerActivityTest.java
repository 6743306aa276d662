/*
 * Robolectric tests of the device photo viewer, reached from the main screen's file list through
 * the DeviceTab helpers. Two tests write solid-colour PNGs into DCIM with set modification times.
 * They build the viewer from the intent the list started, then check the colour of the shown page
 * with ServerDrive.photoShown. The third test opens the viewer with an empty media list and
 * expects it to finish. The shared DriveDeviceState media list is read by the delete test and
 * emptied by the last test.
 */
package com.milevo.toast.file.view.local.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.dialog.DeviceActions;
import com.milevo.toast.file.view.drive.ServerDrive;
import com.milevo.toast.file.view.local.DeviceTestSupport;

import org.junit.Test;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPhotoViewerActivityTest {
    /** Device photo viewer: an image tapped in the device's file list opens the viewer on it; it pages to the next, whose photo shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensOnTheTappedPhotoOfTheListAndPages() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        folder.mkdirs();
        String[] names = {"a.png", "b.png", "c.png"};
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF};
        for (int i = 0; i < names.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, names[i]))) {
                // An 80 by 60 bitmap is filled with one colour; the colour table holds only RGB,
                // so 0xFF000000 is ORed in to make each pixel opaque.
                Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFF000000 | colours[i]);
                // PNG is lossless, so the written pixels keep the exact colour the photo check
                // looks for; the quality value does not apply to PNG.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // A minute apart, so b.png is the middle one by date as by name.
            new File(folder, names[i]).setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        MainActivity main = DeviceTab.open();
        DeviceTab.tap(main, main.getString(R.string.external_storage_name));
        DeviceTab.tap(main, "DCIM");
        // Waits for the folder's listing to load before tapping a row of it.
        DeviceTab.await(() -> DeviceTab.has(main, "b.png"));
        DeviceTab.tap(main, "b.png");

        // Robolectric records a started activity instead of launching it, so the viewer is built
        // from the intent the main screen started.
        LocalPhotoViewerActivity screen = Robolectric.buildActivity(LocalPhotoViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DeviceTab.idle();
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Three pages with the viewer on index 1, b.png's page, which is in the middle whether the
        // list is ordered by name or by date.
        assertEquals(1, pager.getCurrentItem());
        // False switches pages without the smooth-scroll animation, so the next idle settles on
        // page 2.
        pager.setCurrentItem(2, false);
        DeviceTab.idle();
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which is
        // how the page at index 2 is found.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(2));
        // The list shows the newest first: the page after b.png's is a.png's.
        ServerDrive.photoShown(screen, page.getView(), "local-photo-viewer", colours[0]);
    }

    /** A photo before the shown one deleted: the shown page is kept one place earlier, and made again (the phone turned) it shows its own photo. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageKeptWhenAnEarlierPhotoIsDeletedShowsItsPhotoOnceTheScreenIsMadeAgain() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        folder.mkdirs();
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, i + ".png"))) {
                Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
                // 0.png is red and 1.png is green; the later timestamp makes 1.png the newer of
                // the two.
                photo.eraseColor(0xFF000000 | (i == 0 ? 0xFF0000 : 0x00FF00));
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            new File(folder, i + ".png").setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        MainActivity main = DeviceTab.open();
        DeviceTab.tap(main, main.getString(R.string.external_storage_name));
        DeviceTab.tap(main, "DCIM");
        DeviceTab.await(() -> DeviceTab.has(main, "0.png"));
        DeviceTab.tap(main, "0.png");
        // The controller is kept so that the same viewer can be recreated after the delete.
        ActivityController<LocalPhotoViewerActivity> viewer = Robolectric.buildActivity(LocalPhotoViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DeviceTab.idle();
        // 1.png, the newer, is listed first; its delete is confirmed with OK.
        DeviceActions.deleteFiles(viewer.get().getSupportFragmentManager(), viewer.get(), AppSession.getCurrentDeviceId(),
                DriveDeviceState.getInstance().getMediaFiles().subList(0, 1));
        // Tapping OK confirms the delete dialog that deleteFiles opened.
        DeviceTab.tap(viewer.get(), viewer.get().getString(R.string.btn_ok));
        ViewPager2 pager = viewer.get().findViewById(R.id.view_pager);
        // The adapter drops to one page once the delete completes.
        DeviceTab.await(() -> pager.getAdapter().getItemCount() == 1);
        // recreate() destroys this activity and builds a new one, as a configuration change does.
        LocalPhotoViewerActivity turned = viewer.recreate().get();
        DeviceTab.idle();
        ViewPager2 turnedPager = turned.findViewById(R.id.view_pager);
        // The page is looked up at the recreated pager's current item, with the same tag rule as
        // in the first test.
        Fragment page = turned.getSupportFragmentManager().findFragmentByTag("f" + turnedPager.getAdapter().getItemId(turnedPager.getCurrentItem()));
        // Red is 0.png, the only photo left, so the kept page must show it rather than the deleted
        // green photo.
        ServerDrive.photoShown(turned, page.getView(), "local-photo-viewer-turned", 0xFF0000);
    }

    @Test
    public void withNoPhotosLeftTheViewerCloses() throws Exception {
        DeviceTestSupport.signIn();
        // A FileInfo for a file that was never written to storage.
        FileInfo gone = FileInfo.create(new File(Environment.getExternalStorageDirectory(), "gone.png"));
        DriveDeviceState.getInstance().setMediaFiles(new ArrayList<>());
        // A plain activity serves only as the host whose started intent is read back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openLocalPhotoViewer(host, 0, gone, 0, null, GATHER_TYPE.FILE_LIST);

        LocalPhotoViewerActivity screen = Robolectric.buildActivity(LocalPhotoViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs the tasks posted on the main looper, so that the viewer's reaction to the empty
        // list takes place before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
