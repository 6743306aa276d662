/*
 * MemberProfileTask.parse returns a plain Object, either a PaycoMemberProfile or a PaycoIdError
 * depending on the answer body, which is why each test casts the result. One test reads a profile
 * with its agreed fields and extra data, and the other turns a gateway error into an error.
 */
package com.pridalio.android.paycoid.api.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.paycoid.model.user.PaycoMemberProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberProfileTaskTest {

    @Test
    public void profileAnswerBecomesProfile() throws Exception {
        Object result = MemberProfileTask.parse(new JSONObject(
                "{\"idNo\":\"42\",\"email\":\"a@b.c\",\"agreedFields\":[\"email\"],\"extraData\":{\"k\":\"v\"}}"));

        PaycoMemberProfile profile = (PaycoMemberProfile) result;
        assertEquals("42", profile.getIdNo());
        assertEquals("a@b.c", profile.getEmail());
        // email is listed in agreedFields, so it needs no agreement, while the mobile field, which
        // is absent, does.
        assertFalse(profile.isNeedsAgreement(PaycoMemberProfile.EMAIL));
        assertTrue(profile.isNeedsAgreement(PaycoMemberProfile.MOBILE));
        assertEquals("v", profile.getExtraData().get("k"));
    }

    @Test
    public void gatewayErrorBecomesError() throws Exception {
        PaycoIdError error = (PaycoIdError) MemberProfileTask.parse(new JSONObject("{\"error_code\":\"024\",\"message\":\"expired\"}"));

        // The string error_code "024" is read as the number 24.
        assertEquals(24, error.getErrorCode());
        assertEquals("expired", error.getErrorMessage());
    }
}
