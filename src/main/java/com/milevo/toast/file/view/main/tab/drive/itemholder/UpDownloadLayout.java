/*
 * Shows the upload list, download list and offline folder entries as a single row of equal-width
 * buttons, one per UpDownloadViewType constant in declaration order. The constructors inflate the
 * shared grid container and call populateGrid with the constant count. populateGrid sets that many
 * columns, adds one weighted cell per constant and then adjusts each cell's margins by its
 * position. Each cell carries its constant as tag, and a click pushes a pair of the UP_DOWNLOAD
 * item type ordinal and that constant into eventSubject.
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
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.base.BaseItemLayout;
import com.milevo.toast.file.view.main.tab.drive.ITEM_TYPE;

import io.reactivex.subjects.PublishSubject;

public class UpDownloadLayout extends BaseItemLayout {
    private GridLayout gridLayout;

    public UpDownloadLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSubjects();
    }

    public UpDownloadLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubjects();
    }

    private void initSubjects() {
        View menuButtonGrid = inflate(getContext(), R.layout.current_tab_gather_grid, this);
        gridLayout = (GridLayout) menuButtonGrid.findViewById(R.id.grid_layout);

        populateGrid(UpDownloadViewType.values().length);
    }

    private void populateGrid(int mainSize) {
        // One column per entry, with a single row, keeps all entries side by side.
        gridLayout.setColumnCount(mainSize);
        gridLayout.setRowCount(1);
        gridLayout.setUseDefaultMargins(false);

        UpDownloadViewType[] upDownloadViewType = UpDownloadViewType.values();
        for (int i = 0; i < mainSize; ++i) {
            ViewGroup item = createUpDownloadItem(upDownloadViewType[i]);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Only the column spec is weighted. Width 0 lets the cells divide the width equally,
            // while the height follows the content.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            gridLayout.addView(item, params);

            // Runs after addView, once the cell already holds the GridLayout params built above.
            setItemMargins(item, i, mainSize);
        }
    }

    private void bindItemClick(View itemView, @NonNull PublishSubject<Pair<Integer, Object>> eventSubject, @NonNull ViewGroup parentViewGroup) {
        RxViews.fastClicksInGroup(itemView, parentViewGroup)
                .subscribe(view -> eventSubject.onNext(new Pair<>(ITEM_TYPE.UP_DOWNLOAD.ordinal(), view.getTag())));
    }

    private ViewGroup createUpDownloadItem(UpDownloadViewType it) {
        ConstraintLayout item = (ConstraintLayout) inflate(getContext(), R.layout.drive_tab_up_download_item, null);
        item.setTag(it);

        TextView nameTextView = item.findViewById(R.id.name_text_view);
        nameTextView.setText(it.titleRes);

        ImageView iconImageView = item.findViewById(R.id.icon_image_view);
        iconImageView.setImageResource(it.iconRes);

        bindItemClick(item, eventSubject, this);

        return item;
    }

    /**
     * The first margin value is the edge dimension for index 0 and the spacing dimension for every
     * later index, and the third value is nonzero only for the last index. With three entries,
     * index 0 gets edge and 0, index 1 gets spacing and 0, and index 2 gets spacing and the local
     * storage edge dimension.
     */
    private void setItemMargins(View view, int index, int listSize) {
        ViewUtils.setMargins(view,
                (int) getContext().getResources()
                        .getDimension(index == 0 ? R.dimen.main_drive_tab_up_download_item_edge : R.dimen.main_drive_tab_up_download_item_space),
                0,
                index == listSize - 1 ? (int) getContext().getResources().getDimension(R.dimen.main_local_storage_item_edge) : 0, 0);
    }

    /**
     * The constants are read in declaration order, so reordering them reorders the buttons and
     * changes which one receives the edge margins.
     */
    public enum UpDownloadViewType {
        UPLOAD_LIST(R.drawable.ico_drive_up, R.string.drive_tab_upload_list_title),
        DOWNLOAD_LIST(R.drawable.ico_drive_down, R.string.drive_tab_download_list_title),
        OFFLINE_FOLDER(R.drawable.ico_drive_down2, R.string.drive_tab_download_box_title);

        @DrawableRes
        int iconRes;
        @StringRes
        int titleRes;

        UpDownloadViewType(@DrawableRes int iconRes, @StringRes int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }
}
