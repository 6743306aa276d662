/*
 * Runs the startup checks before the main screen. It registers with the shared AppRefresher, waits
 * for a version and maintenance result on the EventBus, then proceeds, offers an update, or shows
 * a retry or error dialog. proceedToApp starts AppRefresher, whose callbacks show the migration
 * screen, report failure or launch login with the original intent. retryOnResume sets pendingRetry
 * and calls showSessionExpired; onResume repeats that while the flag stays set, and any received
 * event clears it.
 */
package com.milevo.toast.file.view.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.MigrationListener;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.application.realm.RealmSecureStore;
import com.milevo.toast.file.common.maintenance.VersionAndMaintenanceCheckEvent;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.ToastVersion;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateActivity extends BaseAppCompatActivity {

  private boolean pendingRetry = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    init();
  }

  @Override
  protected void onDestroy() {
    // Unregisters from the shared AppRefresher so its callbacks no longer reach this destroyed
    // activity.
    AppRefresher.getInstance(AppApplication.appContext).removeListener(versionCallback);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Pairs with the register call in onResume, so results are handled only in the foreground;
    // greenrobot EventBus throws if a subscriber registers twice, so the two calls must stay
    // balanced.
    EventBus.getDefault().unregister(this);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    EventBus.getDefault().register(this);

    if(pendingRetry) {
      retryOnResume();
    }
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(VersionAndMaintenanceCheckEvent event) {
    // Any result ends the pending retry and hides the loading indicator first; a result type
    // without a case does nothing more.
    pendingRetry = false;

    showLoading(false);

    switch (event.resultType) {
      case SERVER_AVAILABLE:
        showServerError(event.launchingResponseJSONStr, event.serverErrorResponseJSONStr);
        break;

      case NETWORK_ERROR: {
        // On both network errors and failures, preview login proceeds without showing any dialog.
        if(LoginConfig.isPreviewLogin()) {
          // 프리뷰 로그인일 경우 다이얼로그 등 없이 프리뷰 로그인~
          proceedToApp();
        }
        else {
          showRetryDialog(R.string.network_error_title, R.string.update_network_error);
        }
      } break;

      case FAILURE:
        if(LoginConfig.isPreviewLogin()) {
          // 프리뷰 로그인일 경우 다이얼로그 등 없이 프리뷰 로그인~
          proceedToApp();
        }
        else {
          showServiceFailure();
        }
    }
  }

  @Override
  public void checkMinVersion(ToastVersion toastVersion) {
    // A null version is handled like a network error.
    if (toastVersion == null) {
      showRetryDialog(R.string.network_error_title, R.string.update_network_error);
      return;
    }

    final ToastVersion version = toastVersion;
    // A negative compareVersions result means the installed version is older. For example,
    // installed 1.9.0 against minimum 2.0.0 forces the update dialog, and closing that dialog
    // finishes the activity.
    boolean needToUpdate = StringUtils.compareVersions(DeviceInfo.getAppVersionName(), version.getMinVersion()) < 0;
    if (needToUpdate) {
      // The server's message is used when it is non-empty; otherwise the built-in must-update text
      // is shown.
      String message = TextUtils.isEmpty(version.getMessage()) ? getString(R.string.message_must_update) : version.getMessage();
      showConfirmDialogFull(getString(R.string.error_update_dialog_title), message, null, getString(R.string.btn_update), false, false, null, new CommonDialogFragment.OnClickListener() {
        @Override
        public void onConfirm(boolean isHideSelected) {
          openDownloadUrl(version);
        }

        @Override
        public void onDismiss(boolean isHideSelected) {
          finish();
        }
      });
    }
    else if (StringUtils.compareVersions(DeviceInfo.getAppVersionName(), version.getCurrentVersion()) < 0) {
      // Between the minimum and current versions, the optional update dialog appears only when
      // FormatUtils.isWithinWeek holds for the stored version timestamp and now; otherwise startup
      // continues directly. Dismissing the dialog stores the current time before continuing.
      if (FormatUtils.isWithinWeek(GeneralPreferences.getVersionTimestamp(), System.currentTimeMillis())) {
        showConfirmDialogFull(getString(R.string.error_update_dialog_title), getString(R.string.message_optional_update), getString(R.string.btn_later), getString(R.string.btn_update), false, false, null, new CommonDialogFragment.OnClickListener() {
          @Override
          public void onConfirm(boolean isHideSelected) {
            openDownloadUrl(version);
          }

          @Override
          public void onDismiss(boolean isHideSelected) {
            GeneralPreferences.setVersionTimestamp(System.currentTimeMillis());
            proceedToApp();
          }
        });
      }
      else {
        proceedToApp();
      }
    }
    else {
      proceedToApp();
    }
  }

  /**
   * Callbacks from AppRefresher. onInitializeFailed removes the migration screen, shows a dialog
   * that finishes the activity and deletes the Realm store. Both ready callbacks launch login, the
   * post-migration one after removing the migration screen; the storage-prepare callbacks do
   * nothing.
   */
  MigrationListener versionCallback = new MigrationListener() {
    @Override
    public void onStoragePrepared() {
    }

    @Override
    public void initialize() {
      //NOOP
    }

    @Override
    public void onMigrationStarted() {
      showMigrationFragment();
    }

    @Override
    public void onStoragePrepareFailed() {

    }

    @Override
    public void onInitializeFailed() {
      dismissProgress();
      showFinishDialog(R.string.error_version_info_title, R.string.error_migration_message);
      RealmSecureStore.deleteRealm();
    }

    @Override
    public void onReadyAfterMigration() {
      dismissProgress();
      launchMain();
    }

    @Override
    public void onReady() {
      launchMain();
    }
  };

  private void launchMain() {
    // Reuses the intent that started this activity, so its extras and data pass on to login, with
    // the announce-check flag added.
    Intent appIntent = getIntent();
    appIntent.putExtra("ARG_SHOULD_CHECK_ANNOUNCE", true);
    ActivityNavigator.startLoginWithIntent(this, 0, null, appIntent);
  }

  private void proceedToApp() {
    AppRefresher.getInstance(getApplicationContext()).start();
  }

  private void openDownloadUrl(final ToastVersion version) {
    // finish runs only after startActivity succeeds; if the URL is null or no app can open it, the
    // toast is shown and the activity stays open.
    try {
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(version.getDownloadUrl()));
      startActivity(intent);
      finish();
    } catch (Throwable t) {
      ToastHelper.showToast(getString(R.string.message_must_update));
    }
  }

  private void dismissProgress() {
    removeContentFragment();
  }

  private void retryOnResume() {
    // The flag is set before the prompt so that, if the activity pauses and resumes before a
    // result arrives, onResume asks again.
    pendingRetry = true;
    showSessionExpired();
  }

  private void showFinishDialog(@StringRes int titleId, @StringRes int messageId) {
    // Both callbacks finish, so the activity closes however the dialog ends.
    showConfirmDialogFull(getString(titleId), getString(messageId), null, getString(R.string.btn_finish), false, false, null, new CommonDialogFragment.OnClickListener() {
      @Override
      public void onConfirm(boolean isHideSelected) {
        finish();
      }

      @Override
      public void onDismiss(boolean isHideSelected) {
        finish();
      }
    });
  }

  private void showMigrationFragment() {
    replaceContentFragment(getSupportFragmentManager().getFragmentFactory()
        .instantiate(getClassLoader(), MigrationFragment.class.getName()));
  }

  private void showRetryDialog(@StringRes int titleId, @StringRes int messageId) {
    // The confirm callback switches login to PREVIEW and starts AppRefresher; the dismiss callback
    // retries through retryOnResume.
    showConfirmDialogFull(getString(titleId), getString(messageId), getString(R.string.btn_retry), getString(R.string.btn_local), false, false, null, new CommonDialogFragment.OnClickListener() {
      @Override
      public void onConfirm(boolean isHideSelected) {
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        proceedToApp();
      }

      @Override
      public void onDismiss(boolean isHideSelected) {
        retryOnResume();
      }
    });
  }

  private void init() {
    initLoadingBar();

    // An unsupported version or a missing preload both end in a dialog that closes the activity.
    // The listener is added before any retry, so AppRefresher results reach versionCallback.
    if (VersionUtils.isSupportedVersion()) {
      showLoading(true);

      NotificationHelper.getInstance(getApplicationContext()).cancelConnectionNotification();

      AppRefresher.getInstance(getApplicationContext()).addListener(versionCallback);

      boolean isPreloaded = AppRefresher.isPreloaded();

      if(isPreloaded) {
        retryOnResume();
      }
      else {
        showFinishDialog(R.string.error_cipher_title, R.string.error_cipher_message);
      }
    }

    else {
      showFinishDialog(R.string.error_version_info_title, R.string.error_min_version_message);
    }
  }
}
