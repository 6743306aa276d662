/*
 * Connects MyPageActivity's three Butter Knife fields to views in the inflated layout, after the
 * base binding has done its own fields. findRequiredViewAsType fails when a view is missing or has
 * the wrong type. unbind can run only once: it nulls the target first, so a second call throws
 * IllegalStateException, and it clears this class's fields before the base class clears its own.
 */
package com.milevo.toast.file.view.setting.mypage;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class MyPageActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private MyPageActivity target;

  @UiThread
  public MyPageActivity_ViewBinding(MyPageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override
  public void unbind() {
    MyPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.fastScroller = null;

    super.unbind();
  }
}
