/*
 * Binds the tutorial pager and the indicator layout to ShareTutorialActivity, and sends clicks on
 * the close button to onClickClose. unbind reverses this and throws if it is called twice.
 */
package com.milevo.toast.file.view.drive.share.tutorial;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class ShareTutorialActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private ShareTutorialActivity target;

  /**
   * Only the close button gets a listener, so it is the only view kept for unbind to detach.
   */
  private View viewClose;

  @UiThread
  public ShareTutorialActivity_ViewBinding(final ShareTutorialActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tutorialPager = Utils.findRequiredViewAsType(source, R.id.tutorial_pager, "field 'tutorialPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", LinearLayout.class);
    // The close view has no field in the activity; it is looked up only so the click handler can
    // be attached.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    ShareTutorialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tutorialPager = null;
    target.indicator = null;

    viewClose.setOnClickListener(null);
    viewClose = null;

    super.unbind();
  }
}
