/*
 * Base for the app's bottom sheets. After the dialog is set up, it copies the host activity's
 * system UI visibility flags onto the dialog window. Each time the sheet starts, it opens fully
 * expanded and skips the collapsed state.
 */
package com.milevo.toast.file.view.navigation.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that keeps the host activity's system UI flags, so an immersive screen stays
 * immersive while the sheet is open, and that opens fully expanded.
 */
public class ImmersiveSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        Activity activity = getActivity();
        Window window = dialog.getWindow();
        if (activity != null && window != null) {
            // The flags are copied once, in setupDialog, so flags the activity changes later are
            // not carried over. If the activity or the dialog window is null, nothing is copied.
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetBehavior<?> behavior = ((BottomSheetDialog) getDialog()).getBehavior();
            // With skipCollapsed set, dragging the sheet down hides it instead of stopping
            // half-open.
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
