/*
 * Checks that the drive info screen asks the local API server about each drive known to
 * DriveDeviceState and shows the answer. One drive, d1, is seeded and the server answers its about
 * path; the screen's row must then show the drive's name and its used and total storage.
 */
package com.milevo.toast.file.view.setting.drive;

import static org.junit.Assert.assertEquals;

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

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DriveInfoActivityTest {
    private LocalApiServer server;

    @After
    public void stop() {
        // Stopped after each test, but only when the test started one.
        if (server != null) server.stop();
    }

    @Test
    public void eachConnectedDriveShowsItsUsageFromTheServer() throws Exception {
        SettingTestSupport.signIn();
        MetaDrive drive = new MetaDrive();
        drive.setDriveId("d1");
        drive.setDisplayName("My drive");
        // The drive list the screen reads is seeded before the screen is built.
        DriveDeviceState.getInstance().setDrives(Collections.singletonList(drive));
        server = new LocalApiServer(200, Collections.singletonMap("/v2/about/d1", SettingTestSupport.OK
                + "{\"driveId\":\"d1\",\"storage\":{\"usage\":1048576,\"limit\":5368709120}}}"));

        DriveInfoActivity activity = Robolectric.buildActivity(DriveInfoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Takes the first request the server receives, waiting at most the given time, and checks
        // it asked about d1.
        LocalApiServer.Received asked = server.next(60000);
        assertEquals("/v2/about/d1", asked.uri.getPath());
        // Polls until the info text is no longer "- / -", the text shown before the answer is
        // applied.
        SettingTestSupport.await(() -> !"- / -".equals(info(list)));

        assertEquals("My drive", ((TextView) row(list).findViewById(R.id.setting_item_name)).getText().toString());
        // A usage of 1048576 bytes is 1024 × 1024 and shows as 1.0MB; a limit of 5368709120 is 5 ×
        // 1024³ and shows as 5.0GB.
        assertEquals("1.0MB/5.0GB", info(list));
    }

    private static View row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        // Position 1, not 0: the drive row comes after one row before it. Each call lays the list
        // out again, so the holder reflects the latest data.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static String info(RecyclerView list) {
        return ((TextView) row(list).findViewById(R.id.setting_item_info)).getText().toString();
    }
}
