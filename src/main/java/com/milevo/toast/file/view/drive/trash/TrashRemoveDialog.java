/*
 * Builds the confirmation text for deleting trash entries and hands it to the base dialog. A
 * single file name is coloured inside its message, while a null name switches to the remove-all
 * message built with trashName.
 */
package com.milevo.toast.file.view.drive.trash;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.view.base.BaseAlertDialogFragment;

public class TrashRemoveDialog extends BaseAlertDialogFragment {
    public void showRemoveMessage(final String fileName, final String trashName) {
        final CharSequence message;
        if (fileName != null) {
            final SpannableString spanFileName = new SpannableString(AppApplication.appContext.getString(R.string.message_remove_item, fileName));
            message = spanFileName;

            // colours the file name that follows the opening bracket
            final int spanColor = ContextCompat.getColor(AppApplication.appContext, R.color.A);
            // The colour starts just after the first '['. For a message like "Delete [a.txt]?" it
            // covers indexes 8 up to 13, which is exactly a.txt. With no '[' in the message,
            // indexOf gives -1 and the colour starts at 0.
            final int spanStart = message.toString().indexOf("[") + 1;
            final int spanEnd = spanStart + fileName.length();
            spanFileName.setSpan(new ForegroundColorSpan(spanColor), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            message = AppApplication.appContext.getString(R.string.message_remove_all, trashName);
        }

        setMessage(message);
    }
}
