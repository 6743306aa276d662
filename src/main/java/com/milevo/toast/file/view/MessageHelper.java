/*
 * Builds styled text and shows toasts for the app's messages, using the application context for
 * strings and colors. The span builders return new Spannables and share no state. The debug-gated
 * toast methods post through one main-looper Handler, so the remoteUploadStopShown flag is only
 * touched on the main thread. Debug mode is checked when a posted task runs, not when it is
 * queued.
 */
package com.milevo.toast.file.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.DriveDeviceState;

public class MessageHelper {

    public static final float oneDpPx = ViewUtils.dpToPxFloat(1);
    /**
     * Truncated to whole pixels: at 3.0 px per dp this is 2 and oneThirdDpPx is 1; at 1.5 px per
     * dp they are 1 and 0.
     */
    public static final int twoThirdsDpPx = (int) (oneDpPx * (2f / 3f));
    public static final int oneThirdDpPx = (int) (oneDpPx / 3f);

    /**
     * Suppresses repeat remote-upload-stop toasts; read and written only inside tasks run by
     * mainHandler.
     */
    private static boolean remoteUploadStopShown = false;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Spannable colorizeRomanNumerals(String text) {
        SpannableString spannable = new SpannableString(text);
        int color = ContextCompat.getColor(AppApplication.appContext, R.color.c5);

        // Colors each occurrence of the single character Ⅰ, one character per span, searching on
        // from just past the previous match.
        int idx = text.indexOf("Ⅰ");
        while (idx >= 0) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannable.setSpan(span, idx, idx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            idx = text.indexOf("Ⅰ", idx + 1);
        }
        return spannable;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static SpannableString buildMaxMediaCountMessage(Context context) {
        String templete = context.getString(R.string.message_max_media_file_count);
        String countString = Integer.toString(1000);
        // The offset is taken from the template before replacement, so the span covers the four
        // characters of "1000" that replace the first @.
        int start = templete.indexOf("@");
        int end = start + countString.length();
        String text = templete.replace("@", countString);

        SpannableString spannable = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.A));
        spannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Returns the index of the slash before the last trimCount segments, never below 1. For
     * "a/bb/ccc" with trimCount 2, trimIndex starts at 7, loses 3 for "ccc" (4), then 3 for "bb"
     * plus its slash (1). With trimCount 1 the result is 4. With trimCount 3 or more it reaches -1
     * and is raised to 1.
     */
    public static int findPathTrimIndex(String displayPath, int trimCount) {
        // Empty input and paths without a slash give 0, the only result below 1.
        if (TextUtils.isEmpty(displayPath) || !displayPath.contains("/")) {
            // divider 가 포함되었을 때만.
            return 0;
        }

        String[] splitPath = displayPath.split("/");
        int count = splitPath.length;
        int totalLength = displayPath.length();
        int trimIndex = totalLength - 1;
        int minIndex = count - 1;
        int processTrimCount = Math.max(count - trimCount, 0);
        for (int i = minIndex; i >= processTrimCount; i--) {
            String token = splitPath[i];
            // The last token has no slash after it; each earlier token also removes the slash that
            // follows it.
            trimIndex -= (i == minIndex) ? token.length() : token.length() + 1;
        }

        return Math.max(trimIndex, 1);
    }

    /**
     * human 의 readable 형태로 용량 출력 (용량/전체 용량).
     */
    public static Spannable formatSizeRatio(long used, long total, int color) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        String text = StringUtils.formatFileSize(used, VersionUtils.getSizeFormatOption());
        String suffix = StringUtils.formatFileSize(total, VersionUtils.getSizeFormatOption());
        result.append(text).append("/").append(suffix);
        int end = text.length();
        // Only the used part before the slash is colored and bolded; if it formats as "1.2 GB",
        // just those six characters are styled.
        result.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    /**
     * 이미지, 비디오 등 미디어 아이템의 최대 갯수를 초과시 최대갯수를 초과했음을 알려주기 위한 (토스트) 용 메시지를 정의한다.
     *
     * @param mediaCount    미디어 아이템의 수
     */
    public static void showMediaCountLimitToast(int mediaCount, boolean isUpload) {
        // Above 1000 items the limit message is shown, from 101 to 1000 a softer warning, and at
        // 100 or fewer nothing. This toast runs on the calling thread and does not depend on debug
        // mode.
        if (mediaCount > 1000) {

            int downloadRes = isUpload ? R.string.upload : R.string.download;

            String value = AppApplication.appContext.getString(downloadRes);
            // The upload or download word fills the string's format argument first; then the first
            // @ is located and every @ is replaced with 1000.
            String templete = AppApplication.appContext.getString(R.string.message_max_media_file_count_from_outside, value);
            String countString = Integer.toString(1000);
            int start = templete.indexOf("@");
            int end = start + countString.length();
            String text = templete.replace("@", countString);

            SpannableString spannable = new SpannableString(text);
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(AppApplication.appContext, R.color.A));
            spannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ToastHelper.showToast(spannable.toString());

        } else if (mediaCount > 100) {

            int downloadRes = isUpload ? R.string.upload : R.string.download;

            String value = AppApplication.appContext.getString(downloadRes);
            String message = AppApplication.appContext.getString(R.string.message_many_media_file_count, value);
            ToastHelper.showToast(message);
        }
    }

    private static boolean suppressToast = false;
    public static void setSuppressToast(boolean suppress){
        suppressToast = suppress;
    }

    public static void showToastRes(@StringRes int resId){
        // Posting lets callers on any thread reach the main thread.
        mainHandler.post(() -> {
            if(AppSession.isDebugEnabled()){
                ToastHelper.showToast(AppApplication.appContext.getString(resId));
            }
        });
    }

    public static void showToastText(String text){
        mainHandler.post(() -> {
            if(AppSession.isDebugEnabled()){
                ToastHelper.showToast(text);
            }
        });
    }

    public static void showDelayedToast(@StringRes int resId, String deviceId){
        // After 2 seconds the toast shows only if the device is still reported offline, so a brief
        // drop shows nothing.
        mainHandler.postDelayed(() -> {
            if(AppSession.isDebugEnabled() && !DriveDeviceState.getInstance().isDeviceOnline(deviceId)){
                ToastHelper.showToast(AppApplication.appContext.getString(resId));
            }

        }, 2000L);
    }

    /**
     * Shows at most once until a reset runs, and each call schedules its own reset 10 seconds
     * later. For example, calls at 0 s and 8 s show one toast. The first call's reset clears the
     * flag at 10 s, so a call at 11 s shows again.
     */
    public static void showRemoteUploadStopToast(){
        mainHandler.post(() -> {
            if(!remoteUploadStopShown){
                // The flag is set even when debug mode is off, so suppression applies either way.
                remoteUploadStopShown = true;
                if(AppSession.isDebugEnabled()) {
                    ToastHelper.showToast(AppApplication.appContext.getString(R.string.message_remote_upload_stop));
                }
            }
        });

        mainHandler.postDelayed(() -> remoteUploadStopShown = false, 10000L);
    }
}
