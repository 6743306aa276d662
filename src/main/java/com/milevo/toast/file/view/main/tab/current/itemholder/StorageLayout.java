/*
 * Shows a one-row grid of three storage tiles and fills each tile with used and total size, a
 * usage donut and an enabled state. The tiles pair two storage enums by position. Construction
 * inflates the grid and builds the tiles once. It caches each tile's root, icon, info text and
 * donut in arrays indexed by position. refreshStorageInfo later rewrites those cached views, so it
 * only works after construction. A click on a tile is pushed into the inherited event subject as a
 * pair of the storage item type ordinal and the tile's gather type tag.
 */
package com.milevo.toast.file.view.main.tab.current.itemholder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.DonutChart;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseItemLayout;
import com.milevo.toast.file.view.main.tab.current.ITEM_TYPE;
import com.milevo.toast.file.view.setting.permission.checker.UsbWriteChecker;

import io.reactivex.subjects.PublishSubject;

public class StorageLayout extends BaseItemLayout {

    public StorageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initSubjects();
    }

    public StorageLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                         @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initSubjects();
    }

    private void initSubjects() {
        View root = inflate(getContext(), R.layout.current_tab_gather_grid, this);
        gridLayout = root.findViewById(R.id.grid_layout);
        // All four arrays are sized STORAGE_COUNT and must exist before addStorageItems runs,
        // because createStorageItem writes into them.
        itemGroups = new ViewGroup[STORAGE_COUNT];
        iconViews = new ImageView[STORAGE_COUNT];
        infoTextViews = new TextView[STORAGE_COUNT];
        donutCharts = new DonutChart[STORAGE_COUNT];

        addStorageItems(STORAGE_COUNT);
    }

    private void addStorageItems(int count) {
        gridLayout.setColumnCount(COLUMN_COUNT);
        gridLayout.setRowCount(1);
        gridLayout.setUseDefaultMargins(false);

        // The i-th StorageViewType is paired with the i-th ExternalStorageType, so the orders of
        // the two enums must line up. Only the first count entries are used.
        StorageViewType[] viewTypes = StorageViewType.values();
        ExternalStorageType[] storageTypes = ExternalStorageType.values();
        for (int i = 0; i < count; i++) {
            ViewGroup group = createStorageItem(viewTypes[i], storageTypes[i]);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // An undefined start, a weight of 1 and zero width let the three tiles share the row
            // width equally.
            layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
            layoutParams.width = 0;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            gridLayout.addView(group, layoutParams);
            applyItemMargin(group, i);
        }
    }

    /**
     * Holds each tile's colour, icon and gather type. The gather type becomes the tile's tag, and
     * so the payload of its click event.
     */
    enum StorageViewType {
        EXTERNAL_STORAGE(R.color.main_current_storage_external_storage, 2131231602, GATHER_TYPE.FILE_LIST),
        SD_CARD(R.color.main_current_storage_sd_card, R.drawable.main_tab_sdcard, GATHER_TYPE.SD_CARD),
        USB(R.color.main_current_storage_usb, R.drawable.main_tab_usb, GATHER_TYPE.USB),
        /**
         * UNKNOWN has no resources and lies past STORAGE_COUNT, so no tile is built for it.
         */
        UNKNOWN(0, 0, null);

        @ColorRes
        int colorRes;

        @DrawableRes
        int iconRes;

        @Nullable
        GATHER_TYPE gatherType;

        StorageViewType(@ColorRes int colorRes, @DrawableRes int iconRes,
                        @Nullable GATHER_TYPE gatherType) {
            this.colorRes = colorRes;
            this.iconRes = iconRes;
            this.gatherType = gatherType;
        }
    }

    private static final int COLUMN_COUNT = 3;

    /**
     * Equal to COLUMN_COUNT, which applyItemMargin relies on to give the right edge margin only to
     * the last tile.
     */
    private static final int STORAGE_COUNT = 3;

    private GridLayout gridLayout;

    private ViewGroup[] itemGroups;

    private ImageView[] iconViews;

    private TextView[] infoTextViews;

    private DonutChart[] donutCharts;

    /**
     * Number of storage paths found at the last refresh, counted apart from which tiles show as
     * available. It stays zero until refreshStorageInfo runs.
     */
    private int itemCount;

    /**
     * Each click delivered by RxViews.fastClicksInGroup emits the STORAGE ordinal and the clicked
     * view's tag into the subject.
     */
    private void bindItemClick(View view, PublishSubject<Pair<Integer, Object>> subject, @Nullable ViewGroup excludeRootInGroup) {
        RxViews.fastClicksInGroup(view, excludeRootInGroup)
               .subscribe(v -> subject.onNext(new Pair<>(ITEM_TYPE.STORAGE.ordinal(), v.getTag())))
        ;
    }

    private ViewGroup createStorageItem(StorageViewType viewType, ExternalStorageType storageType) {
        ExternalStorageTypeResource res = ExternalStorageTypeResource.findExternalStorageTypeResource(storageType);

        // The enum ordinal doubles as the array slot and matches the loop index i in
        // addStorageItems and refreshStorageInfo.
        int index = viewType.ordinal();
        // Inflated without a parent, so the grid layout params added later are the only ones the
        // tile gets.
        ConstraintLayout root = (ConstraintLayout) inflate(getContext(), R.layout.main_storage_item, null);
        root.setTag(viewType.gatherType);

        ((TextView) root.findViewById(R.id.name_text_view)).setText(res.getStorageName(getContext()));
        ImageView iconView = root.findViewById(R.id.icon_image_view);
        iconView.setImageResource(viewType.iconRes);
        iconViews[index] = iconView;
        infoTextViews[index] = root.findViewById(R.id.info_text_view);
        donutCharts[index] = root.findViewById(R.id.donut_chart);

        itemGroups[index] = root;
        bindItemClick(root, eventSubject, this);

        return root;
    }

    /**
     * The left margin is the edge size for the first tile and the spacing size otherwise. The
     * right margin is the edge size only for the last column. For three tiles: tile 0 gets edge/0,
     * tile 1 gets space/0 and tile 2 gets space/edge.
     */
    private void applyItemMargin(View view, int index) {
        ViewUtils.setMargins(view,
                              (int) getContext().getResources().getDimension(index == 0 ? R.dimen.main_local_storage_item_edge : R.dimen.main_local_storage_item_space),
                              0,
                              (int) (index == COLUMN_COUNT - 1 ? getContext().getResources().getDimension(R.dimen.main_local_storage_item_edge) : 0),
                              0
        );
    }

    /**
     * Re-reads each storage's path, availability and sizes, then updates the cached views of tile
     * i. A tile whose storage is absent shows the empty label and a zero donut, and is disabled.
     */
    public void refreshStorageInfo() {
        Context appContext = getContext().getApplicationContext();

        itemCount = ExternalStorageHelper.getStoragePaths().size();

        StorageViewType[] viewTypes = StorageViewType.values();
        ExternalStorageType[] storageTypes = ExternalStorageType.values();
        for (int i = 0; i < STORAGE_COUNT; i++) {
            ExternalStorageType storageType = storageTypes[i];
            StorageViewType viewType = viewTypes[i];
            String storagePath = ExternalStorageHelper.getStoragePath(storageType);
            boolean isAvailable = ExternalStorageHelper.hasStorage(storagePath, false);
            float ratio = 0f;

            if (isAvailable) {
                // A USB drive that is present but whose access is not allowed on the target API
                // shows the permission label instead of sizes, and its ratio stays 0.
                boolean isDeniedUsb = storageType == ExternalStorageType.USB
                        && VersionUtils.isTargetApi()
                        && !UsbWriteChecker.isUsbAccessAllowed();

                if (isDeniedUsb) {
                    infoTextViews[i].setText(R.string.storage_read_permission);
                } else {
                    long total = StorageSizes.getStorageTotalSize(appContext, storagePath);
                    long available = StorageSizes.getStorageAvailableSize(appContext, storagePath);
                    long used = total - available;
                    // The usage ratio is rounded to two decimals; for example, 48 used of 64 total
                    // gives 0.75.
                    ratio = FormatUtils.formatTwoDecimals((float) used / total);
                    // The text falls back to "-/-" when either size is -1, and otherwise reads as
                    // used/total in short byte units.
                    String sizeText = (total == -1 || used == -1)
                            ? "-/-"
                            : StringUtils.concat(
                                    StringUtils.formatBytesShort(used, 3, VersionUtils.useBinaryUnits()),
                                    "/",
                                    StringUtils.formatBytesShort(total, 3, VersionUtils.useBinaryUnits())
                            );
                    // Colours only the text before the first slash, so in "A/B" only "A" takes the
                    // storage colour; for "-/-" only the first dash is coloured.
                    SpannableStringBuilder spannable = ViewUtils.colorSpan(sizeText, ContextCompat.getColor(getContext(), viewType.colorRes), 0, sizeText.indexOf("/"));
                    infoTextViews[i].setText(spannable, TextView.BufferType.SPANNABLE);
                }

            } else {
                infoTextViews[i].setText(R.string.label_empty_sdcard);
            }
            // Runs for every tile, so a tile that is unavailable or blocked by permission resets
            // to a zero-ratio donut.
            donutCharts[i].setRatioAndColor(ratio, viewType.colorRes);
            // Availability alone decides the enabled state, so a permission-blocked USB tile stays
            // enabled.
            itemGroups[i].setEnabled(isAvailable);
            iconViews[i].setEnabled(isAvailable);
        }
    }

    public int getItemCount() {
        return itemCount;
    }
}
