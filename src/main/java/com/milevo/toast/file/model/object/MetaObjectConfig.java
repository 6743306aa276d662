/*
 * Static helpers that derive display and navigation values from a MetaObject: parent ids and the
 * first parent, the owner name, the share object id, shoot date values, whether the current user's
 * own item has user tags, the root check and a scan for OneNote icons. They keep no state; only
 * setShareObjectId changes the object passed in. Some helpers accept a null object and return a
 * default, while getOwnerName, getParentIds, setShareObjectId, hasUserHashTags and isRootObject
 * need a non-null argument.
 */
package com.milevo.toast.file.model.object;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.model.object.optional.ImageInfo;
import com.milevo.toast.file.model.object.optional.Parent;
import com.milevo.toast.file.model.object.optional.RelatedUser;
import com.milevo.toast.file.model.object.optional.TagInfo;
import com.milevo.toast.file.model.share.ShareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * MetaObject 관련 클래스에서 필요한 설정들을 제공합니다.
 *
 */
public class MetaObjectConfig {

    public static final int SIZE_META_DATA = 2;

    /**
     * Collects the objectId of every parent in list order; a null object or null parent list gives
     * an empty list rather than null.
     */
    public static List<String> getFolderIds(MetaObject metaObject) {
        List<String> folderIds = new ArrayList<>();

        if (metaObject != null && metaObject.getParentInfos() != null) {

            for (Parent parentInfo : metaObject.getParentInfos()) {
                folderIds.add(parentInfo.getObjectId());
            }
        }

        return folderIds;
    }

    /**
     * The first related user stands for the owner; an absent or empty list yields a fixed Korean
     * placeholder text.
     */
    public static String getOwnerName(MetaObject item) {
        List<RelatedUser> relatedUsers = item.getRelatedUsers();
        if (relatedUsers == null || relatedUsers.isEmpty()) {
            return "사용자 정보 없음";
        }
        return relatedUsers.get(0).getDisplayName();
    }

    /**
     * The first entry of parentInfos is taken as the direct parent; null object, null list and
     * empty list all give null.
     */
    public static Parent getParent(MetaObject metaObject) {
        if (metaObject == null) {
            return null;
        }

        List<Parent> parentInfos = metaObject.getParentInfos();

        return parentInfos == null || parentInfos.isEmpty() ? null : metaObject.getParentInfos().get(0);
    }

    /**
     * Same result as getFolderIds but typed as ArrayList and without the null check on the object
     * itself.
     */
    public static ArrayList<String> getParentIds(MetaObject metaObject) {
        ArrayList<String> parentDirIds = new ArrayList<>();
        List<Parent> parentInfos = metaObject.getParentInfos();

        if (parentInfos != null) {
            for (Parent parentInfo : parentInfos) {
                parentDirIds.add(parentInfo.getObjectId());
            }
        }

        return parentDirIds;
    }

    public static String getShareObjectId(MetaObject metaObject) {
        if (metaObject == null) {
            return null;
        }

        ShareInfo shareInfo = metaObject.getShareInfo();
        return shareInfo != null ? shareInfo.getShareObjectId() : null;
    }

    /**
     * A null id removes the whole ShareInfo; any other id reuses the existing ShareInfo or creates
     * one, so setting "A" on an item without share data leaves a new ShareInfo holding only "A".
     */
    public static void setShareObjectId(MetaObject metaObject, String shareObjectId) {
        ShareInfo shareInfo = null;

        if (shareObjectId != null) {
            shareInfo = metaObject.getShareInfo();
            if (shareInfo == null) {
                shareInfo = new ShareInfo();
            }

            shareInfo.setShareObjectId(shareObjectId);
        }

        metaObject.setShareInfo(shareInfo);
    }

    public static String getShootDateTimeYmd(MetaObject metaObject) {
        ImageInfo imageInfo = metaObject == null ? null : metaObject.getImageInfo();
        return imageInfo != null ? imageInfo.getShootDateTimeYmd() : ImageInfo.EMPTY_DATE_YMD;
    }

    public static long getShootDateTimestamp(MetaObject metaObject) {
        ImageInfo imageInfo = metaObject == null ? null : metaObject.getImageInfo();
        // -1 marks an item with no image information, so callers can tell it apart from a real
        // timestamp.
        return imageInfo != null ? imageInfo.getShootDateTimestamp() : -1;
    }

    /**
     * True only when the session user owns the item and at least one tag has type "USER"; with
     * ownerId 42 and session user number 7 the result is false whatever the tags are.
     */
    public static boolean hasUserHashTags(MetaObject metaObject) {
        User user = AppSession.getUser();

        if (user == null || user.getUserNo() != metaObject.getOwnerId()) {
            return false;
        }

        List<TagInfo> tagInfos = metaObject.getTagInfos();

        if (tagInfos == null || tagInfos.isEmpty()) {
            return false;
        }

        for (TagInfo tagInfo : tagInfos) {
            if ("USER".equals(tagInfo.getTagType())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isRootObject(MetaObject metaObject) {
        return "ROOT".equals(metaObject.getObjectType());
    }

    /**
     * 목록에 OneNote 아이템이 없어 다른 서비스를 통해 앱으로 열 수 있는지
     * @param metaObjects 검색할 MetaObject 리스트
     * @return 서비스 가능이면 true, 불가능이면 false
     */
    public static boolean isOtherServiceAvailable(List<MetaObject> metaObjects) {
        // Any single item with icon type "onenote" makes the answer false; an empty list yields
        // true.
        for (MetaObject metaObject : metaObjects) {
            if (ObjectsCompat.equals(metaObject.getIconType(), "onenote")) {
                return false;
            }
        }

        return true;
    }

}
