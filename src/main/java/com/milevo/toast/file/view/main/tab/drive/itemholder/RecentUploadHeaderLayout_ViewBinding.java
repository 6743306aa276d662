/*
 * Fills the three view fields of a RecentUploadHeaderLayout from the inflated source view and
 * clears them again on unbind. ButterKnife.bind in that layout locates this class for it.
 */
package com.milevo.toast.file.view.main.tab.drive.itemholder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar2;

public class RecentUploadHeaderLayout_ViewBinding implements Unbinder {
    private RecentUploadHeaderLayout target;

    @UiThread
    public RecentUploadHeaderLayout_ViewBinding(RecentUploadHeaderLayout target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the source view, and the typed lookups also
        // check the view's class.
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", LinearLayout.class);
        target.moreView = Utils.findRequiredView(source, R.id.more_text_view, "field 'moreView'");
        target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", CommonLoadingBar2.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecentUploadHeaderLayout target = this.target;
        // The binding can be cleared only once; a second unbind throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyLayout = null;
        target.moreView = null;
        target.loadingBar = null;
    }
}
