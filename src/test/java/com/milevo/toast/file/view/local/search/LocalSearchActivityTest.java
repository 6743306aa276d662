package com.milevo.toast.file.view.local.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.view.local.DeviceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class LocalSearchActivityTest {
    @Test
    public void submittedNameFindsMatchingFilesInAnyFolderWhateverTheCase() throws Exception {
        DeviceTestSupport.signIn();
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Music/old").mkdirs();
        new File(root, "Music/old/Holiday.mp3").createNewFile();
        new File(root, "holidays").mkdirs();
        new File(root, "work.txt").createNewFile();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openLocalSearch(host, 0);
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        screen.searchView.setQuery("HOLIDAY", true);
        LocalSearchViewModel model = new ViewModelProvider(screen).get(LocalSearchViewModel.class);
        for (int i = 0; i < 100 && model.isLoading(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Set<String> names = new TreeSet<>();
        for (FileObject item : model.getItems()) names.add(item.getObjectName());
        assertEquals(Set.of("Holiday.mp3", "holidays"), names);
    }
}
