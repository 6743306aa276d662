/*
 * Base fragment that forwards toasts, network checks and the network message to its host activity.
 * Each helper first checks that the fragment is attached to an activity that is not finishing, so
 * a call arriving after detachment does nothing.
 */
package com.pridalio.android.paycoid.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.NetworkStateUtils;
import com.pridalio.android.paycoid.util.PaycoIdUtils;
import com.pridalio.android.paycoid.widget.PaycoIdToast;

public class BaseFragment extends Fragment {

    public void displayMsg(String msg) {
        Activity activity = getActivity();
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return;
        }
        PaycoIdToast.makeText(activity, msg).show();
    }

    public boolean isDataConnected() {
        Activity activity = getActivity();
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            // A detached or finishing host reports no connection instead of throwing.
            return false;
        }

        return NetworkStateUtils.isDataConnected(activity);
    }

    @SuppressLint("NewApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // On API level 15 and above, the fragment is marked user-visible again after its state is
        // saved. SuppressLint silences the lint API-level warning for this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setUserVisibleHint(true);
        }
    }

    public void showMsgNetworkAvailable(LangType langType) {
        Activity activity = getActivity();
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return;
        }
        PaycoIdUtils.showMsgNetworkAvailableOnUiThread(activity, langType);
    }
}
