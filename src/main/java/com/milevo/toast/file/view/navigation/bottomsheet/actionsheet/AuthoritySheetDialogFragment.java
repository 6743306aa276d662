/*
 * Builds one row per authority level from LEVELS, marking the user's current level, plus a remove
 * button. Every choice goes to the listener with the ShareUser the sheet was opened for, and the
 * sheet then dismisses. The user and the folder flag travel in the fragment arguments from
 * newInstance; the listener is set directly on the instance.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.navigation.bottomsheet.ImmersiveSheetDialogFragment;

/**
 * Sheet to pick the authority level of an invited user, or to remove the user. Without a user the
 * choice applies to every invited user. Upload-only is offered for folders only.
 */
public class AuthoritySheetDialogFragment extends ImmersiveSheetDialogFragment {

    public interface OnActionItemClickListener {
        void onAuthoritySelected(ShareUser shareUser, String selectedAuthority);

        void onRemoveSelected(ShareUser shareUser);
    }

    /**
     * Rows follow this array's order. LEVEL_4 is dropped for non-folders, so a file's sheet has
     * three rows.
     */
    private static final String[] LEVELS = {"LEVEL_1", "LEVEL_2", "LEVEL_3", "LEVEL_4"};

    private OnActionItemClickListener actionItemListener;

    public static AuthoritySheetDialogFragment newInstance(ShareUser shareUser, boolean isFolder) {
        Bundle args = new Bundle();
        // shareUser may be null. It is then read back as null, and the listener gets null for both
        // a level choice and a removal.
        args.putParcelable("ARG_SHARE_USER", shareUser);
        args.putBoolean("ARG_IS_FOLDER", isFolder);
        AuthoritySheetDialogFragment fragment = new AuthoritySheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        actionItemListener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.authority_sheet_fragment, null);
        dialog.setContentView(contentView);

        ShareUser shareUser = getArguments().getParcelable("ARG_SHARE_USER");
        boolean isFolder = getArguments().getBoolean("ARG_IS_FOLDER");
        // With no user there is no current level, so no row shows as selected.
        String current = shareUser == null ? null : shareUser.getAuthorityLevel();
        ViewGroup container = contentView.findViewById(R.id.authority_item_layout);

        for (String level : LEVELS) {
            if (!isFolder && "LEVEL_4".equals(level)) continue;
            View row = View.inflate(getContext(), R.layout.authority_sheet_item, null);
            // Levels are matched by string equality; a current level that is not in LEVELS selects
            // no row.
            boolean selected = level.equals(current);
            ((ImageView) row.findViewById(R.id.icon_view)).setImageResource(ShareConfig.getAuthorityIconRes(level, selected));
            TextView label = row.findViewById(R.id.textview);
            label.setText(ShareConfig.getAuthorityLabelByLevel(level));
            label.setSelected(selected);
            row.setOnClickListener(v -> {
                // level is captured separately for each row, so each row reports its own level
                // after the loop has finished.
                if (actionItemListener != null) actionItemListener.onAuthoritySelected(shareUser, level);
                dismiss();
            });
            container.addView(row);
        }

        contentView.findViewById(R.id.remove_button).setOnClickListener(v -> {
            // Called with the same shareUser as the level rows, which is null when the sheet was
            // opened without one.
            if (actionItemListener != null) actionItemListener.onRemoveSelected(shareUser);
            dismiss();
        });
    }
}
