/*
 * Checks ShareConfig's rules on hand-built share models, with only the session from signIn behind
 * them. It covers how the signed-in user's authority level is picked from a share's users and its
 * link, and which functions and menu ids a level allows. It also covers when a link's remaining
 * accesses count as low. The helpers build ShareUser and ShareInfo objects directly, so no network
 * or screen is involved.
 */
package com.milevo.toast.file.view.drive.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milevo.toast.file.R;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareLink;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.view.drive.share.ShareConfig.AUTHORITY_LEVEL;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareConfigTest {

    private static ShareUser user(String id, boolean owner, boolean me, String level) {
        ShareUser user = new ShareUser();
        user.setShareUserId(id);
        user.setShareOwner(owner);
        user.setOwnedByMe(me);
        user.setAuthorityLevel(level);
        return user;
    }

    /**
     * A null link level leaves the ShareInfo with no link at all, as for a share with users only.
     */
    private static ShareInfo share(String linkLevel, ShareUser... users) {
        ShareInfo info = new ShareInfo();
        info.setShareUsers(Arrays.asList(users));
        if (linkLevel != null) {
            ShareLink link = new ShareLink();
            link.setAuthorityLevel(linkLevel);
            info.setShareLink(link);
        }
        return info;
    }

    @Test
    public void authorityComesFromOwnershipThenMyGrantThenTheLink() throws Exception {
        ShareTestSupport.signIn();
        // The signed-in user is number 7.
        assertEquals(AUTHORITY_LEVEL.ROOT, ShareConfig.getAuthorityLevel(share(null, user("7", true, true, "ROOT"))));
        assertEquals(AUTHORITY_LEVEL.LEVEL_3, ShareConfig.getAuthorityLevel(
                share("LEVEL_1", user("9", true, false, "ROOT"), user("7", false, true, "LEVEL_3"))));
        assertEquals(AUTHORITY_LEVEL.LEVEL_1, ShareConfig.getAuthorityLevel(share("LEVEL_1", user("9", true, false, "ROOT"))));
        assertEquals(AUTHORITY_LEVEL.NONE, ShareConfig.getAuthorityLevel(share("LEVEL_9", user("9", true, false, "ROOT"))));

        ShareInfo uploadOnly = share("LEVEL_4", user("9", true, false, "ROOT"));
        assertTrue(ShareConfig.hasFunction(uploadOnly, ShareConfig.FUNCTION.UPLOAD));
        assertFalse(ShareConfig.hasFunction(uploadOnly, ShareConfig.FUNCTION.DOWNLOAD));
        // The ids come back in this order, upload before new folder.
        assertEquals(Arrays.asList(R.id.upload, R.id.new_folder), ShareConfig.getFunctionIdList(uploadOnly));
    }

    @Test
    public void fewAccessesLeftCountsTenAsLow() {
        ShareLink link = new ShareLink();
        link.setLinkLimitAccessCount(50);
        link.setLinkCurrentAccessCount(40);
        // A limit of 50 with 40 used leaves 10, which counts as low; 39 used leaves 11, which does
        // not.
        assertTrue(ShareConfig.isAccessCountLow(link));
        link.setLinkCurrentAccessCount(39);
        assertFalse(ShareConfig.isAccessCountLow(link));
    }
}
