/*
 * Builds a three-column grid of gather shortcuts, one cell per GATHER_TYPE whose isAvailableInMain
 * is true, kept in enum order. gatherTypes and countTextViews share that order, so an index found
 * with gatherTypes.indexOf addresses the matching count label. Each cell is tagged with its
 * GATHER_TYPE and publishes a GATHER event carrying that tag on the inherited eventSubject when
 * tapped. setData and setInstalledAppSummary fill the count labels later, and isDataLoaded turns
 * true after the first setData call.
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

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.main.tab.local.GatherSummary;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseItemLayout;
import com.milevo.toast.file.view.main.tab.current.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class GatherLayout extends BaseItemLayout {
    private GridLayout gridLayout;
    /**
     * Indexed like gatherTypes; createItemView fills each slot as its cell is built.
     */
    private TextView[] countTextViews;
    private boolean isDataLoaded = false;
    private final List<GATHER_TYPE> gatherTypes = new ArrayList<GATHER_TYPE>();

    public GatherLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Runs after super(...) returns, so the gatherTypes field initializer has already created
        // the list that initSubjects fills.
        initSubjects();
    }

    private void initSubjects() {
        View gatherLayout = FrameLayout.inflate(getContext(), R.layout.current_tab_gather_grid, this);
        gridLayout = (GridLayout) gatherLayout.findViewById(R.id.grid_layout);

        for (GATHER_TYPE gatherType : GATHER_TYPE.values()) {
            if (gatherType.isAvailableInMain()) {
                gatherTypes.add(gatherType);
            }
        }

        int itemCount = gatherTypes.size();
        countTextViews = new TextView[itemCount];
        setupGrid(itemCount);
    }

    private void setupGrid(int itemCount) {
        gridLayout.setColumnCount(3);
        // Rounds up: 7 items give 6 / 3 + 1 = 3 rows and 6 give 2; 0 items still give 1 row
        // because -1 / 3 truncates to 0.
        gridLayout.setRowCount((itemCount - 1) / 3 + 1);
        gridLayout.setUseDefaultMargins(false);
        for (int i = 0; i < itemCount; i++) {
            ViewGroup view = createItemView(i);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // Zero width plus a weight of 1 lets GridLayout share the spare width, so the three
            // columns come out equal.
            layoutParams.width = 0;
            gridLayout.addView(view, layoutParams);
        }
    }

    private void bindClickEvents(final View itemView, final PublishSubject<Pair<Integer, Object>> eventSubject, final ViewGroup viewGroup) {
        RxViews.fastClicksInGroup(itemView, viewGroup)
                .subscribe(view -> {
                    // The payload is the cell's tag, its GATHER_TYPE, set in createItemView.
                    Pair<Integer, Object> clickEvent = new Pair<>(ITEM_TYPE.GATHER.ordinal(), view.getTag());
                    eventSubject.onNext(clickEvent);
                });
    }

    private ViewGroup createItemView(final int pos) {
        final GATHER_TYPE gatherType = gatherTypes.get(pos);
        ConstraintLayout view = (ConstraintLayout) FrameLayout.inflate(getContext(), R.layout.current_tab_gather_item, null);

        countTextViews[pos] = (TextView) view.findViewById(R.id.info_text_view);

        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
        TextView nameTextView = (TextView) view.findViewById(R.id.name_text_view);

        view.setTag(gatherType);

        bindClickEvents(view, eventSubject, this);

        // OFFLINE_FOLDER is labelled with the last segment of its folder path; every other type
        // uses its title string resource.
        nameTextView.setText(gatherType == GATHER_TYPE.OFFLINE_FOLDER
                ? PathUtils.getFileName(gatherType.getFolderPathSafty())
                : getContext().getString(gatherType.getTitleRes()));

        iconImageView.setImageResource(gatherType.getMainTabIconRes());

        final boolean showNewIcon = gatherType.showNewIcon();
        ImageView iconNewBadge = (ImageView) view.findViewById(R.id.new_icon);
        ViewUtils.setVisible(iconNewBadge, showNewIcon);

        return view;
    }

    private void updateCountText(final int position, final long newCount, final long size) {
        String countText;
        // A size of -1 means no size: the label shows only the count, or nothing when the count is
        // also -1. Otherwise it reads the count with the formatted size in parentheses, e.g.
        // newCount 12 gives "12(" + formatted size + ")".
        if (size == -1L) {
            if (newCount == -1L) {
                countText = "";
            } else {
                countText = String.valueOf(newCount);
            }
        } else {
            countText = StringUtils.concat(String.valueOf(newCount), "(",
                    StringUtils.formatFileSize(size), ")");
        }

        countTextViews[position].setText(countText);
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public void setData(final List<GatherSummary> gatherSummaries) {
        // Summaries may come in any order or cover only some types; each is placed by its type's
        // index in gatherTypes.
        for (int i = 0, cnt = gatherSummaries.size(); i < cnt; i++) {
            GatherSummary gatherSummary = gatherSummaries.get(i);
            final long newCount = gatherSummary.getCount();
            final long size = gatherSummary.getSize();
            GATHER_TYPE gatherType = gatherSummary.getGatherType();
            int position = gatherTypes.indexOf(gatherType);
            updateCountText(position, newCount, size);
        }

        isDataLoaded = true;
    }

    public void setInstalledAppSummary(Pair<Integer, Long> pair) {
        int position = gatherTypes.indexOf(GATHER_TYPE.INSTALLED_APP);
        // pair.first is the count and pair.second the size, passed as they are, so a second of -1
        // shows the count alone.
        updateCountText(position, pair.first, pair.second);
    }

    public GatherLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubjects();
    }
}
