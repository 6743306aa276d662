/*
 * Builds a one-column list of extra storage entries, one per ETC_TYPE whose isAvailable is true,
 * in enum order. Each row shows the type's icon on its background, a title, a message, an optional
 * new badge and a divider, and carries its ETC_TYPE as tag. A tap publishes a TYPE_ETC event with
 * that tag on the inherited eventSubject, using fastClicksInGroup as the click source. Rows are
 * built once in the constructor and nothing in this class changes them afterwards.
 */
package com.milevo.toast.file.view.main.tab.current.itemholder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.milevo.toast.file.view.main.tab.current.ETC_TYPE;
import com.milevo.toast.file.view.main.tab.current.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class RemoteStorageItemLayout extends BaseItemLayout {
    private GridLayout gridLayout;
    private List<ETC_TYPE> etcTypes;

    public RemoteStorageItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSubjects();
    }

    private void initSubjects() {
        View gatherLayout = FrameLayout.inflate(getContext(), R.layout.current_tab_gather_grid, this);
        gridLayout = (GridLayout) gatherLayout.findViewById(R.id.grid_layout);

        // Keeps the enum order; the divider rule in setupGrid depends on this list's last index.
        etcTypes = new ArrayList<ETC_TYPE>();
        for (ETC_TYPE etcType : ETC_TYPE.values()) {
            if (etcType.isAvailable()) {
                etcTypes.add(etcType);
            }
        }

        int itemCount = etcTypes.size();
        setupGrid(itemCount);
    }

    private void setupGrid(int itemCount) {
        gridLayout.setColumnCount(1);
        // With one column the row count equals the item count for any non-empty list; 0 items
        // still yield 1 row.
        gridLayout.setRowCount((itemCount - 1) / 1 + 1);
        gridLayout.setUseDefaultMargins(false);
        for (int i = 0; i < itemCount; i++) {
            // every item except the last one shows a bottom divider
            ViewGroup view = createItemView(etcTypes.get(i), i < itemCount - 1);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // Zero width with the column weight makes each row stretch across the full grid width.
            layoutParams.width = 0;
            gridLayout.addView(view, layoutParams);
        }
    }

    private void bindClickEvents(final View itemView, final PublishSubject<Pair<Integer, Object>> eventSubject, final ViewGroup viewGroup) {
        RxViews.fastClicksInGroup(itemView, viewGroup)
                .subscribe(view -> {
                    // The payload is the row's tag, its ETC_TYPE, set in createItemView.
                    Pair<Integer, Object> clickEvent = new Pair<>(ITEM_TYPE.TYPE_ETC.ordinal(), view.getTag());
                    eventSubject.onNext(clickEvent);
                });
    }

    private ViewGroup createItemView(final ETC_TYPE etcType, final boolean showBottomLine) {
        ConstraintLayout view = (ConstraintLayout) FrameLayout.inflate(getContext(), R.layout.current_tab_etc_item, null);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        TextView messageTextView = (TextView) view.findViewById(R.id.message_text_view);
        View bottomLineView = view.findViewById(R.id.bottom_line_view);
        view.setTag(etcType);

        // Wiring clicks before the contents are filled is harmless, since only the tag, already
        // set just above, is read when a click arrives.
        bindClickEvents(view, eventSubject, this);

        // Icon and its background come from two separate resource IDs on the type.
        iconImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), etcType.getIconRes()));
        iconImageView.setBackgroundResource(etcType.getIconBackgroundRes());
        titleTextView.setText(etcType.getTitleRes());
        messageTextView.setText(etcType.getMessageRes());
        ViewUtils.setVisible(bottomLineView, showBottomLine);

        final boolean showNewIcon = etcType.showNewIcon();
        ImageView iconNewBadge = (ImageView) view.findViewById(R.id.new_icon);
        ViewUtils.setVisible(iconNewBadge, showNewIcon);

        return view;
    }

    public RemoteStorageItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubjects();
    }
}
