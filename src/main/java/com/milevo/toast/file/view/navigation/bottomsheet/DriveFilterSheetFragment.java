/*
 * A bottom sheet that lists an "all drives" row plus one row per known drive, and records which
 * drive the user picks. When the dialog is set up, it inflates its layout, grabs the row container
 * and then fills it from DriveDeviceState. The current pick lives in a static field, so it is
 * shared by every instance and survives between showings until clearSelection resets it to all
 * drives. Tapping a row updates that field, notifies the listener with the row's drive id (null
 * for all drives) and closes the sheet.
 */
package com.milevo.toast.file.view.navigation.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;

import java.util.List;

public class DriveFilterSheetFragment extends ImmersiveSheetDialogFragment {

    /**
     * Maps a drive provider name to its action-sheet icon. Provider names are read from string
     * resources through AppApplication.appContext when the enum is first used, so that context
     * must exist by then.
     */
    protected enum DriveIcon {
        TOAST           (R.string.toast_file_provider, R.drawable.btn_actionsheet_toastfile),
        GOOGLE          (R.string.google_drive_provider, R.drawable.btn_actionsheet_googledrive),
        ONEDRIVE        (R.string.one_drive_provider, R.drawable.btn_actionsheet_onedrive),
        DROPBOX         (R.string.dropbox_drive_provider, R.drawable.btn_actionsheet_dropbox);

        private final String provider;
        @DrawableRes
        private final int menuIconRes;

        DriveIcon(@StringRes int providerString, @DrawableRes int menuIconRes) {
            provider = AppApplication.appContext.getString(providerString);
            this.menuIconRes = menuIconRes;
        }

        /**
         * Compares against the resolved resource strings; an unmatched or unknown provider falls
         * back to TOAST.
         */
        public static DriveIcon getDriveTypeFromProvider(String provider) {
            for (DriveIcon driveIcon : DriveIcon.values()) {
                if (driveIcon.getProvider().equals(provider)) {
                    return driveIcon;
                }
            }

            return DriveIcon.TOAST;
        }

        public int getMenuIconRes() {
            return menuIconRes;
        }

        public String getProvider() {
            return provider;
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, String driveId);
    }

    private OnItemClickListener itemClickListener;
    private ViewGroup container;
    // 선택된 드라이브 id (null이면 전체 드라이브)
    private static String selectedDriveId = null;

    public static void clearSelection() {
        selectedDriveId = null;
    }

    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String driveId = (String) view.getTag();
            // Stored before the listener runs, so the next populateFilters call marks this row as
            // selected.
            selectedDriveId = driveId;

            if (itemClickListener != null) {
                // driveId can be null
                itemClickListener.onItemClick(view, driveId);
            }

            dismiss();
        }
    };

    /**
     * On Lollipop and above, drops the translucent status flag and lets the dialog window draw the
     * status bar itself, with a transparent color.
     */
    private void applyTransparentStatusBar(Dialog dialog) {
        if (VersionUtils.isLollipopOrAbove()) {
            Window window = dialog.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(AppApplication.appContext, android.R.color.transparent));
        }
    }

    private void populateFilters() {
        List<MetaDrive> drives = DriveDeviceState.getInstance().getDrives();
        // With 3 drives this builds 4 rows: row 0 for all drives, rows 1 to 3 for drives 0 to 2.
        int itemCount = drives.size() + 1;   // +1 for '전체 드라이브' label

        for (int i = 0; i < itemCount; i++) {
            ViewGroup viewGroup = (ViewGroup) View.inflate(getContext(), R.layout.filter_cell, null);
            ImageView icon = viewGroup.findViewById(R.id.filter_cell_icon);
            TextView title = viewGroup.findViewById(R.id.filter_cell_title);
            ImageView selectedIcon = viewGroup.findViewById(R.id.filter_cell_selected);

            String labelText;
            String driveId = null;

            if(i == 0) {
                viewGroup.findViewById(R.id.line).setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.c7));

                labelText = getString(R.string.drive_filter_all);
                icon.setImageResource(R.drawable.btn_actionsheet_total_driver_normal);

            } else {
                MetaDrive drive = drives.get(i - 1);    // -1 for '전체 드라이브' label
                labelText = drive.getDisplayName();
                driveId = drive.getDriveId();
                icon.setImageResource(DriveIcon.getDriveTypeFromProvider(drive.getDriveProvider()).getMenuIconRes());
            }

            title.setText(labelText);
            // The tag carries the drive id that cellClickListener reads back; it stays null for
            // the all-drives row.
            viewGroup.setTag(driveId);
            viewGroup.setOnClickListener(cellClickListener);

            // The all-drives row is selected when no drive is chosen; any other row is selected
            // when its id equals the stored one.
            if ((driveId == null && selectedDriveId == null) || (driveId != null && driveId.equals(selectedDriveId))) {
                title.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.A));
                selectedIcon.setVisibility(View.VISIBLE);
            }

            // Inserting at index i keeps the rows in order ahead of any views the layout already
            // placed in the container.
            container.addView(viewGroup, i);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.ActionSheetHeightStyle);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        applyTransparentStatusBar(dialog);

        View contentView = View.inflate(getContext(), R.layout.drive_filter_sheet_fragment, null);

        dialog.setContentView(contentView);

        // container must be assigned before populateFilters, which adds the rows to it.
        container = contentView.findViewById(R.id.simple_item_layout);

        populateFilters();
    }
}
