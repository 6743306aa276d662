/*
 * Shows a full-screen dialog reporting a finished clean-up and animates the freed size.
 * newInstance stores the content type, size and count in the arguments, and onViewCreated reads
 * them back into fields before building the message and starting the ticker. When the ticker
 * settles, a sparkle GIF plays. Every dismissal, whether from the OK button or the back key, goes
 * through dismiss, which logs a completion event and notifies the optional listener before
 * closing.
 */
package com.milevo.toast.file.view.local.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.robinhood.ticker.TickerView;
import com.robinhood.ticker.TickerUtils;

/**
 * The clean file success dialog fragment.
 *
 */
public class CleanFileSuccessDialogFragment extends AppCompatDialogFragment {

    /**
     * The dismiss listener.
     *
     */
    public interface OnDismissListener {

        /**
         * Clean file success dialog fragment is dismissed.
         *
         */
        void onDismiss();
    }

    private LocalReportContentType contentType;

    private OnDismissListener dismissListener;

    private long size;

    private int count;

    private TickerView tickerView;

    private ImageView sparkleView;

    /**
     * Builds a scrambled start value for the ticker by lowering each digit by an amount that
     * depends on its character index, wrapping below zero. For example, "12.5 MB" becomes "07.3
     * MB": '1' at index 0 goes down 1, '2' at index 1 goes down 5 and wraps to 7, and '5' at index
     * 3 goes down 2. Non-digits keep their place and still count toward the index.
     */
    private String shiftDigits(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        int[] prevDigitIncreaseList = { -1, -5, -3 };

        for (int i = 0; i < length; i++) {
            char prevChar = chars[i];
            if (!Character.isDigit(prevChar)) {
                continue;
            }

            int value = Character.getNumericValue(prevChar);
            int prevDigitIncrease = i < 3 ? prevDigitIncreaseList[i] : -2;
            chars[i] = Character.forDigit(shiftValue(value, prevDigitIncrease), 10);
        }
        return String.valueOf(chars);
    }

    /**
     * Adds the shift and wraps negatives into 0–9. For example, 2 + (-5) = -3 becomes 7. The
     * shifts are never below -9, so one wrap is enough.
     */
    private int shiftValue(int value, int prevDigitIncrease) {
        int increasedValue = value + prevDigitIncrease;
        return increasedValue < 0 ? increasedValue + 10 : increasedValue;
    }

    private String getSuccessMessage() {
        switch (contentType) {
        case MASSIVE_FILE:
            return getString(R.string.massive_file_clean_success_message);

        case CACHE_FOLDER:
            return getString(R.string.cache_folder_clean_success_message);

        case UNUSED_APP:
            // Only the unused-app message takes a parameter, the number of removed apps.
            return getString(R.string.unused_app_clean_success_message, String.valueOf(count));

        case DUPLICATE_FILE:
            return getString(R.string.duplicate_file_clean_success_message);

        default:
            return "";
        }
    }

    /**
     * Consumes back-key events by dismissing, so the back key also takes the logging path. All
     * other keys return false and are handled as usual.
     */
    private boolean onBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    private void onOkClick(View view) {
        dismiss();
    }

    private void logCompletionEvent() {
        // Without a type there is no event to map, so nothing is logged.
        if (contentType == null) {
            return;
        }

        FirebaseAnalyticsEventType eventType = null;
        switch (contentType) {
            case MASSIVE_FILE: {
                eventType = FirebaseAnalyticsEventType.LOCAL_STORAGE_REPORT_DEL_BIG_FILE_COMPLETE;
                break;
            }

            case CACHE_FOLDER: {
                eventType = FirebaseAnalyticsEventType.LOCAL_STORAGE_REPORT_DEL_CACHE_FILE_COMPLETE;
                break;
            }

            case UNUSED_APP: {
                eventType = FirebaseAnalyticsEventType.LOCAL_STORAGE_REPORT_DEL_APP_COMPLETE;
                break;
            }

            case DUPLICATE_FILE: {
                eventType = FirebaseAnalyticsEventType.LOCAL_STORAGE_REPORT_DEL_DUPLICATE_FILE_COMPLETE;
                break;
            }

            default: {
                break;
            }
        }
        FirebaseAnalyticsLogger.logEvent(eventType);
    }

    /**
     * Creates a new instance of the clean file success dialog.
     * @param contentType the local report content type
     * @param size the deleted file size
     * @param count the deleted app count
     * @return the clean file success dialog fragment
     */
    public static CleanFileSuccessDialogFragment newInstance(LocalReportContentType contentType, long size, int count) {
        CleanFileSuccessDialogFragment f = new CleanFileSuccessDialogFragment();

        Bundle args = new Bundle();
        // These keys must match the ones read in onViewCreated.
        args.putSerializable("type", contentType);
        args.putLong("size", size);
        args.putInt("count", count);
        f.setArguments(args);

        // The style is applied at creation, before the dialog is built.
        f.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LockScreenDialog);
        return f;
    }

    private void applyStatusBarStyle(Dialog dialog) {
        // Status-bar colouring needs Lollipop. The translucent flag must be cleared and the
        // system-bar background flag set, or the colour has no effect.
        if (!VersionUtils.isLollipopOrLater()) {
            return;
        }

        if (dialog == null || dialog.getWindow() == null || getContext() == null) {
            return;
        }

        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.c0));
    }

    private void startSparkle() {
        // Runs from a delayed post, so the fragment may be detached or its view gone by the time
        // it runs.
        if (getContext() == null || sparkleView == null) {
            return;
        }

        Glide.with(getContext())
                .asGif()
                .load(R.drawable.sparkle)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(sparkleView);
    }

    private void startTicker() {
        String formattedSize = StringUtils.formatFileSize(size);
        tickerView.setCharacterLists(TickerUtils.provideNumberList());
        tickerView.setAnimationDuration(1200L);
        // Setting the scrambled text first gives the ticker a starting value, so the second call
        // rolls each digit over 1200 ms to the real size.
        tickerView.setText(shiftDigits(formattedSize));
        tickerView.setText(formattedSize);

        // The delay matches the ticker duration, so the sparkle starts when the digits settle.
        tickerView.postDelayed(this::startSparkle, 1200);
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        // Logging and the listener callback run before the fragment is removed.
        logCompletionEvent();

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clean_file_success_dialog_fragment, container);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Installed on every resume so the dialog routes the back key to onBackKey.
            dialog.setOnKeyListener(this::onBackKey);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the view stays unbound, and the ticker never starts.
        if (args == null) {
            return;
        }

        applyStatusBarStyle(getDialog());

        // The fields must be filled before getSuccessMessage and startTicker, which read them.
        contentType = (LocalReportContentType) args.getSerializable("type");
        size = args.getLong("size");
        count = args.getInt("count");

        Button okButton = (Button) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this::onOkClick);
        TouchEffectUtils.applyPressEffect(okButton);

        TextView messageTextView = (TextView) view.findViewById(R.id.message_textview);
        messageTextView.setText(getSuccessMessage());

        tickerView = view.findViewById(R.id.tickerview);
        sparkleView = view.findViewById(R.id.ani_imageview);
        startTicker();
    }
}
