/*
 * Shows one cache-folder row: the owning app's icon, the app name, the folder's total size, and a
 * selected state applied to both the row and its button. The constructor binds the four views
 * through ButterKnife and then subscribes to row clicks, so bind can be called again each time the
 * row is recycled. Clicks are pushed into a subject shared with the adapter, as ITEM_CLICK pairs
 * that carry the adapter position at the moment of the click.
 */
package com.milevo.toast.file.view.local.report.cachefolder.viewholder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.local.report.cachefolder.CacheFolder;
import com.milevo.toast.file.view.MessageHelper;

import io.reactivex.subjects.PublishSubject;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.file_imageview)
    ImageView fileImageView;

    @BindView(R.id.file_name_textview)
    TextView fileNameTextView;

    @BindView(R.id.file_info_textview)
    TextView fileInfoTextView;

    @BindView(R.id.select_button)
    Button selectButton;

    /**
     * clicksSystem is the adapter-wide subject, so every holder built with it reports into the
     * same stream.
     */
    public ItemViewHolder(View view, final PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clicksSystem,
                          ViewGroup parent) {
        super(view);
        // Views are bound here, before setupClickListener runs and before any bind call writes to
        // them.
        ButterKnife.bind(this, itemView);
        setupClickListener(clicksSystem, parent);
    }

    public void bind(CacheFolder cacheFolder, boolean selected) {
        loadAppIcon(cacheFolder);
        bindNameAndInfo(cacheFolder, selected);
    }

    /**
     * When no icon is returned, the view is cleared so it shows no drawable.
     */
    private void loadAppIcon(CacheFolder cacheFolder) {
        Drawable icon = PackageInfos.getAppIcon(cacheFolder.getPackageName());
        if (icon != null) {
            fileImageView.setImageDrawable(icon);
        } else {
            fileImageView.setImageDrawable(null);
        }
    }

    private void bindNameAndInfo(CacheFolder cacheFolder, boolean selected) {
        // A null app name becomes an empty string, so a recycled row's old name is replaced rather
        // than kept.
        String appName = cacheFolder.getAppName() != null ? cacheFolder.getAppName() : "";
        fileNameTextView.setText(appName);

        Spannable formatFileSize = formatTotalSize(cacheFolder);
        fileInfoTextView.setText(formatFileSize);

        itemView.setSelected(selected);
        selectButton.setSelected(selected);
    }

    private Spannable formatTotalSize(CacheFolder cacheFolder) {
        Spannable formatFileSize = MessageHelper.colorizeRomanNumerals(
            StringUtils.formatFileSize(cacheFolder.getTotalSize()));
        return formatFileSize;
    }

    private void setupClickListener(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clicks, ViewGroup parent) {
        RxViews.fastClicksInGroup(itemView, parent)
                .subscribe(view -> emitItemClick(clicks, view));
    }

    private void emitItemClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clicks, View view) throws Exception {
        // getAdapterPosition is read when the click arrives, not when the holder was built, so a
        // recycled holder reports its current row; it can be RecyclerView.NO_POSITION (-1), so a
        // negative value can reach the subject.
        clicks.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }
}
