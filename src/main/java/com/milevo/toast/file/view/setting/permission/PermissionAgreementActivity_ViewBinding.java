package com.milevo.toast.file.view.setting.permission;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

/**
 * Binds the activity's views and click handlers. Every view except the request button may be
 * missing from the layout in use.
 */
public class PermissionAgreementActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private PermissionAgreementActivity target;

    private View view1;
    private View view2;
    private View view3;

    private View view4;
    private View view5;

    @UiThread
    public PermissionAgreementActivity_ViewBinding(PermissionAgreementActivity target, View source) {
        super(target, source);

        this.target = target;

        // Optional views are looked up without failing, and a listener is attached only when the
        // view exists.
        View view = source.findViewById(R.id.btn_cancel);
        target.cancelBtn = Utils.castView(view, R.id.btn_cancel, "field 'cancelBtn'", Button.class);
        if (view != null) {
            view1 = view;
            // Repeated fast clicks are debounced by the butterknife listener.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.cancelPopup();
                }
            });
        }

        // The request button is required, so a layout without it fails here.
        view = Utils.findRequiredView(source, R.id.btn_request_permission, "field 'requestPermissionBtn' and method 'requestPermission'");
        target.requestPermissionBtn = Utils.castView(view, R.id.btn_request_permission, "field 'requestPermissionBtn'", Button.class);
        view2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.requestPermission();
            }
        });

        target.descriptionBtn = Utils.findOptionalViewAsType(source, R.id.description, "field 'descriptionBtn'", TextView.class);

        view = source.findViewById(R.id.btn_extra_description);
        target.extraDescriptionBtn = Utils.castView(view, R.id.btn_extra_description, "field 'extraDescriptionBtn'", TextView.class);
        if (view != null) {
            view3 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showDescription();
                }
            });
        }

        target.contentLayout = Utils.findOptionalViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);

        // Both extra spaces open the same description page as the extra description button.
        view = source.findViewById(R.id.extra_space_for_description1);
        if (view != null) {
            view4 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showDescription();
                }
            });
        }

        view = source.findViewById(R.id.extra_space_for_description2);
        if (view != null) {
            view5 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showDescription();
                }
            });
        }
    }

    @Override
    public void unbind() {
        PermissionAgreementActivity target = this.target;
        // A second unbind throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.cancelBtn = null;
        target.requestPermissionBtn = null;
        target.descriptionBtn = null;
        target.extraDescriptionBtn = null;
        target.contentLayout = null;

        if (view1 != null) {
            view1.setOnClickListener(null);
            view1 = null;
        }

        // view2 is always set in the constructor, so it needs no null check.
        view2.setOnClickListener(null);
        view2 = null;

        if (view3 != null) {
            view3.setOnClickListener(null);
            view3 = null;
        }

        if (view4 != null) {
            view4.setOnClickListener(null);
            view4 = null;
        }

        if (view5 != null) {
            view5.setOnClickListener(null);
            view5 = null;
        }

        super.unbind();
    }
}
