/*
 * Binder that ButterKnife.bind uses for ServiceInfoViewHolder. The constructor fills the holder's
 * four view fields from the row view, and unbind sets them back to null. Each lookup requires its
 * view, so a missing id or a view of the wrong class fails with an error that names the field.
 */
package com.milevo.toast.file.view.navigation.drawer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class ServiceInfoViewHolder_ViewBinding implements Unbinder {

    private ServiceInfoViewHolder target;

    @UiThread
    public ServiceInfoViewHolder_ViewBinding(ServiceInfoViewHolder target, View source) {
        this.target = target;

        // iconBgView is declared as plain View, so only its presence is checked; the other three
        // views are also checked as ImageView or TextView.
        target.iconBgView = Utils.findRequiredView(source, R.id.icon_bg_view, "field 'iconBgView'");
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon_image_view, "field 'iconImageView'", ImageView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
        target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ServiceInfoViewHolder target = this.target;
        // A second unbind throws. target is cleared before the fields, so after the first call the
        // binder no longer references the holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconBgView = null;
        target.iconImageView = null;
        target.titleTextView = null;
        target.descriptionTextView = null;
    }

}
