/*
 * Connects LoginActivity to its inflated layout. The constructor looks up required views by id,
 * fills the activity's two view fields, and attaches click listeners to the Apple, close, Payco,
 * Facebook and Naver buttons that call the matching activity methods. References to the clicked
 * views are kept so unbind can detach those listeners, and unbind can run only once.
 */
package com.milevo.toast.file.view.main.login;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class LoginActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  /**
   * unbind sets this to null, and a null target marks the binding as already released.
   */
  private LoginActivity target;

  private View appleLoginView;

  private View closeButtonView;

  private View paycoLoginView;

  private View facebookLoginView;

  private View naverLoginView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws with the quoted description when the id is missing from the layout,
    // so the failure happens at bind time instead of leaving a null field.
    target.loginLayout = Utils.findRequiredView(source, R.id.login_layout, "field 'loginLayout'");
    View view;
    view = Utils.findRequiredView(source, R.id.apple_login_btn, "field 'appleLoginTextView' and method 'clickAppleLogin'");
    // castView checks that the Apple button is a TextView before assigning it.
    target.appleLoginTextView = Utils.castView(view, R.id.apple_login_btn, "field 'appleLoginTextView'", TextView.class);
    appleLoginView = view;
    // The debouncing listener passes one click and ignores further ones until it re-enables, so a
    // double tap calls clickAppleLogin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickAppleLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'clickCloseButton'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickCloseButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.payco_login_btn, "method 'clickPaycoLogin'");
    paycoLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickPaycoLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_login_btn, "method 'clickFacebookLogin'");
    facebookLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickFacebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.naver_login_btn, "method 'clickNaverLogin'");
    naverLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickNaverLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginLayout = null;
    target.appleLoginTextView = null;

    // Each listener is removed before its view reference is dropped, so the views stop calling
    // into the released activity.
    appleLoginView.setOnClickListener(null);
    appleLoginView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    paycoLoginView.setOnClickListener(null);
    paycoLoginView = null;
    naverLoginView.setOnClickListener(null);
    naverLoginView = null;
    facebookLoginView.setOnClickListener(null);
    facebookLoginView = null;

    super.unbind();
  }
}
