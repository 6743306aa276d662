/*
 * Builds a three-column grid of tappable gather shortcuts, one for each DRIVE_GATHER_TYPE value
 * except RECENT. The constructors inflate the grid container into this layout and collect the
 * types, in enum order, into gatherTypes. populateGrid then creates one cell per type through
 * createGatherItem, which reads gatherTypes by index, so the list must be filled first. Each cell
 * is tagged with its type, and a click on it pushes a pair of the GATHER item type ordinal and
 * that tag into eventSubject.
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
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.view.base.BaseItemLayout;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.main.tab.drive.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class GatherLayout extends BaseItemLayout {
    private GridLayout gridLayout;
    private List<DRIVE_GATHER_TYPE> gatherTypes;

    public GatherLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSubjects();
    }

    public GatherLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubjects();
    }

    private void initSubjects() {
        View gatherGrid = inflate(getContext(), R.layout.current_tab_gather_grid, this);

        gridLayout = (GridLayout) gatherGrid.findViewById(R.id.grid_layout);

        gatherTypes = new ArrayList<>();
        for (DRIVE_GATHER_TYPE n : DRIVE_GATHER_TYPE.values()) {
            if (n != DRIVE_GATHER_TYPE.RECENT) {
                gatherTypes.add(n);
            }
        }

        // The count passed here is the filtered size, so RECENT never takes a cell.
        populateGrid(gatherTypes.size());
    }

    private void populateGrid(int mainSize) {
        gridLayout.setColumnCount(3);
        // Rounds up without floating point. For example, 7 types give 1 + 6 / 3 = 3 rows and 6
        // give 1 + 5 / 3 = 2. An empty list gives 1 + (-1) / 3 = 1, because integer division
        // truncates toward zero.
        gridLayout.setRowCount(1 + (mainSize - 1) / 3);
        gridLayout.setUseDefaultMargins(false);

        for (int i = 0; i < mainSize; ++i) {
            ViewGroup item = createGatherItem(i);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // Zero width together with the column weight of 1 makes the three columns split the
            // grid width equally instead of sizing to their content.
            params.width = 0;
            gridLayout.addView(item, params);
        }
    }

    private void bindItemClick(View itemView, @NonNull PublishSubject<Pair<Integer, Object>> eventSubject, @NonNull ViewGroup parentViewGroup) {
        RxViews.fastClicksInGroup(itemView, parentViewGroup)
                .subscribe(view -> eventSubject.onNext(new Pair<>(ITEM_TYPE.GATHER.ordinal(), view.getTag())));
    }

    private ViewGroup createGatherItem(int position) {
        DRIVE_GATHER_TYPE type = gatherTypes.get(position);

        // Inflated with no parent, so the cell stays detached until addView places it with the
        // weighted grid params.
        ConstraintLayout item = (ConstraintLayout) inflate(getContext(), R.layout.drive_tab_gather_item, null);
        ImageView iconImageView = item.findViewById(R.id.icon_image_view);
        TextView nameTextView = item.findViewById(R.id.name_text_view);

        item.setTag(type);

        bindItemClick(item, eventSubject, this);

        nameTextView.setText(getContext().getString(type.getTitleRes()));
        iconImageView.setImageResource(type.getIconRes());

        return item;
    }
}
