/*
 * Drawer settings row with an icon and a title, disabled during preview login. The constructor
 * binds the ButterKnife fields and subscribes to row clicks so they publish the type with an empty
 * string. It then sets the icon, the title and the enabled state once from the type and the login
 * state.
 */
package com.milevo.toast.file.view.navigation.drawer.viewholder;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import com.milevo.toast.file.R;
import butterknife.ButterKnife;

import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;

import io.reactivex.subjects.PublishSubject;

public class SettingViewHolder extends AppViewHolder {
    @BindView(R.id.setting_item_icon)
    ImageView iconImageView;
    @BindView(R.id.setting_item_title)
    TextView titleTextView;

    public SettingViewHolder(View itemView, PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                             ViewGroup parent, NavigationDrawerType item) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        setClickListener(onItemClick, parent, item);
        bindType(item);
    }

    private void bindType(NavigationDrawerType item) {
        // Enabled unless preview login is on; HELP stays enabled in either case. For example,
        // preview login with any type other than HELP gives false, which disables the icon, the
        // title and the row.
        boolean enabled = !LoginConfig.isPreviewLogin() || item == NavigationDrawerType.HELP;
        iconImageView.setImageResource(item.getIconRes());
        titleTextView.setText(item.getTitleRes());
        iconImageView.setEnabled(enabled);
        titleTextView.setEnabled(enabled);
        // Login state is read only here at construction, so a later change is not reflected until
        // a new holder is built.
        itemView.setEnabled(enabled);
    }

    private void setClickListener(PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                                  ViewGroup parent, NavigationDrawerType
                                          item) {
        RxViews.clicksInGroup(itemView, parent)
                .subscribe(o -> onItemClick.onNext(new Pair<>(item, "")));
    }
}
