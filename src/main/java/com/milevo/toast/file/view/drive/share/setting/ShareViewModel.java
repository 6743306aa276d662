/*
 * Backs a share-settings screen for one object: it loads an existing share, creates link or user
 * shares, edits or deletes them through Volley requests, and publishes the results as LiveData.
 * Two ids drive it: objectId, set through setObjectId, is the shared object and is used by the
 * create and thumbnail calls; shareObjectId is the share itself, filled by a create call or by the
 * caller, and read by load, update and delete. Each request sets loading true first and false in
 * both callbacks, and failures go to the error event. Edits to user shares are staged as ShareUser
 * action types; the build methods turn them into invite, modify and delete payloads, and
 * commitShareUsers applies them locally once the server accepts them.
 */
package com.milevo.toast.file.view.drive.share.setting;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.architecture.SingleLiveEvent;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.optional.ThumbnailInfo;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.model.share.CreateShareResponse;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareLink;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.share.InviteUser;
import com.milevo.toast.file.network.share.ModifyUser;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareViewModel extends ViewModel {

    /**
     * Id of the object being shared, not of the share. createLinkShare, createUserShare and
     * loadThumbnail send it, so setObjectId must be called before them.
     */
    private String objectId;
    /**
     * Last confirmed share type, kept as a plain field. Successful load, create and update calls
     * set it, and delete resets it to null. Only loadShareInfo also updates the observable
     * shareViewType, so after a create or update the two can differ.
     */
    private ShareViewType shareType;

    /**
     * Every request built here is added and kept until onCleared cancels it. Entries are not
     * removed when a request completes, so the list grows by one with each call.
     */
    private final List<Request> requests = new ArrayList<>();

    /**
     * Single-shot events: true when a request starts and false when it finishes, on both the
     * success and the error path.
     */
    private final SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();
    private final SingleLiveEvent<Throwable> error = new SingleLiveEvent<>();

    // share link, share user 여부 영향 없음
    private final MutableLiveData<String> thumbnailUrl = new MutableLiveData<>();

    // 변경 시점 share link or share user
    private final MutableLiveData<String> shareUrl = new MutableLiveData<>();
    /**
     * Set only by loadShareInfo, from resolveShareType.
     */
    private final MutableLiveData<ShareViewType> shareViewType = new MutableLiveData<>();

    /**
     * Id of the share itself. Create calls fill it, deleteShare clears it, and loadShareInfo needs
     * it to be set beforehand.
     */
    private final MutableLiveData<String> shareObjectId = new MutableLiveData<>();
    private final MutableLiveData<String> memo = new MutableLiveData<>();
    /**
     * Link settings of the current share. It is null after a user-share update or a delete, so
     * observers must handle null.
     */
    private final MutableLiveData<ShareLink> shareLink = new MediatorLiveData<>();

    // 변경 시점 share user
    private final MutableLiveData<List<ShareUser>> shareUsers = new MutableLiveData<>();

    /**
     * LINK and LINK_PASSWORD both map to the server type "LINK". The password case is told apart
     * by shareProtectedBy, or by whether a password was sent.
     */
    public enum ShareViewType {
        LINK("LINK"),
        LINK_PASSWORD("LINK"),
        TO_USER("TO_USER");

        private final String shareType;

        ShareViewType(String shareType) {
            this.shareType = shareType;
        }

        public String getShareType() {
            return shareType;
        }
    }

    /**
     * Removes, in place, the first entry for which isOwnedByMe is true, so the published list, the
     * user count and the build methods leave that user out. It does nothing when the list is null
     * or no session user exists.
     */
    private void removeOwner(List<ShareUser> shareUsers) {
        final User user = AppSession.getUser();
        if (shareUsers == null || user == null) {
            return;
        }
        ShareUser shareOwner = null;
        for (ShareUser shareUser : shareUsers) {
            if (shareUser.isOwnedByMe()) {
                shareOwner = shareUser;
                break;
            }
        }
        if (shareOwner != null) {
            shareUsers.remove(shareOwner);
        }
    }

    /**
     * Applies staged actions locally after the server accepts them: DELETE entries are removed and
     * all others reset to NONE. For example, [A INVITE, B DELETE, C MODIFY] becomes [A NONE, C
     * NONE]. The list is changed in place, so callers must set it again to notify observers.
     */
    private void commitShareUsers() {
        final List<ShareUser> shareUsers = this.shareUsers.getValue();
        if (shareUsers == null) {
            return;
        }
        Iterator<ShareUser> iterator = shareUsers.iterator();
        while (iterator.hasNext()) {
            ShareUser shareUser = iterator.next();
            if (shareUser.getActionType() == ShareUser.ActionType.DELETE) {
                iterator.remove();
            } else {
                shareUser.setActionType(ShareUser.ActionType.NONE);
            }
        }
    }

    public LiveData<String> getShareUrl() {
        return shareUrl;
    }

    public MutableLiveData<List<ShareUser>> getShareUsers() {
        return shareUsers;
    }

    public MutableLiveData<ShareViewType> getShareViewType() {
        return shareViewType;
    }

    public LiveData<String> getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Does nothing, and sends no loading event, when no share id is set.
     */
    public void loadShareInfo() {
        final String objectId = getShareObjectId().getValue();
        if (objectId == null) {
            return;
        }
        loading.setValue(true);
        Request request = ApiRequests.modifyShareShortUrl(objectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // A missing "body" throws JSONException, which goes to the error event. The
                    // finally block clears loading whether or not parsing succeeded.
                    final ShareInfo shareInfo = JsonUtil.fromJsonObject(response.getJSONObject("body"), ShareInfo.class);

                    shareUrl.setValue(shareInfo.getShareUrl());

                    final ShareViewType viewType = resolveShareType(shareInfo);
                    shareType = viewType;
                    shareViewType.setValue(viewType);
                    memo.setValue(shareInfo.getMemo());

                    // Only the LiveData for the resolved kind is filled. The other one keeps
                    // whatever value it already had.
                    if (viewType == ShareViewType.TO_USER) {
                        removeOwner(shareInfo.getShareUsers());
                        shareUsers.setValue(shareInfo.getShareUsers());
                    } else {
                        shareLink.setValue(shareInfo.getShareLink());
                    }
                } catch (JSONException e) {
                    error.setValue(e);
                } finally {
                    loading.setValue(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setValue(false);
                ShareViewModel.this.error.setValue(error);
            }
        });

        requests.add(request);
    }

    /**
     * Sends objectId plus resourceId and takes the view URL of the first returned entry. An empty
     * list, a parse failure or a network error each set the URL to null. None of these paths
     * touches loading or error.
     */
    public void loadThumbnail(String resourceId) {
        final Request request = ApiRequests.getRecentImages(objectId, resourceId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final JSONObject body = response.getJSONObject("body");
                    final JSONArray images = body.getJSONArray("list");

                    final List<MetaObject> metaObjects = JsonUtil.fromJsonArray(images, MetaObject.class);

                    if (metaObjects == null || metaObjects.isEmpty()) {
                        thumbnailUrl.setValue(null);
                    } else {
                        final MetaObject object = metaObjects.get(0);
                        final ThumbnailInfo thumbnailInfo = object.getThumbnailInfo();
                        thumbnailUrl.setValue(thumbnailInfo.getView());
                    }
                } catch (JSONException e) {
                    thumbnailUrl.setValue(null);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 실패하면 그냥 무시하기
                BaseLog.d("loadThumbnailImage fail error : " + ErrorClassifier.toNetworkResponseError(error));
                thumbnailUrl.setValue(null);
            }
        });

        requests.add(request);
    }

    /**
     * On success it clears every piece of share state so the screen reads as unshared.
     * thumbnailUrl and shareViewType keep their values.
     */
    public void deleteShare() {
        loading.setValue(true);

        final Request request = ApiRequests.modifyShare(shareObjectId.getValue(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading.setValue(false);
                shareUrl.setValue(null);
                memo.setValue(null);
                shareObjectId.setValue(null);
                shareLink.setValue(null);
                shareUsers.setValue(null);
                shareType = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setValue(false);
                ShareViewModel.this.error.setValue(error);
            }
        });

        requests.add(request);
    }

    /**
     * Edits an existing link share and, on success, rebuilds the local ShareLink from the
     * arguments instead of reloading it.
     */
    public void updateShareLink(final String memo, final String password, final long linkEndTimestamp) {
        final String shareObjectId = getShareObjectId().getValue();
        this.loading.setValue(true);

        Request request = ApiRequests.modifyLinkShare(shareObjectId, memo, password,
                linkEndTimestamp, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        loading.setValue(false);

                        ShareViewModel.this.memo.setValue(memo);

                        // With no cached link, for example when the share was a user share, it
                        // starts a new one with the access limit from ProductNoticeHelper, a count
                        // of 0 and level "LEVEL_1". Otherwise it builds a new instance from the
                        // cached one, so the object observers already hold is not the one being
                        // changed.
                        ShareLink linkValue = shareLink.getValue();
                        if (linkValue == null) {
                            linkValue = new ShareLink();
                            linkValue.setLinkLimitAccessCount((int) ProductNoticeHelper.getLimit(Usage.SupplyType.SHARE_TYPE_LINK_ACCESS_LIMIT));
                            linkValue.setLinkCurrentAccessCount(0);
                            linkValue.setAuthorityLevel("LEVEL_1");
                        } else {
                            linkValue = new ShareLink(linkValue);
                        }
                        linkValue.setLinkPassword(password);
                        linkValue.setLinkEndTimestamp(linkEndTimestamp);
                        shareLink.setValue(linkValue);

                        // TextUtils.isEmpty treats both null and "" as no password, which gives
                        // LINK.
                        shareType = TextUtils.isEmpty(password) ? ShareViewType.LINK : ShareViewType.LINK_PASSWORD;

                        // A link share has no invited users, so the user list is dropped.
                        shareUsers.setValue(null);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.setValue(false);
                        ShareViewModel.this.error.setValue(error);
                    }
                });

        requests.add(request);
    }

    /**
     * The three payloads are built from the staged list at the moment of sending, before the
     * request is made. Entries with no id, token or authority level are left out of them.
     */
    public void updateShareUsers(final String memo) {
        final String shareObjectId = getShareObjectId().getValue();
        final List<InviteUser> inviteUsers = buildInviteRequests();
        final List<ModifyUser> modifyUserRequests = buildModifyUserRequests();
        final List<ModifyUser> deleteUserRequests = buildDeleteUserRequests();

        this.loading.setValue(true);

        Request request = ApiRequests.modifyUserShare(shareObjectId, memo, inviteUsers, modifyUserRequests, deleteUserRequests, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                loading.setValue(false);
                ShareViewModel.this.memo.setValue(memo);
                shareType = ShareViewType.TO_USER;
                commitShareUsers();
                // Setting the same list instance again makes observers see the in-place changes
                // made by commitShareUsers.
                shareUsers.setValue(shareUsers.getValue());
                shareLink.setValue(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setValue(false);
                ShareViewModel.this.error.setValue(error);
            }
        });

        requests.add(request);
    }

    public void setObjectId(@NonNull String objectId) {
        this.objectId = objectId;
    }

    /**
     * A type of "TO_USER" wins regardless of any protections. Otherwise, password protection gives
     * LINK_PASSWORD, and anything else gives LINK. For example, type "LINK" with the password
     * protect type listed resolves to LINK_PASSWORD.
     */
    public ShareViewType resolveShareType(@NonNull ShareInfo shareInfo) {
        final String type = shareInfo.getType();
        final List<String> shareProtectedBy = shareInfo.getShareProtectedBy();

        if (ShareViewType.TO_USER.getShareType().equals(type)) {
            return ShareViewType.TO_USER;
        }
        if (shareProtectedBy.contains(ShareInfo.PROTECT_TYPE_LINK_PASSWORD)) {
            return ShareViewType.LINK_PASSWORD;
        }
        return ShareViewType.LINK;
    }

    /**
     * Collects entries marked DELETE that have both a share user id and an authority level. A
     * newly added user that has only an invitation token and is marked DELETE yields nothing.
     */
    public List<ModifyUser> buildDeleteUserRequests() {
        final List<ShareUser> shareUsers = this.shareUsers.getValue();
        final List<ModifyUser> modifyUserRequests = new ArrayList<>();
        if (shareUsers != null) {
            for (ShareUser shareUser : shareUsers) {
                final String shareUserId = shareUser.getShareUserId();
                final String authorityLevel = shareUser.getAuthorityLevel();
                if (!TextUtils.isEmpty(shareUserId) && !TextUtils.isEmpty(authorityLevel) && shareUser.getActionType() == ShareUser.ActionType.DELETE) {
                    final ModifyUser modifyUser = new ModifyUser();
                    modifyUser.setShareUserId(shareUserId);
                    modifyUser.setAuthorityLevel(authorityLevel);
                    modifyUserRequests.add(modifyUser);
                }
            }
        }

        return modifyUserRequests;
    }

    /**
     * Collects entries marked INVITE that have both an invitation token and an authority level.
     */
    public List<InviteUser> buildInviteRequests() {
        final List<ShareUser> shareUsers = this.shareUsers.getValue();
        final List<InviteUser> inviteUsers = new ArrayList<>();
        if (shareUsers != null) {
            for (ShareUser shareUser : shareUsers) {
                final String token = shareUser.getInvitationToken();
                final String authorityLevel = shareUser.getAuthorityLevel();
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(authorityLevel)&& shareUser.getActionType() == ShareUser.ActionType.INVITE) {
                    final InviteUser inviteUser = new InviteUser();
                    inviteUser.setInvitationToken(token);
                    inviteUser.setAuthorityLevel(authorityLevel);
                    inviteUsers.add(inviteUser);
                }
            }
        }

        return inviteUsers;
    }

    /**
     * Cancels every request this model started, skipping null entries, so no callback writes to
     * LiveData after the model is cleared.
     */
    @Override
    protected void onCleared() {
        for (Request request : requests) {
            if (request == null) {
                continue;
            }

            request.cancel();
        }
        requests.clear();
    }

    /**
     * Same filter as the delete payload, but for entries marked MODIFY.
     */
    public List<ModifyUser> buildModifyUserRequests() {
        final List<ShareUser> shareUsers = this.shareUsers.getValue();
        final List<ModifyUser> modifyUserRequests = new ArrayList<>();
        if (shareUsers != null) {
            for (ShareUser shareUser : shareUsers) {
                final String shareUserId = shareUser.getShareUserId();
                final String authorityLevel = shareUser.getAuthorityLevel();
                if (!TextUtils.isEmpty(shareUserId) && !TextUtils.isEmpty(authorityLevel) && shareUser.getActionType() == ShareUser.ActionType.MODIFY) {
                    final ModifyUser modifyUser = new ModifyUser();
                    modifyUser.setShareUserId(shareUserId);
                    modifyUser.setAuthorityLevel(authorityLevel);
                    modifyUserRequests.add(modifyUser);
                }
            }
        }

        return modifyUserRequests;
    }

    /**
     * Uses objectId, not shareObjectId. On success it records the share URL, the share id and the
     * memo, plus a ShareLink built from the arguments with the server's access limit, a count of 0
     * and level "LEVEL_1". shareViewType is not updated.
     */
    public void createLinkShare(final String memo, final String password, final long linkEndTimestamp) {
        loading.setValue(true);
        final Request request = ApiRequests.createLinkShare(objectId,
                memo,
                password,
                linkEndTimestamp,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            final CreateShareResponse createShareResponse = JsonUtil.fromJsonObject(response.getJSONObject("body"), CreateShareResponse.class);
                            shareUrl.setValue(createShareResponse.getShareUrl());
                            shareObjectId.setValue(createShareResponse.getShareObjectId());
                            ShareViewModel.this.memo.setValue(memo);

                            final ShareLink shareLink = new ShareLink();
                            shareLink.setLinkPassword(password);
                            shareLink.setLinkEndTimestamp(linkEndTimestamp);
                            shareLink.setLinkCurrentAccessCount(0);
                            shareLink.setLinkLimitAccessCount(createShareResponse.getLinkLimitAccessCount());
                            shareLink.setAuthorityLevel("LEVEL_1");
                            ShareViewModel.this.shareLink.setValue(shareLink);

                            shareType = TextUtils.isEmpty(password) ? ShareViewType.LINK : ShareViewType.LINK_PASSWORD;
                        } catch (JSONException e) {
                            error.setValue(e);
                        } finally {
                            loading.setValue(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.setValue(false);
                        ShareViewModel.this.error.setValue(error);
                    }
                });

        requests.add(request);
    }

    /**
     * The users to invite are passed in explicitly. On success, the locally staged list is still
     * committed so its INVITE marks become NONE.
     */
    public void createUserShare(final String memo, final List<InviteUser> users) {
        loading.setValue(true);
        final Request request = ApiRequests.createUserShare(objectId,
                memo,
                users,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            final CreateShareResponse shareResponse
                                    = JsonUtil.fromJsonObject(response.getJSONObject("body"),
                                    CreateShareResponse.class);
                            ShareViewModel.this.shareUrl.setValue(shareResponse.getShareUrl());
                            ShareViewModel.this.shareObjectId.setValue(shareResponse.getShareObjectId());
                            ShareViewModel.this.memo.setValue(memo);
                            shareType = ShareViewType.TO_USER;
                            commitShareUsers();
                            shareUsers.setValue(shareUsers.getValue());
                        } catch (JSONException e) {
                            ShareViewModel.this.error.setValue(e);
                        } finally {
                            loading.setValue(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading.setValue(false);
                        error.setValue(volleyError);
                    }
                });

        requests.add(request);
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    /**
     * Counts every entry not marked DELETE, including pending invites. For example, [A NONE, B
     * DELETE, C INVITE] gives 2, and a null list gives 0.
     */
    public int getShareUserCount() {
        final List<ShareUser> shareUsers = this.shareUsers.getValue();
        if (shareUsers == null) {
            return 0;
        }

        int count = 0;
        for (ShareUser shareUser : shareUsers) {
            if (shareUser.getActionType() != ShareUser.ActionType.DELETE) {
                count++;
            }
        }

        return count;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<String> getMemo() {
        return memo;
    }

    /**
     * Null before any successful load or create, and after a delete.
     */
    public ShareViewType getCurrentShareType() {
        return shareType;
    }

    public LiveData<ShareLink> getShareLink() {
        return shareLink;
    }

    /**
     * Returned as mutable so callers can set the share id before calling loadShareInfo.
     */
    public MutableLiveData<String> getShareObjectId() {
        return shareObjectId;
    }
}
