/*
 * Drawer row with an icon and a title that reports taps. It binds the same view ids as the
 * settings row but never changes enabled state. The constructor binds the ButterKnife fields,
 * subscribes to clicks that publish the type with an empty string, then sets the icon and the
 * title from the type's resources.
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
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;

import io.reactivex.subjects.PublishSubject;

public class UpDownloadViewHolder extends AppViewHolder {
    @BindView(R.id.setting_item_icon)
    ImageView iconImageView;
    @BindView(R.id.setting_item_title)
    TextView titleTextView;

    public UpDownloadViewHolder(View itemView, PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                             ViewGroup parent, NavigationDrawerType item) {
        super(itemView);
        // Bind first, because bindType dereferences the annotated fields.
        ButterKnife.bind(this, itemView);

        setClickListener(onItemClick, parent, item);
        bindType(item);
    }

    private void bindType(NavigationDrawerType item) {
        iconImageView.setImageResource(item.getIconRes());
        titleTextView.setText(item.getTitleRes());
    }

    private void setClickListener(PublishSubject<Pair<NavigationDrawerType, Object>> onItemClick,
                                  ViewGroup parent, NavigationDrawerType
                                          item) {
        // Each click emits a new Pair made of the type captured here and an empty string as the
        // payload.
        RxViews.clicksInGroup(itemView, parent)
                .subscribe(o -> onItemClick.onNext(new Pair<>(item, "")));
    }
}
