/*
 * Shows one announcement at a time as a dialog fragment under a fixed tag, and moves on to the
 * next announcement when the user dismisses it. The dismiss listener built here links back to the
 * Announcer. It may close the current announcement, and it then always asks for the next one, so
 * announcements appear one after another rather than stacked.
 */
package com.milevo.toast.file.view.base.dialog;

import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.common.announce.Announcer;
import com.milevo.toast.file.model.notice.Announcement;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.main.AnnounceDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * Factory for showing announcement dialogs.
 */
public class AnnounceDialogs {

    /**
     * The same tag is used to look up an existing announcement dialog and to show a new one, which
     * is how a duplicate is detected.
     */
    private static final String TAG_DIALOG = "AnnounceDialogFragment";

    /**
     * Shows the announcement dialog unless one is already showing.
     */
    public static void showAnnounceDialog(FragmentManager fragmentManager, BaseAppCompatActivity activity,
                                          final Announcer announcer, final Announcement announcement) {

        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG_DIALOG);
        if (announcer == null || announcement == null) {
            return;
        }
        // An announcement dialog that is already showing wins, and the new request is dropped
        // rather than queued.
        if (dialogFragment != null && dialogFragment.getShowsDialog()) {
            return;
        }

        try {
            AnnounceDialogFragment.OnClickListener onClickListener = new AnnounceDialogFragment.OnClickListener() {
                @Override
                public void onDismiss(boolean isChecked) {
                    // The checkbox state decides whether the announcement is closed. showNext runs
                    // in both cases, so the chain continues.
                    if (isChecked) {
                        announcer.closeAnnouncement(announcement);
                    }
                    announcer.showNext();
                }
            };

            AnnounceDialogFragment announceDialog = AnnounceDialogFragment.newInstance(announcement);
            announceDialog.setDismissListener(onClickListener);
            announceDialog.show(fragmentManager, TAG_DIALOG);

        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            // The exception is swallowed. If show fails, the listener is never attached to a
            // visible dialog, so showNext is not called and the chain stops here.
            BaseLog.d("showAnnounceDialogFragment> IllegalStateException" + e);
        }
    }
}
