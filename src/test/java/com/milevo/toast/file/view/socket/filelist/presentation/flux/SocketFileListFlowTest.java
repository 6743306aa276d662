/*
 * End-to-end tests for the socket file-list flux against a real FTP server that runs locally under
 * Robolectric. `openStorage` starts the server, saves a client setting that points at it, wires a
 * middleware into a reducer and dispatches the first `TokenRequest`. Middleware work finishes off
 * the main thread, and its results are posted to the main looper. So `await` and `names` poll by
 * idling that looper and sleeping until the state matches or about a minute passes. The tests
 * create folders under the external storage root and expect to find them on the server at the same
 * path under "/".
 */
package com.milevo.toast.file.view.socket.filelist.presentation.flux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.milevo.toast.file.ftp.PrefsBean;
import com.milevo.toast.file.ftp.util.FtpServiceManager;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.repository.socket.SocketClientListRepositoryImpl;
import com.milevo.toast.file.repository.socket.SocketStorageRepositoryImpl;
import com.milevo.toast.file.socket.domain.entity.setting.FtpClientSetting;
import com.milevo.toast.file.socket.domain.usecase.SocketClientListUseCase;
import com.milevo.toast.file.socket.domain.usecase.SocketStorageUseCase;
import com.milevo.toast.file.view.socket.filelist.flux.request.AuthRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.ChannelRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.MessageRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.SessionRequest;
import com.milevo.toast.file.view.socket.filelist.flux.request.TokenRequest;
import com.milevo.toast.file.view.socket.filelist.presentation.viewstate.FileListViewState;
import com.milevo.toast.file.view.socket.filelist.presentation.viewstate.SocketFileListViewStateType;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketFileListFlowTest {

    /**
     * Runs after each test so that a server started in one test does not outlive it.
     */
    @After
    public void tearDown() {
        FtpServiceManager.stopFtpService(RuntimeEnvironment.getApplication());
    }

    /** Starts an FTP server on 127.0.0.1, saves a connection to it with the given password, and joins the flux as SocketFileListFragment does. */
    private static SocketFileListReducer openStorage(String password) throws Exception {
        // Binding to port 0 makes the OS pick a free port. The socket is closed when the try block
        // ends, so the FTP server can bind that port next.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server password is always "pw". Only the saved client setting gets the `password`
        // argument, so `openStorage("pw")` logs in with matching credentials.
        PrefsBean prefs = new PrefsBean(port, false, false);
        prefs.setPassword("pw");
        FtpServiceManager.startFtpService(RuntimeEnvironment.getApplication(), prefs);

        // `blockingGet` waits for the save to finish. The returned id is the client key that the
        // middleware and the requests below must carry.
        String clientKey = new SocketClientListUseCase(SocketClientListRepositoryImpl.getInstance())
                .saveClientSetting(FtpClientSetting.builder().displayName("home").host("127.0.0.1").port(port)
                        .username("user").password(password).encoding("UTF-8").build())
                .blockingGet().getId();
        SocketFileListMiddleware middleware = new SocketFileListMiddleware(new SocketStorageUseCase(clientKey, new SocketStorageRepositoryImpl()));
        FileListViewState initial = FileListViewState.builder().setType(SocketFileListViewStateType.INITIAL).setPath("/").build();
        // The factory takes the initial state at path "/" and the middleware list, and builds the
        // reducer the way a `ViewModel` factory would.
        SocketFileListReducer reducer = new SocketFileListReducer.Factory(initial, Collections.singletonList(middleware))
                .create(SocketFileListReducer.class);
        // Gives the state `LiveData` an active observer, as the fragment would have, so that
        // posted state updates are delivered.
        reducer.getStateLiveData().observeForever(state -> { });
        // Starts the connection. Callers wait for `COMPLETE_CONNECT` before sending anything else.
        reducer.dispatch(TokenRequest.builder().clientKey(clientKey).build());
        return reducer;
    }

    /**
     * Each pass runs the queued main-looper work and then sleeps 20 ms, for up to 3000 passes
     * (about 60 s). The loop stops early on `ERROR`, and the assertion message then carries the
     * state's error so a failure shows its cause.
     */
    private static FileListViewState await(SocketFileListReducer reducer, SocketFileListViewStateType type) throws Exception {
        for (int i = 0; i < 3000 && reducer.getState().getType() != type
                && reducer.getState().getType() != SocketFileListViewStateType.ERROR; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(String.valueOf(reducer.getState().getError()), type, reducer.getState().getType());
        return reducer.getState();
    }

    /**
     * Polls until the joined names equal `expected`, then returns the last value seen. On a
     * timeout the caller's `assertEquals` therefore reports what was actually listed.
     */
    private static String names(SocketFileListReducer reducer, String expected) throws Exception {
        for (int i = 0; i < 3000 && !expected.equals(names(reducer)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return names(reducer);
    }

    /**
     * Joins object names with commas in the state's list order. A null list gives "", which never
     * equals a non-empty expected value.
     */
    private static String names(SocketFileListReducer reducer) {
        List<SocketFileObject> files = reducer.getState().getFiles();
        return files == null ? "" : files.stream().map(SocketFileObject::getObjectName).collect(Collectors.joining(","));
    }

    @Test
    public void changesInTheShownFolderReachTheList() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // `mkdirs` returns false if the folder already exists, so the test fails instead of
        // reusing a stale folder.
        assertTrue(docs.mkdirs());
        Files.write(new File(docs, "a.txt").toPath(), new byte[]{1});
        SocketFileListReducer reducer = openStorage("pw");
        // The setting id from the connected state is the key a `MessageRequest` must carry to
        // affect this list.
        String clientKey = await(reducer, SocketFileListViewStateType.COMPLETE_CONNECT).getSetting().getId();
        reducer.dispatch(SessionRequest.builder().path("/docs").build());
        assertEquals("a.txt", names(reducer, "a.txt"));

        SocketFileObject added = new SocketFileObject();
        added.setObjectName("new.txt");
        added.setDirectory("/docs");
        // This message carries a key that is not this client's. The expected result below holds
        // exactly one `new.txt`, so this message must add nothing, while the matching one places
        // `new.txt` ahead of `a.txt`.
        reducer.dispatch(MessageRequest.builder().clientKey("another").files(Collections.singletonList(added)).build());
        reducer.dispatch(MessageRequest.builder().clientKey(clientKey).files(Collections.singletonList(added)).build());
        assertEquals("new.txt,a.txt", names(reducer, "new.txt,a.txt"));

        // A file moved from elsewhere into the shown folder reloads it from the server.
        // The reloaded list keeps the server's order, the folder's order on disk: the names are checked in either.
        Files.write(new File(docs, "b.txt").toPath(), new byte[]{2});
        // `b.txt` is written straight to disk without being announced to the reducer. It can only
        // show up through the reload that this move into "/docs" triggers.
        reducer.dispatch(AuthRequest.builder().clientKey(clientKey).sourcePath("/other").destPath("/docs").build());
        for (int i = 0; i < 3000 && !names(reducer).equals("a.txt,b.txt") && !names(reducer).equals("b.txt,a.txt"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Sorting before comparing makes the check independent of the server's order.
        assertEquals("a.txt,b.txt", Arrays.stream(names(reducer).split(",")).sorted().collect(Collectors.joining(",")));
    }

    @Test
    public void aFileAddedBeforeTheFirstListIsShownAndTheListStillLoads() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes");
        assertTrue(notes.mkdirs());
        Files.write(new File(notes, "a.txt").toPath(), new byte[]{1});
        SocketFileListReducer reducer = openStorage("pw");
        String clientKey = await(reducer, SocketFileListViewStateType.COMPLETE_CONNECT).getSetting().getId();

        // Connected, no list loaded yet: a file added to the shown folder is listed alone.
        SocketFileObject added = new SocketFileObject();
        added.setObjectName("new.txt");
        added.setDirectory("/");
        // The directory "/" matches the initial state's path, which counts as the shown folder
        // even though no listing has been loaded yet.
        reducer.dispatch(MessageRequest.builder().clientKey(clientKey).files(Collections.singletonList(added)).build());
        assertEquals("new.txt", names(reducer, "new.txt"));

        // Opening "/notes" replaces the list with the server's contents, so `new.txt` drops out.
        reducer.dispatch(SessionRequest.builder().path("/notes").build());
        assertEquals("a.txt", names(reducer, "a.txt"));
    }

    @Test
    public void twoFoldersMadeBeforeTheListIsShownAreBothListed() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        assertTrue(docs.mkdirs());
        Files.write(new File(docs, "a.txt").toPath(), new byte[]{1});
        SocketFileListReducer reducer = openStorage("pw");
        await(reducer, SocketFileListViewStateType.COMPLETE_CONNECT);
        reducer.dispatch(SessionRequest.builder().path("/docs").build());
        assertEquals("a.txt", names(reducer, "a.txt"));

        // The main thread runs nothing until both folders are made.
        for (String name : new String[]{"one", "two"}) {
            // Each request makes a folder inside the shown "/docs". The loop waits only on the
            // disk and never idles the main looper, so both results are still queued when `names`
            // finally runs them.
            reducer.dispatch(ChannelRequest.builder().name(name).build());
            for (int i = 0; i < 3000 && !new File(docs, name).isDirectory(); i++) {
                Thread.sleep(20);
            }
            // Gives the middleware time to finish its work for this folder before the next request
            // goes out.
            Thread.sleep(300);
        }
        // Both new folders must appear, newest first, ahead of the existing file.
        assertEquals("two,one,a.txt", names(reducer, "two,one,a.txt"));
    }
}
