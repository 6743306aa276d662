/*
 * List row for one search result. The constructor binds the views, links the thumbnail to its
 * border view and applies a press effect to the menu button. It then forwards item, long, menu and
 * check clicks into the shared PublishSubject as pairs of click type and adapter position. bind
 * fills the row from a MetaObject: bordered thumbnail, drive badge, title, a time and size line,
 * and the edit-mode buttons. It also sets the bookmark and tag icon groups.
 */
package com.milevo.toast.file.view.drive.search.result.viewholder;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.gather.DriveIcon;

import io.reactivex.subjects.PublishSubject;

public class ListViewHolder extends AppViewHolder {

    @BindView(R.id.search_result_cell_thumbnail)
    ImageView thumbnailView;

    @BindView(R.id.video_cover_imageview)
    ImageView videoCoverImageView;

    @BindView(R.id.search_result_cell_title)
    TextView titleTextView;

    @BindView(R.id.search_result_time_and_size)
    TextView timeAndSizeTextView;

    @BindView(R.id.search_result_cell_menu)
    Button menuBtn;

    @BindView(R.id.search_result_cell_check)
    Button checkBtn;

    @BindView(R.id.drive_icon_group)
    Group driveIconGroup;

    @BindView(R.id.bookmark_icon_group)
    Group bookmarkIconGroup;

    @BindView(R.id.tag_icon_group)
    Group tagIconGroup;

    @BindView(R.id.drive_icon_img)
    ImageView driveIconView;

    public ListViewHolder(android.view.View itemView, final PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> subject, ViewGroup groupView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        // Stores the separate thumbnail_border view as a tag on thumbnailView, keyed by its own
        // id, so code that only receives thumbnailView can reach the border through
        // getTag(R.id.thumbnail_border).
        thumbnailView.setTag(R.id.thumbnail_border, itemView.findViewById(R.id.thumbnail_border));

        TouchEffectUtils.applyPressEffect(menuBtn);

        bindClickListeners(subject, groupView);
    }

    /**
     * Handlers ignore the view and read getAdapterPosition() at click time, so the emitted
     * position matches the row's current place in the adapter.
     */
    private void onItemClick(PublishSubject subject, View view) throws Exception {
        subject.onNext(new Pair(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }

    private void onItemLongClick(PublishSubject subject, View view) throws Exception {
        subject.onNext(new Pair(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
    }

    private void onActionClick(PublishSubject subject, View view) throws Exception {
        subject.onNext(new Pair(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
    }

    private void onCheckClick(PublishSubject subject, View view) throws Exception {
        subject.onNext(new Pair(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
    }

    private void bindClickListeners(
            PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE,
                    Integer>> clickSubject,
            ViewGroup groupView) {
        RxViews.fastClicksInGroup(itemView, groupView).subscribe(view -> onItemClick(clickSubject, view));
        RxViews.longClicksInGroup(itemView, groupView).subscribe(view -> onItemLongClick(clickSubject, view));
        // Both the menu and the check button emit ACTION_CLICK. bind shows the menu only outside
        // edit mode and the check button only inside it, so at most one of them is visible at a
        // time.
        RxViews.clicksInGroup(menuBtn, groupView).subscribe(view -> onActionClick(clickSubject, view));
        RxViews.clicksInGroup(checkBtn, groupView).subscribe(view -> onCheckClick(clickSubject, view));
    }

    public void bind(MetaObject object, boolean editMode, boolean selected) {
        // Unlike the grid cell, the list thumbnail is loaded with its border and receives only the
        // video cover view.
        ThumbnailConfig.createDrawableThumbnailWithBorder(
                thumbnailView,
                ViewType.LIST,
                object.getThumbnailInfo().getThumb(),
                object.getIconType(),
                videoCoverImageView).load();

        // Drive icon
        DriveIcon driveIcon = DriveIcon.getDriveTypeFromProvider(object.getMetaDriveType());
        driveIconView.setImageResource(driveIcon.getMenuListIconRes());
        ViewUtils.setVisible(driveIconGroup, driveIcon != DriveIcon.TOAST);

        // Title
        boolean isFolder = object.isFolder();
        titleTextView.setText(object.getObjectName());
        titleTextView.setEllipsize(isFolder
                ? TextUtils.TruncateAt.END
                : TextUtils.TruncateAt.MIDDLE);

        // Modified time and size
        long timestamp = object.getModifiedTimestamp();
        // Folders show only the formatted time. Files add the size after the Roman numeral one
        // character (U+2160), with two spaces on each side. The text then passes through
        // MessageHelper.colorizeRomanNumerals before it is displayed.
        String time = DateTimeFormats.formatTimeOrDate(timestamp);
        String size = object.getObjectSizeHumanReadable();
        String text = isFolder ? time : String.format("%s  \u2160  %s", time, size);
        Spannable spanned = MessageHelper.colorizeRomanNumerals(text);
        timeAndSizeTextView.setText(spanned);

        // Edit mode
        menuBtn.setVisibility(editMode ? View.GONE : View.VISIBLE);

        // Selection shows only in edit mode: the check button and the row itself are marked
        // selected only when both flags are true, so a leftover selected flag has no effect in
        // normal mode.
        checkBtn.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBtn.setSelected(editMode && selected);

        itemView.setSelected(editMode && selected);

        // Bookmark
        ViewUtils.setVisible(bookmarkIconGroup, object.isBookmarked());

        // Tag
        ViewUtils.setVisible(tagIconGroup, object.getHasTag());
    }
}
