/*
 * Drives the FTP server as a user would: the FTP screen's toggle starts it, the address view shows
 * the port, user and a six-digit password, and a real FTP client then logs in over loopback to
 * check who may enter and what the root lists. The first test also restarts the service and
 * expects the same login to keep working. The second test recreates the screen and expects the
 * running server's login to be shown again. FtpServiceManager holds the running state across
 * activities, so tearDown stops it after each test.
 */
package com.milevo.toast.file.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.ftp.util.FtpServiceManager;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.milevo.toast.file.view.local.ftp.FtpActivity;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {

    @After
    public void tearDown() {
        // Stopping here keeps a server left running by a failed assertion from staying up into the
        // next test.
        FtpServiceManager.stopFtpService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverSharesExternalStorageToItsUserOnly() throws Exception {
        File home = Environment.getExternalStorageDirectory();
        // mkdirs returns false when the folder already exists, so this also checks that storage
        // starts without it; the listing below expects this folder and nothing else.
        assertTrue(new File(home, "Music").mkdirs());
        // The user starts the server on the FTP screen, which shows where and how to log in.
        DeviceTestSupport.signIn();
        FtpActivity screen = Robolectric.buildActivity(FtpActivity.class).setup().get();
        screen.findViewById(R.id.ftp_toggle_button).performClick();
        assertTrue(FtpServiceManager.isRunning());
        String shown = ((TextView) screen.findViewById(R.id.ftp_address_textview)).getText().toString();
        // The address text must hold the port after a colon, then a user line and a six-digit
        // password line; group 1 is the port and group 2 the password.
        Matcher login = Pattern.compile(":(\\d+)\nUser: user\nPassword: (\\d{6})").matcher(shown);
        assertTrue(shown, login.find());
        int port = Integer.parseInt(login.group(1));
        String password = login.group(2);

        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        assertFalse(client.login("user", "wrong"));
        assertFalse(client.login("anonymous", "a@b"));
        assertTrue(client.login("user", password));
        FTPFile[] files = client.listFiles("/");
        // The FTP root is the external storage directory itself, so its only entry is the folder
        // made above.
        assertArrayEquals(new String[]{"Music"}, Arrays.stream(files).map(FTPFile::getName).toArray());
        assertTrue(files[0].isDirectory());
        client.logout();
        client.disconnect();

        // A network change restarts the server with the same settings.
        FtpServiceManager.restartFtpService(RuntimeEnvironment.getApplication());
        client.connect("127.0.0.1", port);
        assertTrue(client.login("user", password));
        client.disconnect();

        FtpServiceManager.stopFtpService(RuntimeEnvironment.getApplication());
        assertFalse(FtpServiceManager.isRunning());
    }

    @Test
    public void aRecreatedScreenShowsTheRunningServersLogin() throws Exception {
        DeviceTestSupport.signIn();
        ActivityController<FtpActivity> controller = Robolectric.buildActivity(FtpActivity.class).setup();
        controller.get().findViewById(R.id.ftp_toggle_button).performClick();
        assertTrue(FtpServiceManager.isRunning());
        String shown = ((TextView) controller.get().findViewById(R.id.ftp_address_textview)).getText().toString();

        // The screen turns; the server keeps running, and the new screen shows the same login.
        FtpActivity turned = controller.recreate().get();
        // The recreated activity shows the running server's state instead of starting a new
        // server, so the text is identical.
        assertEquals(shown, ((TextView) turned.findViewById(R.id.ftp_address_textview)).getText().toString());
        controller.pause().stop().destroy();
    }
}
