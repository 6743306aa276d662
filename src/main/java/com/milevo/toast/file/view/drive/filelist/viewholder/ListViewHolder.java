/*
 * Shows one MetaObject as a row in a list. The constructor binds the views, attaches the thumbnail
 * border view to the image, and subscribes the row and its action button to RxViews click streams.
 * Each stream pushes a click type plus the current adapter position into the shared clickSubject.
 * bind builds the info line from the time, size and writer, and sets selection, bookmark and tag
 * marks and the background before loading the thumbnail.
 */
package com.milevo.toast.file.view.drive.filelist.viewholder;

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
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.MessageHelper;

import io.reactivex.subjects.PublishSubject;

public class ListViewHolder extends AppViewHolder
{
    @BindView(R.id.file_imageview) ImageView fileImageView;
    @BindView(R.id.video_cover_imageview) ImageView videoCoverImageView;
    @BindView(R.id.file_name_textview) TextView fileNameTextView;
    @BindView(R.id.file_info_textview) TextView fileInfoTextView;
    @BindView(R.id.select_button) TextView selectButton;
    @BindView(R.id.action_button) Button actionButton;
    @BindView(R.id.bookmark_icon_group) Group bookmarkIconGroup;
    @BindView(R.id.tag_icon_group) Group tagIconGroup;

    public ListViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup recyclerView)
    {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Stores the row's thumbnail_border view on the image view under that same id key. bind
        // loads the thumbnail through createDrawableThumbnailWithBorder on this image view.
        fileImageView.setTag(R.id.thumbnail_border, itemView.findViewById(R.id.thumbnail_border));
        // Set once here, since bind never changes the info line's ellipsizing.
        fileInfoTextView.setEllipsize(TextUtils.TruncateAt.END);
        bindClickEvents(clickSubject, recyclerView);
        TouchEffectUtils.applyPressEffect(actionButton);
    }

    private void onItemClick(PublishSubject subject, View v) throws Exception
    {
        subject.onNext(
            new Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK,
                getAdapterPosition()));
    }

    private void onItemLongClick(PublishSubject subject, View v) throws Exception
    {
        subject.onNext(
            new Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK,
                getAdapterPosition()));
    }

    private void onActionClick(PublishSubject subject, View v) throws Exception
    {
        subject.onNext(
            new Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK,
                getAdapterPosition()));
    }

    /**
     * Unlike the grid cell, the name has no tap stream; only the whole row and the action button
     * report clicks.
     */
    private void bindClickEvents(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup recyclerView)
    {
        RxViews.fastClicksInGroup(itemView, recyclerView).subscribe(down -> onItemClick(clickSubject, down));
        RxViews.longClicksInGroup(itemView, recyclerView).subscribe(down -> onItemLongClick(clickSubject, down));
        RxViews.clicksInGroup(actionButton, recyclerView).subscribe(down -> onActionClick(clickSubject, down));
    }

    public void bind(MetaObject object, boolean selectMode, boolean selected, boolean showAction, boolean autoUploadOnly,
        String thumbnailKey, boolean showBookmark)
    {
        String objectName = object.getObjectName();
        boolean isFolder = object.isFolder();

        String time = DateTimeFormats.formatTimeOrDate(object.getModifiedTimestamp());
        fileNameTextView.setText(objectName);
        fileNameTextView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
        if (!isFolder)
        {
            String size = object.getObjectSizeHumanReadable();
            time = StringUtils.concat(time, "  \u2160  ", size);
        }
        String userName = ShareConfig.getWriterName(object);
        Spannable message = MessageHelper.colorizeRomanNumerals(userName != null ? StringUtils.concat(time, "  \u2160  ", userName) : time);
        fileInfoTextView.setText(message);

        // The select button shows throughout select mode. The selected state is shown with
        // setSelected on both the row and the button.
        ViewUtils.setVisible(selectButton, selectMode);
        ViewUtils.setVisible(actionButton, !selectMode && showAction);
        itemView.setSelected(selectMode && selected);
        selectButton.setSelected(selectMode && selected);

        if (object.isNew())
        {
            itemView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.list_new));
        }
        else
        {
            itemView.setBackgroundResource(R.drawable.default_list_selector);
        }

        boolean bookmarkVisible = showBookmark && object.isBookmarked();
        ViewUtils.setVisible(bookmarkIconGroup, bookmarkVisible);
        // The tag mark follows getHasTag alone, with no switch like showBookmark.
        ViewUtils.setVisible(tagIconGroup, object.getHasTag());

        // When autoUploadOnly is set and a folder's name equals the auto-upload folder string, the
        // icon type is AUTO_UPLOAD_FOLDER; otherwise the object's own icon type is used.
        String iconName = autoUploadOnly && isFolder && StringUtils.equalsNonNull(objectName, appContext.getString(R.string.auto_upload_folder_name)) ?
            FileTypeConfig.Type.AUTO_UPLOAD_FOLDER.name() : object.getIconType();
        ThumbnailConfig.createDrawableThumbnailWithBorder(fileImageView, ViewType.LIST, object.getThumbnailInfo().getThumb(), iconName, videoCoverImageView).setShareToken(thumbnailKey).load();
    }
}
