/*
 * Binds the activity's views and click handlers from the inflated layout, and undoes the binding
 * in unbind. The request button is required; the cancel button, the extra description and the two
 * extra-space views are optional and get listeners only when present. Each listener is debounced
 * and calls back into the activity. The view references kept here let unbind detach those
 * listeners.
 */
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

public class PermissionAgreementActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    /**
     * Set to null in unbind, after which a second unbind throws.
     */
    private PermissionAgreementActivity target;

    private View viewCancel;
    private View viewRequestPermission;
    private View viewExtraDescription;

    /**
     * Both extra-space views forward to showDescription, which widens the area that opens the help
     * page.
     */
    private View viewExtraSpaceForDescription1;
    private View viewExtraSpaceForDescription2;

    @UiThread
    public PermissionAgreementActivity_ViewBinding(PermissionAgreementActivity target, View source) {
        super(target, source);

        this.target = target;

        // Optional lookup: when the view is absent, the field stays null and no listener is
        // attached.
        View view = source.findViewById(R.id.btn_cancel);
        target.cancelBtn = Utils.castView(view, R.id.btn_cancel, "field 'cancelBtn'", Button.class);
        if (view != null) {
            viewCancel = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.cancelPopup();
                }
            });
        }

        // findRequiredView fails with a message naming the field and method when the view is
        // absent, so every layout this screen uses must contain the button.
        view = Utils.findRequiredView(source, R.id.btn_request_permission, "field 'requestPermissionBtn' and method 'requestPermission'");
        target.requestPermissionBtn = Utils.castView(view, R.id.btn_request_permission, "field 'requestPermissionBtn'", Button.class);
        viewRequestPermission = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.requestPermission();
            }
        });

        // The description and content layout are optional and stay null when the current layout
        // lacks them, which is why the activity null-checks them.
        target.descriptionBtn = Utils.findOptionalViewAsType(source, R.id.description, "field 'descriptionBtn'", TextView.class);

        view = source.findViewById(R.id.btn_extra_description);
        target.extraDescriptionBtn = Utils.castView(view, R.id.btn_extra_description, "field 'extraDescriptionBtn'", TextView.class);
        if (view != null) {
            viewExtraDescription = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showDescription();
                }
            });
        }

        target.contentLayout = Utils.findOptionalViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);

        view = source.findViewById(R.id.extra_space_for_description1);
        if (view != null) {
            viewExtraSpaceForDescription1 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showDescription();
                }
            });
        }

        view = source.findViewById(R.id.extra_space_for_description2);
        if (view != null) {
            viewExtraSpaceForDescription2 = view;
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
        // Clears the activity's bound fields and detaches every listener that was attached, then
        // lets the base class unbind its own views.
        PermissionAgreementActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.cancelBtn = null;
        target.requestPermissionBtn = null;
        target.descriptionBtn = null;
        target.extraDescriptionBtn = null;
        target.contentLayout = null;

        if (viewCancel != null) {
            viewCancel.setOnClickListener(null);
            viewCancel = null;
        }

        // viewRequestPermission is always set in the constructor, so it needs no null check.
        viewRequestPermission.setOnClickListener(null);
        viewRequestPermission = null;

        if (viewExtraDescription != null) {
            viewExtraDescription.setOnClickListener(null);
            viewExtraDescription = null;
        }

        if (viewExtraSpaceForDescription1 != null) {
            viewExtraSpaceForDescription1.setOnClickListener(null);
            viewExtraSpaceForDescription1 = null;
        }

        if (viewExtraSpaceForDescription2 != null) {
            viewExtraSpaceForDescription2.setOnClickListener(null);
            viewExtraSpaceForDescription2 = null;
        }

        super.unbind();
    }
}
