/*
 * Lists every ShareDirection as a full-width row in a one-column grid, reusing the same grid
 * container layout as the gather shortcuts. populateGrid walks the enum values in order and asks
 * createShareItem for a row showing the direction's icon on a rounded background, its title and
 * its message. Each row is tagged with its direction, so a click pushes a pair of the SHARE item
 * type ordinal and that direction into eventSubject. The index and size passed to createShareItem
 * only decide whether the row's bottom divider shows.
 */
package com.milevo.toast.file.view.main.tab.drive.itemholder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.base.BaseItemLayout;
import com.milevo.toast.file.view.drive.share.root.ShareDirection;
import com.milevo.toast.file.view.main.tab.drive.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

public class ShareItemLayout extends BaseItemLayout {
    private GridLayout gridLayout;

    public ShareItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSubjects();
    }

    public ShareItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubjects();
    }

    private void initSubjects() {
        View shareGrid = inflate(getContext(), R.layout.current_tab_gather_grid, this);

        gridLayout = (GridLayout) shareGrid.findViewById(R.id.grid_layout);

        populateGrid();
    }

    private void populateGrid() {
        ShareDirection[] directions = ShareDirection.values();
        int size = directions.length;

        int columnCount = 1;
        // With one column this is simply the number of directions; for example, 4 directions give
        // 1 + 3 / 1 = 4 rows.
        int rowCount = 1 + (size - 1) / columnCount;

        gridLayout.setColumnCount(columnCount);
        gridLayout.setRowCount(rowCount);
        gridLayout.setUseDefaultMargins(false);

        for (int i = 0; i < size; ++i) {
            ViewGroup item = createShareItem(directions[i], i, size);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // Zero width plus the column weight of 1 stretches each row across the whole grid
            // width.
            params.width = 0;
            gridLayout.addView(item, params);
        }
    }

    private void bindItemClick(View itemView, @NonNull PublishSubject<Pair<Integer, Object>> eventSubject, @NonNull ViewGroup parentViewGroup) {
        RxViews.fastClicksInGroup(itemView, parentViewGroup)
                .subscribe(view -> eventSubject.onNext(new Pair<>(ITEM_TYPE.SHARE.ordinal(), view.getTag())));
    }

    private ViewGroup createShareItem(ShareDirection direction, int index, int size) {
        // Inflated with no parent, so the row is attached only later, by addView with the grid
        // params.
        ConstraintLayout item = (ConstraintLayout) inflate(getContext(), R.layout.current_tab_etc_item, null);

        ImageView iconImageView = item.findViewById(R.id.icon_image_view);
        TextView titleTextView = item.findViewById(R.id.title_text_view);
        TextView messageTextView = item.findViewById(R.id.message_text_view);
        View lineView = item.findViewById(R.id.bottom_line_view);

        item.setTag(direction);

        // The tag set just above is what the click handler reads and forwards as the event
        // payload.
        bindItemClick(item, eventSubject, this);

        iconImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), direction.getIconRes()));
        iconImageView.setBackgroundResource(R.drawable.line_rounded_main_drive_share_icon_bg);

        titleTextView.setText(direction.getTitleRes());
        messageTextView.setText(direction.getMessageRes());

        // The bottom line is shown on every item except the last one
        ViewUtils.setVisible(lineView, index < size - 1);

        return item;
    }
}
