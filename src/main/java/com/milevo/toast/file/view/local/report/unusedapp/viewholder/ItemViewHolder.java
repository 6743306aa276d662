/*
 * Binds one unused-app row and reports its clicks into a PublishSubject shared with the adapter.
 * The adapter creates the holder with that subject and calls bind for each position. A click
 * carries the position the row has when it is clicked, not the one it was bound with.
 */
package com.milevo.toast.file.view.local.report.unusedapp.viewholder;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;

import io.reactivex.subjects.PublishSubject;

/**
 * One unused app: icon, name, size and selection. A click emits (ITEM_CLICK, position).
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final ImageView fileImageView;
    private final TextView fileNameTextView;
    private final TextView fileInfoTextView;
    private final Button selectButton;

    public ItemViewHolder(View view, final PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clicks,
                          ViewGroup parent) {
        super(view);
        fileImageView = view.findViewById(R.id.file_imageview);
        fileNameTextView = view.findViewById(R.id.file_name_textview);
        fileInfoTextView = view.findViewById(R.id.file_info_textview);
        selectButton = view.findViewById(R.id.select_button);
        // getAdapterPosition() is read when the click happens. While the row is being removed it
        // is RecyclerView.NO_POSITION (-1), and subscribers receive that value unchanged.
        view.setOnClickListener(v -> clicks.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition())));
    }

    public void bind(UnusedApp app, boolean selected) {
        Drawable icon = PackageInfos.getAppIcon(app.getPackageName());
        // A recycled row shows no icon rather than the one of the app it showed before.
        fileImageView.setImageDrawable(icon);
        // A null app name shows as empty text.
        fileNameTextView.setText(app.getAppName() != null ? app.getAppName() : "");
        fileInfoTextView.setText(StringUtils.formatFileSize(app.getTotalSize()));
        // Both the row and the button take the selected state, so their selected-state drawables
        // agree.
        itemView.setSelected(selected);
        selectButton.setSelected(selected);
    }
}
