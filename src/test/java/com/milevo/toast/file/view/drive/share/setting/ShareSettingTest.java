/*
 * Runs the share settings flows against a LocalApiServer, starting each screen from the intent
 * that ActivityNavigator builds. The first test creates a password link and checks both the
 * request and the result the screen returns. The second invites a user by address on
 * InvitationSettingActivity, carries that screen's result back, and checks the share request that
 * follows. The last opens the share user info screen and checks the user count it shows. Requests
 * are read in arrival order, one at a time or through next, which skips unrelated paths.
 */
package com.milevo.toast.file.view.drive.share.setting;

import static com.milevo.toast.file.view.drive.share.ShareTestSupport.OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.drive.share.setting.info.ShareUserInfoActivity;
import com.milevo.toast.file.view.drive.share.setting.invitation.InvitationSettingActivity;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.milevo.toast.file.view.drive.share.ShareTestSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareSettingTest {
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Waits up to 60 s for each request and discards those to other paths. A null from the server
     * ends the loop, so the result is null if no matching request arrives.
     */
    private LocalApiServer.Received next(String path) throws InterruptedException {
        LocalApiServer.Received got;
        while ((got = server.next(60000)) != null && !got.uri.getPath().equals(path)) { }
        return got;
    }

    @Test
    public void passwordLinkIsCreatedAndItsIdGoesBackToTheList() throws Exception {
        ShareTestSupport.signIn();
        // Only /v2/share gets an answer; it holds the created link's id s1 and its URL.
        server = new LocalApiServer(200, Collections.singletonMap("/v2/share", OK
                + "{\"shareObjectId\":\"s1\",\"type\":\"LINK\",\"shareUrl\":\"http://127.0.0.1:8480/s/abc\",\"linkLimitAccessCount\":50}}"));
        MetaObject file = new MetaObject();
        file.setObjectId("f1");
        file.setObjectName("notes.txt");
        file.setFolder(false);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 0. The started intent is captured from the host's shadow and used to build
        // the real screen.
        ActivityNavigator.openShareSettings(host, 0, file);
        Intent started = shadowOf(host).getNextStartedActivity();
        ShareSettingActivity screen = Robolectric.buildActivity(ShareSettingActivity.class, started).setup().get();

        // Switches to the password-link page and opens its password dialog; each idle lets the
        // click's fragment work finish.
        screen.findViewById(R.id.btn_password_link_share_page).performClick();
        ShareTestSupport.idle();
        screen.findViewById(R.id.link_password_cell).performClick();
        ShareTestSupport.idle();
        LinkPasswordDialogFragment dialog = (LinkPasswordDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("LinkPasswordDialogFragment");
        ((EditText) dialog.getDialog().findViewById(R.id.link_password_dialog_edit)).setText("abc123");
        dialog.getDialog().findViewById(R.id.link_password_dialog_btn_ok).performClick();
        ShareTestSupport.idle();
        screen.findViewById(R.id.btn_share).performClick();

        // The first request received is expected to be the share creation itself.
        LocalApiServer.Received got = server.next(60000);
        assertEquals("POST", got.method);
        assertEquals("/v2/share", got.uri.getPath());
        JSONObject sent = new JSONObject(got.body);
        assertEquals("f1", sent.getString("objectId"));
        assertEquals("LINK", sent.getString("type"));
        assertEquals("abc123", sent.getString("linkPassword"));

        TextView url = screen.findViewById(R.id.text_share_url_for_link);
        // The URL is shown only after the answer is handled on the main looper, so this waits for
        // non-empty text.
        ShareTestSupport.await(() -> url.getText().length() > 0);
        assertEquals("http://127.0.0.1:8480/s/abc", url.getText().toString());
        // The screen's result carries the file id and the new share's id under "permissionId".
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("f1", shadowOf(screen).getResultIntent().getStringExtra("objectId"));
        assertEquals("s1", shadowOf(screen).getResultIntent().getStringExtra("permissionId"));
    }

    @Test
    public void invitedUserIsSharedWithByItsInvitationToken() throws Exception {
        ShareTestSupport.signIn();
        // Sets a usage limit of 10 for SHARE_TYPE_USER_INV_COUNT before the screens are built.
        ProductNoticeHelper.setUsages(JsonUtil.fromJsonList("[{\"supplyTypeCode\":\"SHARE_TYPE_USER_INV_COUNT\",\"limit\":10}]", Usage.class));
        Map<String, String> answers = new HashMap<>();
        answers.put("/v2/invitation", OK + "{\"invitationToken\":\"inv-1\",\"invitationDisplayId\":\"friend@test\"}}");
        answers.put("/v2/share", OK + "{\"shareObjectId\":\"s2\",\"type\":\"TO_USER\",\"shareUrl\":\"http://127.0.0.1:8480/s/def\"}}");
        server = new LocalApiServer(200, answers);
        MetaObject folder = new MetaObject();
        folder.setObjectId("d1");
        folder.setObjectName("Trip");
        folder.setFolder(true);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openShareSettings(host, 0, folder);
        ShareSettingActivity screen = Robolectric.buildActivity(ShareSettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_user_share_page).performClick();
        ShareTestSupport.idle();
        // The user cell starts InvitationSettingActivity; that intent is captured and launched by
        // hand.
        screen.findViewById(R.id.user_setting_cell).performClick();
        Intent toInvite = shadowOf(screen).getNextStartedActivity();
        InvitationSettingActivity invite = Robolectric.buildActivity(InvitationSettingActivity.class, toInvite).setup().get();

        ((EditText) invite.findViewById(R.id.edittext_invitee_id)).setText("friend@test");
        invite.findViewById(R.id.btn_invitation_share).performClick();
        // The invitation request asks for a share invitation of the typed address for folder d1.
        JSONObject asked = new JSONObject(next("/v2/invitation").body);
        assertEquals("SHARE", asked.getString("purpose"));
        assertEquals("friend@test", asked.getString("email"));
        assertEquals("d1", asked.getString("objectIdForShare"));
        RecyclerView invited = invite.findViewById(R.id.recyclerview);
        // The invited list fills only after the invitation answer is handled.
        ShareTestSupport.await(() -> invited.getAdapter().getItemCount() == 1);
        invite.onBackPressed();
        // Robolectric does not pass results between separately built activities, so the invite
        // screen's result from going back is delivered to the settings screen here.
        shadowOf(screen).receiveResult(toInvite, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());

        screen.findViewById(R.id.btn_share).performClick();
        JSONObject shared = new JSONObject(next("/v2/share").body);
        assertEquals("TO_USER", shared.getString("type"));
        // The share names the invitee by the token from the invitation answer, not by address, at
        // LEVEL_1.
        assertEquals("inv-1", shared.getJSONArray("inviteUsers").getJSONObject(0).getString("invitationToken"));
        assertEquals("LEVEL_1", shared.getJSONArray("inviteUsers").getJSONObject(0).getString("authorityLevel"));
    }

    @Test
    public void shareInfoWithoutTheUsersOwnEntryListsTheOthers() throws Exception {
        ShareTestSupport.signIn();
        Map<String, String> answers = new HashMap<>();
        // Neither listed user is the signed-in user, and both are expected in the count.
        answers.put("/v2/share/s1", OK + "{\"shareObjectId\":\"s1\",\"type\":\"TO_USER\",\"shareUsers\":["
                + "{\"toUser\":\"bob@test\",\"authorityLevel\":\"LEVEL_1\"},{\"toUser\":\"carol@test\",\"authorityLevel\":\"LEVEL_1\"}]}}");
        server = new LocalApiServer(200, answers);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openShareUserInfo(host, 0, "s1");
        ShareUserInfoActivity info = Robolectric.buildActivity(ShareUserInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView count = info.findViewById(R.id.text_user_share_count);
        // The label resource is formatted with 2 and passed through Html.fromHtml to get the plain
        // text the TextView is compared with.
        String two = android.text.Html.fromHtml(info.getString(R.string.label_shared_user_now, 2)).toString();
        ShareTestSupport.await(() -> two.contentEquals(count.getText()));
        assertEquals(two, count.getText().toString());
        // The info is expected to come from a GET on the share's path.
        assertEquals("GET", next("/v2/share/s1").method);
    }
}
