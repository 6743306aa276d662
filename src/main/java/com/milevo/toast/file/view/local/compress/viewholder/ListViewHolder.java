/*
 * Shows one archive entry as a row in a RecyclerView list and reports taps on it. The constructor
 * binds the row's views, hides the action button and wires click and long-click streams. Each
 * stream pushes a click type and the adapter position into the PublishSubject the adapter
 * supplies. The adapter then calls bindItem for each entry, which sets the name, the info line
 * built by formatInfo, the type icon and the selection state. The holder keeps no entry, so every
 * bind must pass in all the state it shows.
 */
package com.milevo.toast.file.view.local.compress.viewholder;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.view.MessageHelper;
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
    androidx.constraintlayout.widget.Group storageIconGroup;

    @BindView(R.id.audio_playing_mask)
    NowPlayingIconView playingMaskView;

    /**
     * clickSubject is shared by every holder the adapter creates, so each event carries the
     * position to tell which row it came from.
     */
    public ListViewHolder(@NonNull View view, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, @NonNull ViewGroup rootView) {
        super(view);
        // Views must be bound before the lines below touch them; until then the annotated fields
        // are still null.
        ButterKnife.bind(this, view);

        ViewUtils.setVisible(actionButton, false);
        iconView.setVisibility(View.VISIBLE);
        // Stores the border view as a tag on the image view, keyed by the border's own id, so code
        // that holds only the image view can reach it.
        fileImageView.setTag(R.id.thumbnail_border, itemView.findViewById(R.id.thumbnail_border));

        bindClickListeners(clickSubject, rootView);

        TouchEffectUtils.applyPressEffect(actionButton);
    }

    /**
     * Picks the info line from what the entry reports: date and size for a file with both known,
     * otherwise the date alone when it is positive, otherwise the size, otherwise an empty string.
     * A length of -1 means unknown, and a date of 0 or less counts as missing. For example, a
     * folder with date 0 and length 4096 shows only the formatted size, while a folder with a date
     * shows only the date, since folders never take the joined form.
     */
    private Spannable formatInfo(@NonNull ArchiveEntryObject item, boolean isFolder) {
        long lastModifiedEpochMillis = item.getLastModified();
        long length = item.getLength();
        String info;
        if (lastModifiedEpochMillis > 0 && length != -1 && !isFolder) {
            // Date and size are joined by a fixed separator with two spaces on each side, and
            // colorizeRomanNumerals then styles the whole line.
            info = StringUtils.concat(DateTimeFormats.formatTimeOrDate(lastModifiedEpochMillis), "  \u2160  ", StringUtils.formatFileSize(length));
        } else if (lastModifiedEpochMillis > 0) {
            info = DateTimeFormats.formatTimeOrDate(lastModifiedEpochMillis);
        } else {
            info = length != -1 ? StringUtils.formatFileSize(length) : "";
        }
        return MessageHelper.colorizeRomanNumerals(info);
    }

    /**
     * Emits the position at the time of the click, which RecyclerView reports as NO_POSITION (-1)
     * while the holder is not laid out.
     */
    private void onItemClick(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, View view) throws Exception {
        clickSubject.onNext(Pair.create(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }

    private void onItemLongClick(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, View view) throws Exception {
        clickSubject.onNext(Pair.create(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
    }

    /**
     * Called once from the constructor, so each holder subscribes once for its whole life, and
     * later binds only change which position a click refers to.
     */
    private void bindClickListeners(@NonNull PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, @NonNull ViewGroup rootView) {
        // 아이템 클릭 지정
        RxViews.fastClicksInGroup(itemView, rootView)
                .subscribe(view -> onItemClick(clickSubject, view));

        // 롱 클릭 지정
        RxViews.longClicksInGroup(itemView, rootView)
                .subscribe(view -> onItemLongClick(clickSubject, view));
    }

    // 화면에 보여지는 정보를 설정한다.
    public void bindItem(@NonNull ArchiveEntryObject item, boolean isSelectable, boolean isSelected) {
        String name = item.getName();
        boolean isFolder = item.isDirectory();

        fileNameTextView.setText(name);
        // Files are cut in the middle so the extension at the end of the name stays visible;
        // folders are cut at the end.
        fileNameTextView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);

        fileInfoTextView.setVisibility(View.VISIBLE);
        fileInfoTextView.setText(formatInfo(item, isFolder));

        // Folders get the generic folder icon and files get the icon for the extension taken from
        // the name, both in the list size.
        int imageResId = isFolder ? ThumbnailConfig.getTypeIconRes(FileTypeConfig.Type.FOLDER.name(), FileTypeConfig.Size.LIST)
                : ThumbnailConfig.getExtensionIconRes(PathUtils.getExtension(item.getName()), FileTypeConfig.Size.LIST);
        fileImageView.setImageResource(imageResId);

        // The button and the row itself both carry the selected state, so selector drawables on
        // either follow it.
        ViewUtils.setVisible(selectButton, isSelectable);
        selectButton.setSelected(isSelected);
        itemView.setSelected(isSelected);
    }
}
