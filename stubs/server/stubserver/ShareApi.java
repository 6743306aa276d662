/*
 * Part of the server stand-in (see ApiServer): hashtags and shares: link and invite shares,
 * invitations, the shared-with-me / shared-by-me lists, share tokens for a received link. Shares and tags are kept
 * for the whole server (a share joins two users); the files they name live in DriveApi's drives, whose nodes carry
 * the tags (Node.tags) and the owner's view of the share (Node.share) that every MetaObject shows. DriveApi asks this
 * file for the owner of the files a call's share token (X-Authorization: SHARE <token>) opens.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShareApi {
    /** The access limit a link share is made with. */
    static final int LINK_ACCESS_LIMIT = 1000;

    private ShareApi() {
    }

    /** A user the share is given to, by the e-mail (sign-in name) of an invitation. */
    static final class Member {
        final String shareUserId;
        final String toUser;
        final String invitationToken;
        String authorityLevel;

        Member(String shareUserId, String toUser, String invitationToken, String authorityLevel) {
            this.shareUserId = shareUserId;
            this.toUser = toUser;
            this.invitationToken = invitationToken;
            this.authorityLevel = authorityLevel;
        }
    }

    static final class Share {
        final String shareObjectId;
        final String shortId;
        final String type;
        final String objectId;
        final ApiServer.Account owner;
        final long startTimestamp = System.currentTimeMillis();
        final List<Member> members = new ArrayList<>();
        String memo = "";
        String linkPassword = "";
        long linkEndTimestamp;
        int accessCount;

        Share(String shareObjectId, String shortId, String type, String objectId, ApiServer.Account owner) {
            this.shareObjectId = shareObjectId;
            this.shortId = shortId;
            this.type = type;
            this.objectId = objectId;
            this.owner = owner;
        }

        String url() {
            return ApiServer.BASE + "s/" + shortId;
        }

        boolean isMember(ApiServer.Account account) {
            return isMember(account.name);
        }

        boolean isMember(String name) {
            for (Member m : members) if (m.toUser.equals(name)) return true;
            return false;
        }
    }

    /** An invitation made for a share to come: who is invited, by whom, to which file. */
    static final class Invitation {
        final String invitationId;
        final String token;
        final String email;
        final String objectId;

        Invitation(String invitationId, String token, String email, String objectId) {
            this.invitationId = invitationId;
            this.token = token;
            this.email = email;
            this.objectId = objectId;
        }
    }

    /** What the whole server keeps of shares and tags. */
    static final class State {
        final Map<String, Share> shares = new LinkedHashMap<>();
        final Map<String, Invitation> invitations = new LinkedHashMap<>();
        /** share token → share. */
        final Map<String, Share> tokens = new LinkedHashMap<>();
        /** objectId → tags deactivated on it (no longer shown as its own). */
        final Map<String, Set<String>> inactiveTags = new LinkedHashMap<>();

        Share find(String id) {
            Share share = shares.get(id);
            if (share != null) return share;
            for (Share s : shares.values()) if (s.shortId.equals(id)) return s;
            return null;
        }

        Share shareOf(String objectId) {
            for (Share s : shares.values()) if (s.objectId.equals(objectId)) return s;
            return null;
        }
    }

    static State state(ApiServer server) {
        return server.area(State.class, State::new);
    }

    /** The owner of the files a call may reach through its share token (X-Authorization: SHARE <token>), or null. */
    static ApiServer.Account shareOwner(ApiServer server, ApiServer.Call call) {
        String auth = call.header("X-Authorization");
        if (auth == null || !auth.startsWith("SHARE ")) return null;
        State state = state(server);
        synchronized (state) {
            Share share = state.tokens.get(auth.substring("SHARE ".length()).trim());
            return share == null ? null : share.owner;
        }
    }

    /** The owner's store of the object when it is (or is in) a share the user is invited to, or null. */
    static DriveApi.Drives sharedWith(ApiServer server, ApiServer.Account account, String objectId) {
        State state = state(server);
        synchronized (state) {
            for (Share share : state.shares.values()) {
                if (!share.isMember(account)) continue;
                DriveApi.Drives drives = DriveApi.drives(share.owner);
                synchronized (drives) {
                    for (DriveApi.Node n = drives.node(objectId); n != null; n = n.parentId == null ? null : drives.node(n.parentId)) {
                        if (n.id.equals(share.objectId)) return drives;
                    }
                }
            }
            return null;
        }
    }

    /** The user's shares to users, and the most users one of them is given to (the account's share usage). */
    static long[] userShares(ApiServer server, ApiServer.Account account) {
        State state = state(server);
        synchronized (state) {
            long[] counts = new long[2];
            for (Share share : state.shares.values()) {
                if (share.owner.userNo == account.userNo && "TO_USER".equals(share.type)) {
                    counts[0]++;
                    counts[1] = Math.max(counts[1], share.members.size());
                }
            }
            return counts;
        }
    }

    // ---- routes ----

    static void register(ApiServer server) {
        DriveApi.shareOwner = call -> shareOwner(server, call);
        DriveApi.sharedStore = (account, id) -> sharedWith(server, account, id);
        server.route("POST", "v2/tags", call -> tags(server, call, true));
        server.route("DELETE", "v2/tags", call -> tags(server, call, false));
        server.route("PUT", "v2/tags", call -> deactivateTag(server, call));
        server.route("POST", "v2/tags/intersection", call -> commonTags(server, call));
        server.route("POST", "v2/tags/recommend", call -> recommendTags(server, call));
        server.route("POST", "v2/files/list", call -> tagLookup(server, call));

        server.route("POST", "v2/share", call -> createShare(server, call));
        server.route("GET", "v2/share/{id}", call -> getShare(server, call));
        server.route("PUT", "v2/share/{id}", call -> modifyShare(server, call));
        server.route("DELETE", "v2/share/{id}", call -> deleteShare(server, call));
        server.route("POST", "v2/share/{id}/authorize", call -> authorize(server, call));
        server.route("POST", "v2/invitation", call -> invite(server, call));
        server.route("GET", "v2/share-files/virtual-list", call -> shareList(server, call));
        // a share link opened in a browser lands on the drive's web page
        server.route("GET", "s/{id}", call -> ApiServer.html("<html><body>My drive</body></html>"));
    }

    private static ApiServer.Reply unauthorized() {
        return ApiServer.fail(401, "SECURITY-0001", "no session");
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    /** The node of a file or folder in the user's own drives, or null. */
    private static DriveApi.Node ownNode(ApiServer.Account account, String objectId) {
        return DriveApi.drives(account).node(objectId);
    }

    private static List<String> tagNames(DriveApi.Node node) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < node.tags.length(); i++) names.add(node.tags.optJSONObject(i).optString("tagName"));
        return names;
    }

    private static void setTags(DriveApi.Node node, Set<String> names) throws JSONException {
        while (node.tags.length() > 0) node.tags.remove(node.tags.length() - 1);
        for (String name : names) node.tags.put(new JSONObject().put("tagName", name).put("tagType", "USER"));
    }

    // ---- hashtags ----

    /** Adds (POST) or removes (DELETE) the tags on each of the user's files. */
    private static ApiServer.Reply tags(ApiServer server, ApiServer.Call call, boolean add) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        JSONObject body = call.json();
        List<String> ids = strings(body.optJSONArray("targetObjectIds"));
        List<String> tags = strings(body.optJSONArray("tags"));
        DriveApi.Drives drives = DriveApi.drives(account);
        State state = state(server);
        synchronized (state) {
            synchronized (drives) {
                for (String id : ids) if (drives.node(id) == null) return ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", id);
                for (String id : ids) {
                    Set<String> own = new LinkedHashSet<>(tagNames(drives.node(id)));
                    if (add) {
                        own.addAll(tags);
                        state.inactiveTags.getOrDefault(id, new LinkedHashSet<>()).removeAll(tags);
                    } else {
                        own.removeAll(tags);
                    }
                    setTags(drives.node(id), own);
                }
            }
        }
        return ApiServer.ok(new JSONObject());
    }

    /** {targetObjectId, tag, tagStatus:"INACTIVE"}: the tag leaves the file and is no longer suggested for it. */
    private static ApiServer.Reply deactivateTag(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        JSONObject body = call.json();
        String id = body.optString("targetObjectId");
        String tag = body.optString("tag");
        DriveApi.Drives drives = DriveApi.drives(account);
        State state = state(server);
        synchronized (state) {
            synchronized (drives) {
                DriveApi.Node node = drives.node(id);
                if (node == null) return ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", id);
                if ("INACTIVE".equals(body.optString("tagStatus"))) {
                    Set<String> own = new LinkedHashSet<>(tagNames(node));
                    own.remove(tag);
                    setTags(node, own);
                    state.inactiveTags.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(tag);
                }
            }
        }
        return ApiServer.ok(new JSONObject());
    }

    /** The tags every one of the files has. */
    private static ApiServer.Reply commonTags(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        List<String> ids = strings(call.json().optJSONArray("targetObjectIds"));
        Set<String> common = null;
        DriveApi.Drives drives = DriveApi.drives(account);
        synchronized (drives) {
            for (String id : ids) {
                DriveApi.Node node = drives.node(id);
                List<String> own = node == null ? Collections.emptyList() : tagNames(node);
                if (common == null) common = new LinkedHashSet<>(own);
                else common.retainAll(own);
            }
        }
        return ApiServer.ok(new JSONObject().put("tags", ApiServer.array(common == null ? Collections.emptySet() : common))
                .put("targetObjectIds", ApiServer.array(ids)));
    }

    /** Tags the user has put on his other files, most used first, that these files don't have (or had) yet. */
    private static ApiServer.Reply recommendTags(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        List<String> ids = strings(call.json().optJSONArray("targetObjectIds"));
        Map<String, Integer> used = new LinkedHashMap<>();
        DriveApi.Drives drives = DriveApi.drives(account);
        State state = state(server);
        synchronized (state) {
            synchronized (drives) {
                Set<String> had = new LinkedHashSet<>();
                for (String id : ids) {
                    DriveApi.Node node = drives.node(id);
                    if (node != null) had.addAll(tagNames(node));
                    had.addAll(state.inactiveTags.getOrDefault(id, Collections.emptySet()));
                }
                for (DriveApi.Drive drive : drives.byId.values()) {
                    for (DriveApi.Node node : drive.nodes.values()) {
                        if (ids.contains(node.id)) continue;
                        for (String tag : tagNames(node)) if (!had.contains(tag)) used.merge(tag, 1, Integer::sum);
                    }
                }
            }
        }
        List<String> tags = new ArrayList<>(used.keySet());
        tags.sort((x, y) -> used.get(y) - used.get(x));
        return ApiServer.ok(new JSONObject().put("tags", ApiServer.array(tags)).put("targetObjectIds", ApiServer.array(ids)));
    }

    /** {q:"metaObjectId in a,b", include:"tag", limit}: each file's owner and tags (own files, or shared with the user). */
    private static ApiServer.Reply tagLookup(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        JSONObject body = call.json();
        String q = body.optString("q");
        String prefix = "metaObjectId in ";
        if (!q.startsWith(prefix)) return ApiServer.fail(400, "INVALID_QUERY", q);
        int limit = body.optInt("limit", 1000);
        List<ApiServer.Account> owners = new ArrayList<>();
        owners.add(account);
        State state = state(server);
        synchronized (state) {
            for (Share share : state.shares.values()) {
                if (share.isMember(account) && !owners.contains(share.owner)) owners.add(share.owner);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (String id : q.substring(prefix.length()).split(",")) {
            for (ApiServer.Account owner : owners) {
                DriveApi.Drives drives = DriveApi.drives(owner);
                synchronized (drives) {
                    DriveApi.Node node = drives.node(id.trim());
                    if (node == null) continue;
                    if (list.size() < limit) {
                        list.add(new JSONObject().put("objectId", node.id).put("ownerId", node.ownerId)
                                .put("tagInfos", new JSONArray(node.tags.toString())));
                    }
                    break;
                }
            }
        }
        return ApiServer.ok(gather(list));
    }

    private static JSONObject gather(List<JSONObject> list) throws JSONException {
        return new JSONObject().put("list", ApiServer.array(list)).put("hasMore", false).put("lastCursor", "")
                .put("totalCount", list.size());
    }

    // ---- shares ----

    /** The shared file or folder, in its owner's drives (null once it is gone). */
    private static DriveApi.Node node(Share share) {
        return DriveApi.drives(share.owner).node(share.objectId);
    }

    /** The shareInfo as the viewer sees it. */
    private static JSONObject info(Share share, DriveApi.Node node, ApiServer.Account viewer) throws JSONException {
        boolean owner = viewer != null && viewer.userNo == share.owner.userNo;
        JSONObject base = new JSONObject().put("objectId", share.objectId).put("isFolder", node.folder)
                .put("objectName", node.name).put("iconType", node.folder ? "folder" : DriveApi.iconType(node.name));
        JSONArray users = new JSONArray();
        users.put(new JSONObject().put("isShareOwner", true).put("shareUserId", String.valueOf(share.owner.userNo))
                .put("authorityLevel", "ROOT").put("toUser", share.owner.name)
                .put("toUserLoginReferenceType", share.owner.loginType).put("ownedByMe", owner));
        for (Member m : share.members) {
            users.put(new JSONObject().put("isShareOwner", false).put("shareUserId", m.shareUserId)
                    .put("authorityLevel", m.authorityLevel).put("toUser", m.toUser).put("toUserLoginReferenceType", "PAYCO")
                    .put("invitationToken", owner ? m.invitationToken : "")
                    .put("ownedByMe", viewer != null && m.toUser.equals(viewer.name)));
        }
        JSONArray protectedBy = new JSONArray();
        JSONObject info = new JSONObject().put("shareObjectId", share.shareObjectId).put("type", share.type)
                .put("shareUrl", share.url()).put("memo", share.memo).put("shareBaseMetaData", base)
                .put("shareUsers", users).put("shareProtectedBy", protectedBy);
        if ("LINK".equals(share.type)) {
            protectedBy.put(share.linkPassword.isEmpty() ? "ACCESS_LIMIT" : "LINK_PASSWORD");
            info.put("shareLink", new JSONObject().put("linkLimitAccessCount", LINK_ACCESS_LIMIT)
                    .put("linkCurrentAccessCount", share.accessCount).put("authorityLevel", "LEVEL_1")
                    .put("linkPassword", owner ? share.linkPassword : "").put("linkEndTimestamp", share.linkEndTimestamp));
        } else {
            protectedBy.put("SIGNED");
        }
        return info;
    }

    /** Puts the owner's view of the share (or null once it is gone) on the shared node, for the MetaObjects. */
    private static void publish(Share share, boolean gone) throws JSONException {
        DriveApi.Drives drives = DriveApi.drives(share.owner);
        synchronized (drives) {
            DriveApi.Node node = drives.node(share.objectId);
            if (node != null) node.share = gone ? null : info(share, node, share.owner);
        }
    }

    /** Adds the invited users of inviteUsers; an unknown invitation token, or one user past the owner's limit, is refused. */
    private static ApiServer.Reply addMembers(State state, Share share, JSONArray invites) throws JSONException {
        for (int i = 0; invites != null && i < invites.length(); i++) {
            JSONObject invite = invites.optJSONObject(i);
            Invitation invitation = state.invitations.get(invite.optString("invitationToken"));
            if (invitation == null) return ApiServer.fail(400, "SHARE-0006", "invitation expired");
            if (!share.isMember(invitation.email) && share.members.size() >= AccountApi.limit(share.owner, "SHARE_TYPE_USER_INV_COUNT")) {
                return ApiServer.fail(400, "SHARE-000B", "invite count over limit");
            }
            if (!share.isMember(invitation.email)) {
                share.members.add(new Member(invitation.invitationId, invitation.email, invitation.token,
                        invite.optString("authorityLevel", "LEVEL_1")));
            }
        }
        return null;
    }

    /** The answer to a change of a share that is not there or that the user doesn't own; null when he may change it. */
    private static ApiServer.Reply notOwned(Share share, ApiServer.Account account) {
        if (share == null) return ApiServer.fail(404, "SHARE-0000", "no share");
        if (share.owner.userNo != account.userNo) return ApiServer.fail(400, "SHARE-0009", "not the owner");
        return null;
    }

    private static ApiServer.Reply createShare(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        JSONObject body = call.json();
        String objectId = body.optString("objectId");
        String type = body.optString("type");
        if (ownNode(account, objectId) == null) return ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", objectId);
        if (!"LINK".equals(type) && !"TO_USER".equals(type)) return ApiServer.fail(400, "SHARE-0004", type);
        State state = state(server);
        synchronized (state) {
            if (state.shareOf(objectId) != null) return ApiServer.fail(400, "SHARE-0001", "already shared");
            if ("TO_USER".equals(type) && userShares(server, account)[0] >= AccountApi.limit(account, "SHARE_TYPE_USER_CREATE_COUNT")) {
                return ApiServer.fail(400, "SHARE-0011", "share count over limit");
            }
            long id = server.nextId();
            Share share = new Share("share-" + id, Long.toString(id * 7919, 36), type, objectId, account);
            share.memo = body.optString("memo", "");
            if ("LINK".equals(type)) {
                share.linkPassword = body.isNull("linkPassword") ? "" : body.optString("linkPassword", "");
                share.linkEndTimestamp = body.optLong("linkEndTimestamp");
            }
            ApiServer.Reply refused = addMembers(state, share, body.optJSONArray("inviteUsers"));
            if (refused != null) return refused;
            state.shares.put(share.shareObjectId, share);
            publish(share, false);
            return ApiServer.ok(new JSONObject().put("shareObjectId", share.shareObjectId).put("type", type)
                    .put("shareUrl", share.url()).put("linkLimitAccessCount", LINK_ACCESS_LIMIT));
        }
    }

    /** A share by its id or its link's short id (GET v2/share/{id}?shortUrl=true). */
    private static ApiServer.Reply getShare(ApiServer server, ApiServer.Call call) throws JSONException {
        State state = state(server);
        synchronized (state) {
            Share share = state.find(call.vars.get("id"));
            DriveApi.Node node = share == null ? null : node(share);
            if (node == null) return ApiServer.fail(404, "SHARE-0000", "no share");
            return ApiServer.ok(info(share, node, call.account()));
        }
    }

    private static ApiServer.Reply modifyShare(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        JSONObject body = call.json();
        State state = state(server);
        synchronized (state) {
            Share share = state.find(call.vars.get("id"));
            ApiServer.Reply denied = notOwned(share, account);
            if (denied != null) return denied;
            if (body.has("memo") && !body.isNull("memo")) share.memo = body.optString("memo");
            if ("LINK".equals(share.type)) {
                if (body.has("linkPassword")) share.linkPassword = body.isNull("linkPassword") ? "" : body.optString("linkPassword");
                if (body.has("linkEndTimestamp")) share.linkEndTimestamp = body.optLong("linkEndTimestamp");
            } else {
                ApiServer.Reply refused = addMembers(state, share, body.optJSONArray("inviteUsers"));
                if (refused != null) return refused;
                JSONArray modify = body.optJSONArray("modifyUsers");
                for (int i = 0; modify != null && i < modify.length(); i++) {
                    JSONObject user = modify.getJSONObject(i);
                    for (Member m : share.members) {
                        if (m.shareUserId.equals(user.optString("shareUserId"))) m.authorityLevel = user.optString("authorityLevel");
                    }
                }
                JSONArray delete = body.optJSONArray("deleteUsers");
                for (int i = 0; delete != null && i < delete.length(); i++) {
                    String userId = delete.getJSONObject(i).optString("shareUserId");
                    share.members.removeIf(m -> m.shareUserId.equals(userId));
                }
            }
            publish(share, false);
            return ApiServer.ok(new JSONObject());
        }
    }

    private static ApiServer.Reply deleteShare(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        State state = state(server);
        synchronized (state) {
            Share share = state.find(call.vars.get("id"));
            ApiServer.Reply denied = notOwned(share, account);
            if (denied != null) return denied;
            state.shares.remove(share.shareObjectId);
            state.tokens.values().removeIf(s -> s == share);
            publish(share, true);
            return ApiServer.ok(new JSONObject());
        }
    }

    /** A share token: a link's password must match; an invite share lets in its invited users only. */
    private static ApiServer.Reply authorize(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        State state = state(server);
        synchronized (state) {
            Share share = state.find(call.vars.get("id"));
            if (share == null || node(share) == null) return ApiServer.fail(404, "SHARE-0000", "no share");
            boolean owner = account != null && account.userNo == share.owner.userNo;
            if ("LINK".equals(share.type)) {
                if (!owner && !share.linkPassword.isEmpty() && !share.linkPassword.equals(call.json().optString("linkPassword"))) {
                    return ApiServer.fail(401, "SHARE-0008", "wrong link password");
                }
                if (share.linkEndTimestamp > 0 && share.linkEndTimestamp < System.currentTimeMillis()) {
                    return ApiServer.fail(400, "SHARE-000C", "link expired");
                }
                if (!owner) share.accessCount++;
            } else if (!owner && (account == null || !share.isMember(account))) {
                return ApiServer.fail(401, "SHARE-0007", "not invited");
            }
            String token = "st-" + server.nextId();
            state.tokens.put(token, share);
            publish(share, false);
            return ApiServer.ok(new JSONObject().put("token", token));
        }
    }

    private static ApiServer.Reply invite(ApiServer server, ApiServer.Call call) throws JSONException {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        JSONObject body = call.json();
        String email = body.optString("email").trim();
        if (email.isEmpty()) return ApiServer.fail(400, "INVITE-0001", "no invitee");
        if (email.equals(account.name)) return ApiServer.fail(400, "INVITE-0003", "invites himself");
        State state = state(server);
        synchronized (state) {
            long id = server.nextId();
            Invitation invitation = new Invitation(String.valueOf(id), "inv-" + id, email, body.optString("objectIdForShare"));
            state.invitations.put(invitation.token, invitation);
            return ApiServer.ok(new JSONObject().put("invitationId", invitation.invitationId)
                    .put("invitationToken", invitation.token).put("invitationLoginReferenceType", "PAYCO")
                    .put("invitationDisplayId", email));
        }
    }

    /** q = "shareDirection eq FROMME|TOME[ and shareIsFolder eq <bool>]", newest share first, paged by nextPageToken. */
    private static ApiServer.Reply shareList(ApiServer server, ApiServer.Call call) throws Exception {
        ApiServer.Account account = call.account();
        if (account == null) return unauthorized();
        String q = call.query.getOrDefault("q", "");
        boolean toMe = q.contains("shareDirection eq TOME");
        Boolean folders = q.contains("shareIsFolder eq true") ? Boolean.TRUE : q.contains("shareIsFolder eq false") ? Boolean.FALSE : null;
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "100"));
        int from = call.query.containsKey("nextPageToken") ? Integer.parseInt(call.query.get("nextPageToken")) : 0;
        List<JSONObject> all = new ArrayList<>();
        State state = state(server);
        synchronized (state) {
            List<Share> shares = new ArrayList<>(state.shares.values());
            Collections.reverse(shares);
            for (Share share : shares) {
                boolean mine = share.owner.userNo == account.userNo;
                if (toMe ? mine || !share.isMember(account) : !mine) continue;
                DriveApi.Drives drives = DriveApi.drives(share.owner);
                synchronized (drives) {
                    DriveApi.Node node = drives.node(share.objectId);
                    if (node == null || drives.driveOf(node).inTrash(node)) continue;
                    if (folders != null && node.folder != folders) continue;
                    all.add(DriveApi.meta(drives, node).put("shareInfo", info(share, node, account)));
                }
            }
        }
        List<JSONObject> page = all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()));
        boolean more = from + limit < all.size();
        JSONObject body = new JSONObject().put("list", ApiServer.array(page)).put("hasMore", more).put("totalCount", all.size());
        if (more) body.put("lastCursor", String.valueOf(from + limit));
        return ApiServer.ok(body);
    }
}
