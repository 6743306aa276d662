/*
 * Binds one file entry into a RecyclerView list row and reports taps on it. The constructor fills
 * the view fields through ButterKnife, attaches the border view to the thumbnail as a tag, and
 * subscribes once to item, long-press and action-button clicks. Each click pushes a pair of click
 * type and current adapter position into the shared PublishSubject. bindFileItem is the per-bind
 * entry point: it starts the thumbnail load, then sets the name, the date and size line, the
 * buttons, the storage badge, the selection state, the background and the playing mask.
 */
package com.milevo.toast.file.view.local.filelist.viewholder;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.IconFinder;
import com.milevo.toast.file.view.local.audioplayer.NowPlayingIconView;

import io.reactivex.subjects.PublishSubject;

public class ListViewHolder extends AppViewHolder {

    @BindView(R.id.file_imageview)
    ImageView fileImageView;

    @BindView(R.id.video_cover_imageview)
    ImageView videoCoverImageView;

    @BindView(R.id.icon_view)
    ImageView iconView;

    @BindView(R.id.file_name_textview)
    TextView fileNameTextView;

    @BindView(R.id.drive_icon_img)
    ImageView storageIconView;

    @BindView(R.id.file_info_textview)
    TextView fileInfoTextView;

    @BindView(R.id.select_button)
    Button selectButton;

    @BindView(R.id.action_button)
    Button actionButton;

    @BindView(R.id.drive_icon_group)
    Group storageIconGroup;

    @BindView(R.id.audio_playing_mask)
    NowPlayingIconView playingMaskView;

    public ListViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> publishSubject,
            ViewGroup recyclerViewRoot) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        iconView.setVisibility(View.VISIBLE);
        // The thumbnail_border child is stored as a tag on the thumbnail view under that same id,
        // so code holding only fileImageView can get at it; if the row has no such child, the tag
        // is null.
        fileImageView.setTag(R.id.thumbnail_border, itemView.findViewById(R.id.thumbnail_border));

        bindClicks(publishSubject, recyclerViewRoot);
        TouchEffectUtils.applyPressEffect(actionButton);
    }

    private void loadThumbnail(FileInfo fileInfo) {
        String filePath = RemoteConfig.getLocalPath(fileInfo);

        // Unlike the grid cell, only the image and the video cover are handed to the loader, and
        // the list view type is used.
        ThumbnailConfig.createThumbnailWithBorder(fileImageView, ViewType.LIST, filePath, null, videoCoverImageView)
                       .setFolder(fileInfo.isFolder())
                       .setFrameTime(fileInfo.getModifiedTimestamp())
                       .load();

        // icons
        boolean hasIcon = IconFinder.hasIcon(PathUtils.getExtension(filePath));
        iconView.setImageDrawable(fileInfo.isFolder() && !hasIcon ? IconFinder.getIcon(filePath) : null);
    }

    /**
     * A timestamp of -1 means no date is shown. Folders then get an empty string, and files get
     * only their size. A file with a timestamp gets the date, DIVIDER, then the size. Folders
     * never show a size. The text is passed through colorizeRomanNumerals to get the Spannable
     * that is displayed.
     */
    private Spannable buildInfoText(FileInfo fileInfo, boolean isFolder) {
        final String DIVIDER = "  \u2160  ";    // Roman numeral One (U+2160)

        long ts = fileInfo.getModifiedTimestamp();
        String dateText = (ts == -1L) ? "" : DateTimeFormats.formatTimeOrDate(ts);

        long size = fileInfo.getObjectSize();
        if (!isFolder) {
            dateText = (ts == -1L) ?
                    StringUtils.formatFileSize(size) :
                    StringUtils.concat(dateText, DIVIDER, StringUtils.formatFileSize(size));
        }

        return MessageHelper.colorizeRomanNumerals(dateText);
    }

    private void bindDetails(FileInfo fileInfo, boolean deviceStorageOnly, boolean showSelectButton,
            boolean notChecked) {
        final String fileName = fileInfo.getObjectName();
        boolean isFolder = fileInfo.isFolder();
        fileNameTextView.setText(fileName);
        fileNameTextView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
        // The line is made visible even when buildInfoText returns an empty string, for example
        // for a folder with timestamp -1.
        fileInfoTextView.setVisibility(View.VISIBLE);
        fileInfoTextView.setText(buildInfoText(fileInfo, isFolder));

        // Here the action and select buttons are mutually exclusive, both driven by
        // showSelectButton.
        actionButton.setVisibility(showSelectButton ? View.GONE : View.VISIBLE);
        selectButton.setVisibility(showSelectButton ? View.VISIBLE : View.GONE);

        // Badge views are only updated when deviceStorageOnly is true; otherwise they keep their
        // earlier state.
        if (deviceStorageOnly) {
            ExternalStorageType storageType = ExternalStorageType.getStorageTypeByRemoteType(fileInfo.getStorageType());
            ExternalStorageTypeResource typeResource = ExternalStorageTypeResource.findExternalStorageTypeResource(storageType);

            // The Group toggles all of its member views together; the icon comes from the
            // list-specific resource.
            storageIconGroup.setVisibility(storageType.isMountedStorage() ? View.VISIBLE : View.GONE);
            storageIconView.setImageResource(typeResource.getListViewIconRes());
        }

        // notChecked drives the selected state of both the whole row and the select button, which
        // their selector drawables can render.
        itemView.setSelected(notChecked);
        selectButton.setSelected(notChecked);

        // New items get a solid list_new colour; the else branch restores the selector, replacing
        // a colour left by an earlier bind.
        if (fileInfo.isNew()) {
            itemView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.list_new));
        } else {
            itemView.setBackgroundResource(R.drawable.default_list_selector);
        }

        // The animation is only switched on; when the item is not playing, the visibility call
        // below hides the mask.
        if (fileInfo.isPlaying()) {
            playingMaskView.setAnimation(true);
        }

        ViewUtils.setVisible(playingMaskView, fileInfo.isPlaying());
    }

    /**
     * If the holder is no longer bound, getAdapterPosition yields RecyclerView.NO_POSITION (-1),
     * and that value reaches subscribers as is.
     */
    private void emitItemClick(PublishSubject publishSubject, View view) throws Exception {
        publishSubject.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, this.getAdapterPosition()));
    }

    private void emitItemLongClick(PublishSubject publishSubject, View view) throws Exception {
        publishSubject.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK, this.getAdapterPosition()));
    }

    private void emitActionClick(PublishSubject publishSubject, View view) throws Exception {
        publishSubject.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, this.getAdapterPosition()));
    }

    /**
     * List rows emit three click types: the name text has no click stream of its own here, unlike
     * the grid cell.
     */
    private void bindClicks(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> publishSubject, ViewGroup recyclerViewRoot) {
        RxViews.fastClicksInGroup(itemView, recyclerViewRoot).subscribe(view -> emitItemClick(publishSubject, view));

        RxViews.longClicksInGroup(itemView, recyclerViewRoot).subscribe(view -> emitItemLongClick(publishSubject, view));

        RxViews.clicksInGroup(actionButton, recyclerViewRoot).subscribe(view -> emitActionClick(publishSubject, view));
    }

    /**
     * Called on each bind; the thumbnail load starts before the text and state views are updated.
     */
    public void bindFileItem(FileInfo fileInfo, boolean deviceStorageOnly, boolean showSelectButton,
            boolean notChecked) {
        loadThumbnail(fileInfo);
        bindDetails(fileInfo, deviceStorageOnly, showSelectButton, notChecked);
    }
}
