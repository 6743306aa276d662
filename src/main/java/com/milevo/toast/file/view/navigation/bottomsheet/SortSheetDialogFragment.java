/*
 * Builds the sort rows from the label array of the chosen SortType and the stored order from
 * SortConfig. The row index is the order value in both directions, so the order of a label array
 * and the stored order values must stay in step.
 */
package com.milevo.toast.file.view.navigation.bottomsheet;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ArrayRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.SortConfig;

/**
 * Sheet listing the sort orders of one sort type. The row of the stored order is marked; a tap
 * stores the new order through SortConfig, reports the row index and dismisses.
 */
public class SortSheetDialogFragment extends ImmersiveSheetDialogFragment {

    /**
     * Several types share one label array; for example TYPE_NORMAL, TYPE_TRASH and
     * TYPE_REMOTE_FILE all list sort_labels_file. SortConfig is given the type, not the array.
     */
    public enum SortType {
        TYPE_NORMAL(R.array.sort_labels_file),
        TYPE_OTHERS_GATHER(R.array.sort_labels_file),
        TYPE_DRIVE_IMAGE_GATHER(R.array.sort_labels_drive_image),
        TYPE_IMAGE_GATHER_FILE(R.array.sort_labels_image_gather),
        TYPE_TRASH(R.array.sort_labels_file),
        TYPE_DOWNLOAD_FOLDER(R.array.sort_labels_file),
        TYPE_DEVICE(R.array.sort_labels_create_time),
        TYPE_REMOTE_FILE(R.array.sort_labels_file),
        TYPE_REMOTE_DISK(R.array.sort_labels_disk),
        TYPE_SERVICE(R.array.sort_labels_create_time);

        @ArrayRes
        private final int labelsRes;

        SortType(@ArrayRes int labelsRes) {
            this.labelsRes = labelsRes;
        }

        @ArrayRes
        public int getLabelsRes() {
            return labelsRes;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * setSortType must be called before the dialog is set up, because setupDialog reads the type
     * once to pick the labels. Without that call the sheet shows TYPE_NORMAL.
     */
    private SortType sortType = SortType.TYPE_NORMAL;
    private OnItemClickListener itemClickListener;

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.sort_sheet_fragment, null);
        dialog.setContentView(contentView);

        ViewGroup container = contentView.findViewById(R.id.sort_item_layout);
        String[] labels = getResources().getStringArray(sortType.getLabelsRes());
        // A stored order outside 0 to labels.length - 1 marks no row.
        int checked = SortConfig.getOrder(sortType);
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            View row = View.inflate(getContext(), R.layout.sort_sheet_item, null);
            ((TextView) row.findViewById(R.id.textview)).setText(labels[i]);
            // The selected state and the checked icon follow the same comparison. INVISIBLE rather
            // than GONE keeps unchecked rows the same size as the checked one.
            row.setSelected(i == checked);
            row.findViewById(R.id.checked_icon).setVisibility(i == checked ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(v -> {
                // The order is stored before the listener runs, so a listener that reads
                // SortConfig already sees the new order.
                SortConfig.setOrder(sortType, position);
                if (itemClickListener != null) itemClickListener.onItemClick(v, position);
                dismiss();
            });
            container.addView(row);
        }
    }
}
