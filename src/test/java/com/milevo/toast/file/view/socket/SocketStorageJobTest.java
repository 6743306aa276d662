package com.milevo.toast.file.view.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.view.local.DeviceDocuments;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.NewTaskActionSheet;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.SocketFileActionSheet;
import com.milevo.toast.file.view.setting.SettingTestSupport;
import com.milevo.toast.file.view.socket.folderchooser.ui.SocketFolderChooserDialogFragment;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Network storage for each protocol, from the network storage screen as the app opens it (past the subscription check through
 * the one-day trial button): add the server through the form (an empty host keeps it open with a word, a wrong password is
 * refused at sign-in), then list the root and a sub-folder, download a file into the download folder, make, rename
 * and delete a folder, and upload a device file picked in the system's chooser. SMB once more with a share name.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SocketStorageJobTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> protocols() {
        return Arrays.asList(new Object[][]{{"FTP"}, {"SFTP"}, {"SMB"}, {"WEBDAV"}});
    }

    private final String protocol;
    private NetStorageServer server;

    public SocketStorageJobTest(String protocol) {
        this.protocol = protocol;
    }

    @Before
    public void newInstall() {
        // The app as installed: no network storage saved yet.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(SocketClientSettingRealm.class);
        realm.commitTransaction();
        realm.close();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(Supplier<T> found) throws InterruptedException {
        T value = null;
        // The app's clock moves with the waiting, so its delayed posts and click pauses run as on a device.
        for (long end = System.currentTimeMillis() + 60000; (value = found.get()) == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return value;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row or button that shows the text, as a finger on the text would. */
    private static void tap(View root, String text) throws InterruptedException {
        View view = await(() -> withText(root, text));
        assertNotNull("no " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // A user's pace: rows take one tap a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    private static View dialogView(FragmentActivity activity, Class<? extends DialogFragment> type) throws InterruptedException {
        return await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                Dialog dialog = type.isInstance(fragment) ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    return dialog.getWindow().getDecorView();
                }
            }
            return null;
        });
    }

    private SocketStorageMainActivity openNetworkStorage() throws Exception {
        // A new user, past the subscription check through the tutorial's one-day trial, on the device tab.
        MainActivity mainActivity = DeviceTab.open();
        tap(mainActivity.getWindow().getDecorView(), mainActivity.getString(R.string.current_tab_socket_storage_title));
        Intent storage = await(() -> shadowOf(mainActivity).getNextStartedActivity());
        assertEquals(SocketStorageMainActivity.class.getName(), storage.getComponent().getClassName());
        return Robolectric.buildActivity(SocketStorageMainActivity.class, storage).setup().get();
    }

    /** The server over a folder holding the one file, added through the form with the right password, and its "docs" folder opened. */
    private SocketStorageMainActivity openDocs(String file, String content) throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server");
        assertTrue(new File(root, file).getParentFile().mkdirs());
        Files.write(new File(root, file).toPath(), content.getBytes());
        server = NetStorageServer.start(protocol, root);
        SocketStorageMainActivity activity = openNetworkStorage();
        View screen = activity.getWindow().getDecorView();
        fillForm(activity, protocol, "127.0.0.1", NetStorageServer.PASSWORD);
        tap(screen, protocol);
        if (protocol.equals("SMB")) {
            tap(screen, "share");
        }
        tap(screen, "docs");
        return activity;
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The add row, the protocol, then the form: fields as a user types them, OK. */
    private View fillForm(SocketStorageMainActivity activity, String name, String host, String password) throws Exception {
        return fillForm(activity, name, host, password, null);
    }

    private View fillForm(SocketStorageMainActivity activity, String name, String host, String password, String share) throws Exception {
        View root = activity.getWindow().getDecorView();
        tap(root, activity.getString(R.string.label_add_socket_storage));
        View protocols = dialogView(activity, com.milevo.toast.file.view.socket.setting.dialog.ProtocolListDialogFragment.class);
        String title = activity.getString(protocol.equals("FTP") ? R.string.title_ftp_ftps : protocol.equals("SFTP")
                ? R.string.title_sftp : protocol.equals("SMB") ? R.string.title_smb : R.string.title_webdav);
        tap(protocols, title);
        View form = dialogView(activity, com.milevo.toast.file.view.socket.setting.dialog.BaseSocketClientSettingDialogFragment.class);
        type(form, R.id.display_name_edit_text, name);
        type(form, R.id.host_edit_text, host);
        type(form, R.id.port_edit_text, String.valueOf(server.port));
        type(form, R.id.username_edit_text, NetStorageServer.USER);
        type(form, R.id.password_edit_text, password);
        if (protocol.equals("WEBDAV")) {
            form.findViewById(R.id.http_radio_button).performClick();
        }
        if (share != null) {
            type(form, R.id.smb_share_name_edit_text, share);
        }
        ok(form);
        return form;
    }

    /** A typing user takes longer than the button's 250 ms pause between two taps. */
    private static void ok(View form) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        form.findViewById(R.id.dialog_btn_ok).performClick();
        idle();
    }

    @Test
    public void addServerThenBrowseAndTransferFiles() throws Exception {
        Assume.assumeTrue("smbd is installed", !protocol.equals("SMB") || new File("/usr/sbin/smbd").exists());
        // The server's folder, under the test's own files (removed with them).
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server");
        assertTrue(new File(root, "docs/sub").mkdirs());
        // Files over 3 MiB: the transfers' progress then counts in hundredths.
        byte[] large = new byte[(4 << 20) + 7];
        for (int i = 0; i < large.length; i++) {
            large[i] = (byte) (i % 251);
        }
        Files.write(new File(root, "docs/a.txt").toPath(), large);
        server = NetStorageServer.start(protocol, root);
        // The device (storage mounted with room to spare, all-files access granted) is set up as the device tab's.
        SocketStorageMainActivity activity = openNetworkStorage();
        View screen = activity.getWindow().getDecorView();

        // An empty host keeps the form open; with the host typed, a wrong password is saved and refused at sign-in.
        View form = fillForm(activity, "typo", "", "wrong");
        assertTrue(form.isShown());
        assertTrue(SettingTestSupport.texts(ShadowToast.getLatestToast().getView()).contains(activity.getString(R.string.message_enter_host)));
        type(form, R.id.host_edit_text, "localhost");
        ok(form);
        tap(screen, "typo");
        if (protocol.equals("SFTP")) {
            // The SFTP connection tells a refused sign-in as a lost server, in the list; back leads to the storages.
            assertNotNull(await(() -> withText(screen, activity.getString(R.string.error_socket_server_disconnected))));
            activity.onBackPressed();
        } else {
            View refused = dialogView(activity, CommonDialogFragment.class);
            assertNotNull(withText(refused, activity.getString(R.string.error_socket_account_invalid)));
            tap(refused, activity.getString(R.string.btn_ok));
        }

        // The right password: the root and a sub-folder.
        fillForm(activity, protocol, "127.0.0.1", NetStorageServer.PASSWORD);
        tap(screen, protocol);
        if (protocol.equals("SMB")) {
            // Without a share name the root lists the server's shares.
            tap(screen, "share");
        }
        tap(screen, "docs");
        View file = row(screen, "a.txt");
        assertNotNull(row(screen, "sub"));

        // Download from the row's action sheet.
        file.findViewById(R.id.action_button).performClick();
        idle();
        tap(dialogView(activity, SocketFileActionSheet.class), "Download");
        File downloaded = new File(AppSession.getDownloadPath(), "a.txt");
        assertNotNull(await(() -> downloaded.length() == large.length ? true : null));
        assertArrayEquals(large, Files.readAllBytes(downloaded.toPath()));

        // After the download the folder still offers its float button (upload, new folder).
        assertNotNull(await(() -> activity.findViewById(R.id.floating_button).isShown() ? true : null));

        // A new folder from the float button's sheet, named in its dialog.
        activity.findViewById(R.id.floating_button).performClick();
        idle();
        tap(dialogView(activity, NewTaskActionSheet.class), activity.getString(R.string.new_folder));
        name(activity, "made");
        assertNotNull(row(screen, "made"));
        assertTrue(new File(root, "docs/made").isDirectory());

        // Rename and delete from the folder row's action sheet.
        row(screen, "made").findViewById(R.id.action_button).performClick();
        idle();
        tap(dialogView(activity, SocketFileActionSheet.class), activity.getString(R.string.rename));
        name(activity, "kept");
        assertNotNull(row(screen, "kept"));
        assertTrue(new File(root, "docs/kept").isDirectory());
        assertTrue(!new File(root, "docs/made").exists());
        row(screen, "kept").findViewById(R.id.action_button).performClick();
        idle();
        tap(dialogView(activity, SocketFileActionSheet.class), activity.getString(R.string.delete));
        tap(dialogView(activity, CommonDialogFragment.class), activity.getString(R.string.btn_ok));
        assertNotNull(await(() -> withText(screen, "kept") == null ? true : null));
        assertTrue(!new File(root, "docs/kept").exists());

        // Upload: the float button's "Upload files" opens the system's chooser, which hands back the picked document.
        File note = new File(Environment.getExternalStorageDirectory(), "Download/note.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), large);
        activity.findViewById(R.id.floating_button).performClick();
        idle();
        tap(dialogView(activity, NewTaskActionSheet.class), activity.getString(R.string.menu_file_upload));
        ShadowActivity.IntentForResult chooser = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        DeviceDocuments.pick(activity, chooser.intent, "Download/note.txt");
        File uploaded = new File(root, "docs/note.txt");
        assertNotNull(await(() -> uploaded.exists() && uploaded.length() == note.length() ? true : null));
        assertArrayEquals(Files.readAllBytes(note.toPath()), Files.readAllBytes(uploaded.toPath()));
        assertNotNull(row(screen, "note.txt"));

        if (protocol.equals("SMB")) {
            // With a share name the root is the share's own folder.
            String add = activity.getString(R.string.label_add_socket_storage);
            while (withText(screen, add) == null) {
                activity.onBackPressed();
                idle();
            }
            fillForm(activity, "in share", "127.0.0.1", NetStorageServer.PASSWORD, "share");
            tap(screen, "in share");
            tap(screen, "docs");
            assertNotNull(row(screen, "a.txt"));
            assertNotNull(row(screen, "note.txt"));
        }
    }

    @Test
    public void downloadOnADeviceThatWritesDecimalsWithAComma() throws Exception {
        Assume.assumeTrue(protocol.equals("FTP"));
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SocketStorageMainActivity activity = openDocs("docs/a.txt", "comma");
            View screen = activity.getWindow().getDecorView();
            row(screen, "a.txt").findViewById(R.id.action_button).performClick();
            idle();
            tap(dialogView(activity, SocketFileActionSheet.class), "Download");
            File downloaded = new File(AppSession.getDownloadPath(), "a.txt");
            assertNotNull(await(() -> downloaded.length() == 5 ? true : null));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void copyingAFolderKeepsItsHiddenFiles() throws Exception {
        Assume.assumeTrue(protocol.equals("SFTP") || protocol.equals("SMB"));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server/docs/other/inner").mkdirs());
        SocketStorageMainActivity activity = openDocs("docs/sub/.settings", "kept");
        View screen = activity.getWindow().getDecorView();

        // Copied from the folder row's action sheet into the folder "other" beside it.
        row(screen, "sub").findViewById(R.id.action_button).performClick();
        idle();
        tap(dialogView(activity, SocketFileActionSheet.class), activity.getString(R.string.menu_copy));
        View chooser = dialogView(activity, SocketFolderChooserDialogFragment.class);
        tap(chooser, "other");
        // Confirmed once the chooser lists that folder's own sub-folders.
        assertNotNull(await(() -> withText(chooser, "inner")));
        chooser.findViewById(R.id.select_complete_button).performClick();
        File copied = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server/docs/other/sub/.settings");
        assertNotNull(await(() -> copied.exists() ? true : null));
    }

    @Test
    public void editingAnSftpServerKeepsItsPrivateKey() throws Exception {
        Assume.assumeTrue(protocol.equals("SFTP"));
        File key = new File(Environment.getExternalStorageDirectory(), "Download/id_rsa");
        key.getParentFile().mkdirs();
        Files.write(key.toPath(), "key".getBytes());
        SocketStorageMainActivity activity = openNetworkStorage();
        View screen = activity.getWindow().getDecorView();

        // Added with a key picked in the system's chooser and no password.
        tap(screen, activity.getString(R.string.label_add_socket_storage));
        tap(dialogView(activity, com.milevo.toast.file.view.socket.setting.dialog.ProtocolListDialogFragment.class),
                activity.getString(R.string.title_sftp));
        View form = dialogView(activity, com.milevo.toast.file.view.socket.setting.dialog.BaseSocketClientSettingDialogFragment.class);
        type(form, R.id.display_name_edit_text, "keyed");
        type(form, R.id.host_edit_text, "127.0.0.1");
        type(form, R.id.username_edit_text, NetStorageServer.USER);
        form.findViewById(R.id.select_private_key_button).performClick();
        idle();
        ShadowActivity.IntentForResult chooser = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        DeviceDocuments.pick(activity, chooser.intent, "Download/id_rsa");
        ok(form);
        String picked = await(SocketStorageJobTest::storedKey);
        assertNotNull(picked);
        // Saving opens the new storage; back leads to the storages.
        String add = activity.getString(R.string.label_add_socket_storage);
        while (withText(screen, add) == null) {
            activity.onBackPressed();
            idle();
        }

        // Edited from the row's menu and saved as it is.
        row(screen, "keyed").findViewById(R.id.action_button).performClick();
        idle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), activity.getString(R.string.edit));
        ok(dialogView(activity, com.milevo.toast.file.view.socket.setting.dialog.BaseSocketClientSettingDialogFragment.class));
        assertEquals(picked, storedKey());
    }

    private static String storedKey() {
        Realm realm = Realm.getDefaultInstance();
        try {
            SocketClientSettingRealm setting = realm.where(SocketClientSettingRealm.class).findFirst();
            return setting != null ? setting.getPrivateKeyUri() : null;
        } finally {
            realm.close();
        }
    }

    /** Types the name into the shown name dialog and confirms it. */
    private static void name(FragmentActivity activity, String name) throws InterruptedException {
        View dialog = dialogView(activity, CommonEditTextDialogFragment.class);
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
    }

    /** The list row that shows the name. */
    private static View row(View root, String name) throws InterruptedException {
        View view = await(() -> withText(root, name));
        assertNotNull("no " + name, view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
