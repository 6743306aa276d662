package com.milevo.toast.file.view.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.ftp.PrefsBean;
import com.milevo.toast.file.ftp.util.FtpServiceManager;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.repository.socket.SocketClientListRepositoryImpl;
import com.milevo.toast.file.socket.domain.entity.setting.FtpClientSetting;
import com.milevo.toast.file.socket.domain.usecase.SocketClientListUseCase;
import com.milevo.toast.file.view.socket.filelist.fragment.adapter.FileListAdapter;
import com.milevo.toast.file.view.socket.setting.SocketClientSettingAdapter;

import io.realm.Realm;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketStorageScreenTest {

    @After
    public void tearDown() {
        FtpServiceManager.stopFtpService(RuntimeEnvironment.getApplication());
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static RecyclerView findList(View view, Class<?> adapterType) {
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView awaitRows(View root, Class<?> adapterType, int rows) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 250 && (list == null || list.getChildCount() < rows); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = findList(root, adapterType);
        }
        return list;
    }

    @Test
    public void savedFtpStorageOpensToItsFiles() throws Exception {
        LoginConfig.setLoginId(null);
        AppSession.saveUser(new User(), "{}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        File home = Environment.getExternalStorageDirectory();
        assertTrue(new File(home, "docs").mkdirs());
        Files.write(new File(home, "a.txt").toPath(), new byte[]{1, 2, 3});
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PrefsBean prefs = new PrefsBean(port, false, false);
        prefs.setPassword("pw");
        FtpServiceManager.startFtpService(RuntimeEnvironment.getApplication(), prefs);
        // The only saved connection is this one.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(SocketClientSettingRealm.class);
        realm.commitTransaction();
        new SocketClientListUseCase(SocketClientListRepositoryImpl.getInstance())
                .saveClientSetting(FtpClientSetting.builder().displayName("home").host("127.0.0.1").port(port)
                        .username("user").password("pw").encoding("UTF-8").build())
                .blockingGet();

        View root = Robolectric.buildActivity(SocketStorageMainActivity.class).setup().get().getWindow().getDecorView();
        RecyclerView connections = awaitRows(root, SocketClientSettingAdapter.class, 1);
        View row = connections.getChildAt(0);
        assertEquals("home", texts(row, new ArrayList<>()).get(0));
        row.performClick();

        RecyclerView files = awaitRows(root, FileListAdapter.class, 2);
        assertEquals(2, files.getChildCount());
        assertEquals("docs", texts(files.getChildAt(0), new ArrayList<>()).get(0));
        assertEquals("a.txt", texts(files.getChildAt(1), new ArrayList<>()).get(0));
    }
}
