/*
 * Binds a HelpActivity's three TextView fields and seven click handlers to views in a source
 * hierarchy, and undoes this on unbind. The constructor finds each required view by id. For every
 * clickable view it installs a DebouncingOnClickListener that calls the matching activity method,
 * and it keeps its own reference to that view. unbind clears the activity fields, detaches all
 * seven listeners, nulls the references and then calls the base unbind. A second call throws.
 */
package com.milevo.toast.file.view.setting;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class HelpActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    /**
     * Null after unbind; this is what marks the bindings as already cleared.
     */
    private HelpActivity target;

    /**
     * These seven View fields exist only so unbind can remove listeners. Five of the views have no
     * activity field, so these are their sole references.
     */
    private View leaveView;

    private View promotionView;

    private View noticeView;

    private View csView;

    private View appInfoView;

    private View termsView;

    private View privateTermsView;

    @UiThread
    public HelpActivity_ViewBinding(final HelpActivity target, View source) {
        super(target, source);

        this.target = target;

        // The app version view is field-only, with no click handler, so no reference is kept for
        // it.
        target.appVersionTextView = Utils.findRequiredViewAsType(source, R.id.setting_cell_app_version, "field 'appVersionTextView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.setting_cell_leave, "field 'leaveTextView' and method 'clickLeaveCell'");
        // The leave and promotion cells are both fields and click targets, so the view found once
        // is cast for the field and reused for the listener.
        target.leaveTextView = Utils.castView(view, R.id.setting_cell_leave, "field 'leaveTextView'", TextView.class);
        leaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLeaveCell();
            }
        });
        view = Utils.findRequiredView(source, R.id.promotion_cell, "field 'promotionTextView' and method 'clickPromotion'");
        target.promotionTextView = Utils.castView(view, R.id.promotion_cell, "field 'promotionTextView'", TextView.class);
        promotionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPromotion();
            }
        });
        // The remaining five cells are method-only bindings and never assigned to the activity.
        view = Utils.findRequiredView(source, R.id.setting_notice, "method 'clickNotice'");
        noticeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickNotice();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_cs, "method 'clickCs'");
        csView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCs();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_cell_app_info, "method 'clickAppInfoCell'");
        appInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAppInfoCell();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_cell_terms, "method 'clickTermCell'");
        termsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickTermCell();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_cell_private_info_terms, "method 'clickPrivateTermCell'");
        privateTermsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPrivateTermCell();
            }
        });
    }

    @Override
    public void unbind() {
        HelpActivity target = this.target;
        // Reading into a local and nulling the field first makes a repeated unbind throw instead
        // of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appVersionTextView = null;
        target.leaveTextView = null;
        target.promotionTextView = null;

        // Removing the listeners drops each view's reference to the activity that the click
        // callbacks captured.
        leaveView.setOnClickListener(null);
        leaveView = null;
        promotionView.setOnClickListener(null);
        promotionView = null;
        noticeView.setOnClickListener(null);
        noticeView = null;
        csView.setOnClickListener(null);
        csView = null;
        appInfoView.setOnClickListener(null);
        appInfoView = null;
        termsView.setOnClickListener(null);
        termsView = null;
        privateTermsView.setOnClickListener(null);
        privateTermsView = null;

        // The base binding is released after this class's fields and listeners are cleared.
        super.unbind();
    }
}
