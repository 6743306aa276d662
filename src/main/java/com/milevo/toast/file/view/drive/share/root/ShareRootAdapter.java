/*
 * Adapts a flat list of shared MetaObjects into a RecyclerView with a header for each section, a
 * folder or file row for each item, and one footer at the end. Sections are reported through
 * isSectionEnd, which splits the list where the folder flag changes. The folder header toggle
 * refreshes the first section's header and the file header toggle refreshes the last, so the list
 * is expected to hold folders before files. Share tokens and folder child previews arrive later
 * through setToken and setChildren. They are cached by share object id and object id, and read
 * only at bind time. Clicks on rows and headers go into the base class's item and action event
 * subjects as a position or view id paired with the view tag.
 */
package com.milevo.toast.file.view.drive.share.root;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareLink;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerAdapter;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import app.list.item.KeyedListItem;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareRootAdapter extends BaseRecyclerAdapter
{
    /**
     * Held by reference, not copied, so the caller's changes to this list are what every position
     * lookup below reads.
     */
    private final List<MetaObject> items;
    /**
     * Preview children for each folder, keyed by the folder's object id and read by the folder row
     * when it binds. Cleared only by clearCaches.
     */
    private final Map<String, List<MetaObject>> childrenByObjectId = new HashMap<>();
    /**
     * Share tokens keyed by share object id, passed to the thumbnail loaders so shared content can
     * be fetched. A missing key yields a null token.
     */
    private final Map<String, String> tokensByShareObjectId = new HashMap<>();

    /**
     * Whether the folder header and the file header show their more button; applied when a header
     * is bound.
     */
    private boolean folderHeaderEnabled;
    private boolean fileHeaderEnabled;

    ShareRootAdapter(List<MetaObject> items)
    {
        this.items = items;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder)
    {
    }

    @Override
    public int getDataCount()
    {
        return items.size();
    }

    /**
     * The last adapter position is the footer, because getItemCount below adds one slot after
     * everything the base class counts.
     */
    @Override
    public boolean isFooter(int position)
    {
        return position >= this.getItemCount() - 1;
    }

    @Override
    public int getViewType(int position)
    {
        // The base passes a data position here, so it indexes items directly.
        int statePosition = position;

        MetaObject item = items.get(statePosition);

        // Only two view types exist, so every item becomes either a folder row or a file row.
        if (item.isFolder())
        {
            // 100 marks folders and 101 marks files. These values must match the cases in
            // onBindItemViewHolder and onCreateItemViewHolder, which throws on any other type.
            return 100;
        }
        else
        {
            return 101;
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Positions past the data are logged and skipped instead of throwing, so a stale bind
        // after the list shrinks leaves the holder as it was.
        if (position >= items.size())
        {
            BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
            return;
        }

        MetaObject item = items.get(position);
        // The token is looked up before the view type is checked because both row kinds need it;
        // it is null until setToken has stored one for this share.
        String shareObjectId = item.getShareInfo().getShareObjectId();
        String token = tokensByShareObjectId.get(shareObjectId);

        switch (viewHolder.getItemViewType())
        {
            case 101:
                FileItemViewHolder fileItemViewHolder = (FileItemViewHolder) viewHolder;
                fileItemViewHolder.bind(item, token);

                // The padding parity depends on where the file sits among its neighbours. Outside
                // the first section, the position is shifted by an offset built from the base
                // class's section index and header position before it is used for padding.
                int statePosition = getSectionIndex(position);
                int semanticPosition = statePosition - getHeaderPosition(statePosition);
                if(statePosition != 0)
                {
                    position += semanticPosition;    // HeaderViewType 이 있으면 position 을 하나씩 증가 시키도록.
                }

                fileItemViewHolder.applyPadding(position);
                break;
            case 100:
                FolderItemViewHolder folderItemViewHolder = (FolderItemViewHolder) viewHolder;
                // The children may be null when none have been loaded for this folder yet; the
                // folder holder then falls back to a single empty image.
                folderItemViewHolder.bind(item, token, childrenByObjectId.get(item.getObjectId()));
                break;
        }
    }

    /**
     * The payload list is ignored, so a partial update rebinds the whole row.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list)
    {
        onBindItemViewHolder(viewHolder, i);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The header is bound from the item at this position, whose folder flag decides both the
        // title and which header toggle applies.
        if (position >= items.size())
        {
            return;
        }

        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        MetaObject item = items.get(position);

        // Folder headers read folderHeaderEnabled and file headers read fileHeaderEnabled.
        headerViewHolder.bind(item, item.isFolder() ? folderHeaderEnabled : fileHeaderEnabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item_transparent, parent, false);

        return new SimpleViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;

        switch (viewType)
        {
            case 101:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_file_item, parent, false);
                holder = new FileItemViewHolder(view, itemEventSubject, actionEventSubject, parent);
                break;

            case 100:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_folder_item, parent, false);
                holder = new FolderItemViewHolder(view, itemEventSubject, actionEventSubject, parent);
                break;

            default:
                // Only 100 and 101 are handled, matching getViewType; any other type fails fast
                // here.
                throw new RuntimeException("Invalid View Type - " + viewType);
        }

        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType)
    {
        // Every header uses one layout; the text is chosen later in HeaderViewHolder.bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_root_header_item, parent, false);

        return new HeaderViewHolder(view, itemEventSubject, actionEventSubject, parent);
    }

    @Override
    public boolean isSectionEnd(int position)
    {
        // Both neighbours become null when out of range, and a null on either side means no
        // boundary.
        MetaObject curItem = position < items.size() ? items.get(position) : null;
        MetaObject nextItem = position < items.size() - 1 ? items.get(position + 1) : null;

        Boolean isFolder = curItem != null ? curItem.isFolder() : null;
        Boolean nextFolder = nextItem != null ? nextItem.isFolder() : null;

        // For example, with items [folder, folder, file], position 1 returns true, position 0
        // returns false, and position 2 returns false because it has no next item.
        if (isFolder == null || nextFolder == null)
        {
            return false;
        }

        return !isFolder.equals(nextFolder);
    }

    /**
     * Clears both caches without notifying the list, so rows keep their current images until they
     * are next bound.
     */
    public void clearCaches()
    {
        tokensByShareObjectId.clear();
        childrenByObjectId.clear();
    }

    public void setChildren(String objectId, List<MetaObject> children)
    {
        // Children for an object id that is no longer in the list are dropped.
        int position = KeyedListItem.findPosition(items, objectId);

        if (position != RecyclerView.NO_POSITION)
        {
            // Children are stored and the row refreshed only while at least one section exists;
            // otherwise the call has no effect.
            if (getSectionCount() > 0)
            {
                childrenByObjectId.put(objectId, children);
                refreshItem(position);
            }
        }
    }

    public void setToken(String shareObjectId, String token)
    {
        // A null share object id is ignored. A null token is still stored under a real id. No row
        // is refreshed here, so the token shows up only on the next bind.
        if(shareObjectId != null)
        {
            tokensByShareObjectId.put(shareObjectId, token);
        }
    }

    public void setFileHeaderEnabled(boolean enabled)
    {
        fileHeaderEnabled = enabled;

        // The file header is taken to be the last section's header. With no sections there is no
        // header to refresh.
        if (getSectionCount() > 0)
        {
            notifyItemChanged(getHeaderPosition(getSectionCount() - 1));
        }
    }

    public void setFolderHeaderEnabled(boolean enabled)
    {
        folderHeaderEnabled = enabled;

        // The folder header is taken to be the first section's header.
        if (getSectionCount() > 0)
        {
            notifyItemChanged(getHeaderPosition(0));
        }
    }

    @Override
    public int getItemCount()
    {
        // Adds the single footer slot after all rows and headers the base class counts.
        return super.getItemCount() + 1;
    }

    /**
     * A file row shows a thumbnail, name and share details, and is re-bound as holders are
     * recycled, so every view state it touches is reset in each bind.
     */
    private static class FileItemViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView fileImageView;
        private final View thumbnailBorder;
        private final TextView nameTextView;
        private final TextView leftInfoTextView;
        private final TextView rightInfoTextView;
        private final Group rightInfoGroup;
        private final Button actionButton;

        /**
         * Horizontal padding alternates between these sizes by position parity, and mediumPadding
         * is the bottom gap under each file row.
         */
        private static final int smallPadding = ViewUtils.dpToPx(4);
        private static final int largePadding = ViewUtils.dpToPx(16);
        private static final int mediumPadding = ViewUtils.dpToPx(8);

        FileItemViewHolder(
                View itemView,
                PublishSubject<Pair<Integer, Object>> groupClickEventSubject,
                PublishSubject<Pair<Integer, Object>> singleClickEventSubject,
                ViewGroup clickableViewGroup
        )
        {
            super(itemView);
            fileImageView = itemView.findViewById(R.id.file_imageview);
            thumbnailBorder = itemView.findViewById(R.id.thumbnail_border);
            nameTextView = itemView.findViewById(R.id.file_name_textview);
            leftInfoTextView = itemView.findViewById(R.id.info_textview_left);
            rightInfoTextView = itemView.findViewById(R.id.info_textview_right);
            rightInfoGroup = itemView.findViewById(R.id.right_info_group);
            actionButton = itemView.findViewById(R.id.action_button);

            bindClickListeners(groupClickEventSubject, singleClickEventSubject, clickableViewGroup);
        }

        /**
         * Colours and the left drawable are reset first because a recycled holder may still carry
         * the alert colour or owner icon of a previous item.
         */
        private void bindShareInfo(MetaObject metaObject)
        {
            ShareInfo shareInfo = metaObject.getShareInfo();
            ShareLink link = shareInfo.getShareLink();
            ShareUser user = ShareConfig.getShareOwner(metaObject);
            // A null owner counts as the user's own share, so the last branch below only runs with
            // a non-null user.
            boolean isMyShare = user == null || user.isOwnedByMe();
            int color = ContextCompat.getColor(AppApplication.appContext, R.color.c9);

            leftInfoTextView.setTextColor(color);
            rightInfoTextView.setTextColor(color);
            leftInfoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The right-hand remaining-count group is shown only for link shares.
            ViewUtils.setVisible(rightInfoGroup, link != null);

            // A link share shows its end date on the left and the remaining access count on the
            // right. Either turns the alert colour when ShareConfig marks it as recent expiry or
            // low count.
            if (link != null)
            {
                leftInfoTextView.setText(ShareConfig.getLinkEndDateText(shareInfo));
                int accessCount = ShareConfig.getRemainingAccessCount(link);
                rightInfoTextView.setText(AppApplication.appContext.getString(R.string.label_share_file_accessible_count, accessCount));
                int alertColor = ContextCompat.getColor(AppApplication.appContext, R.color.password_fail);

                if (ShareConfig.isLinkExpiryRecent(link))
                {
                    leftInfoTextView.setTextColor(alertColor);
                }

                if (ShareConfig.isAccessCountLow(link))
                {
                    rightInfoTextView.setTextColor(alertColor);
                }
            }
            else if (isMyShare)
            {
                leftInfoTextView.setText(R.string.label_share_type_to_user);
            }
            else
            {
                // A share from someone else shows the share mark icon next to the value from
                // user.getToUser().
                leftInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_share_mark, 0, 0, 0);
                leftInfoTextView.setText(user.getToUser());
            }
        }

        /**
         * Sends the current adapter position together with the clicked view's tag, which bind sets
         * to the MetaObject.
         */
        private void emitClick(PublishSubject subject, View view) throws Exception
        {
            Pair<Integer, Object> pair = Pair.create(getAdapterPosition(), view.getTag());
            subject.onNext(pair);
        }

        private void bindClickListeners(
                PublishSubject<Pair<Integer, Object>> groupClickEventSubject,
                PublishSubject<Pair<Integer, Object>> singleClickEventSubject,
                ViewGroup clickableViewGroup
        )
        {
            // A click on the whole row goes to the group subject with the adapter position. A
            // click on the action button goes to the single subject with the button's view id
            // instead.
            RxViews.clicksInGroup(itemView, clickableViewGroup)
                    .subscribe(view -> emitClick(groupClickEventSubject, view));

            RxViews.clicksInGroup(actionButton, clickableViewGroup)
                    .subscribe(view -> singleClickEventSubject.onNext(Pair.create(view.getId(), view.getTag())));
        }

        public void bind(MetaObject item, String token)
        {
            // A null item leaves the holder showing whatever it last displayed.
            if (item == null)
            {
                return;
            }

            // Setting for file
            String thumbnail = item.getThumbnailInfo().getThumb();
            String iconType = item.getIconType();

            // Each bind starts a new load with the latest token, which may be null for shares that
            // do not need one or whose token has not arrived yet.
            ThumbnailConfig
                .createDrawableThumbnail(fileImageView, ViewType.GRID, thumbnail, iconType)
                .setShareToken(token)
                .setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setUsePlaceholder(false)
                .setFadeEnabled(false)
                .load();

            // Show the border when there isn't an image thumbnail
            boolean isImage = FileTypeConfig.isImageType(iconType);
            // The border is hidden only for an image type that has a thumbnail. Every other file,
            // including an image without a thumbnail, keeps it.
            boolean isGeneralFile = !isImage || thumbnail== null;
            ViewUtils.setVisible(thumbnailBorder, isGeneralFile);

            nameTextView.setText(item.getObjectName());

            bindShareInfo(item);

            // Store itemObject information for onclick Event
            itemView.setTag(item);
            actionButton.setTag(item);
        }

        /**
         * Even positions get the wide gap on the left and odd positions on the right. For example,
         * position 0 gives 16dp left and 4dp right, and position 1 gives 4dp left and 16dp right.
         */
        public void applyPadding(int position)
        {
            int paddingLeft;
            int paddingRight;

            if (position % 2 == 0)
            {
                paddingLeft = largePadding;
                paddingRight = smallPadding;
            }
            else
            {
                paddingLeft = smallPadding;
                paddingRight = largePadding;
            }

            // The top must be 0 and the bottom must be mediumPadding.
            itemView.setPadding(paddingLeft, 0, paddingRight, mediumPadding);
        }
    }

    /**
     * A folder row shows a title, share details and a preview of up to five children, or one image
     * when there are fewer than two.
     */
    private static class FolderItemViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView singleImageView;
        private final ImageView videoCoverSingleImageView;
        private final ViewGroup multiThumbnailGroup;
        private final TextView titleTextView;
        private final TextView leftInfoTextView;
        private final TextView rightInfoTextView;
        private final Group rightInfoGroup;
        private final Button actionButton;

        /**
         * The five preview slots and their video cover overlays are matched by index, so both
         * arrays must stay the same length and order.
         */
        private final int[] thumbnailIds = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};
        private final int[] videoCoverIds = {R.id.video_cover_img1, R.id.video_cover_img2, R.id.video_cover_img3, R.id.video_cover_img4, R.id.video_cover_img5};

        FolderItemViewHolder(
                View itemView,
                PublishSubject<Pair<Integer, Object>> groupClickEventSubject,
                PublishSubject<Pair<Integer, Object>> singleClickEventSubject,
                ViewGroup clickableViewGroup
        )
        {
            super(itemView);
            singleImageView = itemView.findViewById(R.id.single_img);
            videoCoverSingleImageView = itemView.findViewById(R.id.video_cover_single_img);
            multiThumbnailGroup = itemView.findViewById(R.id.multi_thumbnail_group);
            titleTextView = itemView.findViewById(R.id.title_textview);
            leftInfoTextView = itemView.findViewById(R.id.info_textview_left);
            rightInfoTextView = itemView.findViewById(R.id.info_textview_right);
            rightInfoGroup = itemView.findViewById(R.id.right_info_group);
            actionButton = itemView.findViewById(R.id.action_button);

            bindClickListeners(groupClickEventSubject, singleClickEventSubject, clickableViewGroup);
        }

        private void bindShareInfo(MetaObject metaObject)
        {
            ShareInfo shareInfo = metaObject.getShareInfo();
            ShareLink link = shareInfo.getShareLink();
            ShareUser user = ShareConfig.getShareOwner(metaObject);
            boolean isMyShare = user == null || user.isOwnedByMe();
            // As in the file row, colours and the right drawable are reset because holders are
            // reused.
            int color = ContextCompat.getColor(AppApplication.appContext,  R.color.c9);

            leftInfoTextView.setTextColor(color);
            rightInfoTextView.setTextColor(color);
            rightInfoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Unlike the file row, the right group is also shown for shares from someone else,
            // where it carries the owner text.
            ViewUtils.setVisible(rightInfoGroup, link != null || !isMyShare);

            if (link != null)
            {
                leftInfoTextView.setText(ShareConfig.getLinkEndDateText(shareInfo));
                int accessCount = ShareConfig.getRemainingAccessCount(link);
                rightInfoTextView.setText(AppApplication.appContext.getString(R.string.label_share_folder_accessible_count, accessCount));
                int alertColor = ContextCompat.getColor(AppApplication.appContext, R.color.password_fail);

                if (ShareConfig.isLinkExpiryRecent(link))
                {
                    leftInfoTextView.setTextColor(alertColor);

                }

                if (ShareConfig.isAccessCountLow(link))
                {
                    rightInfoTextView.setTextColor(alertColor);
                }
            }
            else if (isMyShare)
            {
                leftInfoTextView.setText(R.string.label_share_type_to_user);
            }
            else
            {
                // For someone else's share, the left text is the authority label and the right
                // text is the owner value joined by a space to the share-type label.
                leftInfoTextView.setText(ShareConfig.getAuthorityLabel(shareInfo));

                String text = StringUtils.concat(
                    user.getToUser(),
                    " ",
                    AppApplication.appContext.getString(R.string.label_share_type_to_user)
                );
                rightInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_share_mark, 0, 0, 0);
                rightInfoTextView.setText(text);
            }
        }

        private void bindThumbnails(List<MetaObject> items, String token)
        {
            // Two or more children use the multi-slot layout. Null, empty or single-child lists go
            // to bindSingleThumbnail.
            if (items != null && items.size() > 1)
            {
                int count = items.size();

                // Every slot is visited so that slots beyond the child count are hidden. With
                // seven children only the first five are shown.
                for (int i = thumbnailIds.length - 1; i >= 0; i--)
                {
                    ImageView imageView = itemView.findViewById(thumbnailIds[i]);
                    ImageView videoCoverImageView = itemView.findViewById(videoCoverIds[i]);

                    if (i < count)
                    {
                        imageView.setVisibility(View.VISIBLE);
                        MetaObject item = items.get(i);
                        String thumbnail = item.getThumbnailInfo().getThumb();
                        String iconType = item.getIconType();

                        // Slot 0 always uses VIEW, and later slots use GRID only when there are
                        // three or more children. For example, two children give VIEW, VIEW; four
                        // give VIEW, GRID, GRID, GRID with the fifth slot hidden.
                        ThumbnailConfig
                            .createDrawableThumbnailWithBorder(imageView, (count >= 3 && i != 0 ? ViewType.GRID : ViewType.VIEW), thumbnail, iconType, videoCoverImageView)
                            .setShareToken(token)
                            .setScaleType(ImageView.ScaleType.CENTER)
                            .setUsePlaceholder(false)
                            .setFadeEnabled(false)
                            .setErrorImageEnabled(false)
                            .load();
                    }
                    else
                    {
                        imageView.setVisibility(View.GONE);
                        videoCoverImageView.setVisibility(View.GONE);
                    }
                }

                singleImageView.setVisibility(View.GONE);
                multiThumbnailGroup.setVisibility(View.VISIBLE);
            }
            else
            {
                bindSingleThumbnail(items, token);
            }
        }

        private void emitClick(PublishSubject subject, View view) throws Exception
        {
            Pair<Integer, Object> pair = Pair.create(getAdapterPosition(), view.getTag());
            subject.onNext(pair);
        }

        private void bindClickListeners(
                PublishSubject<Pair<Integer, Object>> groupClickEventSubject,
                PublishSubject<Pair<Integer, Object>> singleClickEventSubject,
                ViewGroup clickableViewGroup
        )
        {
            RxViews.clicksInGroup(itemView, clickableViewGroup)
                    .subscribe(view -> emitClick(groupClickEventSubject, view));

            RxViews.clicksInGroup(actionButton, clickableViewGroup)
                    .subscribe(view -> singleClickEventSubject.onNext(Pair.create(view.getId(), view.getTag())));
        }

        /**
         * Chooses a fixed image for the simple cases and loads the first child's thumbnail only
         * when that child is a file.
         */
        private void bindSingleThumbnail(List<MetaObject> items, String token)
        {
            multiThumbnailGroup.setVisibility(View.GONE);
            singleImageView.setVisibility(View.VISIBLE);

            Integer resId = null;
            if (items == null)
            {
                // No children loaded yet maps to resource 0, which leaves the image empty.
                resId = 0;
            }
            else if (items.isEmpty())
            {
                resId = R.drawable.icon_file_blank_big;
            }
            else if (items.get(0).isFolder())
            {
                resId = R.drawable.icon_folder_blank_big;
            }

            // Any fixed resource also hides the video cover, which a previous bind may have shown.
            if (resId != null)
            {
                singleImageView.setImageResource(resId);
                singleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                videoCoverSingleImageView.setVisibility(View.GONE);

                return;
            }

            MetaObject item = items.get(0);
            String thumbnail = item.getThumbnailInfo().getThumb();
            String iconType = item.getIconType();

            ThumbnailConfig
                .createDrawableThumbnailWithBorder(singleImageView, ViewType.VIEW, thumbnail, iconType, videoCoverSingleImageView)
                .setShareToken(token)
                .setScaleType(ImageView.ScaleType.CENTER)
                .setUsePlaceholder(false)
                .setFadeEnabled(false)
                .load();
        }

        /**
         * The share details are bound before the thumbnails, and both run on every bind so a
         * reused holder drops the previous folder's previews.
         */
        public void bind(MetaObject item, String token, List<MetaObject> children)
        {
            if (item == null)
            {
                return;
            }

            titleTextView.setText(item.getObjectName());

            bindShareInfo(item);
            bindThumbnails(children, token);

            // Store itemObject information for onClick event
            itemView.setTag(item);
            actionButton.setTag(item);
        }
    }

    /**
     * A section header titled by ownership and type, with an optional more button and a divider
     * line.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView titleTextView;
        private final TextView moreButton;
        private final View lineView;

        HeaderViewHolder(
                View itemView,
                PublishSubject<Pair<Integer, Object>> headerClickEventSubject,
                PublishSubject<Pair<Integer, Object>> moreClickEventSubject,
                ViewGroup clickableViewGroup
        )
        {
            super(itemView);
            this.titleTextView = itemView.findViewById(R.id.title_textview);
            this.moreButton = itemView.findViewById(R.id.more_button);
            this.lineView = itemView.findViewById(R.id.line);

            bindClickListeners(headerClickEventSubject, moreClickEventSubject, clickableViewGroup);
        }

        private void emitClick(PublishSubject subject, View view) throws Exception
        {
            Pair<Integer, Object> pair = Pair.create(getAdapterPosition(), view.getTag());
            subject.onNext(pair);
        }

        private void bindClickListeners(
                PublishSubject<Pair<Integer, Object>> headerClickEventSubject,
                PublishSubject<Pair<Integer, Object>> moreClickEventSubject,
                ViewGroup clickableViewGroup
        )
        {
            RxViews.clicksInGroup(itemView, clickableViewGroup)
                    .subscribe(view -> emitClick(headerClickEventSubject, view));

            RxViews.clicksInGroup(moreButton, clickableViewGroup)
                    .subscribe(view -> moreClickEventSubject.onNext(Pair.create(view.getId(), view.getTag())));
        }

        public void bind(MetaObject item, boolean isDefaultHeader)
        {
            // Ownership is checked on the section's item, giving one of four titles: my folders,
            // my files, shared folders or shared files.
            boolean isMyShare = ShareConfig.isOwnedByCurrentUser(item.getShareInfo());
            boolean isFolder = item.isFolder();

            if (isMyShare)
            {
                titleTextView.setText(isFolder ? R.string.label_my_share_folder : R.string.label_my_share_file);
            }
            else
            {
                titleTextView.setText(isFolder ? R.string.label_share_folder : R.string.label_share_file);

            }

            moreButton.setVisibility(isDefaultHeader ? View.VISIBLE : View.GONE);
            // The more button carries the folder flag, so its click reports which section asked
            // for more.
            moreButton.setTag(isFolder);

            int position = getAdapterPosition();
            // The divider is hidden for the first row and when the holder has no adapter position
            // (-1).
            lineView.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
        }
    }
}
