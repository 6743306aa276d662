package com.milevo.toast.file.view.local.audioplayer;

import static com.milevo.toast.file.view.local.DeviceTab.await;
import static com.milevo.toast.file.view.local.DeviceTab.click;
import static com.milevo.toast.file.view.local.DeviceTab.tap;
import static com.milevo.toast.file.view.local.DeviceTab.tapId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.local.DeviceAudio;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.local.SystemMediaSessions;
import com.milevo.toast.file.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Audio player: an audio file tapped in the device's file list plays; the playing bar opens the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SystemMediaSessions.Controller.class)
public class AudioPlayerTest {
    @Test
    public void playsAnAudioFileFromTheFileList() throws Exception {
        musicFiles();
        MainActivity main = playFromMusic("b.mp3");
        View bar = main.findViewById(R.id.bottom_playing_bar);

        click(bar.findViewById(R.id.root_view));
        Intent toPlayer = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        DeviceTab.leaveMain();
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, toPlayer).setup().get();
        TextView title = player.findViewById(R.id.title);
        TextView following = player.findViewById(R.id.next_audio_title);
        await(() -> "b.mp3".contentEquals(title.getText()) && following.getText().length() > 0);
        // The player names the track after this one: next goes there, previous comes back.
        String next = following.getText().toString();
        tapId(player, R.id.media_next_button);
        await(() -> next.contentEquals(title.getText()));
        tapId(player, R.id.media_prev_button);
        await(() -> "b.mp3".contentEquals(title.getText()));
    }

    @Test
    public void editsThePlaylistFromTheAudioCategory() throws Exception {
        musicFiles();
        DeviceAudio.serve();
        DeviceTab.mediaService();
        MainActivity main = DeviceTab.open();
        tap(main, main.getString(R.string.type_audio));
        tap(main, "b.mp3");
        View bar = main.findViewById(R.id.bottom_playing_bar);
        TextView barTitle = bar.findViewById(R.id.title_textview);
        await(() -> "b.mp3".contentEquals(barTitle.getText()));

        // The toolbar's more item opens the audio category's menu; its edit playlist item opens the playlist.
        click(DeviceTab.moreButton(main));
        View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        TextView edit = menu.findViewById(R.id.edit_playlist);
        assertEquals(main.getString(R.string.more_menu_edit_playlist), edit.getText().toString());
        click(edit);
        Intent toPlaylist = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPlaylistActivity.class.getName(), toPlaylist.getComponent().getClassName());
        DeviceTab.leaveMain();
        EditPlaylistActivity playlist = Robolectric.buildActivity(EditPlaylistActivity.class, toPlaylist).setup().get();
        // Until one is saved the playlist is every audio file: the user keeps a.mp3 and b.mp3 and saves them.
        await(() -> DeviceTab.has(playlist, "c.mp3"));
        tap(playlist, "a.mp3");
        tap(playlist, "b.mp3");
        TextView save = playlist.findViewById(R.id.save_playlist_button);
        await(save::isEnabled);
        assertEquals(playlist.getString(R.string.label_save_playlist, 2), save.getText().toString());
        click(save);
        assertTrue(playlist.isFinishing());

        // The player's queue is now a.mp3 and b.mp3: after b.mp3 none follows, and next goes round to a.mp3.
        DeviceTab.backToMain();
        tap(main, "a.mp3");
        await(() -> "a.mp3".contentEquals(barTitle.getText()));
        click(bar.findViewById(R.id.root_view));
        Intent toPlayer = shadowOf(main).getNextStartedActivity();
        DeviceTab.leaveMain();
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, toPlayer).setup().get();
        TextView title = player.findViewById(R.id.title);
        TextView following = player.findViewById(R.id.next_audio_title);
        await(() -> "a.mp3".contentEquals(title.getText()) && "b.mp3".contentEquals(following.getText()));
        tapId(player, R.id.media_next_button);
        await(() -> "b.mp3".contentEquals(title.getText()) && following.getText().length() == 0);
        tapId(player, R.id.media_next_button);
        await(() -> "a.mp3".contentEquals(title.getText()));
    }

    @Test
    public void aDraggedSeekBarThumbStaysUnderTheFinger() throws Exception {
        // Ten seconds of silence as a wav, which the system's media database measures as ten seconds.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        ByteBuffer wav = ByteBuffer.allocate(44 + 160000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 160000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(160000);
        File quiet = new File(music, "quiet.wav");
        Files.write(quiet.toPath(), wav.array());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(quiet)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        MainActivity main = playFromMusic("quiet.wav");
        click(main.findViewById(R.id.bottom_playing_bar).findViewById(R.id.root_view));
        Intent toPlayer = shadowOf(main).getNextStartedActivity();
        DeviceTab.leaveMain();
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, toPlayer).setup().get();
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        await(() -> seekBar.getMax() > 0);

        // The finger goes down at the bar's start and moves to its middle: the thumb follows it and stays there.
        float y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y, 0));
        int dragged = seekBar.getProgress();
        // Meanwhile the player reports its position (once a second).
        Thread.sleep(1500);
        DeviceTab.idle();
        assertTrue(dragged > 0);
        assertEquals(dragged, seekBar.getProgress());
        // Let go: playing goes on from there, and the thumb with it.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, y, 0));
        await(() -> seekBar.getProgress() > dragged);
    }

    /** Opens the device's Music folder and taps the file: it plays, and the playing bar names it. */
    private static MainActivity playFromMusic(String name) throws Exception {
        DeviceTab.mediaService();
        MainActivity main = DeviceTab.open();
        tap(main, main.getString(R.string.external_storage_name));
        tap(main, "Music");
        tap(main, name);
        View bar = main.findViewById(R.id.bottom_playing_bar);
        TextView barTitle = bar.findViewById(R.id.title_textview);
        await(() -> bar.getVisibility() == View.VISIBLE && name.contentEquals(barTitle.getText()));
        return main;
    }

    /** Three audio files in Music, a minute apart, so b.mp3 is the middle one whether a list goes by name or by date. */
    private static void musicFiles() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        String[] names = {"a.mp3", "b.mp3", "c.mp3"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(music, names[i]);
            Files.write(file.toPath(), new byte[]{1});
            file.setLastModified(System.currentTimeMillis() - (3 - i) * 60000L);
        }
    }
}
