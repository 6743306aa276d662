/*
 * Finishes a login once a service access token is in hand: it requests a user token, checks that
 * the echoed state matches the one it generated, and then takes one of two paths. On the
 * SIMPLE_ACCOUNT path it only registers the display ID and access token with AccountHelper and
 * closes the activity. On every other path it stores the login data in PaycoIdInstance, resolves
 * the third-party flag (cached in ServiceProviderPreference), exchanges the token with MemberApi,
 * registers the new token with AccountHelper, and closes the activity with resultCode. The shared
 * ProgressDialogHelper dialog is shown once at the start and stays up across these asynchronous
 * steps until an ending branch hides it. Failures on the non-simple path go through
 * resetLoginData, which deletes the stored login preference and closes the activity with
 * requestCode.
 */
package com.pridalio.android.paycoid.auth;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.api.AuthApi;
import com.pridalio.android.paycoid.api.MemberApi;
import com.pridalio.android.paycoid.base.BaseFragment;
import com.pridalio.android.paycoid.http.HttpExecutor.OnResponseListener;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.auth.UserToken;
import com.pridalio.android.paycoid.model.provider.ThirdPartyInfo;
import com.pridalio.android.paycoid.model.user.TokenResponse;
import com.pridalio.android.paycoid.preference.ServiceProviderPreference;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AidUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.AuthStateUtils;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.ProgressDialogHelper;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UiThreadHelper;
import com.pridalio.android.paycoid.widget.PaycoIdToast;

import java.io.IOException;

import org.json.JSONObject;

public class AuthBaseFragment extends BaseFragment {
    /**
     * Tag passed to Logger and PaycoIdLoggerUtils so every error from this class is logged under
     * the simple class name.
     */
    private static final String TAG                 = AuthBaseFragment.class.getSimpleName();

    /**
     * UserToken 요청 후처리 작업 멈춤.
     * PaycoIDInstance Login데이터 삭제
     * @param requestCode Activity 결과 코드
     */
    private void resetLoginData(final int requestCode) {
        // 기존 Login데이터 삭제
        PaycoIdInstance.getInstance().deleteLoginPreference();

        // 후처리 없이 데이터 리셋/창닫기
        doPostActions(requestCode);
    }

    /**
     * UserToken 요청 후처리 작업 멈춤.
     * @param requestCode Activity 결과 코드
     */
    public void doPostActions(final int requestCode) {
        // The dialog is hidden before the activity check, so it is dismissed even when the
        // fragment is no longer attached.
        ProgressDialogHelper.hideProcessingDialog();
        final Activity activity = getActivity();
        // getActivity() can return null when an asynchronous callback arrives after the fragment
        // has been detached; in that case no result is set and nothing is finished.
        if(activity != null) {
            // The argument becomes the activity's result code: failure paths pass requestCode and
            // the success path in addSimpleAccount passes resultCode.
            activity.setResult(requestCode);
            // 창 닫기
            activity.finish();
        }
    }

    /**
     * access_token으로 UserToken 정보를 요청하고 로그인 처리한다.<br />
     * @param serviceAccessToken 서비스 access token
     * @param extraInfo 로그인 데이터와 함께 저장할 추가 정보
     * @param requestCode 실패 시 결과 코드
     * @param resultCode 성공 시 결과 코드
     */
    public void getUserTokenInfos(@NonNull final String serviceAccessToken,
                                  @Nullable final String extraInfo, final int requestCode, final int resultCode,
                                  @NonNull final AuthActionType authActionType,
                                  @Nullable final LangType langType) {
        // 프로세스 다이얼로그 시작.
        ProgressDialogHelper.showProcessingDialog(getActivity(), langType);

        // 응답 검증에 사용할 state 값을 만든다.
        final String authState = AuthStateUtils.generateAuthState();

        // The generated authState travels with the request so the response can be matched to it;
        // the boolean argument is true only for AuthActionType.SIMPLE_ACCOUNT.
        AuthApi.getUserTokenInfos(serviceAccessToken, authState,
                authActionType == AuthActionType.SIMPLE_ACCOUNT, new OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> response) {
                try {
                    final JSONObject responseData = response.getData();

                    // 데이터 체크
                    if(responseData == null) {
                        // The dialog must be hidden here because the SIMPLE_ACCOUNT branch
                        // finishes the activity without going through doPostActions.
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoIdLoggerUtils.printError(TAG, response.getData(),
                                "AuthApi.getUserTokenInfos() API call not success:");
                        // SIMPLE_ACCOUNT failures show a localized failure message and finish
                        // without calling setResult; other actions finish through doPostActions
                        // with requestCode as the result.
                        if(authActionType == AuthActionType.SIMPLE_ACCOUNT) {
                            final Activity activity = getActivity();
                            // Skips the message and the finish when the activity is null or
                            // already finishing.
                            if(!ActivityUtils.activityNullOrFinishing(activity)) {
                                // 실패 메시지 보여주자. 사람이 확인시켜줘야한다.
                                displayMsg(AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                        R.string.com_pridalio_android_paycoid_auth_simple_account_fail_msg));
                                activity.finish();
                            }
                        }else {
                            // 실패 결과로 종료
                            doPostActions(requestCode);
                        }
                        // Returning here keeps the code below from reading "state" out of a null
                        // object.
                        return;
                    }

                    // 우리가 보낸 state 값과 맞는지 확인한다.
                    final String state = responseData.getString("state");
                    // A blank state, or one that differs from the authState sent with this
                    // request, rejects the response. If the "state" key is missing,
                    // JSONObject.getString throws JSONException, and the catch block handles it
                    // instead.
                    if(StringUtils.isBlank(state) || !state.equals(authState)) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoIdLoggerUtils.printError(TAG, response.getData(),
                                "authState does not match.");
                        if(authActionType == AuthActionType.SIMPLE_ACCOUNT) {
                            final Activity activity = getActivity();
                            if(!ActivityUtils.activityNullOrFinishing(activity)) {
                                // 실패 메시지 보여주자. 사람이 확인시켜줘야한다.
                                displayMsg(AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                        R.string.com_pridalio_android_paycoid_auth_simple_account_fail_msg));
                                activity.finish();
                            }
                        }else {
                            // 실패 결과로 종료
                            doPostActions(requestCode);
                        }
                        return;
                    }
                    // The token fields are parsed from the same response object whose state has
                    // just been verified.
                    final UserToken userToken = new UserToken(responseData);

                    // 액세스 토큰 체크
                    if(StringUtils.isBlank(userToken.getAccessToken())) {
                        // This check only logs and finishes; it does not hide the dialog itself.
                        // On the non-simple path, doPostActions hides it.
                        PaycoIdLoggerUtils.printError(TAG, response.getData(),
                                "AuthApi.getUserTokenInfos() API call not success:");
                        if (authActionType == AuthActionType.SIMPLE_ACCOUNT) {
                            final Activity activity = getActivity();
                            if (!ActivityUtils.activityNullOrFinishing(activity)) {
                                // 실패 메시지 보여주자. 사람이 확인시켜줘야한다.
                                displayMsg(AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                        R.string.com_pridalio_android_paycoid_auth_simple_account_fail_msg));
                                activity.finish();
                            }
                        } else {
                            // 실패 결과로 종료
                            doPostActions(requestCode);
                        }
                        return;
                    }

                    // SIMPLE_ACCOUNT only adds or updates the account entry and closes. It does
                    // not write PaycoIdInstance login data or extraInfo, and it skips the
                    // third-party and token-exchange steps.
                    if(authActionType == AuthActionType.SIMPLE_ACCOUNT){
                        addSimpleAccountByAccountManager(userToken.getDisplayId(),
                                userToken.getAccessToken(), langType);
                    }else {// UserToken을 PaycoIdInstance에 저장한다.
                        // Login data and extraInfo are stored before the remaining steps run, so
                        // any later failure that calls resetLoginData deletes them again.
                        PaycoIdInstance.getInstance().setLoginData(userToken.getAccessToken(),
                                userToken.getExpiresIn(), userToken.getRefreshToken(),
                                userToken.getDisplayId());
                        PaycoIdInstance.getInstance().setExtraInfo(extraInfo);
                        // 남은단계들을 처리하자
                        saveSimpleToken(userToken.getAccessToken(), requestCode, resultCode, langType);
                    }
                } catch (Exception e) {
                    // Also catches JSONException from a missing "state" key or from UserToken
                    // parsing. On the non-simple path, resetLoginData removes any login data that
                    // setLoginData may already have written.
                    Logger.e(TAG, e.getMessage(), e);
                    ProgressDialogHelper.hideProcessingDialog();
                    if(authActionType == AuthActionType.SIMPLE_ACCOUNT) {
                        final Activity activity = getActivity();
                        if(!ActivityUtils.activityNullOrFinishing(activity)) {
                            // 실패 메시지 보여주자. 사람이 확인시켜줘야한다.
                            displayMsg(AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                    R.string.com_pridalio_android_paycoid_auth_simple_account_fail_msg));
                            activity.finish();
                        }
                    }else {
                        // 리셋
                        resetLoginData(requestCode);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                ProgressDialogHelper.hideProcessingDialog();
                // An IOException while isDataConnected() reports no connection only shows the
                // network message. The activity stays open and login data is not reset, so the
                // user can retry.
                if(e instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailable(langType);
                }else {
                    Logger.e(TAG, "AuthApi.getUserTokenInfos() API call onFailure():"
                            + e.getLocalizedMessage());
                    // Any other failure is logged and handled the same way as a rejected response
                    // in onSuccess.
                    if (authActionType == AuthActionType.SIMPLE_ACCOUNT) {
                        final Activity activity = getActivity();
                        if (!ActivityUtils.activityNullOrFinishing(activity)) {
                            // 실패 메시지 보여주자. 사람이 확인시켜줘야한다.
                            displayMsg(AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                    R.string.com_pridalio_android_paycoid_auth_simple_account_fail_msg));
                            activity.finish();
                        }
                    } else {
                        // 리셋
                        resetLoginData(requestCode);
                    }
                }
            }
        });
    }

    /**
     * Asks MemberApi whether the configured service provider code and client ID belong to a third
     * party; the caller's listener receives the raw JSON result.
     */
    protected void checkThirdParty(final OnResponseListener<JSONObject> listener) {
        MemberApi.getThirdPartyYn(PaycoIdConfig.getServiceProviderCode(), PaycoIdConfig.getClientId(),
                listener);
    }

    /**
     * 토큰 발급 및 AM 등록 과정
     * @param serviceAccessToken 일반 로그인을 통해 획득한 Token
     * @param requestCode 실패 시 결과 코드
     * @param resultCode 성공 시 결과 코드
     * @param langType paycoID 에서 설정한 언어타입
     */
    private void saveSimpleToken(@NonNull final String serviceAccessToken,
                                 final int requestCode, final int resultCode, @Nullable final LangType langType) {
        // 서비스 제공자가 제 3자인지 체크하자
            final ServiceProviderPreference pref = ServiceProviderPreference.get();
            // A nullable Boolean: null means the flag has not been cached yet, and only then is
            // the network request made. Once a Y or N answer is stored in the preference, later
            // logins skip the call.
            final Boolean thirdParty = pref.isThirdParty();
            if(thirdParty == null) {
                // The dialog shown in getUserTokenInfos is still visible during this request; each
                // ending branch below hides it through resetLoginData or a later step.
                checkThirdParty(new OnResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(@NonNull ApiResult<JSONObject> response) {
                        try {
                            final ThirdPartyInfo result = new ThirdPartyInfo(response.getData());
                            // Only the exact strings "Y" and "N" are accepted. For example, "Y"
                            // caches true and continues with integratedId true; null, "y" or any
                            // other value logs the response and resets.
                            if("Y".equals(result.getThirdPartyYn())) {
                                // 제 3자쪽 처리
                                pref.setThirdParty(true);
                                saveSimpleToken(serviceAccessToken, true, requestCode, resultCode, langType);
                            }else if("N".equals(result.getThirdPartyYn())){
                                // 제 3자가 아닌 경우 처리
                                pref.setThirdParty(false);
                                saveSimpleToken(serviceAccessToken, false, requestCode, resultCode, langType);
                            }else {
                                PaycoIdLoggerUtils.printError(TAG, response.getData(),
                                        "MemberApi.getThirdPartyYn() API call not success:");
                                // 리셋
                                resetLoginData(requestCode);
                            }
                        } catch (Exception e) {
                            // A parse failure in ThirdPartyInfo, or any exception thrown while
                            // continuing, resets the login data rather than retrying.
                            PaycoIdLoggerUtils.printError(TAG, response.getData(),
                                    "MemberApi.getThirdPartyYn() API call not success:");
                            // 리셋
                            resetLoginData(requestCode);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Unlike the token requests, a network failure here is not special-cased:
                        // it always resets and closes the activity.
                        Logger.e(TAG, "MemberApi.getThirdPartyYn() API call not success:" + e.getMessage());
                        // 리셋
                        resetLoginData(requestCode);
                    }
                });
            }else {
                // The cached flag is unboxed to the boolean parameter of the five-argument
                // overload.
                saveSimpleToken(serviceAccessToken, thirdParty, requestCode, resultCode, langType);
            }
    }

    /**
     * 토큰 발급 및 AM 등록 과정
     * @param serviceAccessToken 일반 로그인을 통해 획득한 Token
     * @param integratedId 제 3자 인지 판단
     * @param requestCode 실패 시 결과 코드
     * @param resultCode 성공 시 결과 코드
     * @param langType paycoID 에서 설정한 언어타입
     */
    private void saveSimpleToken(@NonNull final String serviceAccessToken, final boolean integratedId,
                                  final int requestCode, final int resultCode, @Nullable final LangType langType) {
        // Exchanges the service access token for a token issued to the simple client ID, signed
        // with the client secret; integratedId carries the third-party flag resolved above.
        MemberApi.getTokenByOtherTokenWithSignature(PaycoIdConfig.getServiceProviderCode(),
                PaycoIdConfig.getClientId(), PaycoIdConfig.getClientSecret(), serviceAccessToken,
                PaycoIdConfig.getSimpleClientId(), integratedId,false, new OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> response) {
                try {
                    final TokenResponse tokenResponse = new TokenResponse(response.getData());
                    // On success, only the new token's access token is passed on for account
                    // registration; the dialog stays visible until addSimpleAccount finishes.
                    if(tokenResponse.isSuccess()) {
                        // AM에 등록
                        addSimpleAccount(tokenResponse.getToken().getAccessToken(),
                                requestCode, resultCode, langType);
                    }else {
                        PaycoIdLoggerUtils.printError(TAG, response.getData(),
                                "MemberApi.getTokenByOtherToken() API call not success:");
                        // 리셋
                        resetLoginData(requestCode);
                    }
                } catch (Exception e) {
                    // Covers parse errors in TokenResponse and a null getToken() result, which
                    // would otherwise escape the callback.
                    Logger.e(TAG, e.getMessage(), e);
                    ProgressDialogHelper.hideProcessingDialog();
                    // 리셋
                    resetLoginData(requestCode);
                }
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                ProgressDialogHelper.hideProcessingDialog();
                // The same no-connection handling as in getUserTokenInfos: show the message, keep
                // the activity open, and leave login data untouched.
                if(e instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailable(langType);
                }else {
                    Logger.e(TAG, "MemberApi.getTokenByOtherToken() API call onFailure():" + e.getLocalizedMessage());
                    // 리셋
                    resetLoginData(requestCode);
                }
            }
        });
    }

    /**
     * 토큰 발급 및 AM 등록 과정
     * @param accessToken 일반 로그인을 통해 획득한 Token
     * @param requestCode 실패 시 결과 코드
     * @param resultCode 성공 시 결과 코드
     * @param langType paycoID 에서 설정한 언어타입
     */
    private void addSimpleAccount(final String accessToken, final int requestCode,
                                  final int resultCode, @Nullable final LangType langType) {

        // UI 작업을 포함하고 메인 쓰레드에서 돌아야함
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read before the account call and may be null, so each use below
                // checks it.
                final Activity activity = getActivity();
                final boolean isSuccess;
                try {
                    // Registers the exchanged token under the ID currently held by
                    // PaycoIdInstance, which is set from the display ID stored earlier in
                    // getUserTokenInfos.
                    isSuccess = AccountHelper.addSimpleAccount(PaycoIdInstance.getInstance().getId(), accessToken);
                }catch (SecurityException e) {// 보안권한에 걸린 에러: 디버깅시 알아야해서 던진다
                    if(activity != null) {
                        Logger.e(TAG,
                                AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                        R.string.com_pridalio_android_paycoid_auth_login_fail_security_msg),
                                e);
                        if (PaycoIdConfig.isDebugEnable()) {
                            PaycoIdToast.makeText(activity, AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                    R.string.com_pridalio_android_paycoid_auth_login_fail_security_msg),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    // After logging, and showing a toast only when debug is enabled, the
                    // SecurityException is rethrown out of run(). No reset or finish takes place
                    // on this path.
                    throw e;
                }
                // On success, login data is set again from AccountHelper.getAmCreated for the same
                // ID, then the activity closes with resultCode; a false return resets and closes
                // with requestCode.
                if(isSuccess) {
                    // AM에 생성된 정보로 로그인 데이터를 설정한다.
                    PaycoIdInstance.getInstance()
                            .setLoginDataByPostActions(AccountHelper.getAmCreated(PaycoIdInstance.getInstance().getId()));

                    // AID 로그 전송
                    if(activity != null) {
                        // The AID log needs a Context, so it is sent only while the fragment is
                        // attached.
                        AidUtils.sendLogAid(activity);
                    }

                    // AM 생성:로그인 성공 이벤트
                    doPostActions(resultCode);
                }else {
                    resetLoginData(requestCode);
                }
            }
        });
    }

    /**
     * AM 사인 추가
     * @param accessToken 일반 로그인을 통해 획득한 Token
     * @param langType paycoID 에서 설정한 언어타입
     */
    private void addSimpleAccountByAccountManager(final String userId,final String accessToken,
                                                  @Nullable final LangType langType) {

        // UI 작업을 포함하고 메인 쓰레드에서 돌아야함
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boolean result is not examined: the activity closes whether the account
                    // was added or not, and only a SecurityException stops it.
                    AccountHelper.addSimpleAccount(userId, accessToken);
                }catch (SecurityException e) {// 보안권한에 걸린 에러: 디버깅시 알아야해서 던진다
                    final Activity activity = getActivity();
                    if(!ActivityUtils.activityNullOrFinishing(activity)) {
                        Logger.e(TAG,
                                AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                        R.string.com_pridalio_android_paycoid_auth_login_fail_security_msg),
                                e);
                        if (PaycoIdConfig.isDebugEnable()) {
                            PaycoIdToast.makeText(activity, AuthLocaleUtils.getStringLocaleLang(activity, langType,
                                    R.string.com_pridalio_android_paycoid_auth_login_fail_security_msg),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    // Rethrown after logging, so the dialog stays up and the activity is not
                    // finished on this path.
                    throw e;
                }

                // 사인등록/업데이트 성공
                ProgressDialogHelper.hideProcessingDialog();
                // The activity is fetched again because the fragment may have been detached while
                // the account call ran.
                final Activity activity = getActivity();
                if(!ActivityUtils.activityNullOrFinishing(activity)) {
                    // 창 닫기
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Hides the shared dialog when the fragment is destroyed, including after the
        // SIMPLE_ACCOUNT paths that finish the activity without calling doPostActions.
        super.onDestroy();
        // process 다이얼로그 종료
        ProgressDialogHelper.hideProcessingDialog();
    }

}
