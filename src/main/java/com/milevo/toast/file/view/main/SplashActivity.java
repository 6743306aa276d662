/*
 * Entry activity that decides whether startup should continue, then hands off to the update check.
 * A launcher start into a task that already holds other activities finishes at once, so that task
 * resumes as it was instead of gaining a new splash screen. On KitKat or later it passes the
 * incoming intent to ActivityNavigator.openUpdate; on older versions it only shows an error toast
 * and stays open.
 */
package com.milevo.toast.file.view.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.pridalio.android.toastappbase.log.BaseLog;

public class SplashActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    if (!isTaskRoot()
        && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        && Intent.ACTION_MAIN.equals(intent.getAction())) {

      // from Launcher
      finish();
      return;
    }

    // Unlike the check above, either the launcher category or the MAIN action alone is enough
    // here.
    boolean isUserLeave = (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        || Intent.ACTION_MAIN.equals(intent.getAction()));
    //사용자가 애플리케이션을 나갔다고 판단지음
    if (isUserLeave) {
      try {
        GeneralPreferences.setUserLeave(true);
      }
      catch (Exception e) {
        // A failure to write the preference is only logged, together with whether
        // AppApplication.appContext was null at the time.
        BaseLog.d("SplashActivity > setIsUserLeave Error: " +
            "ApplicationContext == null ? " + (AppApplication.appContext == null), e);
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      ActivityNavigator.openUpdate(this, intent);
    }
    else {
      Toast.makeText(this, R.string.error_min_version_message, Toast.LENGTH_LONG).show();
    }

  }
}
