package com.pridalio.android.paycoid.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast message 기능 Wrapper
 */
public class PaycoIdToast {
    /**
     * Duration default
     */
    public static final int DURATION_DEFAULT = 0;

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param text     The text to show.  Can be formatted text.
     * @return  Toast
     */
    public static Toast makeText(Context context, CharSequence text) {
        // DURATION_DEFAULT is 0, the same value as Toast.LENGTH_SHORT.
        return makeText(context, text, DURATION_DEFAULT);
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #DURATION_DEFAULT}
     *                 or {@link Toast#LENGTH_LONG}
     * @return  Toast
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Only builds the toast, and the caller still has to call show(). The duration is passed
        // to Toast unchanged.
        return Toast.makeText(context, text, duration);
    }
}
