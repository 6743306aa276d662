/*
 * Shows a popup dialog whose image and button labels come from a TYPE constant, with an optional
 * title, an HTML message and a "do not show again" toggle. newInstance packs everything into the
 * argument Bundle, and onViewCreated reads it back and binds the views. setupButtons then rewires
 * the click handlers, and applyPadding sets the image margins. Button taps report the toggle's
 * selected state to an OnClickListener: either the built-in one, which opens login or a product
 * change, or one given to setListener. onDismiss reports that state again whenever the dialog
 * closes and a listener is set.
 */
package com.milevo.toast.file.view.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.milevo.toast.file.view.setting.product.catalog.ProductType;

/**
 * 일반 dialog 클래스가 아닌,
 * 팝업 형식의 dialog 클래스
 * 따라서 다른 dialog fragment 클래스들과 약간 맞지 않는 점이 존재
 */
public class ConnectionInduceDialogFragment extends androidx.appcompat.app.AppCompatDialogFragment {
  /**
   * Each constant fixes the dialog's image and two button labels. The constructor takes them in
   * the order image, cancel text, ok text, so for LOGIN R.string.btn_later labels the cancel
   * button and R.string.login labels the ok button. A zero label hides that button in
   * onViewCreated, so EXPIRING_EVENT_PRODUCT and the EXCEED_* types show only the ok button.
   * EXPIRING_EVENT_PRODUCT and EXPIRING_EVENT_PRODUCT_DISCOUNT share one image; the discount type
   * adds a cancel-slot button and gets the layout changes in setupButtons.
   */
  public enum TYPE {
    LOGIN(2131231768, R.string.btn_later, R.string.login),
    PAYMENT_DRIVE(2131231753, R.string.btn_later, R.string.label_purchase_product),
    PAYMENT_DEVICE(2131231763, R.string.btn_later, R.string.label_purchase_product),
    EXPIRING_EVENT_PRODUCT(2131231764, 0, R.string.btn_ok),
    EXPIRING_EVENT_PRODUCT_DISCOUNT(2131231764, R.string.purchase_discount_product, R.string.btn_ok),
    EXCEED_STORAGE(2131231886, 0, R.string.btn_ok),
    EXCEED_DRIVE(2131231887, 0, R.string.btn_ok),
    EXCEED_DEVICE(2131231888, 0, R.string.btn_ok);


    @DrawableRes
    private final int imageRes;
    @StringRes
    private final int okRes;
    @StringRes
    private final int cancelRes;

    TYPE(@DrawableRes int imageRes, @StringRes int cancelRes, @StringRes int okRes) {
      this.imageRes = imageRes;
      this.cancelRes = cancelRes;
      this.okRes = okRes;
    }

    public int getCancelRes() {
      return cancelRes;
    }

    public int getImageRes() {
      return imageRes;
    }

    public int getOkRes() {
      return okRes;
    }
  }

  public interface OnClickListener {
    /**
     * Ok 버튼 클릭 시 호출
     *
     * @param isHideSelected 다시 보지 않기 선택 여부
     */
    void onConfirm(boolean isHideSelected);

    /**
     * 팝업 창이 닫혔을 경우 호출
     *
     * @param isHideSelected 다시 보지 않기 선택 여부
     */
    void onDismiss(boolean isHideSelected);
  }

  /**
   * The keys written here must match those read back in onViewCreated. A null title or message
   * leaves that view's text unset, and a null titleToggleButton keeps the toggle's own text. The
   * type is stored as a Serializable, which every enum is, so it is restored along with the rest
   * of the arguments.
   */
  public static ConnectionInduceDialogFragment newInstance(TYPE type, String title, String message,
                                                           boolean isShowHideCheckbox, boolean isChecked, String titleToggleButton) {

    ConnectionInduceDialogFragment f = new ConnectionInduceDialogFragment();
    f.setStyle(STYLE_NORMAL, R.style.AppCompatDialog);

    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    args.putSerializable("type", type);
    args.putBoolean("hasCheckbox", isShowHideCheckbox);
    args.putBoolean("isChecked", isChecked);
    args.putString("titleToggleButton", titleToggleButton);

    f.setArguments(args);
    return f;
  }

  /**
   * Read from the arguments in onViewCreated and null until then; applyPadding's switch and the
   * default listener's checks depend on it.
   */
  private TYPE type;
  private ImageView logoImageView;
  private Button okButton;
  private Button cancelButton;
  private ToggleButton toggleButton;

  /**
   * Default callbacks, used unless setListener replaces them. onConfirm acts only for LOGIN,
   * PAYMENT_DRIVE and PAYMENT_DEVICE; for other types nothing happens beyond the dismiss the click
   * handler performs. The payment branches cast the host activity to BaseAppCompatActivity, so the
   * dialog must be shown from one for them to work. Each payment branch logs its own analytics
   * event after requesting the product change. Both default methods ignore isHideSelected.
   */
  private OnClickListener listener = new OnClickListener() {
    @Override
    public void onConfirm(boolean isHideSelected) {
      if(type == TYPE.LOGIN) {
        ActivityNavigator.startLoginWithType(getActivity(), 0, null, LoginConfig.TYPE.NONE);
      }
      else if(type == TYPE.PAYMENT_DRIVE) {
        ProductNoticeHelper.tryChangeProduct((BaseAppCompatActivity) getActivity(), ProductType.DRIVE);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.POPUP_DRIVE_PRODUCT);
      }
      else if(type == TYPE.PAYMENT_DEVICE) {
        ProductNoticeHelper.tryChangeProduct((BaseAppCompatActivity) getActivity(), ProductType.DEVICE);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.POPUP_DEVICE_PRODUCT);
      }
    }

    @Override
    public void onDismiss(boolean isHideSelected) {
    }
  };

  /**
   * Replaces the default callbacks; with null, onDismiss skips its callback.
   */
  public void setListener(OnClickListener listener) {
    this.listener = listener;
  }

  /**
   * 이미지의 margin 속성을 설정한다.
   */
  private void applyPadding() {
    // Every current constant has a case, so the zero default only applies to a constant added
    // without one. Must run after onViewCreated has set type and logoImageView.
    int paddingTop, paddingBottom;
    switch(type) {
      case LOGIN:
        paddingTop = ViewUtils.dpToPx(30);
        paddingBottom = ViewUtils.dpToPx(30);
        break;
      case PAYMENT_DRIVE:
        paddingTop = ViewUtils.dpToPx(28);
        paddingBottom = ViewUtils.dpToPx(25);
        break;
      case PAYMENT_DEVICE:
        paddingTop = ViewUtils.dpToPx(40);
        paddingBottom = ViewUtils.dpToPx(34);
        break;
      case EXPIRING_EVENT_PRODUCT:
      case EXPIRING_EVENT_PRODUCT_DISCOUNT:
      case EXCEED_STORAGE:
      case EXCEED_DRIVE:
      case EXCEED_DEVICE:
        paddingTop = ViewUtils.dpToPx(28);
        paddingBottom = ViewUtils.dpToPx(14);
        break;
      default:
        paddingTop = 0;
        paddingBottom = 0;
    }
    ViewUtils.setMargins(logoImageView, 0, paddingTop, 0, paddingBottom);
  }

  private void setupButtons() {
    // Returns early when the view or context is missing, since both are needed for findViewById
    // and the color lookups below.
    if(getView() == null || getContext() == null) return;

    // In the discount layout the roles swap. The cancel-slot button, labeled with the discount
    // purchase text and given weight 2.0, sends onConfirm, while the ok-slot button only closes.
    // Both text colors change to match, and the discount text image is made visible.
    if (type == TYPE.EXPIRING_EVENT_PRODUCT_DISCOUNT) {
      ViewUtils.setWeight(cancelButton, 2.0f);
      ImageView discountTextImage = (ImageView) getView().findViewById(R.id.discount_text_image);
      discountTextImage.setVisibility(View.VISIBLE);

      cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.A));
      okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.c12));

      okButton.setOnClickListener(ConnectionInduceDialogFragment.this::onDiscountCloseClick);
      cancelButton.setOnClickListener(ConnectionInduceDialogFragment.this::onDiscountOkClick);

    }
    else {
      // For every other type the ok button confirms and closes, and the cancel button only closes.
      // These handlers replace the ones onViewCreated attached just before, since
      // setOnClickListener keeps only the last listener.
      okButton.setOnClickListener(ConnectionInduceDialogFragment.this::onDefaultOkClick);
      cancelButton.setOnClickListener(ConnectionInduceDialogFragment.this::onDefaultCancelClick);
    }
  }

  private void onOkClick(View v) {
    if (type == TYPE.EXPIRING_EVENT_PRODUCT_DISCOUNT) {
      dismiss();
    }
    else {
      listener.onConfirm(toggleButton.isSelected());
      dismiss();
    }
  }

  private void onCancelClick(View v) {
    if (type == TYPE.EXPIRING_EVENT_PRODUCT_DISCOUNT) {
      listener.onConfirm(toggleButton.isSelected());
      dismiss();
    }
    else {
      dismiss();
    }
  }

  /**
   * The hide choice lives in the view's selected flag, which this flips on every tap;
   * toggleButton.isSelected() is what all callbacks report, starting from the isChecked argument.
   */
  private void onToggleClick(View v) {
    toggleButton.setSelected(!toggleButton.isSelected());
  }

  private void onDiscountCloseClick(View v) {
    dismiss();
  }

  /**
   * Bound to the cancel-slot button in the discount layout, so that button is the one that
   * confirms.
   */
  private void onDiscountOkClick(View v) {
    listener.onConfirm(toggleButton.isSelected());
    dismiss();
  }

  private void onDefaultOkClick(View v) {
    listener.onConfirm(toggleButton.isSelected());
    dismiss();
  }

  private void onDefaultCancelClick(View v) {
    dismiss();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.connection_induce_dialog_fragment, container);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Runs however the dialog closes, including the dismiss() calls in the click handlers, so a
    // confirm tap produces onConfirm followed by onDismiss with the same toggle state.
    super.onDismiss(dialog);
    if (listener != null) {
      listener.onDismiss(toggleButton.isSelected());
    }
  }

  @Override
  public void onResume() {
    // Sets the dialog width on each resume, before super.onResume, to the screen width minus 30 dp
    // on each side. For example, on a 1080-pixel screen where dpToPx(30) returns 90, the width is
    // 1080 - 180 = 900 pixels. Nothing changes when there is no dialog or window.
    Dialog dialog = getDialog();
    Window window = dialog != null ? dialog.getWindow() : null;
    if(window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.width = DeviceInfo.getScreenWidth() - ViewUtils.dpToPx(30) * 2;
      window.setAttributes(params);
    }
    super.onResume();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Without arguments nothing is bound and type stays null; newInstance always supplies them.
    if (getArguments() == null) return;

    Bundle bundle = getArguments();
    type = (TYPE) bundle.getSerializable("type");
    String title = bundle.getString("title", null);
    String message = bundle.getString("message", null);
    boolean isShowHideCheckbox = bundle.getBoolean("hasCheckbox");
    boolean isChecked = bundle.getBoolean("isChecked");
    String titleToggleButton = bundle.getString("titleToggleButton", null);

    logoImageView = (ImageView) view.findViewById(R.id.imageview);
    int logoRes = type.getImageRes();
    // A zero image resource leaves the image view unchanged.
    if (logoRes != 0) {
      logoImageView.setImageResource(logoRes);
    }

    // The title view is made visible only when a title was given.
    if (title != null) {
      TextView titleTextView = (TextView) view.findViewById(R.id.title_textview);
      titleTextView.setText(title);
      titleTextView.setVisibility(View.VISIBLE);
    }

    if (message != null) {
      TextView messageTextView = (TextView) view.findViewById(R.id.message_textview);
      // The message is parsed as HTML, so markup in it is rendered rather than shown as literal
      // text.
      messageTextView.setText(Html.fromHtml(message));
    }

    okButton = (Button) view.findViewById(R.id.btn_ok);
    int okBtnRes = type.getOkRes();
    // A zero label resource hides the button entirely rather than showing empty text; the cancel
    // button below follows the same rule.
    if (okBtnRes != 0) {
      okButton.setText(okBtnRes);
    }
    else {
      okButton.setVisibility(View.GONE);
    }

    cancelButton = (Button) view.findViewById(R.id.btn_cancel);
    int cancelBtnRes = type.getCancelRes();
    if (cancelBtnRes != 0) {
      cancelButton.setText(cancelBtnRes);
    }
    else {
      cancelButton.setVisibility(View.GONE);
    }

    okButton.setOnClickListener(ConnectionInduceDialogFragment.this::onOkClick);
    cancelButton.setOnClickListener(ConnectionInduceDialogFragment.this::onCancelClick);

    toggleButton = view.findViewById(R.id.toggle_button);
    // The toggle is hidden unless requested, but its selected state is still set and reported, so
    // callers get isChecked back even when it is not shown.
    toggleButton.setVisibility(isShowHideCheckbox ? View.VISIBLE : View.GONE);
    toggleButton.setSelected(isChecked);
    if (titleToggleButton != null) {
      // The same text is set as the current, on and off text so the label does not change when the
      // ToggleButton switches state.
      toggleButton.setText(titleToggleButton);
      toggleButton.setTextOn(titleToggleButton);
      toggleButton.setTextOff(titleToggleButton);
    }

    toggleButton.setOnClickListener(ConnectionInduceDialogFragment.this::onToggleClick);

    // setupButtons must follow the button lookups above, because it uses okButton and cancelButton
    // and overrides their click handlers; applyPadding needs type and logoImageView.
    setupButtons();
    applyPadding();
  }
}
