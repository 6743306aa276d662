/*
 * Lays out a two-column grid of local report categories, one cell per entry of
 * LocalReportContentType.getAvailableLocalReportContentType(), each with a title, icon, size label
 * and loading bar. contentTypes, sizeTextViews and loadingBars share one index order, filled while
 * the grid is built. A tap publishes a LOCAL_REPORT event carrying the cell's content type on the
 * inherited eventSubject. updateSizes later takes sizes ordered by the full enum, finds each one's
 * cell, and shows either a loading bar or a formatted size.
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
import androidx.gridlayout.widget.GridLayout;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonLoadingBar2;
import com.milevo.toast.file.view.base.BaseItemLayout;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.main.tab.current.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.List;

public class LocalReportLayout extends BaseItemLayout {
    private GridLayout gridLayout;
    private TextView[] sizeTextViews;
    private CommonLoadingBar2[] loadingBars;
    private List<LocalReportContentType> contentTypes;

    public LocalReportLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSubjects();
    }

    private void initSubjects() {
        // Fixes the cell order; the arrays below and updateSizes all index into this list.
        contentTypes = Arrays.asList(LocalReportContentType.getAvailableLocalReportContentType());
        View gatherLayout = FrameLayout.inflate(getContext(), R.layout.current_tab_gather_grid, this);
        gridLayout = (GridLayout) gatherLayout.findViewById(R.id.grid_layout);

        int itemCount = contentTypes.size();
        sizeTextViews = new TextView[itemCount];
        loadingBars = new CommonLoadingBar2[itemCount];
        setupGrid(itemCount);
    }

    private void setupGrid(int itemCount) {
        gridLayout.setColumnCount(2);
        // Rounds up: 5 categories give 4 / 2 + 1 = 3 rows.
        gridLayout.setRowCount((itemCount - 1) / 2 + 1);
        gridLayout.setUseDefaultMargins(false);
        for (int i = 0; i < itemCount; i++) {
            ViewGroup view = createItemView(i, contentTypes.get(i));

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Only the column spec has a weight, so with zero width the two columns split the
            // width equally while each row's height follows its content.
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            layoutParams.width = 0;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridLayout.addView(view, layoutParams);
            setItemMargin(view, i);
        }
    }

    private void bindClickEvents(final View itemView, final PublishSubject<Pair<Integer, Object>> eventSubject, final ViewGroup viewGroup) {
        RxViews.clicksInGroup(itemView, viewGroup)
                .subscribe(view -> {
                    Pair<Integer, Object> clickEvent = new Pair<>(ITEM_TYPE.LOCAL_REPORT.ordinal(), view.getTag());
                    eventSubject.onNext(clickEvent);
                });
    }

    private ViewGroup createItemView(final int pos, final LocalReportContentType contentType) {
        ConstraintLayout view = (ConstraintLayout) View.inflate(getContext(), R.layout.local_report_clean_item, null);
        view.setTag(contentType);

        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(contentType.menuTitleRes);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
        iconImageView.setImageResource(contentType.iconRes);

        sizeTextViews[pos] = (TextView) view.findViewById(R.id.size_text_view);
        loadingBars[pos] = (CommonLoadingBar2) view.findViewById(R.id.common_loading_bar2);

        bindClickEvents(view, eventSubject, this);
        return view;
    }

    private void setItemMargin(View view, int pos) {
        // Cells are added in order with undefined positions, so an even index lands in the left
        // column and an odd one in the right; e.g. pos 3 is in the right column and uses left_1.
        int left = (int) getContext().getResources().getDimension(pos % 2 == 0 ? R.dimen.main_local_report_item_left_0 : R.dimen.main_local_report_item_left_1);
        ViewUtils.setMargins(view, left, 0, 0, 0);
    }

    /**
     * Update display size of the categories.
     *
     * @param sizes the size of the categories in the same order as {@link LocalReportContentType}
     */
    public void updateSizes(final Long[] sizes) {
        // sizes follows LocalReportContentType.values() order and must not be longer than that
        // array.
        int length = sizes.length;
        LocalReportContentType[] typeArrays = LocalReportContentType.values();

        for (int i = 0; i < length; ++i) {
            LocalReportContentType type = typeArrays[i];
            // Position of this type among the available types; -1 means it has no cell here and
            // its size is skipped.
            int index = Iterables.indexOf(contentTypes, (t) -> {
                return t == type;
            });
            if (index == -1) {
                continue;
            }
            Long size = sizes[i];
            // null means the size is still being computed, so the loading bar shows, except for
            // DUPLICATE_FILE, which never shows one. INVISIBLE rather than GONE keeps the bar's
            // space in the cell.
            boolean isLoadingBarVisible = size == null && type != LocalReportContentType.DUPLICATE_FILE;
            loadingBars[index].setVisibility(isLoadingBarVisible ? View.VISIBLE : View.INVISIBLE);
            // Both null and non-positive sizes show "-"; e.g. 0 gives "-" while 2048 gives the
            // formatted file size.
            sizeTextViews[index].setText(size == null || size <= 0 ? "-" : StringUtils.formatFileSize(size));
        }
    }

    public LocalReportLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubjects();
    }
}
