/*
 * Runs the app's FTP server on a free local port and drives FtpConnection against it. Results are
 * checked in the external storage folder, which the server serves as its root. The tests cover
 * listing, upload, download, rename and delete; that an upload leaves the connection usable; and
 * that uploading over an existing name saves under another name. Each test opens and disconnects
 * its own connections, and the server is stopped after each test.
 */
package com.milevo.toast.file.socket.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.milevo.toast.file.ftp.PrefsBean;
import com.milevo.toast.file.ftp.util.FtpServiceManager;
import com.milevo.toast.file.socket.SocketConstants;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.FtpClientSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FtpConnectionTest {

    private int port;
    private File home;

    @Before
    public void startServer() throws Exception {
        // Binding port 0 yields a free port, which is closed again so the FTP server can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PrefsBean prefs = new PrefsBean(port, false, false);
        prefs.setPassword("secret");
        FtpServiceManager.startFtpService(RuntimeEnvironment.getApplication(), prefs);
        // Paths on the server map to files under this folder: /old.txt is home/old.txt.
        home = Environment.getExternalStorageDirectory();
    }

    @After
    public void stopServer() {
        FtpServiceManager.stopFtpService(RuntimeEnvironment.getApplication());
    }

    private FtpConnection connect(String password) throws SocketStorageException {
        FtpConnection connection = new FtpConnection(FtpClientSetting.builder()
                .id("c1").host("127.0.0.1").port(port).username("user").password(password).build());
        connection.connectToServer(null);
        return connection;
    }

    @Test
    public void listUploadDownloadRenameDelete() throws Exception {
        Files.write(new File(home, "old.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        new File(home, "dir").mkdir();

        FtpConnection connection = connect("secret");
        List<SocketRawFile> files = connection.getFiles("/");
        // The two entries made above, old.txt and dir.
        assertEquals(2, files.size());
        for (SocketRawFile f : files) {
            assertEquals("/" + f.getObjectName(), f.getFilepath());
            assertEquals(f.getObjectName().equals("dir"), f.isDirectory());
        }
        // With the extra argument, only one of the two entries is listed.
        assertEquals(1, connection.getFiles("/", true).size());

        byte[] data = "hello ftp".getBytes(StandardCharsets.UTF_8);
        assertEquals("up.txt", connection.uploadFile(new ByteArrayInputStream(data), "up.txt", "/", data.length));
        // The file on disk is read only after disconnecting.
        connection.disconnect();
        assertArrayEquals(data, Files.readAllBytes(new File(home, "up.txt").toPath()));

        // A fresh connection serves the download and the later commands.
        connection = connect("secret");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        connection.downloadFile("/up.txt", out);
        assertArrayEquals(data, out.toByteArray());

        // Renaming across folders moves the file into dir.
        connection.rename("/up.txt", "/dir/new.txt");
        assertTrue(new File(home, "dir/new.txt").exists());
        connection.deleteFile("/dir/new.txt");
        assertFalse(new File(home, "dir/new.txt").exists());

        try {
            // The file is already gone, so this delete must fail with ERROR_UNKNOWN.
            connection.deleteFile("/dir/new.txt");
            fail();
        } catch (SocketStorageException e) {
            assertEquals(SocketConstants.ERROR_UNKNOWN, e.getErrorCode());
        }
        connection.disconnect();
    }

    @Test
    public void uploadLeavesTheConnectionReadyForTheNextCommand() throws Exception {
        FtpConnection connection = connect("secret");
        byte[] data = "hello ftp".getBytes(StandardCharsets.UTF_8);
        connection.uploadFile(new ByteArrayInputStream(data), "up.txt", "/", data.length);
        // The rename runs on the same connection straight after the upload; the moved file on disk
        // proves the command went through.
        connection.rename("/up.txt", "/moved.txt");
        connection.disconnect();
        assertArrayEquals(data, Files.readAllBytes(new File(home, "moved.txt").toPath()));
    }

    @Test
    public void uploadOverAnExistingNameIsRenamed() throws Exception {
        Files.write(new File(home, "old.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        FtpConnection connection = connect("secret");
        byte[] data = "new".getBytes(StandardCharsets.UTF_8);
        // Uploading to a name that is already taken returns the name the data was really saved
        // under.
        String saved = connection.uploadFile(new ByteArrayInputStream(data), "old.txt", "/", data.length);
        connection.disconnect();
        assertNotEquals("old.txt", saved);
        assertArrayEquals(data, Files.readAllBytes(new File(home, saved).toPath()));
        // The existing file keeps its old content.
        assertArrayEquals("old".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(home, "old.txt").toPath()));
    }
}
