/*
 * Maps each indicator kind to its view class and to a string-array resource of completion
 * messages. makeIndicatorView builds the matching view by reflection, and getCompleteMessage picks
 * one of three message templates from the final counts. Each array needs at least three entries,
 * each formatted with the finished count and then the total.
 */
package com.milevo.toast.file.view.navigation.updownload.indicatorview;

import android.content.Context;
import android.view.View;

import androidx.annotation.ArrayRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

import java.lang.reflect.InvocationTargetException;

public enum ViewType {
    UPLOAD(UploadIndicatorView.class, R.array.complte_upload_bottom_ui),
    DOWNLOAD(DownloadIndicatorView.class, R.array.complte_download_bottom_ui),
    REMOTE_UPLOAD(RemoteUploadIndicatorView.class, R.array.complte_remote_upload_bottom_ui);

    private final Class<? extends View> clazz;
    @ArrayRes
    private final int completeMsgRes;

    ViewType(Class<? extends View> clazz, @ArrayRes int completeMsgRes) {
        this.clazz = clazz;
        this.completeMsgRes = completeMsgRes;
    }

    /**
     * Chooses the template by outcome: index 2 when nothing finished, index 0 when some finished
     * with no failures or cancels, index 1 otherwise. For example, total 5, finished 3 and fail 2
     * selects index 1. Finished 0 selects index 2 whatever the other counts are.
     */
    public String getCompleteMessage(int totalCount, int finishedCount, int failCount, int cancelCount) {
        String[] completeMsgArray = AppApplication.appContext.getResources().getStringArray(completeMsgRes);

        if (finishedCount == 0) {
            return String.format(completeMsgArray[2], finishedCount, totalCount);
        } else if (failCount == 0 && cancelCount == 0) {
            return String.format(completeMsgArray[0], finishedCount, totalCount);
        } else {
            return String.format(completeMsgArray[1], finishedCount, totalCount);
        }
    }

    /**
     * Calls the single-argument Context constructor that each listed view class declares.
     * Reflective failures are rethrown as RuntimeException with the class in the message. The cast
     * requires the class to implement IndicatorViewInterface.
     */
    public IndicatorViewInterface makeIndicatorView(Context context) {
        try {
            return (IndicatorViewInterface) clazz.getConstructor(Context.class).newInstance(context);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("This is an invalid class : " + clazz, e);
        }
    }
}
