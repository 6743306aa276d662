/*
 * Binds AppInfoActivity's version text and two buttons from a source view and routes button clicks
 * to clickUpdate and clickLaw. unbind reverses every step and may run only once.
 */
package com.milevo.toast.file.view.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class AppInfoActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private AppInfoActivity target;

  /**
   * Kept so unbind can detach the listener after the activity field is cleared.
   */
  private View updateBtnView;

  private View lawBtnView;

  @UiThread
  public AppInfoActivity_ViewBinding(final AppInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.app_info_version, "field 'mVersionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.app_info_update_btn, "field 'mUpdateBtn' and method 'clickUpdate'");
    target.mUpdateBtn = Utils.castView(view, R.id.app_info_update_btn, "field 'mUpdateBtn'", Button.class);
    updateBtnView = view;
    // Butter Knife's debouncing listener drops a click that comes right after another one, so a
    // double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUpdate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_info_law_btn, "field 'mLawBtn' and method 'clickLaw'");
    target.mLawBtn = Utils.castView(view, R.id.app_info_law_btn, "field 'mLawBtn'", Button.class);
    lawBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLaw();
      }
    });
  }

  @Override
  public void unbind() {
    AppInfoActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersionTextView = null;
    target.mUpdateBtn = null;
    target.mLawBtn = null;

    // Listeners are removed so the views stop holding the anonymous classes that reference the
    // activity.
    updateBtnView.setOnClickListener(null);
    updateBtnView = null;
    lawBtnView.setOnClickListener(null);
    lawBtnView = null;

    super.unbind();
  }
}
