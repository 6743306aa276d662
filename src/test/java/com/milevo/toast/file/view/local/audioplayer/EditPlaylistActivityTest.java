package com.milevo.toast.file.view.local.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.milevo.toast.file.view.local.sectionfilelist.LocalSectionFileListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPlaylistActivityTest {
    @Test
    public void editPlaylistShowsTheAudioListInEditMode() {
        DeviceTestSupport.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openEditPlaylist(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        EditPlaylistActivity screen = Robolectric.buildActivity(EditPlaylistActivity.class, intent).setup().get();
        shadowOf(screen.getMainLooper()).idle();
        LocalSectionFileListFragment list = (LocalSectionFileListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertEquals("AUDIO", list.getArguments().getString("ARG_FOLDER_OBJECT_ID"));
    }
}
