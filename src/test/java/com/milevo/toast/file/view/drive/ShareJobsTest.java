package com.milevo.toast.file.view.drive;

import static com.milevo.toast.file.view.drive.ServerDrive.tap;
import static com.milevo.toast.file.view.drive.ServerDrive.tapId;
import static com.milevo.toast.file.view.drive.ServerDrive.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.milevo.toast.file.R;
import com.milevo.toast.file.view.drive.filelist.FileListActivity;
import com.milevo.toast.file.view.drive.share.external.ExternalShareActivity;
import com.milevo.toast.file.view.drive.share.external.ShareLinkLauncherActivity;
import com.milevo.toast.file.view.drive.share.setting.ShareSettingActivity;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.ApiServer;
import stubserver.DriveApi;

/** J14 and J16 from the main screen of a user signed in on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private ApiServer server;
    private MainActivity main;
    private DriveApi.Drive drive;

    @Before
    public void signIn() throws Exception {
        ServerDrive.newProcess();
        server = ApiServer.start();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024);
        main = ServerSignIn.signIn("alice@test", screen -> { });
        if (ServerDrive.byId(R.id.ok_button) != null) tapId(R.id.ok_button);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(1));
        waitFor("TOAST Drive");
        drive = DriveApi.drives(server.account("alice@test", "payco")).own();
        tap("TOAST Drive");
        waitFor(main.getString(R.string.empty_folder_message));
        tapId(R.id.floating_button);
        tap(main.getString(R.string.new_folder));
        ServerSignIn.idleUntil("the name field", () -> ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText) != null);
        ((EditText) ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText)).setText("Trips");
        tap(main.getString(R.string.btn_ok));
        waitFor("Trips");
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private DriveApi.Node trips() {
        for (DriveApi.Node n : drive.nodes.values()) if (n.name.equals("Trips")) return n;
        return null;
    }

    @Test
    public void shareAFolderByLinkAndOpenTheLinkFromAnotherApp() throws Exception {
        View row = ServerDrive.text("Trips");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.action_button).performClick();
        tap(main.getString(R.string.menu_link_share));
        ShareSettingActivity settings = ServerDrive.next(main, ShareSettingActivity.class);
        settings.findViewById(R.id.btn_share).performClick();
        TextView url = settings.findViewById(R.id.text_share_url_for_link);
        ServerSignIn.idleUntil("the link", () -> url.getText().length() > 0);
        assertEquals(trips().share.getString("shareUrl"), url.getText().toString());
        assertEquals("LINK", trips().share.getString("type"));

        // J16: the link, tapped in another app, opens the shared folder.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url.getText().toString()));
        ExternalShareActivity external = Robolectric.buildActivity(ExternalShareActivity.class, view).setup().get();
        ShareLinkLauncherActivity launcher = ServerDrive.next(external, ShareLinkLauncherActivity.class);
        FileListActivity folder = ServerDrive.next(launcher, FileListActivity.class);
        assertEquals(trips().id, folder.getIntent().getStringExtra("ARG_FOLDER_OBJECT_ID"));
        waitFor(main.getString(R.string.empty_folder_message));
    }
}
