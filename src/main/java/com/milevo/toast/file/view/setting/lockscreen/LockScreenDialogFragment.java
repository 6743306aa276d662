/*
 * Shows a full-screen keypad dialog that sets, removes, changes or checks the lock-screen
 * password, depending on the TYPE given to newInstance. Keypad taps edit the input field, and a
 * text watcher posts each change to a main-thread handler. onPasswordEntered acts only once four
 * characters are present. Checks compare against the password stored in AppPreferences, and a new
 * password is saved only after it is typed twice identically. The mutable type field,
 * wrongAttempts and savedPassword carry state from one entry to the next, and dismiss reports to
 * the optional OnDismissListener.
 */
package com.milevo.toast.file.view.setting.lockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleableRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.util.AppUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.VibrationUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.pridalio.android.toastappbase.log.BaseLog;

import core.lib.app.base.ThemeStyleables;

public class LockScreenDialogFragment extends AppCompatDialogFragment
    implements TextView.OnEditorActionListener {

  /**
   * Read from the arguments in onViewCreated; CHANGE is replaced by ADD once the current password
   * has been verified.
   */
  private TYPE type;
  private Toolbar toolbar;
  private View includedToolbar;
  private TextView titleView;
  private TextView descView;
  private TextView warningView;
  private EditText passwordInput;
  private ImageView iconView;
  private OnDismissListener dismissListener;
  private Handler handler;

  /**
   * Number of wrong entries before the current one; onWrongPassword reads it before incrementing.
   */
  private int wrongAttempts = 0;
  /**
   * First entry of a new password, kept until a second entry matches it; null means no first entry
   * has been made yet.
   */
  private String savedPassword;

  private final TextWatcher passwordWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int ia) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      try {
        // A full four-character entry is verified after 10 ms and shorter ones at once;
        // onPasswordEntered returns early for anything under four characters.
        int delay = s.length() == 4 ? 10 : 0;
        // Posting moves verification out of the text-change callback, so onPasswordEntered can
        // clear the field with setText without running inside this watcher's own edit.
        handler.postDelayed(() -> verifyPassword(), delay);
      } catch (Exception e) {
        BaseLog.d("LockScreenDialogFragment.afterTextChanged> e: " + e);
      }
    }

    private void verifyPassword() {
      onPasswordEntered(passwordInput.getText().toString());
    }
  };

  private final View.OnClickListener keypadListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The delete button removes only the last character and does nothing on an empty field.
      if (v.getId() == R.id.delete_btn) {
        int length = passwordInput.getText().length();
        if (length <= 0) {
          return;
        }
        passwordInput.getText().delete(length - 1, length);
      } else if (v instanceof TextView) {
        CharSequence appendingWord = ((TextView) v).getText();
        passwordInput.append(appendingWord);
      }
    }
  };

  /**
   * When an entry succeeds, onCompleted comes before onDismiss because finishWithResult calls
   * dismiss afterwards; a plain close sends only onDismiss.
   */
  public interface OnDismissListener {

    void onDismiss();

    void onCompleted();
  }

  /**
   * Each mode pairs a toolbar title with the first prompt shown in the title view.
   */
  public enum TYPE {

    ADD(R.string.label_lock_screen_on,
        R.string.message_add_lock_screen_password),

    DELETE(R.string.label_lock_screen_off,
        R.string.message_input_current_lock_screen_password),

    CHANGE(R.string.label_change_lock_screen_password,
        R.string.message_input_current_lock_screen_password),

    INPUT(R.string.label_password_check,
        R.string.message_input_current_lock_screen_password);

    @StringRes
    private final int titleRes;
    @StringRes
    private final int messageRes;

    TYPE(@StringRes int titleRes, @StringRes int messageRes) {
      this.titleRes = titleRes;
      this.messageRes = messageRes;
    }

    public int getMessageRes() {
      return messageRes;
    }

    public int getTitleRes() {
      return titleRes;
    }
  }

  public static LockScreenDialogFragment newInstance(TYPE type) {
    LockScreenDialogFragment lockScreenDialogFragment = new LockScreenDialogFragment();

    Bundle args = new Bundle();
    // The type travels in the arguments so it survives fragment re-creation; onViewCreated
    // dismisses the dialog if the arguments are missing.
    args.putSerializable("type", type);
    lockScreenDialogFragment.setArguments(args);
    lockScreenDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME,
        R.style.LockScreenDialog);

    return lockScreenDialogFragment;
  }

  public void setDismissListener(final OnDismissListener listener) {
    dismissListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.lock_screen_dialog_fragment, container);
  }

  @Override
  public void onResume() {
    super.onResume();
    Dialog dialog = getDialog();
    if (dialog != null) {
      // getDialog is null when the fragment is shown without a dialog, so the back-key handler is
      // attached only when a dialog exists.
      dialog.setOnKeyListener((dialogInterface, keyCode, event) -> onDialogKey(dialogInterface, keyCode, event));
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle == null) {
      dismiss();
      return;
    }

    type = (TYPE) bundle.getSerializable("type");

    GeneralPreferences.setUserLeave(null);

    includedToolbar = view.findViewById(R.id.include_toolbar);
    toolbar = view.findViewById(R.id.toolbar);
    titleView = view.findViewById(R.id.title_textview);
    descView = view.findViewById(R.id.desc_textview);
    warningView = view.findViewById(R.id.waring_textview);
    passwordInput = view.findViewById(R.id.edittext);
    iconView = view.findViewById(R.id.icon_img);

    // Created before prepareInput registers the watcher, which posts every change to this handler.
    handler = new Handler(Looper.getMainLooper());

    setupToolbar();
    setupKeypad(view);
    prepareInput();
    applyStatusBarStyle(getDialog());
  }

  private void applyStatusBarStyle(final Dialog dialog) {
    // setStatusBarColor needs API 21, and the window exists only once the dialog has been created.
    if (!VersionUtils.isAtLeastLollipop()
        || getContext() == null
        || dialog == null
        || dialog.getWindow() == null) {
      return;
    }

    Window window = dialog.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    final int statusBarColor;

    // The INPUT gate uses the lock-screen colour; the settings-style modes use the light bar that
    // matches their toolbar.
    if (type == TYPE.INPUT) {
      statusBarColor = ContextCompat.getColor(getContext(), R.color.status_bar_lock_screen);
    } else {
      statusBarColor = ContextCompat.getColor(getContext(), R.color.status_bar_light);
    }

    window.setStatusBarColor(statusBarColor);
  }

  private void setupKeypad(final View view) {
    ViewGroup keypadGroup = view.findViewById(R.id.password_keypad_layout);
    int childCount = keypadGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = keypadGroup.getChildAt(i);
      child.setOnClickListener(keypadListener);
    }
  }

  private void setupToolbar() {
    // INPUT mode keeps the toolbar hidden and the icon visible; the other modes show a toolbar
    // titled by their type, with a back icon that dismisses.
    if (type != TYPE.INPUT) {
      includedToolbar.setVisibility(View.VISIBLE);
      iconView.setVisibility(View.GONE);

      int drawableResId = resolveThemeResource(0, R.drawable.ic_back_light_drawable);
      // -1 means no activity was available to resolve the theme, so the toolbar keeps its default
      // navigation icon.
      if (drawableResId != -1) {
        toolbar.setNavigationIcon(drawableResId);
      }

      toolbar.setTitle(type.getTitleRes());
      toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
    }
  }

  private void onNavigationClick(View view) {
    dismiss();
  }

  private void showShakeError() {
    Animation animation = AnimationUtils
        .loadAnimation(AppApplication.appContext, R.anim.vibration);
    passwordInput.startAnimation(animation);
    VibrationUtils.vibrate(AppApplication.appContext, 500);
  }

  private boolean checkPassword(String password) {
    // Compares against the stored password on each call; any mismatch runs the wrong-password
    // feedback before returning false.
    final String savedPassword = AppPreferences.getPasswordLockScreen();
    if (StringUtils.equalsNonNull(savedPassword, password)) {
      return true;
    }

    onWrongPassword();
    return false;
  }

  private void showTitleAndClearInput(final String message) {
    passwordInput.setText("");
    titleView.setText(message);

    descView.setVisibility(View.GONE);
    warningView.setVisibility(View.GONE);
  }

  private void finishWithResult() {
    if (dismissListener != null) {
      dismissListener.onCompleted();
    }
    this.dismiss();
  }

  private boolean handleNewPassword(final String password) {
    // The field is cleared and the title switches to the confirm prompt on every call, whether the
    // entry is a first entry, a mismatch or a match.
    showTitleAndClearInput(getString(R.string.message_confirm_lock_screen_password));
    if (savedPassword == null) {
      savedPassword = password;
    } else {
      // On a mismatch the first entry stays in savedPassword, so the user retries only the
      // confirmation.
      if (!StringUtils.equalsNonNull(savedPassword, password)) {
        descView.setVisibility(View.VISIBLE);
      } else {
        return true;
      }
    }
    return false;
  }

  @DrawableRes
  private int resolveThemeResource(@StyleableRes int styleId,
      @DrawableRes int defaultResId) {
    if (getActivity() == null) {
      return -1;
    }

    // Reads index styleId of the ToolbarIcon attributes and returns the default drawable when that
    // attribute is unset; recycle releases the TypedArray.
    TypedArray a = getActivity().getTheme().obtainStyledAttributes(ThemeStyleables.ToolbarIcon);
    int resId = a.getResourceId(styleId, defaultResId);
    a.recycle();
    return resId;
  }

  private void onPasswordEntered(final String password) {
    final int MAX = 4;
    // Clearing the field also fires the watcher, and this check turns those empty or partial
    // entries into no-ops.
    if (password.length() < MAX) {
      return;
    }

    switch (type) {
      case ADD:
        if (handleNewPassword(password)) {
          AppPreferences.setPasswordLockScreen(password);
          finishWithResult();
        }
        break;
      case DELETE:
        if (checkPassword(password)) {
          AppPreferences.setPasswordLockScreen(null);
          finishWithResult();
        }
        break;
      case CHANGE:
        if (checkPassword(password)) {
          showTitleAndClearInput(getString(R.string.message_change_lock_screen_password));
          // Switching to ADD sends the next two entries through handleNewPassword with
          // savedPassword still null, so the new password is entered and then confirmed.
          type = TYPE.ADD;
        }
        break;
      case INPUT:
        if (checkPassword(password)) {
          finishWithResult();
        }
        break;
    }
  }

  private void onWrongPassword() {
    showShakeError();
    showTitleAndClearInput(getString(R.string.message_lock_screen_wrong_password));

    // The first wrong entry shows only the description. While wrongAttempts is 1 to 4 the warning
    // shows the count; for example, the third wrong entry formats 2 and 5. The sixth wrong entry,
    // with wrongAttempts at 5, opens a dialog whose confirm and dismiss both exit the app.
    if (wrongAttempts == 0) {
      descView.setVisibility(View.VISIBLE);
    } else if (wrongAttempts < 5) {
      warningView.setText(
          getString(R.string.message_lock_screen_continuous_wrong_password, wrongAttempts, 5));
      warningView.setVisibility(View.VISIBLE);
    } else {
      descView.setVisibility(View.VISIBLE);
      Activity activity = getActivity();
      if (activity instanceof BaseAppCompatActivity) {
        BaseAppCompatActivity baseActivity = (BaseAppCompatActivity) activity;
        // The dialog needs BaseAppCompatActivity for its fragment manager; in any other host
        // activity it is not shown.
        DialogShower.showConfirmDialog(baseActivity.getSupportFragmentManager(),
            baseActivity,
            getString(R.string.lock_screen_dialog_title),
            getString(R.string.lock_screen_dialog_message),
            null,
            getString(R.string.btn_ok),
            false,
            new CommonDialogFragment.OnClickListener() {
              @Override
              public void onConfirm(final boolean setOnlyOnce) {
                AppUtils.finishAffinityAndExit(getActivity());
              }

              @Override
              public void onDismiss(final boolean setOnlyOnce) {
                AppUtils.finishAffinityAndExit(getActivity());
              }
            });
      }
    }
    // Incremented after the branches, so each check above sees the count of earlier failures only.
    wrongAttempts++;
  }

  private void prepareInput() {
    titleView.setText(type.getMessageRes());
    // Registered after the first prompt is set; dismiss removes it again.
    passwordInput.addTextChangedListener(passwordWatcher);
    passwordInput.requestFocus();
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    return false;
  }

  private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent e) {
    boolean isConsumed = false;
    // In INPUT mode, back exits through finishAffinityAndExit instead of dismissing; in the other
    // modes it closes the dialog. Only the back key is consumed, and other keys fall through to
    // the dialog.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (type == TYPE.INPUT) {
        AppUtils.finishAffinityAndExit(getActivity());
      } else {
        dismiss();
      }
      isConsumed = true;
    }
    return isConsumed;
  }

  @Override
  public void dismiss() {
    // Removing the watcher means later text changes no longer post verifications; passwordInput is
    // null if the view was never created.
    if (passwordInput != null) {
      passwordInput.removeTextChangedListener(passwordWatcher);
    }

    if (dismissListener != null) {
      dismissListener.onDismiss();
    }

    super.dismiss();
  }
}
