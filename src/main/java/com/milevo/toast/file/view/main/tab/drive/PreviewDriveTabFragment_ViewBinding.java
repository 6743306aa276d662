/*
 * Binds the preview fragment's button, text view and content layout from the root view and routes
 * button clicks to clickLogin through a DebouncingOnClickListener. unbind clears the fields and
 * the click listener, and throws if called a second time.
 */
package com.milevo.toast.file.view.main.tab.drive;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class PreviewDriveTabFragment_ViewBinding implements Unbinder {
  private PreviewDriveTabFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View loginButtonView;

  @UiThread
  public PreviewDriveTabFragment_ViewBinding(final PreviewDriveTabFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginButton' and method 'clickLogin'");
    target.loginButton = Utils.castView(view, R.id.login_btn, "field 'loginButton'", Button.class);
    loginButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls
    // clickLogin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogin();
      }
    });
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    target.previewContentLayout = Utils.findRequiredViewAsType(source, R.id.preview_content_layout, "field 'previewContentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewDriveTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginButton = null;
    target.textView = null;
    target.previewContentLayout = null;

    // Clearing the listener stops the button from holding the fragment through the anonymous
    // listener.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
