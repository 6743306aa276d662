/*
 * Runs the drive's user-facing jobs from alice's main screen against a local API server: browsing
 * folders, bookmarks, renames with name clashes, trash and restore, hashtags, sharing with users
 * and by link, folders another user shared, sorting and tiles, and connecting and disconnecting
 * Dropbox and Google Drive. Each test starts a fresh server and signs in, and the server is
 * stopped afterwards; drive is alice's own drive, whose nodes map the tests read under the
 * account's lock to check what the app sent. Other users act through asUser, raw HTTP calls with
 * their own session tokens, so the app sees changes it did not make. Helpers chain the UI steps a
 * user takes and wait for the app's asynchronous answers.
 */
package com.milevo.toast.file.view.drive;

import static com.milevo.toast.file.view.drive.ServerDrive.tap;
import static com.milevo.toast.file.view.drive.ServerDrive.tapId;
import static com.milevo.toast.file.view.drive.ServerDrive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.network.FetchDataJobService;
import com.milevo.toast.file.view.drive.detail.file.FileViewerActivity;
import com.milevo.toast.file.view.drive.filelist.FileListActivity;
import com.milevo.toast.file.view.drive.share.external.ExternalShareActivity;
import com.milevo.toast.file.view.drive.share.external.ShareLinkLauncherActivity;
import com.milevo.toast.file.view.drive.share.setting.ShareSettingActivity;
import com.milevo.toast.file.view.drive.share.setting.info.ShareUserInfoActivity;
import com.milevo.toast.file.view.drive.share.setting.invitation.InvitationSettingActivity;
import com.milevo.toast.file.view.common.hashtag.setting.HashTagEditText;
import com.milevo.toast.file.view.drive.hashtag.HashTagSettingActivity;
import com.milevo.toast.file.view.WebViewActivity;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.setting.ToastFileInfoActivity;
import com.milevo.toast.file.view.setting.drive.DriveInfoActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.DriveApi;

/** The drive's jobs from the main screen of a user signed in on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveJobsTest {
    private ApiServer server;
    private MainActivity main;
    private DriveApi.Drive drive;

    @Before
    public void signIn() throws Exception {
        // Started before the sign-in, which talks to it; with no JUnit rule here, the @After
        // method stops it.
        server = ApiServer.start();
        main = ServerDrive.signIn("alice@test");
        // alice's own drive on this server; account("alice@test", "payco") is also the object the
        // helpers lock on.
        drive = DriveApi.drives(server.account("alice@test", "payco")).own();
    }

    @After
    public void stop() {
        // The null check covers a start that threw before server was assigned.
        if (server != null) server.stop();
    }

    /** The floating button's sheet, "New folder", the name typed in the dialog, its OK. */
    private void newFolder(String name) throws Exception {
        tapId(R.id.floating_button);
        tap(main.getString(R.string.new_folder));
        ServerSignIn.idleUntil("the name field", () -> ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText) != null);
        EditText field = (EditText) ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText);
        field.setText(name);
        tap(main.getString(R.string.btn_ok));
        // Waits for the row and then for the node on the server, so node(name) lookups right after
        // newFolder do not see null.
        waitFor(name);
        ServerSignIn.idleUntil("the new folder on the server", () -> node(name) != null);
    }

    /** A new folder in the drive's root, and its row's sheet. */
    private void sheetOfNewFolder(String name) throws Exception {
        tap("My drive");
        // The root holds nothing in these tests, so the empty-folder message shows that the list
        // has loaded.
        waitFor(main.getString(R.string.empty_folder_message));
        newFolder(name);
        more(name, R.id.action_button);
    }

    /** A new folder in the drive's root, its row's sheet, the share item: the share settings screen. */
    private ShareSettingActivity shareSettingsOfNewFolder(String name) throws Exception {
        sheetOfNewFolder(name);
        // The share entry of the folder's sheet opens the share settings as a new activity started
        // by main.
        tap(main.getString(R.string.menu_link_share));
        return ServerDrive.next(main, ShareSettingActivity.class);
    }

    /** The share screen's page for people, its list of invited users, the user invited there, back to the share screen. */
    private void invite(ShareSettingActivity settings, String user) throws Exception {
        tapId(R.id.btn_user_share_page);
        tapId(R.id.user_setting_cell);
        InvitationSettingActivity invitation = ServerDrive.next(settings, InvitationSettingActivity.class);
        // The plan's usage, how many users a share may invite, is fetched before an invitee is
        // typed.
        runQueuedFetch();
        ((EditText) invitation.findViewById(R.id.edittext_invitee_id)).setText(user);
        tapId(R.id.btn_invitation_share);
        // Waits until the invitee is listed on the invitation screen, then leaves that screen with
        // back.
        waitFor(user);
        invitation.onBackPressed();
        ServerDrive.closed(invitation);
    }

    /** Types the text in the newest dialog's field and taps its OK. */
    private void typeAndOk(String text) throws Exception {
        // The newest window holds the dialog, and its first EditText is the name field.
        ServerSignIn.idleUntil("the name field", () -> ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText) != null);
        ((EditText) ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText)).setText(text);
        tap(main.getString(R.string.btn_ok));
    }

    /** The more button of the row that shows the name. */
    private void more(String name, int buttonId) throws Exception {
        waitFor(name);
        View row = ServerDrive.text(name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // Climbed to the row, the RecyclerView's direct child, so buttonId is looked up in that
        // row only; the always-true wait then lets the sheet open.
        row.findViewById(buttonId).performClick();
        ServerSignIn.idleUntil("the sheet", () -> true);
    }

    /** The screen toolbar's More (it takes one tap a second), then the row of its popup saying the word. */
    private void toolbarMore(Activity screen, String word) throws Exception {
        // Advances the main looper's clock by one second, so the More button takes the tap even
        // right after an earlier one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ServerSignIn.idleUntil("the toolbar's More", () -> DeviceTab.moreButton(screen) != null);
        DeviceTab.moreButton(screen).performClick();
        tap(word);
    }

    /** The names the screen's shown drive list's rows say, top to bottom. */
    private java.util.List<String> rowNames(Activity screen) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // The predicate only collects file_name_textview texts and always returns false, so find
        // visits the whole tree and the names come in its visiting order.
        ServerDrive.find(screen.getWindow().getDecorView(), v -> {
            if (v.getId() == R.id.file_name_textview) names.add(((TextView) v).getText().toString());
            return false;
        });
        return names;
    }

    private DriveApi.Node node(String name) {
        // Locked on the object the test code locks on for the server's data; returns the first
        // node with that name, or null when there is none.
        synchronized (DriveApi.drives(server.account("alice@test", "payco"))) {
            for (DriveApi.Node n : drive.nodes.values()) if (n.name.equals(name)) return n;
        }
        return null;
    }

    @Test
    public void browseFoldersOpenASubFolderAndGoBack() throws Exception {
        tap("My drive");
        waitFor(main.getString(R.string.empty_folder_message));
        newFolder("Trips");
        newFolder("Work");
        // Both folders sit directly in the drive's root on the server.
        assertEquals(drive.rootId, node("Trips").parentId);

        tap("Trips");
        waitFor(main.getString(R.string.empty_folder_message));
        newFolder("Rome");
        // Rome's parent is Trips, and the list inside Trips does not show the root's Work.
        assertEquals(node("Trips").id, node("Rome").parentId);
        assertNull("the parent's other folder isn't listed here", ServerDrive.text("Work"));

        // Back returns to the root list: Trips and Work are there, Rome is not.
        main.onBackPressed();
        waitFor("Work");
        assertNotNull(ServerDrive.text("Trips"));
        assertNull(ServerDrive.text("Rome"));
    }

    @Test
    public void bookmarkAFolderListTheBookmarksAndRemoveIt() throws Exception {
        sheetOfNewFolder("Trips");
        // The bookmark button of the folder's sheet; the wait ends once the server marks the node
        // bookmarked.
        tapId(R.id.bookmark_button);
        ServerSignIn.idleUntil("the bookmark on the server", () -> node("Trips").bookmarked);

        main.onBackPressed();
        // The bookmarks list, opened from the drive tab.
        tap(main.getString(R.string.type_bookmark));
        waitFor("Trips");
        // A real second passes and the looper runs again, so any checks the list makes after
        // showing have run before the bookmark is read back.
        Thread.sleep(1000);
        ServerSignIn.idleUntil("the list's checks", () -> true);
        assertTrue("listing the bookmarks keeps them", node("Trips").bookmarked);
        waitFor("Trips");

        more("Trips", R.id.action_button);
        // The sheet shows the folder it lies in: the drive's root.
        ServerSignIn.idleUntil("the path", () -> ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof TextView
                && "/My drive/".equals(((TextView) v).getText().toString().replace("\u200b", ""))) != null);
        // The path is compared with zero-width spaces removed, so only its visible characters
        // count; the same bookmark button then removes the bookmark, and the row must leave the
        // bookmarks list.
        tapId(R.id.bookmark_button);
        ServerSignIn.idleUntil("the bookmark removed on the server", () -> !node("Trips").bookmarked);
        ServerSignIn.idleUntil("the row gone from the bookmarks", () -> ServerDrive.text("Trips") == null);
    }

    @Test
    public void renameAnEmptyNameAndAClashThenTrashAndRestore() throws Exception {
        tap("My drive");
        waitFor(main.getString(R.string.empty_folder_message));
        newFolder("Trips");
        newFolder("Work");
        // Work's node id, kept because its name changes below.
        String work = node("Work").id;

        more("Work", R.id.action_button);
        tap(main.getString(R.string.rename));
        // After an empty name the server copy still has the name Work.
        typeAndOk("");
        assertEquals("an empty name renames nothing", "Work", drive.nodes.get(work).name);
        // If the dialog closed after the empty name, rename is opened again; either way a name
        // field is ready for the next name.
        if (ServerDrive.find(ServerDrive.windows().get(0), v -> v instanceof EditText) == null) {
            more("Work", R.id.action_button);
            tap(main.getString(R.string.rename));
        }
        // Trips is taken by the other folder, so a second OK accepts the free name the app offers,
        // Trips (1).
        typeAndOk("Trips");
        // The name is taken: the app offers the server's free name.
        tap(main.getString(R.string.btn_ok));
        ServerSignIn.idleUntil("the rename on the server", () -> "Trips (1)".equals(drive.nodes.get(work).name));
        waitFor("Trips (1)");

        more("Trips (1)", R.id.action_button);
        // Deletes through the sheet and its confirmation; the node is marked trashed on the
        // server, not removed.
        tap(main.getString(R.string.delete));
        tap(main.getString(R.string.btn_ok));
        ServerSignIn.idleUntil("trashed on the server", () -> drive.nodes.get(work).trashed);
        // (The row stays until the list is loaded again: the job's end, told over the relay, doesn't reach the list here.)

        main.onBackPressed();
        // The trash list from the drive tab; trashed rows have their own menu button,
        // trash_item_menu.
        tap(main.getString(R.string.label_drive_info_trash));
        more("Trips (1)", R.id.trash_item_menu);
        tap(main.getString(R.string.restore_item));
        // The dialog asks again, with its own restore button.
        tap(main.getString(R.string.restore_item));
        // Restored on the server and back in the root, where it was before.
        ServerSignIn.idleUntil("restored on the server", () -> !drive.nodes.get(work).trashed);
        assertEquals(drive.rootId, drive.nodes.get(work).parentId);
    }

    @Test
    public void aHashtagAddedFromTheRowsSheetIsListedThereAndRemoved() throws Exception {
        sheetOfNewFolder("Trips");
        tapId(R.id.hashtag_button);
        // The tag editor opens from the sheet's hashtag button; beach is typed with no trailing
        // space and then saved.
        HashTagSettingActivity tags = ServerDrive.next(main, HashTagSettingActivity.class);
        ((HashTagEditText) tags.findViewById(R.id.hashtag_edittext)).append("beach");
        tags.findViewById(R.id.save_btn).performClick();
        ServerDrive.closed(tags);
        // The save reaches the server as one tag named beach.
        ServerSignIn.idleUntil("the tag on the server", () -> node("Trips").tags.length() == 1);
        assertEquals("beach", node("Trips").tags.getJSONObject(0).getString("tagName"));

        // The screen opened again lists the folder's tag; the keyboard's delete key takes it off.
        // (the row's more button takes one tap a second)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The screen opened again is a new activity, and the wait reads the tags it loads into its
        // field.
        more("Trips", R.id.action_button);
        tapId(R.id.hashtag_button);
        tags = ServerDrive.next(main, HashTagSettingActivity.class);
        HashTagEditText field = tags.findViewById(R.id.hashtag_edittext);
        ServerSignIn.idleUntil("the listed tag", () -> field.getHashTags().contains("beach"));
        // An input connection of the kind a soft keyboard gets, so key events go through the
        // field's own handling.
        android.view.inputmethod.InputConnection keyboard = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        // (a keyboard sends the delete key for the tag, then deletes the letters the tag leaves one by one)
        keyboard.sendKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
        // Deletes one character before the cursor at a time until the field is empty, at most ten
        // times, enough for beach's five letters.
        for (int i = 0; i < 10 && field.length() > 0; i++) keyboard.deleteSurroundingText(1, 0);
        tags.findViewById(R.id.save_btn).performClick();
        ServerDrive.closed(tags);
        // Saving the emptied field removes the tag on the server.
        ServerSignIn.idleUntil("the tag removed on the server", () -> node("Trips").tags.length() == 0);
    }

    @Test
    public void inviteAUserToAFolderThenItIsListedAsSharedByMe() throws Exception {
        ShareSettingActivity settings = shareSettingsOfNewFolder("Trips");
        invite(settings, "bob@test");
        // Share commits the invitation: the server's share has type TO_USER, and bob is its second
        // user entry.
        tapId(R.id.btn_share);
        ServerSignIn.idleUntil("the share on the server", () -> node("Trips").share != null);
        assertEquals("TO_USER", node("Trips").share.getString("type"));
        assertEquals("bob@test", node("Trips").share.getJSONArray("shareUsers").getJSONObject(1).getString("toUser"));

        // Shared folders, shared by me: the drive tab's row lists the folder.
        settings.finish();
        ServerDrive.closed(settings);
        main.onBackPressed();
        tap(main.getString(R.string.label_share_from_me));
        waitFor("Trips");
    }

    @Test
    public void aShareToUsersPastThePlansCountIsRefusedWithTheAppsMessage() throws Exception {
        ShareSettingActivity settings = shareSettingsOfNewFolder("Trips");
        invite(settings, "bob@test");
        // Meanwhile alice's other app shares five folders with users, the free plan's count.
        String alice = server.openSession(server.account("alice@test", "payco"));
        JSONArray old = asUser(alice, "POST", "v2/files/mkdir", new JSONObject().put("destinationId", drive.rootId)
                .put("paths", new JSONArray().put("A").put("B").put("C").put("D").put("E"))).getJSONArray("dirs");
        for (int i = 0; i < old.length(); i++) {
            asUser(alice, "POST", "v2/share", new JSONObject().put("objectId", old.getJSONObject(i).getString("objectId")).put("type", "TO_USER"));
        }
        // Clears earlier toasts, so getLatestToast can only be the answer to this share.
        ShadowToast.reset();
        tapId(R.id.btn_share);
        ServerSignIn.idleUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        // The app's own toast layout carries its text in toast_textview; after the refusal the
        // folder stays unshared on the server.
        assertEquals(main.getString(R.string.error_share_user_count_exceeded),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString());
        assertNull(node("Trips").share);
    }

    /** Bob's app makes a folder in his drive's root and shares it with alice; the folder's id. */
    private String shareWithAlice(String bob, DriveApi.Drive bobs, String name) throws Exception {
        // mkdir answers with the made folders under dirs, and the first entry's objectId is the
        // new folder.
        String folder = asUser(bob, "POST", "v2/files/mkdir", new JSONObject().put("destinationId", bobs.rootId)
                .put("paths", new JSONArray().put(name))).getJSONArray("dirs").getJSONObject(0).getString("objectId");
        // An invitation for alice on that folder gives the token that the share call then uses,
        // with authority level LEVEL_1.
        String invitation = asUser(bob, "POST", "v2/invitation", new JSONObject().put("email", "alice@test")
                .put("objectIdForShare", folder)).getString("invitationToken");
        asUser(bob, "POST", "v2/share", new JSONObject().put("objectId", folder).put("type", "TO_USER").put("inviteUsers",
                new JSONArray().put(new JSONObject().put("invitationToken", invitation).put("authorityLevel", "LEVEL_1"))));
        return folder;
    }

    /** The object's details screen the screen opened: it shows that object; back. */
    private void detailsShown(Activity from, String id, String name) throws Exception {
        FileViewerActivity details = ServerDrive.next(from, FileViewerActivity.class);
        // The details screen carries the object id; its content fragment, found by the tag
        // NAME_CONTENT_FRAGMENT, must load that object's meta before the name is compared.
        assertEquals(id, details.getIntent().getStringExtra("ARG_OBJECT_ID"));
        com.milevo.toast.file.view.base.BaseFragment shown = (com.milevo.toast.file.view.base.BaseFragment)
                details.getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT");
        ServerSignIn.idleUntil(name + "'s details", () -> shown.getCurrentMetaObject() != null && name.equals(shown.getCurrentMetaObject().getObjectName()));
        // Back closes the details, and the wait makes sure the screen is gone before the caller
        // goes on.
        details.onBackPressed();
        ServerDrive.closed(details);
    }

    @Test
    public void aFolderAnotherUserSharedIsListedAsSharedWithMeAndOpens() throws Exception {
        // Bob, another user of the drive, shares his folder "Plans" (two folders and a file in it) with alice from his
        // own app, to download only, then three folders more.
        String bob = server.openSession(server.account("bob@test", "payco"));
        // bob's own drive, whose nodes are put and read under his account's lock.
        DriveApi.Drive bobs = DriveApi.drives(server.account("bob@test", "payco")).own();
        String plans = shareWithAlice(bob, bobs, "Plans");
        // Two sub-folders are made inside Plans through bob's app, and route.bin is put straight
        // into his drive on the server.
        asUser(bob, "POST", "v2/files/mkdir", new JSONObject().put("destinationId", plans).put("paths", new JSONArray().put("Day 1").put("Day 2")));
        String route;
        synchronized (DriveApi.drives(server.account("bob@test", "payco"))) {
            route = bobs.put(plans, "route.bin", "application/octet-stream", "the route".getBytes()).id;
        }
        // Three more folders are shared after Plans, so Plans is the oldest of the four shares.
        for (String name : new String[]{"Maps", "Tickets", "Photos"}) shareWithAlice(bob, bobs, name);

        // Shared with me shows the three newest shared folders; the header's more lists them all.
        tap(main.getString(R.string.label_share_to_me));
        waitFor("Photos");
        // Shared with me lists only the three newest, so Photos is shown and Plans, the oldest, is
        // not.
        assertNull(ServerDrive.text("Plans"));
        // The header's more opens the full list; each poll scrolls to the last row, since a
        // RecyclerView only makes rows near the part it shows.
        tapId(R.id.more_button);
        RecyclerView shares = (RecyclerView) ServerDrive.byId(R.id.recyclerview);
        ServerSignIn.idleUntil("the fourth share", () -> {
            shares.scrollToPosition(shares.getAdapter().getItemCount() - 1);
            return ServerDrive.text("Plans") != null;
        });

        // The share's users: the row's sheet, "share info": alice (herself) above, bob (the owner) listed.
        more("Plans", R.id.action_button);
        tap(main.getString(R.string.btn_go_share_info));
        // The share info screen: alice's own id at the top, bob among the listed users.
        ShareUserInfoActivity info = ServerDrive.next(main, ShareUserInfoActivity.class);
        waitFor("bob@test");
        assertEquals("alice@test", ((TextView) info.findViewById(R.id.text_user_id)).getText().toString());
        // The count label is HTML filled with the count 1; fromHtml and toString give the plain
        // text the TextView shows.
        assertEquals(android.text.Html.fromHtml(info.getString(R.string.label_shared_user_now, 1)).toString(),
                ((TextView) info.findViewById(R.id.text_user_share_count)).getText().toString());
        info.onBackPressed();
        ServerDrive.closed(info);

        tap("Plans");
        FileListActivity folder = ServerDrive.next(main, FileListActivity.class);
        // Opening Plans starts a folder list on bob's folder id.
        assertEquals(plans, folder.getIntent().getStringExtra("ARG_FOLDER_OBJECT_ID"));
        waitFor("Day 1");

        // The toolbar's More: details, select and sort.
        ServerSignIn.idleUntil("the toolbar's More", () -> DeviceTab.moreButton(folder) != null);
        DeviceTab.moreButton(folder).performClick();
        waitFor(main.getString(R.string.more_menu_sort));
        // The More of a download-only shared folder offers exactly details, select and sort, in
        // that order.
        assertEquals(java.util.Arrays.asList(main.getString(R.string.detail_info), main.getString(R.string.more_menu_select),
                main.getString(R.string.more_menu_sort)).toString(), ServerDrive.texts());
        // a tap beside it closes it
        ServerDrive.windows().get(0).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        // An ACTION_OUTSIDE touch sent to the newest window, the popup, closes it.
        ServerSignIn.idleUntil("the More closed", () -> ServerDrive.text(main.getString(R.string.more_menu_sort)) == null);
        // Sort: by name, Z to A (folders stay first).
        toolbarMore(folder, main.getString(R.string.more_menu_sort));
        // The label at index 3 of the file sort labels is the one that gives this order: folders
        // first, then names from Z to A.
        tap(main.getResources().getStringArray(R.array.sort_labels_file)[3]);
        ServerSignIn.idleUntil("the rows by name, Z to A", () -> rowNames(folder).equals(java.util.Arrays.asList("Day 2", "Day 1", "route.bin")));
        // Details: the folder's info screen.
        toolbarMore(folder, main.getString(R.string.detail_info));
        detailsShown(folder, plans, "Plans");

        // The file's row opens its viewer: its toolbar's More offers its details only (no bookmark in a download-only
        // share).
        View row = ServerDrive.find(folder.getWindow().getDecorView(), v -> v.getId() == R.id.file_name_textview
                && "route.bin".contentEquals(((TextView) v).getText()));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // route.bin's row is found through its file_name_textview rather than any text that says
        // the name, then climbed to the RecyclerView's child.
        row.performClick();
        FileViewerActivity viewer = ServerDrive.next(folder, FileViewerActivity.class);
        ServerSignIn.idleUntil("the viewer's More", () -> DeviceTab.moreButton(viewer) != null);
        DeviceTab.moreButton(viewer).performClick();
        waitFor(main.getString(R.string.detail_info));
        // Only details: the viewer offers no other entry in this share.
        assertEquals(java.util.Collections.singletonList(main.getString(R.string.detail_info)).toString(), ServerDrive.texts());
        tap(main.getString(R.string.detail_info));
        // The details opened from the viewer show route.bin's own id and name.
        detailsShown(viewer, route, "route.bin");
        viewer.onBackPressed();
        ServerDrive.closed(viewer);

        // Select (the share lets alice download and copy its files): a tap on a row then selects it.
        toolbarMore(folder, main.getString(R.string.more_menu_select));
        // In select mode a tap on a row selects it instead of opening it.
        tap("route.bin");
        ServerSignIn.idleUntil("the file selected", () -> ServerDrive.find(folder.getWindow().getDecorView(), v -> v.getId() == R.id.select_button) != null);
        // The bars: the count above, below the share's actions on the selection; its Download puts the file on the phone.
        assertEquals(main.getString(R.string.select_mode_title, 1), ((TextView) folder.findViewById(R.id.top_select_mode_bar).findViewById(R.id.title_textview)).getText().toString());
        // The top bar's title carries the selection count, 1, and the bottom bar offers exactly
        // Download and Copy to my drive.
        assertEquals(java.util.Arrays.asList(main.getString(R.string.download), main.getString(R.string.menu_copy_to_mydrive)).toString(),
                ServerDrive.texts(folder.findViewById(R.id.bottom_select_mode_bar)));
        // Storage is mounted and access granted only now, since this class's setup does neither,
        // before Download writes to the phone.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.milevo.toast.file.view.local.DeviceTestSupport.grantAllFilesAccess();
        tap(main.getString(R.string.download));
        java.io.File downloaded = new java.io.File(new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                main.getString(R.string.app_name)), "route.bin");
        // Nine bytes, the length of "the route", means the whole file arrived.
        ServerSignIn.idleUntil("the file on the phone", () -> downloaded.exists() && downloaded.length() == 9);
        org.junit.Assert.assertArrayEquals("the route".getBytes(), java.nio.file.Files.readAllBytes(downloaded.toPath()));

        // The download ended select mode; a row's long press enters it again, the top bar's close ends it.
        ServerSignIn.idleUntil("select mode ended", () -> !folder.findViewById(R.id.top_select_mode_bar).isShown());
        View longPressed = ServerDrive.find(folder.getWindow().getDecorView(), v -> v.getId() == R.id.file_name_textview
                && "route.bin".contentEquals(((TextView) v).getText()));
        while (!(longPressed.getParent() instanceof RecyclerView)) longPressed = (View) longPressed.getParent();
        // A long press starts select mode again, and the close button must end it, removing the
        // selection buttons and the top bar.
        longPressed.performLongClick();
        ServerSignIn.idleUntil("select mode", () -> folder.findViewById(R.id.top_select_mode_bar).isShown());
        tapId(R.id.close_button);
        assertNull(ServerDrive.find(folder.getWindow().getDecorView(), v -> v.getId() == R.id.select_button));
        org.junit.Assert.assertFalse(folder.findViewById(R.id.top_select_mode_bar).isShown());

        // Bob deletes "Day 2" meanwhile (to the trash, then from it): its row opens the message that it no longer exists.
        String day2;
        synchronized (DriveApi.drives(server.account("bob@test", "payco"))) {
            // Day 2's id is read from bob's drive under his lock, before his app trashes it and
            // then deletes it from the trash.
            day2 = bobs.children(plans).stream().filter(n -> n.name.equals("Day 2")).findFirst().get().id;
        }
        asUser(bob, "POST", "v2/async/files/moveTrash", new JSONObject().put("objectIds", new JSONArray().put(day2)));
        asUser(bob, "POST", "v2/async/files/delete", new JSONObject().put("objectIds", new JSONArray().put(day2)));
        View day2Row = ServerDrive.text("Day 2");
        while (!(day2Row.getParent() instanceof RecyclerView)) day2Row = (View) day2Row.getParent();
        // The row is still listed from before; its click finds the folder gone and shows the
        // not-exist message in a dialog, whose OK leaves the folder list as the newest window.
        day2Row.performClick();
        String gone = main.getString(R.string.not_exist_file_message);
        ServerSignIn.idleUntil("the message", () -> ServerDrive.find(ServerDrive.windows().get(0), v -> v.getId() == R.id.message_textview
                && gone.contentEquals(((TextView) v).getText())) != null);
        tap(main.getString(R.string.btn_ok));
        ServerSignIn.idleUntil("the message closed", () -> ServerDrive.windows().get(0) == folder.getWindow().getDecorView());
    }

    /**
     * The fetch of the plan's usage (how many users a share may invite) that the sign-in queued with the system's job
     * scheduler, run as the scheduler would (Robolectric runs no job, and drops the job's work item, which held the
     * kinds the sign-in asked for).
     */
    private void runQueuedFetch() throws Exception {
        // Builds the job service and calls its onHandleWork through reflection, as the scheduler
        // would, with the three kinds as ordinals in ARG_KINDS.
        FetchDataJobService service = Robolectric.buildService(FetchDataJobService.class).create().get();
        java.lang.reflect.Method work = FetchDataJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Intent kinds = new Intent().putExtra("ARG_KINDS", new int[]{FetchDataJobService.KIND.MY_USAGE.ordinal(),
                FetchDataJobService.KIND.CONTRACTS.ordinal(), FetchDataJobService.KIND.STORAGE_PRODUCTS.ordinal()});
        // The work runs on its own thread and the wait polls isAlive, so the main looper keeps
        // running while the work goes on.
        Thread worker = new Thread(() -> {
            try {
                work.invoke(service, kinds);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        ServerSignIn.idleUntil("the fetched usage", () -> !worker.isAlive());
    }

    /** One call to the server stand-in as another user's app would make it; the answer's body. */
    private static JSONObject asUser(String session, String method, String path, JSONObject body) throws Exception {
        java.net.HttpURLConnection call = (java.net.HttpURLConnection) new java.net.URL(ApiServer.BASE + path).openConnection();
        call.setRequestMethod(method);
        // The session token from openSession goes in X-AUTH-TOKEN, so the server acts for that
        // user.
        call.setRequestProperty("X-AUTH-TOKEN", session);
        // setDoOutput lets the request carry the JSON body, written as UTF-8.
        call.setDoOutput(true);
        call.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Any answer but 200 fails the test with the path as its message; the body field of the
        // answer's JSON is returned.
        assertEquals(path, 200, call.getResponseCode());
        return new JSONObject(new String(call.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("body");
    }

    @Test
    public void shareAFolderByLinkAndOpenTheLinkFromAnotherApp() throws Exception {
        ShareSettingActivity settings = shareSettingsOfNewFolder("Trips");
        // Sharing with no user invited makes a link share: the screen shows the server's share
        // URL, and the type is LINK.
        settings.findViewById(R.id.btn_share).performClick();
        TextView url = settings.findViewById(R.id.text_share_url_for_link);
        ServerSignIn.idleUntil("the link", () -> url.getText().length() > 0);
        assertEquals(node("Trips").share.getString("shareUrl"), url.getText().toString());
        assertEquals("LINK", node("Trips").share.getString("type"));

        // A received share link, tapped in another app, opens the shared folder.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url.getText().toString()));
        // The link is opened as another app would send it, a VIEW intent to ExternalShareActivity,
        // which starts the link launcher, which starts the folder list on Trips.
        ExternalShareActivity external = Robolectric.buildActivity(ExternalShareActivity.class, view).setup().get();
        ShareLinkLauncherActivity launcher = ServerDrive.next(external, ShareLinkLauncherActivity.class);
        FileListActivity folder = ServerDrive.next(launcher, FileListActivity.class);
        assertEquals(node("Trips").id, folder.getIntent().getStringExtra("ARG_FOLDER_OBJECT_ID"));
        waitFor(main.getString(R.string.empty_folder_message));
    }

    @Test
    public void sortAFolderByNameThenShowItAsTiles() throws Exception {
        // (put under the account's lock: the server may be answering the app)
        synchronized (DriveApi.drives(server.account("alice@test", "payco"))) {
            // Put out of name order, so the c, b, a order below comes from the chosen sort.
            drive.put(drive.rootId, "b.txt", "text/plain", "bb".getBytes());
            drive.put(drive.rootId, "c.txt", "text/plain", "c".getBytes());
            drive.put(drive.rootId, "a.txt", "text/plain", "aaa".getBytes());
        }
        // The root list is opened after the files exist, so its first load lists them.
        ServerSignIn.openDriveRoot(main);
        waitFor("a.txt");

        toolbarMore(main, main.getString(R.string.more_menu_sort));
        tap(main.getResources().getStringArray(R.array.sort_labels_file)[3]);
        ServerSignIn.idleUntil("the rows by name, Z to A", () -> rowNames(main).equals(java.util.Arrays.asList("c.txt", "b.txt", "a.txt")));

        // View as tile swaps the list's layout manager for a GridLayoutManager, and view as list
        // swaps it back.
        tap(main.getString(R.string.menu_view_as_tile));
        RecyclerView list = (RecyclerView) ServerDrive.byId(R.id.recyclerview);
        ServerSignIn.idleUntil("the tiles", () -> list.getLayoutManager() instanceof GridLayoutManager);
        waitFor("c.txt");
        // The toolbar now offers the way back to the list.
        tap(main.getString(R.string.menu_view_as_list));
        ServerSignIn.idleUntil("the list", () -> !(list.getLayoutManager() instanceof GridLayoutManager));
    }

    @Test
    public void emptyTheTrashFromItsMore() throws Exception {
        synchronized (DriveApi.drives(server.account("alice@test", "payco"))) {
            // Put straight in as trashed, so the trash list shows them with no app action.
            drive.put(drive.rootId, "old.txt", "text/plain", "old".getBytes()).trashed = true;
            drive.put(drive.rootId, "older.txt", "text/plain", "older".getBytes()).trashed = true;
        }
        tap(main.getString(R.string.label_drive_info_trash));
        waitFor("older.txt");

        toolbarMore(main, main.getString(R.string.empty_trash));
        // The confirmation names the drive; OK empties the trash, and both nodes must be gone from
        // the server.
        waitFor(main.getString(R.string.message_remove_all, drive.name));
        tap(main.getString(R.string.btn_ok));
        ServerSignIn.idleUntil("the trash emptied on the server", () -> node("old.txt") == null && node("older.txt") == null);
    }

    @Test
    public void aNewFolderNamedAsOneThereOffersTheFreeName() throws Exception {
        ServerSignIn.openDriveRoot(main);
        waitFor(main.getString(R.string.empty_folder_message));
        newFolder("Invoices");

        tapId(R.id.floating_button);
        tap(main.getString(R.string.new_folder));
        // A second folder with the same name in the same place.
        typeAndOk("Invoices");
        // The question names the typed name and the one the server offers.
        waitFor(main.getString(R.string.new_folder_message).replace("$$$", "Invoices").replace("@@@", "Invoices (1)"));
        // The question's $$$ and @@@ placeholders are filled with the typed name and Invoices (1),
        // the name the server offers; OK makes the folder under that name.
        tap(main.getString(R.string.btn_ok));
        ServerSignIn.idleUntil("the offered name on the server", () -> node("Invoices (1)") != null);
        waitFor("Invoices (1)");
    }

    /** The drive tab's row of the drive saying the name (its usage shown; a guide row shows none), scrolled to. */
    private View driveRow(String name) throws Exception {
        return driveRow(name, true);
    }

    /** With shown false: waits until the drive tab has no such row. */
    private View driveRow(String name, boolean shown) throws Exception {
        RecyclerView drives = main.findViewById(R.id.drive_recycler_view);
        // A matching row is a direct child of the drives list with a shown drive_usage and a
        // drive_name equal to the name; guide rows show no usage, so they never match.
        java.util.function.Supplier<View> row = () -> ServerDrive.find(drives, v -> v.getParent() == drives
                && v.findViewById(R.id.drive_usage) != null && name.equals(((TextView) v.findViewById(R.id.drive_name)).getText().toString()) && v.findViewById(R.id.drive_usage).isShown());
        ServerSignIn.idleUntil("the drive " + name + (shown ? " on" : " gone from") + " the drive tab", () -> {
            // Rows exist only near the shown part of the sideways list, so each poll scrolls
            // position by position, idling after each, until the row turns up.
            for (int p = 0; p < drives.getAdapter().getItemCount() && row.get() == null; p++) {
                drives.scrollToPosition(p);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // With shown false the wait ends once no matching row is found anywhere, and the row
            // returned is then null.
            return (row.get() != null) == shown;
        });
        return row.get();
    }

    private static String read(java.net.URL url, java.util.Map<String, String> headers) throws Exception {
        java.net.HttpURLConnection call = (java.net.HttpURLConnection) url.openConnection();
        // Redirects are not followed, so a 302 hands its Location back to the caller instead of
        // the page it points to.
        call.setInstanceFollowRedirects(false);
        if (headers != null) headers.forEach(call::setRequestProperty);
        if (call.getResponseCode() == 302) return call.getHeaderField("Location");
        return new String(call.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void connectDropboxSeeItsDetailThenRenameAndDisconnectIt() throws Exception {
        // The drive tab's drives scroll sideways: the Dropbox row is at their end.
        RecyclerView driveList = main.findViewById(R.id.drive_recycler_view);
        // Scrolled to the last position so the Dropbox row exists before it is tapped.
        driveList.scrollToPosition(driveList.getAdapter().getItemCount() - 1);
        tap(main.getString(R.string.dropbox_drive_fixed_service_name));
        tap(main.getString(R.string.btn_ok));
        WebViewActivity web = ServerDrive.next(main, WebViewActivity.class);
        WebView view = web.findViewById(R.id.webview);
        // Under Robolectric the WebView loads nothing; its shadow records the address and headers
        // it was asked to load, and the test makes those requests itself.
        ServerSignIn.idleUntil("Dropbox's page", () -> shadowOf(view).getLastLoadedUrl() != null);
        // What the WebView does: shows the page, sends its form with the Dropbox account, hands the redirect to its
        // client, shows the page that loads and runs its script, which hands the app the connected drive.
        java.net.URL page = new java.net.URL(shadowOf(view).getLastLoadedUrl());
        // Picks the form's action and its hidden state value out of the page.
        java.util.regex.Matcher form = java.util.regex.Pattern.compile("action=\"([^\"]+)\"><input type=\"hidden\" name=\"state\" value=\"([^\"]+)\"")
                .matcher(read(page, shadowOf(view).getLastAdditionalHttpHeaders()));
        assertTrue(form.find());
        // Sends the form as a GET with the state and the Dropbox account id, URL-encoded; the
        // answer is the redirect's Location.
        String redirect = read(new java.net.URL(page, form.group(1) + "?state=" + form.group(2) + "&id=alice%40dropbox.test"), null);
        // The redirect, made absolute against the page, goes to the WebView's client as a
        // navigation would, and the client loads the next address.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new java.net.URL(page, redirect).toString());
        String answer = read(new java.net.URL(shadowOf(view).getLastLoadedUrl()), shadowOf(view).getLastAdditionalHttpHeaders());
        // The loaded page calls ClientOS.receiveConnectResult with a quoted string; wrapping it in
        // brackets and reading it as a JSON array unescapes it.
        java.util.regex.Matcher script = java.util.regex.Pattern.compile("ClientOS\\.receiveConnectResult\\((\".*\")\\);").matcher(answer);
        assertTrue(answer, script.find());
        ((WebViewActivity.WebAppInterface) shadowOf(view).getJavascriptInterface("ClientOS"))
                .receiveConnectResult(new JSONArray("[" + script.group(1) + "]").getString(0));
        // The call above hands over the result as the page's script would; the web screen then
        // closes, and the server must list a DROPBOX drive.
        ServerDrive.closed(web);
        DriveApi.Drive dropbox = DriveApi.drives(server.account("alice@test", "payco")).byId.values().stream()
                .filter(d -> d.provider.equals("DROPBOX")).findFirst().orElse(null);
        assertNotNull("connected on the server", dropbox);
        // The drive tab shows the new drive's row with its usage.
        driveRow(dropbox.name);

        // The free plan connects one drive: Google Drive, past it, is refused with the plan's limit.
        connectGoogleDrive();
        // One connected drive is the free plan's limit, so Google Drive is refused with the count
        // 1 in the message, and Later closes it.
        waitFor(main.getString(R.string.drive_count_over_limit_message, "1"));
        tap(main.getString(R.string.btn_later));

        // The menu's My drives lists it; its detail is this drive's, with its account and usage.
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Tab 2 holds the menu with My drives; selecting tab 1 afterwards brings back the drive
        // tab, whose rows are used next.
        tabs.selectTab(tabs.getTabAt(2));
        tap(main.getString(R.string.label_drive_info));
        DriveInfoActivity drives = ServerDrive.next(main, DriveInfoActivity.class);
        tap(dropbox.name);
        ToastFileInfoActivity detail = ServerDrive.next(drives, ToastFileInfoActivity.class);
        waitFor("alice@dropbox.test");
        assertEquals(dropbox.name, ((TextView) detail.findViewById(R.id.text_drive_name)).getText().toString());
        // The Dropbox drive holds nothing, so its usage text starts with 0KB.
        assertTrue(((TextView) detail.findViewById(R.id.text_drive_usage)).getText().toString().startsWith("0KB"));
        detail.finish();
        ServerDrive.closed(detail);
        drives.finish();
        ServerDrive.closed(drives);
        tabs.selectTab(tabs.getTabAt(1));

        // A long press on the drive's row: its sheet renames it, then disconnects it.
        driveRow(dropbox.name).performLongClick();
        tap(main.getString(R.string.rename));
        typeAndOk("Trip photos");
        // The rename changes the server's drive object in place, the same one dropbox refers to,
        // so its name is read from it directly.
        ServerSignIn.idleUntil("renamed on the server", () -> dropbox.name.equals("Trip photos"));
        driveRow("Trip photos").performLongClick();
        tap(main.getString(R.string.drive_disconnect));
        tap(main.getString(R.string.btn_ok));
        // Disconnecting removes the drive from the account's drives on the server, and then its
        // row leaves the tab.
        ServerSignIn.idleUntil("disconnected on the server", () -> !DriveApi.drives(server.account("alice@test", "payco")).byId.containsKey(dropbox.id));
        ServerSignIn.idleUntil("the row gone", () -> ServerDrive.text("Trip photos") == null);
    }

    @Test
    public void aDrivesDetailTurnedBeforeItsAnswerCameLoadsTheDriveAgain() throws Exception {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.selectTab(tabs.getTabAt(2));
        tap(main.getString(R.string.label_drive_info));
        DriveInfoActivity drives = ServerDrive.next(main, DriveInfoActivity.class);
        tap(drive.name);
        // Waits only for the intent to be started, not for the detail to load.
        ServerSignIn.idleUntil("the detail started", () -> shadowOf(drives).peekNextStartedActivity() != null);
        // turned at once: the drive's answer has not come yet
        org.robolectric.android.controller.ActivityController<ToastFileInfoActivity> detail =
                Robolectric.buildActivity(ToastFileInfoActivity.class, shadowOf(drives).getNextStartedActivity()).create().recreate();
        // The detail is created and at once recreated, as after a turn before the answer came; the
        // recreated screen must still load the drive and show its name.
        ServerSignIn.idleUntil("the drive's name", () -> drive.name.equals(
                ((TextView) detail.get().findViewById(R.id.text_drive_name)).getText().toString()));
        // destroy ends this hand-built activity, which nothing else finishes.
        detail.destroy();
    }

    /**
     * The drive tab's Google Drive row, its OK, then Google's sign-in as Play services end it: the signed-in account
     * (with the server auth code the app asked for) as it comes from their process, a parcel, in the sign-in's result.
     */
    private void connectGoogleDrive() throws Exception {
        // (the drive's news reach the app over the relay, which it joins once signed in)
        ServerSignIn.idleUntil("the relay", () -> server.relay().online(AppSession.getCurrentDeviceId()));
        RecyclerView driveList = main.findViewById(R.id.drive_recycler_view);
        String google = main.getString(R.string.google_drive_fixed_service_name);
        // Scans the sideways list from its end back toward the start until the Google Drive row's
        // text is shown.
        for (int p = driveList.getAdapter().getItemCount() - 1; p >= 0 && ServerDrive.text(google) == null; p--) {
            driveList.scrollToPosition(p);
            ServerSignIn.idleUntil("the row", () -> true);
        }
        tap(google);
        tap(main.getString(R.string.btn_ok));
        // The app starts Google's sign-in for a result; Robolectric records the start instead of
        // running it.
        ServerSignIn.idleUntil("Google's sign-in", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // Builds a GoogleSignInAccount the way it arrives from Play services, as a SafeParcel: a
        // header, then fields by id, among them the account email, the server auth code and the
        // drive scope.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, "1170", false);
        SafeParcelWriter.writeString(parcel, 4, "alice@gmail.test", false);
        SafeParcelWriter.writeString(parcel, 7, "4/alice-auth-code", false);
        SafeParcelWriter.writeString(parcel, 9, "1170", false);
        SafeParcelWriter.writeTypedList(parcel, 10, java.util.Collections.singletonList(new Scope("https://www.googleapis.com/auth/drive")), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel so CREATOR reads it from its start.
        parcel.setDataPosition(0);
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.CREATOR.createFromParcel(parcel));
        // The result goes back to main for the same request intent, with RESULT_OK and the account
        // under googleSignInAccount.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void connectGoogleDriveThroughPlayServicesSignIn() throws Exception {
        connectGoogleDrive();
        String google = main.getString(R.string.google_drive_fixed_service_name);
        // Google Drive's row appears with its usage, and the loading bar must be gone before the
        // sheet can be used.
        driveRow(google);
        // Google's sign-out that ends the connection lets the screen go (its loading bar blocks taps until then).
        ServerSignIn.idleUntil("the loading bar gone", () -> !main.findViewById(R.id.common_loading_bar).isShown());

        // The drive's sheet disconnects it.
        driveRow(google).performLongClick();
        tap(main.getString(R.string.drive_disconnect));
        tap(main.getString(R.string.btn_ok));
        // No GOOGLE drive remains on the server, and driveRow with false waits until the row is
        // gone from the tab.
        ServerSignIn.idleUntil("disconnected on the server", () -> DriveApi.drives(server.account("alice@test", "payco")).byId.values().stream()
                .noneMatch(d -> d.provider.equals("GOOGLE")));
        driveRow(google, false);
    }
}
