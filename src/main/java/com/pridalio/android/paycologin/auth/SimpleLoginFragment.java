/*
 * Lists the simple-login accounts stored on the device and lets the user log in with one, delete
 * one, or open a web login to add another. Arguments read in onCreateView set the service
 * parameters and the display language. Each onResume rebuilds the account rows or, when none
 * remain, switches the host AuthLoginActivity to web view login. Tapping a row requests a one-time
 * code through an OnetimeCodeRequestListener that calls back into this fragment. Deleting asks for
 * confirmation, asks the server to remove the token, then removes the account locally.
 */
package com.pridalio.android.paycologin.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.api.MemberApi;
import com.pridalio.android.paycoid.auth.AuthCallbackResultCodeOffset;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.user.TokenRemoveResponse;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.JsonUtils;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.ProgressDialogHelper;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UiThreadHelper;
import com.pridalio.android.paycoid.widget.PaycoIdAddView;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;
import com.pridalio.android.paycoid.widget.PaycoIdTextView;
import com.pridalio.android.paycoid.widget.TitleMenuView;

import java.io.IOException;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * <pre>
 * 간편로그인(화면) 클래스
 * </pre>
 */
public class SimpleLoginFragment extends OneTimeCodeAuthFragment {
	/**
	 * Package-visible so the listener classes log under the same tag.
	 */
	static final String TAG = SimpleLoginFragment.class.getSimpleName();
	
	/** 인증 서비스 제공자 코드 */
	private String serviceProviderCode = "";
	/** 인증 서비스 제공자 클라이언트 아이디 */
	private String clientId = "";
	/** 인증 요청 호출자 패키지명 */
	private String clientPackageName = "";
	/** 인증 요청 호출자 어플리케이션 이름 */
	private String appName = "";
	/** 페이코 로그인 sdk 버전 */
	private String paycoLoginSdkVersion = "";

	/**
	 * Kept from onCreateView so that displaySimpleIdsInfo can inflate rows later, during onResume.
	 */
	private LayoutInflater inflater;

	private View rootView;
	private TitleMenuView titleMenuView;
	private PaycoIdAddView addView;
	private TextView maxCntText;

	/**
	 * 화면에 표시할 언어 (기본값 LangType.KOREAN)
	 */
	LangType langType = LangType.KOREAN;

	/**
	 * Requests the code with the simple provider code and client id from PaycoIdConfig, plus the
	 * row's token and this fragment's clientId. The listener gets the row's account and view id
	 * for the auth-fail path, and errorCode as its failure result. The listener hides the
	 * processing dialog on its failure paths.
	 */
	private void requestOnetimeCode(String simpleId, String simpleToken, String clientId, Intent data, Account account, int viewId, int errorCode, int resultCode) {
		ProgressDialogHelper.showProcessingDialog(getActivity(), langType);
		MemberApi.getOnetimeCodeByToken(
				PaycoIdConfig.getSimpleServiceProviderCode(),
				PaycoIdConfig.getSimpleClientId(),
				simpleToken,
				clientId,
				new OnetimeCodeRequestListener(this,account,viewId,simpleId,data,errorCode));
	}

	/**
	 * Uses the same keys that initParams reads, so the next screen receives this fragment's
	 * parameters. The cast requires the host activity to be AuthLoginActivity.
	 */
	private void moveToWebViewLogin() {
		Bundle bundle = new Bundle();
		bundle.putString("serviceProviderCode", serviceProviderCode);
		bundle.putString("clientId", clientId);
		bundle.putString("clientPackageName", clientPackageName);
		bundle.putString("appName", appName);
		bundle.putString("paycoLoginSdkVersion", paycoLoginSdkVersion);
		bundle.putSerializable("langType", langType);
		
		Activity activity = getActivity();
		if (!ActivityUtils.activityNullOrFinishing(activity)) {
			AuthLoginActivity authActivity = (AuthLoginActivity) activity;
			authActivity.replaceWebViewLogin(bundle);
		}
	}
	
	/**
	 * Same bundle as moveToWebViewLogin, but handed to startWebLoginWithBackStack, the route used
	 * to add an account.
	 */
	private void moveToAddSimpleLogin() {
		Bundle bundle = new Bundle();
		bundle.putString("serviceProviderCode", serviceProviderCode);
		bundle.putString("clientId", clientId);
		bundle.putString("clientPackageName", clientPackageName);
		bundle.putString("appName", appName);
		bundle.putString("paycoLoginSdkVersion", paycoLoginSdkVersion);
		bundle.putSerializable("langType", langType);

		Activity activity = getActivity();
		if (!ActivityUtils.activityNullOrFinishing(activity)) {
			AuthLoginActivity authActivity = (AuthLoginActivity) activity;
			authActivity.startWebLoginWithBackStack(bundle);
		}
	}

	private void attachEvents() {
		/**
		 * title menu click
		 */
		titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
			@Override
			public void onTitleClicked(TitleMenuView.TitleEventType type) {
				Activity activity = getActivity();
				// LEFT acts like the back key, and RIGHT finishes the whole activity.
				if (TitleMenuView.TitleEventType.LEFT.equals(type)) {
					if (!ActivityUtils.activityNullOrFinishing(activity)) {
						activity.onBackPressed();
					}
				} else if (TitleMenuView.TitleEventType.RIGHT.equals(type)) {
					if (!ActivityUtils.activityNullOrFinishing(activity)) {
						activity.finish();
					}
				}
			}
		});

		/**
		 * add view click
		 */
		addView.setAddClickListener(new PaycoIdAddView.AddClickListener() {
			@Override
			public void onClicked() {
				goOtherLogin();
			}
		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must run before initView, because initView and the row listeners read langType and the
		// service parameters.
		initParams();
		this.inflater = inflater;

		rootView = inflater.inflate(R.layout.com_pridalio_android_paycoid_simple_login, container, false);

		initView();
		return rootView;
	}

	private void initParams() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Blank values keep the empty-string defaults, except the provider code and SDK
			// version, which fall back to fixed values. Without arguments, every field keeps its
			// initial value.
			if (StringUtils.isNotBlank(bundle.getString("serviceProviderCode"))) {
				serviceProviderCode = bundle.getString("serviceProviderCode");
			} else {
				serviceProviderCode = "FRIENDS";
			}
			if (StringUtils.isNotBlank(bundle.getString("clientId"))) {
				clientId = bundle.getString("clientId");
			}
			if (StringUtils.isNotBlank(bundle.getString("clientPackageName"))) {
				clientPackageName = bundle.getString("clientPackageName");
			}
			if (StringUtils.isNotBlank(bundle.getString("appName"))) {
				appName = bundle.getString("appName");
			}
			if (StringUtils.isNotBlank(bundle.getString("paycoLoginSdkVersion"))) {
				paycoLoginSdkVersion = bundle.getString("paycoLoginSdkVersion");
			} else {
				paycoLoginSdkVersion = "1.0.2";
			}
			// A missing entry yields null, so KOREAN is restored.
			langType = (LangType) bundle.getSerializable("langType");
			if (langType == null) {
				langType = LangType.KOREAN;
			}
		}
	}

	private void initView() {
		titleMenuView = (TitleMenuView) rootView.findViewById(R.id.com_pridalio_android_paycoid_title_menu_view);
		addView = (PaycoIdAddView) rootView.findViewById(R.id.com_pridalio_android_paycoid_add_id_view);
		maxCntText = (TextView) rootView.findViewById(R.id.com_pridalio_android_paycoid_max_text);

		titleMenuView.setBackgroundColor("#ffffff");
		addView.setLangType(langType);

		Activity activity = getActivity();

		// Localized texts are set only while an activity is attached, since AuthLocaleUtils needs
		// it. The listeners are attached in either case.
		if (!ActivityUtils.activityNullOrFinishing(activity)) {
			titleMenuView.setCenterTitle(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_login));

			TextView simpleTitle = (TextView) rootView.findViewById(R.id.com_pridalio_android_paycoid_simple_login_txt);
			simpleTitle.setText(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_login_title));

			TextView maxText = (TextView) rootView.findViewById(R.id.com_pridalio_android_paycoid_max_text);
			maxText.setText(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_login_max_cnt));
		}
		attachEvents();
	}

	private void removeSimpleToken(Account account) {
		AccountHelper.removeSimpleAccount(account.name, false);
	}

	private void postActionByRemoveSimpleId(final Account account, final View view) {
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The count is read before removal, so accounts - 1 is the number left afterwards.
				// With 3 accounts, 2 remain: the row is hidden and, since 2 is under 3, the add
				// button replaces the maximum-count text. With 1 account, web login opens.
				Account[] simpleAccounts = AccountHelper.getSimpleAccounts();
				int accounts = simpleAccounts.length;

				removeSimpleToken(account);

				if ((accounts - 1) == 0) {
					moveToWebViewLogin();
				} else {
					view.setVisibility(View.GONE);
					if ((accounts - 1) < 3) {
						addView.setVisibility(View.VISIBLE);
						maxCntText.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void removeSimpleId(final Account account, final View view) {
		// The removal call takes a token list, so the single account is wrapped in a set.
		HashSet<Account> tokenList = new HashSet<Account>();
		tokenList.add(account);
		JsonArray deleteTokenList = JsonUtils.getDeleteTokenListByJson(tokenList, false);

		// Without a JSON list, the server call is skipped but the account is still removed
		// locally.
		if (deleteTokenList == null) {
			Logger.e(TAG, "PaycoIdInstance.doLogoutByEasy() API call onFailure(): tokenList is null");
			postActionByRemoveSimpleId(account, view);
		} else {
			// The account's stored token is read here, before the local removal runs in a later
			// callback.
			MemberApi.removeTokenByTokenList(PaycoIdConfig.getServiceProviderCode(),
										deleteTokenList,
										false,
										AccountHelper.getToken(account.name),
									  new HttpExecutor.OnResponseListener<JSONObject>() {
												@Override
												public void onFailure(@NonNull Exception e) {
													// With no data connection, only the network message
													// is shown and the account stays. Any other failure
													// still removes it locally.
													if (e instanceof IOException && !isDataConnected()) {
														showMsgNetworkAvailable(langType);
													} else {
														Logger.e(TAG, "MemberApi.removeTokenByTokenList() API call onFailure():" + e.getLocalizedMessage());
														postActionByRemoveSimpleId(account, view);
													}
												}

												@Override
												public void onSuccess(@NonNull ApiResult<JSONObject> result) {
													try {
														TokenRemoveResponse removeResponse = new TokenRemoveResponse(result.getData());
														// A not-success response is only logged. The local
														// removal runs regardless, as it also does after a
														// parsing exception.
														if (!removeResponse.isSuccess()) {
															PaycoIdLoggerUtils.printError(TAG, result.getData(), "MemberApi.removeTokenByTokenList() API call not success:");
														}

														postActionByRemoveSimpleId(account, view);
													} catch (Exception e) {
														Logger.e(TAG, e.getMessage(), e);
														postActionByRemoveSimpleId(account, view);
													}
												}
										});
		}
	}
	
	private void deleteSimpleToken(final Account account, final View view) {
		// A null account is ignored. Otherwise removal starts only from the delete button, and
		// cancel does nothing.
		if (account != null) {
			Activity activity = getActivity();
			if (!ActivityUtils.activityNullOrFinishing(activity)) {
				new PaycoIdAlertDialogBuilder(activity)
						.setMessage(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_login_id_delete_msg))
						.setNegativeButton(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_cancel), null)
						.setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_delete), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeSimpleId(account, view);
							}
						})
						.create().show();
			}
 		}
	}

	private void displaySimpleIdsInfo() {
		LinearLayout layout;
		
		// Whether more accounts can be added decides if the add button or the maximum-count text
		// is shown.
		if (AccountHelper.isPossibleAddSimpleAccount()) {
			addView.setVisibility(View.VISIBLE);
			maxCntText.setVisibility(View.GONE);
		} else {
			addView.setVisibility(View.GONE);
			maxCntText.setVisibility(View.VISIBLE);
		}

		layout = (LinearLayout) rootView.findViewById(R.id.com_pridalio_android_paycoid_ids_wrap);
		// Old rows are cleared first, because this runs on every resume and would otherwise add
		// duplicate rows.
		layout.removeAllViews();
		Account[] simpleAccounts = AccountHelper.getSimpleAccounts();
		for (int i = 0; i < simpleAccounts.length; i++) {
			final Account account = simpleAccounts[i];

			final PaycoIdTextView paycoIdTextView = (PaycoIdTextView) inflater.inflate(R.layout.com_pridalio_android_paycoid_id_item, null);
			// Ids start at 100 by position, so the third account gets 102. doPostActionsByAuthFail
			// later finds the row by this id.
			paycoIdTextView.setId(100+i);
			paycoIdTextView.setIdText(account.name);
			paycoIdTextView.setIdClickListener(
					new PaycoIdTextView.IdClickListener() {
						@Override
						public void onClicked(PaycoIdTextView.IdEventType type) {
							if (PaycoIdTextView.IdEventType.ID.equals(type)) {
								//request onetime code
								String simpleToken = account.name;
								// simpleToken holds the account name. The token stored for that
								// name is what requestOnetimeCode sends.
								String token = AccountHelper.getToken(simpleToken);
								// The failure result code comes from LOGIN_FAIL combined with the
								// SDK version.
								requestOnetimeCode(simpleToken, token, clientId, createAuthIntent(serviceProviderCode, clientId, clientPackageName,
										appName, paycoLoginSdkVersion),
										account,
										paycoIdTextView.getId(),
										AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode(paycoLoginSdkVersion),
										-1);
							} else if (PaycoIdTextView.IdEventType.DELETE.equals(type)) {
								//delete simple id
								deleteSimpleToken(account, paycoIdTextView);
							}
						}
					}
			);
			layout.addView(paycoIdTextView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so accounts added or removed elsewhere are reflected. With none
		// left, web login replaces this screen.
		if (!AccountHelper.isExistSimpleAccounts()) {
		    moveToWebViewLogin();
			
		} else {
			displaySimpleIdsInfo();
		}
	}
	
	/**
	 * Called from the auth-fail dialog's confirm button, and counts before removing, like
	 * postActionByRemoveSimpleId. If the failed account was the last one, web login opens.
	 * Otherwise its row, found by its 100-based id, is hidden and the add-account web login
	 * starts.
	 */
	final void doPostActionsByAuthFail(final Account account, final int viewId) {
		UiThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Account[] simpleAccounts = AccountHelper.getSimpleAccounts();
				int accounts = simpleAccounts.length;
				
				removeSimpleToken(account);

				if ((accounts - 1) == 0) {
					moveToWebViewLogin();
				} else {
					View view = rootView.findViewById(viewId);
					view.setVisibility(View.GONE);
					moveToAddSimpleLogin();
				}
			}
		});
	}
	
	private void goOtherLogin() {
		// At the account limit, only an informational dialog appears, and its confirm button has
		// no action.
		if (AccountHelper.isPossibleAddSimpleAccount()) {
			moveToAddSimpleLogin();
		} else {
			Activity activity = getActivity();
			if (!ActivityUtils.activityNullOrFinishing(activity)) {
				new PaycoIdAlertDialogBuilder(activity)
						.setMessage(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_simple_id_max_msg))
						.setCancelable(false)
						.setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_confirm), null)
						.show();
			}
		}
	}
}
