/*
 * Drawer row showing an icon on a coloured background, a title and a description for one drawer
 * type. The constructor binds the ButterKnife fields, subscribes to row clicks so they publish the
 * type with an empty string, and fills the views once from the type's resources. The description
 * depends on state: the current-device row formats the Bluetooth device name into its string. In
 * preview login, the drive and remote-device rows show the login prompt instead.
 */
package com.milevo.toast.file.view.navigation.drawer.viewholder;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;

import io.reactivex.subjects.PublishSubject;

public class ServiceInfoViewHolder extends AppViewHolder {

    @BindView(R.id.icon_bg_view)
    View iconBgView;
    @BindView(R.id.icon_image_view)
    ImageView iconImageView;
    @BindView(R.id.title_text_view)
    TextView titleTextView;
    @BindView(R.id.description_text_view)
    TextView descriptionTextView;

    public ServiceInfoViewHolder(View itemView, PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
            ViewGroup parent, NavigationDrawerType item) {
        super(itemView);

        // Must run before bindType, which writes to the annotated fields; they are null until
        // bound.
        ButterKnife.bind(this, itemView);

        setClickListener(onItemClick, parent, item);

        bindType(item);
    }

    private void bindType(NavigationDrawerType item) {
        String descriptionText;
        // getString(res, name) formats the type's description resource with the device name as its
        // one argument.
        if (item == NavigationDrawerType.CURRENT_DEVICE_INFO) {
            String deviceName = DeviceInfo.getBluetoothName();
            descriptionText = appContext.getString(item.getDescriptionRes(), deviceName);
        } else {
            // Preview login replaces the description with navigation_login only for DRIVE_INFO and
            // REMOTE_DEVICE_INFO. Every other type keeps its own description resource, and without
            // preview login all types do.
            descriptionText = appContext.getString(
                    (LoginConfig.isPreviewLogin() && (item == NavigationDrawerType.DRIVE_INFO
                                        || item == NavigationDrawerType.REMOTE_DEVICE_INFO))
                            ? R.string.navigation_login
                            : item.getDescriptionRes());
        }

        iconImageView.setImageResource(item.getIconRes());
        iconBgView.setBackgroundResource(item.getIconBgRes());
        titleTextView.setText(item.getTitleRes());
        descriptionTextView.setText(descriptionText);
    }

    private void setClickListener(PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
            ViewGroup parent, NavigationDrawerType item) {
        RxViews.clicksInGroup(itemView, parent)
                .subscribe(o -> onItemClick.onNext(new Pair<>(item, "")));
    }

}
