/*
 * Non-clickable section label in the drawer. The constructor binds its single text field and sets
 * it once from the type's title resource; there is no click subscription.
 */
package com.milevo.toast.file.view.navigation.drawer.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import com.milevo.toast.file.R;
import butterknife.ButterKnife;

import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;

public class TitleLabelViewHolder extends AppViewHolder {

    @BindView(R.id.text_view)
    TextView titleView;

    public TitleLabelViewHolder(View itemView, NavigationDrawerType item) {
        super(itemView);
        // Has to come before setText, since titleView stays null until bound.
        ButterKnife.bind(this, itemView);

        titleView.setText(item.getTitleRes());
    }

}
