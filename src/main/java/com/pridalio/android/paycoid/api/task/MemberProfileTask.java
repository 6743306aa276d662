/*
 * Runs on an AsyncTask: doInBackground makes a blocking GET to base URL plus "member/profile" and
 * turns the JSON into either a PaycoMemberProfile or a PaycoIdError. onPostExecute then sends that
 * result to the listener. parse decides between success and failure by whether the ID_NO field is
 * present, not by the HTTP status. Each task holds the token, the client id and the listener it
 * was built with.
 */
package com.pridalio.android.paycoid.api.task;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.Errors;
import com.pridalio.android.paycoid.OnMemberProfileListener;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.ApiGwResponse;
import com.pridalio.android.paycoid.model.user.PaycoMemberProfile;
import com.pridalio.android.paycoid.util.JsonUtils;
import com.pridalio.android.paycoid.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the member profile from the API gateway whose base URL is passed to execute(). The answer
 * is a PaycoMemberProfile (JSON keys as its constants, plus "agreedFields" and "extraData") or a
 * gateway error (error_code, message). The listener is called on the UI thread.
 */
@SuppressWarnings("deprecation")
public class MemberProfileTask extends AsyncTask<String, Void, Object> {
    private static final String TAG = MemberProfileTask.class.getSimpleName();

    private final String accessToken;
    /**
     * It may be null. It is put into the query parameters as it is, with no check.
     */
    @Nullable
    private final String clientId;
    private final OnMemberProfileListener listener;

    public MemberProfileTask(@NonNull String accessToken, @Nullable String clientId,
                             @NonNull OnMemberProfileListener listener) {
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... baseUrls) {
        try {
            // appendEncodedPath adds the path to the base URL as given, so its slash is kept and
            // not escaped.
            String url = Uri.parse(baseUrls[0]).buildUpon().appendEncodedPath("member/profile").build().toString();
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + accessToken);
            Map<String, String> params = new HashMap<>();
            params.put("clientId", clientId);
            // The HTTP status is ignored. Only the body decides the outcome, and an empty body
            // gives a null data.
            JSONObject data = HttpExecutor.executeSync(PaycoIdConstants.METHOD_GET, url, headers, params).getData();
            if (data == null) {
                return new PaycoIdError(Errors.ERROR);
            }
            return parse(data);
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage(), e);
            return new PaycoIdError(Errors.ERROR_NETWORK);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            return new PaycoIdError(Errors.ERROR);
        }
    }

    /**
     * Package-private and static, so it takes no task state and needs no network call. It throws
     * if an agreedFields entry cannot be read as a string.
     */
    static Object parse(JSONObject data) throws Exception {
        String idNo = JsonUtils.optString(data, PaycoMemberProfile.ID_NO);
        // A body without a non-blank ID_NO is taken as a gateway error body and read as error_code
        // and message.
        if (StringUtils.isBlank(idNo)) {
            ApiGwResponse error = new ApiGwResponse(data);
            int code;
            try {
                // A missing or non-numeric error code, for example "E01", falls back to the
                // generic ERROR code, and the gateway message is still passed on.
                code = Integer.parseInt(error.getErrorCode());
            } catch (NumberFormatException e) {
                code = Errors.ERROR.getErrorCode();
            }
            return PaycoIdError.makePaycoApiResponseFail(code, error.getErrorMessage());
        }
        PaycoMemberProfile.Builder builder = new PaycoMemberProfile.Builder(idNo)
                .setEmail(JsonUtils.optString(data, PaycoMemberProfile.EMAIL))
                .setMaskedEmail(JsonUtils.optString(data, PaycoMemberProfile.MASKED_EMAIL))
                .setMobile(JsonUtils.optString(data, PaycoMemberProfile.MOBILE))
                .setMaskedMobile(JsonUtils.optString(data, PaycoMemberProfile.MASKED_MOBILE))
                .setName(JsonUtils.optString(data, PaycoMemberProfile.NAME))
                .setGenderCode(JsonUtils.optString(data, PaycoMemberProfile.GENDER_CODE))
                .setBirthday(JsonUtils.optString(data, PaycoMemberProfile.BIRTHDAY))
                .setAgeGroup(JsonUtils.optString(data, PaycoMemberProfile.AGE_GROUP));
        // extraData and agreedFields are optional. When they are absent, the builder keeps
        // whatever default it has.
        JSONObject extraData = data.optJSONObject("extraData");
        if (extraData != null) {
            builder.setExtraData(JsonUtils.toMap(extraData));
        }
        JSONArray agreedFields = data.optJSONArray("agreedFields");
        if (agreedFields != null) {
            // The set drops repeats, so ["email","email","name"] gives two fields.
            Set<String> fields = new HashSet<>();
            for (int i = 0; i < agreedFields.length(); i++) {
                fields.add(agreedFields.getString(i));
            }
            builder.setAgreedFields(fields);
        }
        return builder.build();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread. A result that is not a profile is cast to PaycoIdError.
        if (result instanceof PaycoMemberProfile) {
            listener.onMemberProfile((PaycoMemberProfile) result);
        } else {
            listener.onFail((PaycoIdError) result);
        }
    }
}
