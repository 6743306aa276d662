/*
 * Vibrates once for the given milliseconds, using VibrationEffect from Oreo on and the older
 * duration call before that. A null context does nothing.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationUtils {
    /**
     * 진동주기
     * @param _millisec : 진동시간
     */
    public static void vibrate(Context ctx, int _millisec) {
        if(ctx == null) {
            return;
        }

        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

        if (VersionUtils.isOreoOrAbove()) {
            vibrator.vibrate(VibrationEffect.createOneShot(_millisec, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(_millisec);
        }
    }
}
