package com.pridalio.android.paycoid;

import com.pridalio.android.paycoid.model.user.PaycoMemberProfile;

/**
 * A listener interface for processing the results of Payco Lite ID Profile.
 */
public interface OnMemberProfileListener extends OnErrorListener {
    /**
     * Receives the profile for the member key passed to getMemberProfile.
     */
    void onMemberProfile(PaycoMemberProfile paycoMemberProfile);
}
