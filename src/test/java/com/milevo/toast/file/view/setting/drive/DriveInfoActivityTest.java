/*
 * Robolectric tests of DriveInfoActivity, which lists each drive set in DriveDeviceState and shows
 * its usage as answered by a LocalApiServer for the path /v2/about/ followed by the drive id. Each
 * test signs in, sets the drives, starts the server with canned answers, builds the activity, and
 * reads the row at adapter position 1 through row and info, which lay the list out at a fixed size
 * first. Tests wait until the info text is no longer "- / -" before checking it. The server field
 * is stopped after each test.
 */
package com.milevo.toast.file.view.setting.drive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DriveInfoActivityTest {
    /**
     * Set by each test; stopped in After when set.
     */
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void eachConnectedDriveShowsItsUsageFromTheServer() throws Exception {
        SettingTestSupport.signIn();
        MetaDrive drive = new MetaDrive();
        drive.setDriveId("d1");
        drive.setDisplayName("My drive");
        DriveDeviceState.getInstance().setDrives(Collections.singletonList(drive));
        // Usage 1048576 and limit 5368709120 are 1 MiB and 5 GiB, which the row shows as
        // "1.0MB/5.0GB".
        server = new LocalApiServer(200, Collections.singletonMap("/v2/about/d1", SettingTestSupport.OK
                + "{\"driveId\":\"d1\",\"storage\":{\"usage\":1048576,\"limit\":5368709120}}}"));

        DriveInfoActivity activity = Robolectric.buildActivity(DriveInfoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waits up to 60000 ms for the request; its path carries the drive id d1.
        LocalApiServer.Received asked = server.next(60000);
        assertEquals("/v2/about/d1", asked.uri.getPath());
        SettingTestSupport.await(() -> !"- / -".equals(info(list)));

        // Adapter position 1 holds the first drive's row.
        assertEquals("My drive", ((TextView) row(list).findViewById(R.id.setting_item_name)).getText().toString());
        assertEquals("1.0MB/5.0GB", info(list));
    }

    @Test
    public void aDriveThatFailsLeavesTheOthersUsageShown() throws Exception {
        SettingTestSupport.signIn();
        MetaDrive drive = new MetaDrive(), failing = new MetaDrive();
        drive.setDriveId("d1");
        drive.setDriveProvider("TOAST");
        failing.setDriveId("d2");
        failing.setDriveProvider("GOOGLE");
        DriveDeviceState.getInstance().setDrives(Arrays.asList(drive, failing));
        Map<String, String> answers = new HashMap<>();
        answers.put("/v2/about/d1", SettingTestSupport.OK + "{\"driveId\":\"d1\",\"storage\":{\"usage\":1048576,\"limit\":5368709120}}}");
        // d2's answer reports failure with resultCode 500; the d1 row must still show its usage.
        answers.put("/v2/about/d2", "{\"header\":{\"isSuccessful\":false,\"resultCode\":500}}");
        server = new LocalApiServer(200, answers);

        RecyclerView list = Robolectric.buildActivity(DriveInfoActivity.class).setup().get().findViewById(R.id.recyclerview);
        // The main thread hands both answers on at once, and both drives' results after that.
        server.next(60000);
        server.next(60000);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        SettingTestSupport.await(() -> !"- / -".equals(info(list)));
        assertEquals("1.0MB/5.0GB", info(list));
    }

    @Test
    public void aDriveRemovedWhileAwayLeavesOnlyTheOtherRowsOnReturn() throws Exception {
        SettingTestSupport.signIn();
        MetaDrive removed = new MetaDrive();
        removed.setDriveId("d2");
        MetaDrive drive = new MetaDrive();
        drive.setDriveId("d1");
        drive.setDisplayName("My drive");
        DriveDeviceState.getInstance().setDrives(Arrays.asList(drive, removed));
        // Given one answer body instead of a map of paths: usage 1 of limit 2.
        server = new LocalApiServer(200, SettingTestSupport.OK + "{\"driveId\":\"d1\",\"storage\":{\"usage\":1,\"limit\":2}}}");
        ActivityController<DriveInfoActivity> controller = Robolectric.buildActivity(DriveInfoActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        // Fails with an exception unless a row at position 1 has been bound.
        row(list);

        // The drive is disconnected on another screen; coming back reloads the list.
        DriveDeviceState.getInstance().setDrives(Collections.singletonList(drive));
        // Pause then resume reloads the list, which now holds only d1.
        controller.pause().resume();
        row(list);

        List<String> shown = new ArrayList<>();
        // Child 0 is skipped; the children after it are the drive rows and then the add-service
        // row, so the expected names are "My drive" then add_service.
        for (int i = 1; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.setting_item_name)).getText().toString());
        }
        assertEquals(Arrays.asList("My drive", controller.get().getString(R.string.add_service)), shown);
    }

    private static View row(RecyclerView list) {
        // An exact 1000 by 3000 measure and layout make the RecyclerView bind its view holders
        // without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static String info(RecyclerView list) {
        // The usage text, for example "1.0MB/5.0GB".
        return ((TextView) row(list).findViewById(R.id.setting_item_info)).getText().toString();
    }
}
