/*
 * Builds one RecyclerView row that holds three grid cells, with each cell's views found once in
 * the constructor and kept in parallel arrays indexed by column 0 to 2. Each cell layout, name
 * view and action button carries its column as a string tag. When one of them is clicked, the
 * handler turns it into a flat item index (adapter position times three plus column) and pushes
 * it, with a click type, onto the shared subject. bind fills one column from a MetaObject,
 * setItemPadding spaces the columns, and setItemVisible hides unused cells.
 */
package com.milevo.toast.file.view.drive.filelist.viewholder;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;

import io.reactivex.subjects.PublishSubject;

public class GridItemViewHolder extends AppViewHolder {
    /**
     * One dp in pixels. setItemPadding splits it into whole-pixel side gaps and uses it as every
     * cell's bottom padding.
     */
    private static final float DEFAULT_PADDING = ViewUtils.dpToPxFloat(1.0F);

    /**
     * Every array here has one slot per column, index 0 to 2, filled in the constructor. bind and
     * setItemVisible index them directly, so a column outside 0 to 2 throws.
     */
    private final ViewGroup[] itemLayouts = new ViewGroup[3];

    private final ImageView[] thumbnailViews = new ImageView[3];
    private final ImageView[] videoCoverViews = new ImageView[3];
    private final ImageView[] shadowViews = new ImageView[3];

    private final TextView[] nameViews = new TextView[3];
    private final ViewGroup[] nameLayouts = new ViewGroup[3];

    private final View[] selectButtons = new View[3];
    private final ImageView[] actionButtons = new ImageView[3];

    public GridItemViewHolder(View itemView,
            PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject,
            ViewGroup lifecycleViewGroup) {
        super(itemView);

        // i is the column. It picks the item0, item1 or item2 container, and all child lookups
        // search only inside that container, so the three cells don't collide on their shared
        // child ids.
        for (int i = 0; i < 3; i++) {
            int viewId = R.id.item0;

            if (i == 0) {
                viewId = R.id.item0;
            } else if (i == 1) {
                viewId = R.id.item1;
            } else if (i == 2) {
                viewId = R.id.item2;
            }

            ViewGroup layoutView = (ViewGroup) itemView.findViewById(viewId);
            itemLayouts[i] = layoutView;

            thumbnailViews[i] = (ImageView) layoutView.findViewById(R.id.file_imageview);
            videoCoverViews[i] = (ImageView) layoutView.findViewById(R.id.video_cover_imageview);
            shadowViews[i] = (ImageView) layoutView.findViewById(R.id.image_shadow_cover_view);

            nameViews[i] = (TextView) layoutView.findViewById(R.id.file_name_textview);
            nameLayouts[i] = (ViewGroup) layoutView.findViewById(R.id.name_layout);

            selectButtons[i] = layoutView.findViewById(R.id.select_button);
            actionButtons[i] = (ImageView) layoutView.findViewById(R.id.action_button);

            // The same tag goes on exactly the three views whose clicks are subscribed, because
            // getItemPosition reads the column back from whichever one was clicked.
            String position = String.valueOf(i);

            actionButtons[i].setTag(position);
            nameViews[i].setTag(position);
            layoutView.setTag(position);

            TouchEffectUtils.applyPressEffect(actionButtons[i]);
        }

        // Click subscriptions are made once per holder here, not in bind, so rebinding a recycled
        // holder adds no listeners.
        bindClicks(clickSubject, lifecycleViewGroup);
    }

    /**
     * Row 4 with tag "2" gives 4 * 3 + 2 = 14. A view without a tag gives -1.
     */
    private int getItemPosition(View view) {
        Object positionObj = view.getTag();
        int position = -1;

        if (positionObj != null) {
            position = getAdapterPosition() * 3 + Integer.parseInt(positionObj.toString());
        }
        return position;
    }

    @SuppressWarnings("unchecked")
    private void onItemClick(PublishSubject clickSubject, View view) throws Exception {
        int position = getItemPosition(view);

        clickSubject.onNext(
                new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, position));
    }

    @SuppressWarnings("unchecked")
    private void onItemLongClick(PublishSubject clickSubject, View view) throws Exception {
        int position = getItemPosition(view);

        clickSubject.onNext(
                new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK, position));
    }

    @SuppressWarnings("unchecked")
    private void onActionClick(PublishSubject clickSubject, View view) throws Exception {
        int position = getItemPosition(view);

        clickSubject.onNext(
                new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, position));
    }

    /**
     * Name taps are emitted with the same ACTION_CLICK type as action-button taps, so subscribers
     * see both the same way.
     */
    @SuppressWarnings("unchecked")
    private void onNameClick(PublishSubject clickSubject, View view) throws Exception {
        int position = getItemPosition(view);

        clickSubject.onNext(
                new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, position));
    }

    @SuppressWarnings("unchecked")
    private void bindClicks(PublishSubject clickSubject, ViewGroup lifecycleViewGroup) {
        for (int i = 0; i < 3; i++) {
            RxViews.fastClicksInGroup(itemLayouts[i], lifecycleViewGroup)
                    .subscribe(e -> onItemClick(clickSubject, e));

            RxViews.longClicksInGroup(itemLayouts[i], lifecycleViewGroup)
                    .subscribe(e -> onItemLongClick(clickSubject, e));

            RxViews.clicksInGroup(actionButtons[i], lifecycleViewGroup)
                    .subscribe(e -> onActionClick(clickSubject, e));

            RxViews.clicksInGroup(nameViews[i], lifecycleViewGroup)
                    .subscribe(e -> onNameClick(clickSubject, e));
        }
    }

    /**
     * position is the column 0 to 2 inside this row, not the adapter position. Only that cell's
     * views change, so the caller binds each filled column separately.
     */
    public void bind(int position, MetaObject object, boolean selectable, boolean selected,
            boolean actionVisible, String searchKeyword) {
        String iconType = object.getIconType();
        String name = object.getObjectName();
        boolean isFolder = object.isFolder();

        /*
         * 메인 영역 바인딩 시작
         */
        TextView nameView = nameViews[position];

        nameView.setText(name);

        // Folders cut the end of a long name. Files cut the middle, so both the start and the end
        // of the name stay visible.
        if (isFolder) {
            nameView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }

        // Name taps only reach onNameClick while the action button is shown for this cell.
        nameView.setClickable(!selectable && actionVisible);

        // In selection mode the action button is hidden and the marker shows only when the item is
        // selected. Outside selection mode the marker is hidden and the action button follows
        // actionVisible.
        ViewUtils.setVisible(actionButtons[position], !selectable && actionVisible);
        ViewUtils.setVisible(selectButtons[position], selectable && selected);

        // Both branches set a color, so a recycled cell never keeps the previous object's new-item
        // background.
        if (object.isNew()) {
            itemLayouts[position].setBackgroundColor(
                    ContextCompat.getColor(appContext, R.color.list_new));
        } else {
            itemLayouts[position].setBackgroundColor(ContextCompat.getColor(appContext, R.color.c4));
        }

        boolean isImageFile = FileTypeConfig.isImageType(object.getIconType());
        // Image files show no name bar; every other type shows it.
        ViewUtils.setVisible(nameLayouts[position], !isImageFile);
        /*
         * 메인 영역 바인딩 끝
         */

        //파일 썸네일 처리
        String thumbLink = object.getThumbnailInfo().getThumb();
        ImageView fileImageView = thumbnailViews[position];
        ImageView coverImageView = videoCoverViews[position];
        ImageView shadowImageView = shadowViews[position];

        // The loader receives the cover, name, shadow and action views along with the thumbnail
        // view, and searchKeyword is passed through as the share token.
        ThumbnailConfig.createDrawableThumbnailFull(
                fileImageView, ViewType.GRID, thumbLink, iconType, coverImageView, nameView,
                shadowImageView, actionButtons[position])
                .setShareToken(searchKeyword)
                .setSkipTagCheck(false)
                .load();
    }

    /**
     * Top padding is always 0 and bottom padding is always DEFAULT_PADDING. left and right are
     * declared outside the loop, so any size other than 0, 1 or 2 leaves both at 0 for all
     * columns.
     */
    public void setItemPadding(int size) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = (int) DEFAULT_PADDING;

        for (int i = 0; i < 3; i++) {
            // At 3 px per dp, DEFAULT_PADDING is 3, two thirds truncates to 2, and one third to 1.
            // Size 0 then gives column 0 right 2, column 1 left and right 1, and column 2 left 2,
            // so both inner gaps are 3 px. At 1 px per dp both fractions truncate to 0.
            if (size == 0) {
                if (i == 0) {
                    left = 0;
                    right = (int) (DEFAULT_PADDING * 0.6666667f);
                } else if (i == 1) {
                    left = (int) (DEFAULT_PADDING / 3);
                    right = (int) (DEFAULT_PADDING / 3);
                } else if (i == 2) {
                    left = (int) (DEFAULT_PADDING * 0.6666667f);
                    right = 0;
                }
            } else if (size == 1) {
                if (i == 0) {
                    left = 0;
                    right = (int) (DEFAULT_PADDING * 0.6666667f);
                } else if (i == 1) {
                    left = 0;
                    right = (int) (DEFAULT_PADDING * 0.6666667f);
                } else if (i == 2) {
                    left = (int) (DEFAULT_PADDING / 3);
                    right = 0;
                }
            } else if (size == 2) {
                if (i == 0) {
                    left = 0;
                    right = (int) (DEFAULT_PADDING / 3);
                } else if (i == 1) {
                    left = (int) (DEFAULT_PADDING * 0.6666667f);
                    right = 0;
                } else if (i == 2) {
                    left = (int) (DEFAULT_PADDING * 0.6666667f);
                    right = 0;
                }
            }

            itemLayouts[i].setPadding(left, top, right, bottom);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden cell's space, so the other cells keep their
     * column widths.
     */
    public void setItemVisible(int position, boolean visible) {
        itemLayouts[position].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
