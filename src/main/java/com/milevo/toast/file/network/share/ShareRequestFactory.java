/*
 * Builds ShareRequest objects and converts them to org.json JSONObject. Each Builder wraps one
 * ShareRequest whose type is fixed in the constructor. Every type-specific setter asserts that
 * type first, so link fields need LINK and user lists need TO_USER, while memo is allowed for
 * both. toJson goes through JsonUtil to a JSON string and then parses that into a JSONObject.
 */
package com.milevo.toast.file.network.share;

import com.milevo.toast.file.network.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRequestFactory {

    public static final String TYPE_LINK = "LINK";
    public static final String TYPE_TO_USER = "TO_USER";


    /**
     * The type argument must be TYPE_LINK, since linkEndTimestamp throws AssertionError for any
     * other type; for example, passing TO_USER fails here.
     */
    public static Builder createLinkShare(String objectId, String type, long endTimestamp) {
        Builder builder = new Builder(objectId, type);
        return builder.linkEndTimestamp(endTimestamp);
    }

    /**
     * Mirrors createLinkShare: inviteUsers asserts TYPE_TO_USER, so any other type fails
     * immediately.
     */
    public static Builder createInviteShare(String objectId, String type, List<InviteUser> inviteUsers) {
        Builder builder = new Builder(objectId, type);
        return builder.inviteUsers(inviteUsers);
    }

    /**
     * Leaves objectId null; the caller adds fields through the chained setters.
     */
    public static ShareRequestFactory.Builder createByType(String type) {
        return new Builder(null, type);
    }


    public static final class Builder {

        private ShareRequest request;

        /**
         * Package-private, so code outside this package obtains a Builder only through the static
         * factory methods; setType runs here, so an invalid type fails at construction.
         */
        Builder(String objectId, String type) {
            request = new ShareRequest();
            request.setObjectId(objectId);
            request.setType(type);
        }

        /**
         * Serializes the current state of the wrapped request; it can be called more than once,
         * and later setter calls show up in the next result.
         */
        public JSONObject toJson() throws JSONException {
            String json = JsonUtil.toJson(request);
            return new JSONObject(json);
        }

        /**
         * Deleted users reuse ModifyUser entries, and their level setter still validates the
         * level.
         */
        public Builder deleteUsers(List<ModifyUser> deleteUsers) {
            if (!TYPE_TO_USER.equals(request.getType()))
                throw new AssertionError("Could not build invite users in [" + TYPE_TO_USER + "] type.");
            request.setDeleteUsers(deleteUsers);
            return this;
        }

        public Builder inviteUsers(List<InviteUser> inviteUsers) {
            if (!TYPE_TO_USER.equals(request.getType()))
                throw new AssertionError("Could not build invite users in [" + TYPE_TO_USER + "] type.");
            request.setInviteUsers(inviteUsers);
            return this;
        }

        public Builder linkEndTimestamp(Long endTimestamp) {
            if (!TYPE_LINK.equals(request.getType()))
                throw new AssertionError("Could not build link end timestamp in [" + TYPE_LINK + "] type.");
            request.setLinkEndTimestamp(endTimestamp);
            return this;
        }

        public Builder linkPassword(String linkPassword) {
            if (!TYPE_LINK.equals(request.getType()))
                throw new AssertionError("Could not build link password in [" + TYPE_LINK + "] type.");
            request.setLinkPassword(linkPassword);
            return this;
        }

        public Builder memo(String memo) {
            request.setMemo(memo);
            return this;
        }

        public Builder modifyUsers(List<ModifyUser> modifyUsers) {
            if (!TYPE_TO_USER.equals(request.getType()))
                throw new AssertionError("Could not build invite users in [" + TYPE_TO_USER + "] type.");
            request.setModifyUsers(modifyUsers);
            return this;
        }
    }


}
