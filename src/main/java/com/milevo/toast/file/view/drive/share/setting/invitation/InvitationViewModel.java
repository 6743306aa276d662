/*
 * Holds the share's user list as LiveData and adds a user after a successful invitation for the
 * share set through setShareId. invite sends loginId, loginType and shareId through ApiRequests.
 * On success, the response's body object becomes a ShareUser placed at the head of the list. In
 * every outcome the loading event ends as false, and failures go to the error event.
 */
package com.milevo.toast.file.view.drive.share.setting.invitation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milevo.toast.file.common.architecture.SingleLiveEvent;
import com.milevo.toast.file.model.share.InvitationResponse;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationViewModel extends ViewModel {
  private final SingleLiveEvent<Boolean> loadingEvent = new SingleLiveEvent<>();
  private final SingleLiveEvent<Throwable> errorEvent = new SingleLiveEvent<>();
  private MutableLiveData<List<ShareUser>> users = new MutableLiveData<>();
  private String shareId;

  /**
   * Does nothing for a null user. Otherwise it marks the user as an invitation and publishes a new
   * list with that user first, so [a, b] becomes [user, a, b].
   */
  private void addInvitedUser(ShareUser user) {
    List<ShareUser> originalUsers = users.getValue();

    if (user == null) {
      return;
    }

    if (originalUsers == null) {
      originalUsers = new ArrayList<>();
    }

    // 신규 초대 유저는 1단계 권한을 가진다.
    user.setAuthorityLevel("LEVEL_1");
    user.setActionType(ShareUser.ActionType.INVITE);

    // A new list is built instead of editing the current value, so observers receive a separate
    // list through setValue.
    List<ShareUser> newUsers = new ArrayList<>(originalUsers);

    Collections.copy(newUsers, originalUsers);
    newUsers.add(0, user);

    users.setValue(newUsers);
  }

  public LiveData<Throwable> getErrorEvent() {
    return errorEvent;
  }

  public MutableLiveData<List<ShareUser>> getUsers() {
    return users;
  }

  public LiveData<Boolean> getLoadingEvent() {
    return loadingEvent;
  }

  public void invite(String loginId, String loginType) {
    ApiRequests.inviteUser(loginId, loginType, shareId, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonBody) {
        InvitationResponse response;

        // A parse failure is sent to the error event and no user is added; the finally block still
        // ends loading.
        try {
          JSONObject defaultBody = jsonBody.getJSONObject("body");
          response = JsonUtil.fromJsonObject(defaultBody, InvitationResponse.class);
          addInvitedUser(response.convertToShareUser());

        } catch (JSONException e) {
          errorEvent.setValue(e);
        } finally {
          loadingEvent.setValue(false);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        loadingEvent.setValue(false);
        errorEvent.setValue(error);
      }
    });
  }

  public void setShareId(String shareId) {
    this.shareId = shareId;
  }
}
