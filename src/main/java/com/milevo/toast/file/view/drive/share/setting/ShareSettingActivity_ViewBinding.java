/*
 * Binds the share-setting screen's views and click handlers to a ShareSettingActivity and later
 * releases them. The constructor looks up each required view by id and stores it in an activity
 * field, casting it where a specific widget type is needed. Each clickable view gets a debounced
 * listener that forwards to one activity method, and the memo hint string is loaded from
 * resources. The views that received listeners are also kept in this object's own fields, so
 * unbind can detach them after nulling the activity's fields. unbind works once per binding; a
 * second call throws.
 */
package com.milevo.toast.file.view.drive.share.setting;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class ShareSettingActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  /**
   * Set in the constructor and cleared in unbind; a null value marks the binding as already
   * released.
   */
  private ShareSettingActivity target;

  /**
   * Each ...ClickView field holds a view that got a click listener and exists only so unbind can
   * remove that listener. userSettingClickView has no matching activity field at all.
   */
  private View memoClickView;
  private View linkSharePageClickView;
  private View passwordLinkSharePageClickView;
  private View userSharePageClickView;
  private View passwordCellClickView;
  private View periodCellClickView;
  private View linkShareSheetClickView;
  private View userShareSheetClickView;
  private View removeClickView;
  private View shareClickView;
  private View userSettingClickView;

  @UiThread
  public ShareSettingActivity_ViewBinding(final ShareSettingActivity target, View view) {
    super(target, view);

    this.target = target;

    // findRequiredViewAsType fails with the quoted description if the id is missing or the view
    // has another type, so a layout mismatch shows up at bind time rather than as a null later.
    target.thumbnailImageView = Utils.findRequiredViewAsType(view, R.id.thumbnail_image, "field 'thumbnailImageView'", ImageView.class);
    target.shareObjectNameTextView = Utils.findRequiredViewAsType(view, R.id.text_share_object_name, "field 'shareObjectNameTextView'", TextView.class);

    // Views that have both a field and a handler are found once and then cast, so the stored text
    // view and the click source are the same object.
    View memoView = Utils.findRequiredView(view, R.id.text_memo, "field 'memoTextView' and method 'editMemo'");
    target.memoTextView = Utils.castView(memoView, R.id.text_memo, "field 'memoTextView'", TextView.class);
    memoClickView = memoView;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been released
    // on the main thread, so a double tap runs the handler once.
    memoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editMemo();
      }
    });

    View linkSharePageView = Utils.findRequiredView(view, R.id.btn_link_share_page, "field 'linkSharePageBtn' and method 'showLinkSharePage'");
    target.linkSharePageBtn = linkSharePageView;
    linkSharePageClickView = linkSharePageView;
    linkSharePageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showLinkSharePage();
      }
    });

    View passwordLinkSharePageView = Utils.findRequiredView(view, R.id.btn_password_link_share_page, "field 'passwordLinkSharePageBtn' and method 'showPasswordLinkSharePage'");
    target.passwordLinkSharePageBtn = passwordLinkSharePageView;
    this.passwordLinkSharePageClickView = passwordLinkSharePageView;
    passwordLinkSharePageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPasswordLinkSharePage();
      }
    });

    View userSharePageView = Utils.findRequiredView(view, R.id.btn_user_share_page, "field 'userSharePageBtn' and method 'showUserSharePage'");
    target.userSharePageBtn = userSharePageView;
    userSharePageClickView = userSharePageView;
    userSharePageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showUserSharePage();
      }
    });
    target.linkShareContainer = Utils.findRequiredView(view, R.id.container_link_share, "field 'linkShareContainer'");

    View passwordCellView = Utils.findRequiredView(view, R.id.link_password_cell, "field 'passwordCell' and method 'showPasswordDialog'");
    target.passwordCell = passwordCellView;
    passwordCellClickView = passwordCellView;
    passwordCellView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPasswordDialog();
      }
    });
    target.passwordTextView = Utils.findRequiredViewAsType(view, R.id.text_link_password, "field 'passwordTextView'", TextView.class);

    View periodCellView = Utils.findRequiredView(view, R.id.link_period_end_cell, "field 'periodCell' and method 'showEndPeriodSelectDialog'");
    target.periodCell = periodCellView;
    periodCellClickView = periodCellView;
    periodCellView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showEndPeriodSelectDialog();
      }
    });
    target.periodEndTextView = Utils.findRequiredViewAsType(view, R.id.text_link_period_end, "field 'periodEndTextView'", TextView.class);
    target.linkAccessCountTextView = Utils.findRequiredViewAsType(view, R.id.text_link_access_count, "field 'linkAccessCountTextView'", TextView.class);
    target.linkAuthorityTextView = Utils.findRequiredViewAsType(view, R.id.text_link_authority, "field 'linkAuthorityTextView'", TextView.class);
    target.shareUrlForLinkTextView = Utils.findRequiredViewAsType(view, R.id.text_share_url_for_link, "field 'shareUrlForLinkTextView'", TextView.class);

    // The link and user share-sheet buttons both forward to onClickUrlCell, so the activity
    // handles either one with a single method.
    View linkShareSheetView = Utils.findRequiredView(view, R.id.btn_share_sheet_for_link, "field 'shareSheetForLinkButton' and method 'onClickUrlCell'");
    target.shareSheetForLinkButton = linkShareSheetView;
    linkShareSheetClickView = linkShareSheetView;
    linkShareSheetView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUrlCell();
      }
    });
    target.userShareContainer = Utils.findRequiredView(view, R.id.container_user_share, "field 'userShareContainer'");
    target.userSHareCountTextView = Utils.findRequiredViewAsType(view, R.id.text_user_share_count, "field 'userSHareCountTextView'", TextView.class);
    target.shareUrlForUserTextView = Utils.findRequiredViewAsType(view, R.id.text_share_url_for_user, "field 'shareUrlForUserTextView'", TextView.class);

    View userShareSheetView = Utils.findRequiredView(view, R.id.btn_share_sheet_for_user, "field 'shareSheetForUserButton' and method 'onClickUrlCell'");
    target.shareSheetForUserButton = userShareSheetView;
    userShareSheetClickView = userShareSheetView;
    userShareSheetView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUrlCell();
      }
    });

    View removeView = Utils.findRequiredView(view, R.id.btn_share_remove, "field 'removeBtn' and method 'clickRemoveBtn'");
    target.removeBtn = removeView;
    removeClickView = removeView;
    removeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRemoveBtn();
      }
    });

    View shareView = Utils.findRequiredView(view, R.id.btn_share, "field 'shareBtn' and method 'onClickShareBtn'");
    // This view and the memo view are the only click targets cast to a widget type before storing;
    // the other click targets are stored as plain View.
    target.shareBtn = Utils.castView(shareView, R.id.btn_share, "field 'shareBtn'", Button.class);
    shareClickView = shareView;
    shareView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShareBtn();
      }
    });

    // Bound for its click only; the view is kept here just so unbind can detach the listener.
    userSettingClickView = Utils.findRequiredView(view, R.id.user_setting_cell, "method 'goShareUserSettingActivity'");
    userSettingClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goShareUserSettingActivity();
      }
    });

    Context context = view.getContext();
    // The memo hint is resolved from the bound view's context when binding, not taken from the
    // layout.
    target.hintString = context.getResources().getString(R.string.hint_share_setting_memo); }

  @Override
  public void unbind() {
    ShareSettingActivity target = this.target;
    // A second unbind finds target already null and throws here, so no cleanup runs twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so the binding stops referencing the activity and any later
    // call is caught by the check above.
    this.target = null;

    target.thumbnailImageView = null;
    target.shareObjectNameTextView = null;
    target.memoTextView = null;
    target.linkSharePageBtn = null;
    target.passwordLinkSharePageBtn = null;
    target.userSharePageBtn = null;
    target.linkShareContainer = null;
    target.passwordCell = null;
    target.passwordTextView = null;
    target.periodCell = null;
    target.periodEndTextView = null;
    target.linkAccessCountTextView = null;
    target.linkAuthorityTextView = null;
    target.shareUrlForLinkTextView = null;
    target.shareSheetForLinkButton = null;
    target.userShareContainer = null;
    target.userSHareCountTextView = null;
    target.shareUrlForUserTextView = null;
    target.shareSheetForUserButton = null;
    target.removeBtn = null;
    target.shareBtn = null;

    // The click views are held by this object, not read back from the activity, so listeners can
    // still be removed after the activity fields were nulled above.
    memoClickView.setOnClickListener(null);
    memoClickView = null;
    linkSharePageClickView.setOnClickListener(null);
    linkSharePageClickView = null;
    passwordLinkSharePageClickView.setOnClickListener(null);
    passwordLinkSharePageClickView = null;
    userSharePageClickView.setOnClickListener(null);
    userSharePageClickView = null;
    passwordCellClickView.setOnClickListener(null);
    passwordCellClickView = null;
    periodCellClickView.setOnClickListener(null);
    periodCellClickView = null;
    linkShareSheetClickView.setOnClickListener(null);
    linkShareSheetClickView = null;
    userShareSheetClickView.setOnClickListener(null);
    userShareSheetClickView = null;
    removeClickView.setOnClickListener(null);
    removeClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
    userSettingClickView.setOnClickListener(null);
    userSettingClickView = null;

    // The base binding is released last, the reverse of the constructor, where it was bound first.
    super.unbind();
  }
}
