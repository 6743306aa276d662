package com.milevo.toast.file.view.local.installedapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.view.local.DeviceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppActivityTest {
    @Test
    public void withUsageAccessListsLaunchableAppsLatestUsedFirst() throws Exception {
        DeviceTestSupport.signIn();
        DeviceTestSupport.grantUsageAccess();
        DeviceTestSupport.installLaunchable("org.example.older", "Older", 1000L);
        DeviceTestSupport.installLaunchable("org.example.newer", "Newer", 5000L);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openInstalledApps(host, 0);
        InstalledAppActivity screen = Robolectric.buildActivity(InstalledAppActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_textview)).getText().toString());
        }
        names.retainAll(List.of("Newer", "Older"));
        assertEquals(List.of("Newer", "Older"), names);
    }
}
