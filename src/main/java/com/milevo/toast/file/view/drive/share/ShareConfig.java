/*
 * Decides what the current user may do with a shared drive item and how its share state is shown,
 * reading a ShareInfo (share users, link, protection list) together with the session user from
 * AppSession, with no state kept between calls. getAuthorityLevel is the hub: the label,
 * function-id and hasFunction helpers all derive their answer from the level it picks. Each level
 * lists FUNCTION values, and each function maps to a menu view id. The link helpers turn expiry
 * timestamps and access counts into display text and warning flags.
 */
package com.milevo.toast.file.view.drive.share;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.optional.RelatedUser;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareLink;
import com.milevo.toast.file.model.share.ShareUser;

import java.util.ArrayList;
import java.util.List;

public class ShareConfig
{
    /**
     * Constant names are compared with the strings in ShareInfo's protection list;
     * isLinkPasswordProtected matches LINK_PASSWORD.name().
     */
    public enum SHARE_PROTECTED_BY
    {
        NONE,
        LINK_PASSWORD,
        SIGNED,
        ACCESS_LIMIT
    }

    /**
     * Names are compared with ShareInfo.getType() by isLinkShare and isToUserShare, so each
     * constant name must equal the type string exactly.
     */
    enum ShareType
    {
        TO_USER,
        LINK
    }

    /**
     * Levels are parsed with valueOf from share-user and link data, so renaming a constant changes
     * which strings resolve. NONE passes no functions and so holds an empty array, which makes
     * hasFunction return false.
     */
    public enum AUTHORITY_LEVEL
    {
        NONE,

        /**
         * ROOT is the only level that includes SHARE and TAG.
         */
        ROOT(FUNCTION.SHARE,
             FUNCTION.DOWNLOAD,
             FUNCTION.UPLOAD,
             FUNCTION.NEW_FOLDER,
             FUNCTION.RENAME,
             FUNCTION.MOVE_TRASH,
             FUNCTION.TAG),

        LEVEL_1(FUNCTION.DOWNLOAD,
                FUNCTION.COPY_TO_MY_DRIVE),

        LEVEL_2(FUNCTION.DOWNLOAD,
                FUNCTION.COPY_TO_MY_DRIVE,
                FUNCTION.UPLOAD,
                FUNCTION.NEW_FOLDER),

        LEVEL_3(FUNCTION.DOWNLOAD,
                FUNCTION.COPY_TO_MY_DRIVE,
                FUNCTION.UPLOAD,
                FUNCTION.NEW_FOLDER,
                FUNCTION.RENAME,
                FUNCTION.MOVE_TRASH),

        /**
         * LEVEL_4 allows adding content but not DOWNLOAD or COPY_TO_MY_DRIVE.
         */
        LEVEL_4(FUNCTION.UPLOAD,
                FUNCTION.NEW_FOLDER);

        private final FUNCTION[] functions;

        AUTHORITY_LEVEL(FUNCTION... functions)
        {
            this.functions = functions;
        }

        public FUNCTION[] getFunctions()
        {
            return functions;
        }
    }

    /**
     * Each function carries the view id of its menu item, which getFunctionIdList collects for
     * callers.
     */
    public enum FUNCTION
    {
        DOWNLOAD(R.id.download),
        COPY_TO_MY_DRIVE(R.id.copy_to_mydrive),
        UPLOAD(R.id.upload),
        NEW_FOLDER(R.id.new_folder),
        RENAME(R.id.rename),
        MOVE_TRASH(R.id.delete),
        SHARE(R.id.share),
        TAG(R.id.tag);

        @IdRes
        private final int idRes;

        FUNCTION(@IdRes int idRes)
        {
            this.idRes = idRes;
        }

        @IdRes
        public int getIdRes()
        {
            return idRes;
        }
    }

    // =======================================================================================
    // Share info

    // 공유 접근 권한 레벨
    public static AUTHORITY_LEVEL getAuthorityLevel(ShareInfo shareInfo)
    {
        // A null share, or one owned by the current user, gets ROOT. After that, the current
        // user's own share-user entry is checked before the link, so it wins over the link's
        // level.
        if (shareInfo == null) {
            return AUTHORITY_LEVEL.ROOT;
        } else if (isOwnedByCurrentUser(shareInfo)) {
            return AUTHORITY_LEVEL.ROOT;
        }

        try {
            List<ShareUser> shareUsers = shareInfo.getShareUsers();
            if (shareUsers != null) {
                for (ShareUser shareUser : shareUsers) {
                    if (shareUser.isOwnedByMe()) {
                        // valueOf throws for a name that matches no constant; the catch below
                        // turns that into NONE.
                        return AUTHORITY_LEVEL.valueOf(shareUser.getAuthorityLevel());
                    }
                }
            }

            ShareLink shareLink = shareInfo.getShareLink();
            if (shareLink != null) {
                return AUTHORITY_LEVEL.valueOf(shareLink.getAuthorityLevel());
            }
        } catch (Exception e) {
        }

        // Reached when there is neither a matching user entry nor a link, or when parsing failed.
        return AUTHORITY_LEVEL.NONE;
    }

    // 공유 소유자의 사용자 ID
    public static String getShareOwnerId(ShareInfo shareInfo)
    {
        // Returns toUser of the first entry flagged as share owner, or null when there is no
        // share, no user list or no owner entry.
        List<ShareUser> shareUsers = (shareInfo != null) ? shareInfo.getShareUsers() : null;
        if (shareUsers != null) {
            for (ShareUser shareUser : shareUsers) {
                if (shareUser.isShareOwner()) {
                    return shareUser.getToUser();
                }
            }
        }
        return null;
    }

    public static boolean isOwnedByCurrentUser(ShareInfo shareInfo)
    {
        List<ShareUser> shareUsers = (shareInfo != null) ? shareInfo.getShareUsers() : null;
        // The user number is turned into a string to compare it with getShareUserId of the owner
        // entry.
        String shareUserId = (AppSession.getUser() != null) ? String.valueOf(AppSession.getUser().getUserNo()) : null;
        if (shareUsers != null) {
            for (ShareUser shareUser : shareUsers) {
                if (shareUser.isShareOwner() && StringUtils.equalsNonNull(shareUserId, shareUser.getShareUserId())) {
                    return true;
                }
            }
            return false;

        } else {
            // With no share-user list, the item counts as the current user's own, which
            // getAuthorityLevel turns into ROOT.
            return true;
        }
    }

    public static boolean isPasswordProtected(ShareInfo shareInfo)
    {
        // Checks the constant ShareInfo.PROTECT_TYPE_LINK_PASSWORD, while isLinkPasswordProtected
        // checks the enum name.
        return shareInfo.getShareProtectedBy().contains(ShareInfo.PROTECT_TYPE_LINK_PASSWORD);
    }

    public static boolean isLinkPasswordProtected(ShareInfo shareInfo)
    {
        // A null share or a null protection list yields false.
        final List<String> shareProtectedBy = (shareInfo != null && shareInfo.getShareProtectedBy() != null) ? shareInfo.getShareProtectedBy() : null;
        return shareProtectedBy != null && shareProtectedBy.contains(SHARE_PROTECTED_BY.LINK_PASSWORD.name());
    }

    public static boolean isLinkShare(ShareInfo shareInfo)
    {
        return (shareInfo != null && StringUtils.equalsNonNull(shareInfo.getType(), ShareType.LINK.name()));
    }

    public static boolean isToUserShare(ShareInfo shareInfo)
    {
        return (shareInfo != null && StringUtils.equalsNonNull(shareInfo.getType(), ShareType.TO_USER.name()));
    }

    public static ShareUser getCurrentUserShareUser(ShareInfo shareInfo)
    {
        User user = AppSession.getUser();
        if (shareInfo == null || user == null) {
            return null;
        }

        List<ShareUser> shareUsers = shareInfo.getShareUsers();
        if (shareUsers != null) {
            for (ShareUser shareUser : shareUsers) {
                // Matches entries by toUser against the user's display id, not the user number
                // used in isOwnedByCurrentUser.
                if (shareUser.getToUser().equals(user.getDisplayId())) {
                    return shareUser;
                }
            }
        }
        return null;
    }

    // =======================================================================================
    // Share link info

    public static String getLinkEndDateText(ShareInfo shareInfo)
    {
        ShareLink shareLink = shareInfo.getShareLink();
        // Uses a year.month.day pattern ending in a dot. A share without a link gives an empty
        // string.
        return (shareLink != null) ? DateTimeFormats.formatDateWithPattern(shareLink.getLinkEndTimestamp(), "yyyy.MM.dd.") : "";
    }

    public static boolean isLinkExpiryRecent(ShareLink shareLink)
    {
        // True when there is no link or daysAgo of the end timestamp is above -7. For example, -3
        // counts as recent and -10 does not.
        return (shareLink == null || DateTimeFormats.daysAgo(shareLink.getLinkEndTimestamp()) > -7); // 7 days
    }

    public static int getRemainingAccessCount(ShareLink shareLink)
    {
        // Limit minus used count: a limit of 50 with 45 uses gives 5. No link gives 0.
        return (shareLink != null) ? shareLink.getLinkLimitAccessCount() - shareLink.getLinkCurrentAccessCount() : 0;
    }

    public static boolean isAccessCountLow(ShareLink shareLink)
    {
        // A missing link counts as 0 remaining, so it also reports low. Ten remaining is low;
        // eleven is not.
        return getRemainingAccessCount(shareLink) <= 10;
    }

    // =======================================================================================
    // authority info

    public static String getAuthorityLabel(ShareInfo shareInfo)
    {
        // ROOT and NONE have no case in getAuthorityLabelByLevel, so shares at those levels get
        // empty text.
        return (shareInfo != null) ? getAuthorityLabelByLevel(getAuthorityLevel(shareInfo).name()) : "";
    }

    public static String getAuthorityLabelByLevel(String level)
    {
        if (level == null) {
            return "";
        }

        final int id;
        switch (level) {
            case "LEVEL_1":
                id = R.string.label_authority_1_only_download;
                break;
            case "LEVEL_2":
                id = R.string.label_authority_2_up_download;
                break;
            case "LEVEL_3":
                id = R.string.label_authority_3_edit;
                break;
            case "LEVEL_4":
                id = R.string.label_authority_4_only_upload;
                break;
            default:
                // -1 marks a level with no label, such as ROOT or NONE, and leads to an empty
                // string instead of a resource lookup.
                id = -1;
                break;
        }
        return (id == -1) ? "" : AppApplication.appContext.getString(id);
    }

    @DrawableRes
    public static int getAuthorityIconRes(String level, boolean on)
    {
        // A null or unknown level returns -1, so callers must check for it before using the value
        // as a drawable. ROOT has one icon whatever the value of on.
        if (level == null) {
            return -1;
        }

        switch (level) {
            case "ROOT":
                return 2131231576;
            case "LEVEL_1":
                return (on) ? 2131231805 : 2131231809;
            case "LEVEL_2":
                return (on) ? 2131231807 : 2131231811;
            case "LEVEL_3":
                return (on) ? 2131231806 : 2131231810;
            case "LEVEL_4":
                return (on) ? 2131231808 : 2131231812;
            default:
                return -1;
        }
    }

    public static List<Integer> getFunctionIdList(ShareInfo shareInfo)
    {
        // Collects the view id of each function the current level allows; NONE yields an empty
        // list.
        List<Integer> mRestrictedAuthorityMenu = new ArrayList<>();
        ShareConfig.FUNCTION[] restrictedFunctions = ShareConfig.getAuthorityLevel(shareInfo).getFunctions();
        for (ShareConfig.FUNCTION f : restrictedFunctions) {
            mRestrictedAuthorityMenu.add(f.getIdRes());
        }
        return mRestrictedAuthorityMenu;
    }

    // 현재 권한 레벨이 주어진 기능 중 하나라도 허용하는지 여부
    public static boolean hasFunction(ShareInfo shareInfo, FUNCTION... functions)
    {
        // Returns true as soon as any requested function is in the level's list. For example,
        // LEVEL_4 asked for DOWNLOAD and UPLOAD gives true through UPLOAD. An empty request gives
        // false.
        FUNCTION[] authorityFunctions = ShareConfig.getAuthorityLevel(shareInfo).getFunctions();
        if (authorityFunctions == null || functions == null) {
            return false;
        }

        for (FUNCTION function : functions) {
            for (FUNCTION f : authorityFunctions) {
                if (function == f) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasShareActions(ShareInfo info, @Nullable String objectType)
    {
        // A null object type allows actions without checking the level. Otherwise any one of
        // download, copy or trash is enough.
        if (objectType == null) {
            return true;
        } else {
            return hasFunction(info, FUNCTION.DOWNLOAD, FUNCTION.COPY_TO_MY_DRIVE, FUNCTION.MOVE_TRASH);
        }
    }

    // =======================================================================================
    // owner/writer info

    public static String getWriterName(MetaObject mo)
    {
        // mo must be non-null. loginUserId is the display id, compared below with related users'
        // display names.
        List<RelatedUser> relatedUsers = mo.getRelatedUsers();
        final String loginUserId = (AppSession.getUser() != null) ? AppSession.getUser().getDisplayId() : null;

        if (relatedUsers != null) {
            String writerId = null;
            for(RelatedUser u : relatedUsers) {
                // Only the first WRITER entry is used.
                if(StringUtils.equalsNonNull("WRITER", u.getRelatedRole())) {
                    writerId = u.getDisplayName();
                    break;
                }
            }

            if(writerId != null) {
                for (RelatedUser u : relatedUsers) {
                    if (StringUtils.equalsNonNull("OWNER", u.getRelatedRole())
                        && StringUtils.equalsNonNull(loginUserId, u.getDisplayName())) {
                        // The writer name is hidden when the logged-in user is an OWNER whose
                        // display name equals that writer.
                        if (StringUtils.equalsNonNull(writerId, u.getDisplayName())) {
                            return null;
                        }
                    }
                }
            }
            return writerId;
        }
        return null;
    }

    public static ShareUser getShareOwner(MetaObject sharedObj)
    {
        final ShareInfo shareInfo = sharedObj.getShareInfo();
        // Null when the object has no share or no user list, so findShareOwner always gets a list.
        return (shareInfo != null && shareInfo.getShareUsers() != null) ? findShareOwner(shareInfo.getShareUsers()) : null;
    }

    public static ShareUser findShareOwner(List<ShareUser> users)
    {
        // The list must be non-null; the first owner entry wins.
        for (ShareUser shareUser : users) {
            if (shareUser.isShareOwner()) {
                return shareUser;
            }
        }
        return null;
    }
}
