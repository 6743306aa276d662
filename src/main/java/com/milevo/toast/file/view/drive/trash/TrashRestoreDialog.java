/*
 * Builds the restore confirmation text and passes it to the base dialog. A single file name is
 * coloured inside its message, and a null name selects the restore-all message. The
 * message_duplication_restore text is then appended to either form.
 */
package com.milevo.toast.file.view.drive.trash;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.view.base.BaseAlertDialogFragment;

public class TrashRestoreDialog extends BaseAlertDialogFragment {
    public void showRestoreMessage(final String fileName) {
        final CharSequence message;

        if (fileName != null) {
            final SpannableString spanFileName = new SpannableString(AppApplication.appContext.getString(R.string.message_restore_item, fileName));
            message = spanFileName;

            // colours the file name that follows the opening bracket
            final int spanColor = ContextCompat.getColor(AppApplication.appContext, R.color.A);
            // Colours fileName's length of characters, starting just after the first '['. If there
            // is no '[', indexOf returns -1 and the colour starts at index 0.
            final int spanStart = message.toString().indexOf("[") + 1;
            final int spanEnd = spanStart + fileName.length();
            spanFileName.setSpan(new ForegroundColorSpan(spanColor), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            message = AppApplication.appContext.getString(R.string.message_restore_all);
        }

        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The builder keeps the colour span from the SpannableString when it appends it.
        stringBuilder.append(message).append(AppApplication.appContext.getString(R.string.message_duplication_restore));

        setMessage(stringBuilder);
    }
}
