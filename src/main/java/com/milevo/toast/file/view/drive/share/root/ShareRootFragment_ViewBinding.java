/*
 * Looks up the fragment's recycler view, swipe refresh layout and fast scroller by id in the given
 * view and stores them in the fragment's fields. unbind() sets those three fields back to null.
 */
package com.milevo.toast.file.view.drive.share.root;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.FastScroller;

public class ShareRootFragment_ViewBinding implements Unbinder {
	private ShareRootFragment target;

	@UiThread
	public ShareRootFragment_ViewBinding(ShareRootFragment target, View source) {
		this.target = target;

		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ShareRootFragment target = this.target;
		// target is cleared on the first call, so calling unbind() a second time throws
		// IllegalStateException.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerView = null;
		target.swipeRefreshLayout = null;
		target.fastScroller = null;
	}
}
