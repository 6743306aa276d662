/*
 * Static helpers for checking the current process, ending the app, and reading, logging or copying
 * Bundle and Intent contents. isMainProcess finds this process's pid among the running processes
 * and compares its name with a fixed process name, logging details when the names differ.
 * getBundleValue and hasBundleKey scan the Bundle key set the same way. copyIntent and printIntent
 * work on the data URI, type, action and extras of an Intent. The class has no fields, so the
 * methods share no state and can be called in any order.
 */
package com.milevo.toast.file.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Iterator;
import java.util.Set;

public class AppUtils {
    /**
     * Returns true only if the entry with this pid has the fixed process name. A pid entry with
     * another name is logged and the loop goes on. Any exception thrown while querying is logged
     * and gives false.
     */
    public static boolean isMainProcess(Context ctx) {
        try {
            int pid = android.os.Process.myPid();

            // "activity" is the string value of Context.ACTIVITY_SERVICE, so this cast yields the
            // ActivityManager.
            for (ActivityManager.RunningAppProcessInfo newProcess : ((ActivityManager) ctx.getSystemService("activity")).getRunningAppProcesses()) {
                if (newProcess.pid == pid) {
                    if (TextUtils.equals(newProcess.processName, "com.milevo.toast.file")) {
                        return true;
                    }

                    // The importance reason component may be null, so the log line uses the text
                    // NULL in place of its package and class.
                    ComponentName term = newProcess.importanceReasonComponent;
                    BaseLog.e("currently open in another process. processName: " + newProcess.processName + ", importanceReasonCode: " + newProcess.importanceReasonCode + ", importance: " + newProcess.importance + ", packageName: " + (term != null ? term.getPackageName() : "NULL") + ", className: " + (term != null ? term.getClassName() : "NULL") + ", pkgList: " + StringUtils.concat(newProcess.pkgList));
                }
            }
        } catch (Exception e) {
            BaseLog.w("checkMainProcess e: " + e);
        }

        return false;
    }

    /**
     * Finishes this activity and those below it in the task with the same affinity, then ends the
     * VM with status 0. A null activity makes the call do nothing, and the process keeps running.
     */
    public static void finishAffinityAndExit(Activity activity) {
        if(activity == null) return;

        ActivityCompat.finishAffinity(activity);
        System.exit(0);
    }

    /**
     * Scans the keys and returns the value of the first key matching through
     * StringUtils.equalsNonNull. A null bundle or no match gives null.
     */
    public static Object getBundleValue(Bundle bundleObj, String key) {
        if (bundleObj != null) {
            Set<String> keys = bundleObj.keySet();
            Iterator it = keys.iterator();

            while (it.hasNext()) {
                String keyValue = (String) it.next();
                if (StringUtils.equalsNonNull(keyValue, key)) {
                    return bundleObj.get(keyValue);
                }
            }
        }

        return null;
    }

    /**
     * A null name returns null without touching ctx, and a failed load prints the stack trace and
     * also returns null. The raw Class is returned through an unchecked conversion, so a class
     * that is not an Activity is still returned.
     */
    public static Class<? extends Activity> loadActivityClass(Context ctx, String actClassName) {
        if (actClassName == null) {
            return null;
        } else {
            ClassLoader actClassLoader = ctx.getClassLoader();
            Class actClass = null;

            try {
                actClass = actClassLoader.loadClass(actClassName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return actClass;
        }
    }

    /**
     * Uses the same key scan as getBundleValue but only reports whether a match exists, so a key
     * stored with a null value still gives true.
     */
    public static boolean hasBundleKey(Bundle bundleObj, String key) {
        if (bundleObj != null) {
            Set<String> keys = bundleObj.keySet();
            Iterator it = keys.iterator();

            while (it.hasNext()) {
                String keyValue = (String) it.next();
                if (StringUtils.equalsNonNull(keyValue, key)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isServiceRunning(Context _ctx, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) _ctx.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service, so the list is not cut short before a
        // match is found.
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if(serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The intent must be non-null. The method logs action, type and URI, then each extra. When
     * bPrintBundle is true, an extra that is a Bundle has its own keys logged.
     */
    public static void printIntent(Intent intent, boolean bPrintBundle) {
        String action = intent.getAction();
        String type = intent.getType();
        Uri uri = intent.getData();
        Bundle bundle = intent.getExtras();

        BaseLog.d("printIntent> [action: " + action + ", type: " + type + ", uri: " + uri + "]");
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator it = keys.iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = bundle.get(key);

                BaseLog.d("printIntent> [key: " + key + "= value: " + value + "]");

                // The exact class check skips Bundle subclasses, and only one nested level is
                // printed.
                if (bPrintBundle && value != null && value.getClass() == Bundle.class) {
                    Bundle b = (Bundle) value;
                    Set<String> kk = b.keySet();
                    Iterator itt = kk.iterator();

                    while (itt.hasNext()) {
                        String kkey = (String) itt.next();
                        BaseLog.d("printIntent> [key: " + kkey + "= value: " + b.get(kkey) + "]");
                    }
                }
            }
        }
    }

    /**
     * Only non-null parts of _orgIntent are written, so any part that is null there keeps its
     * current value in _intent. Extras are merged through putExtras rather than replaced.
     */
    public static void copyIntent(Intent _intent, Intent _orgIntent) {
        if (_intent == null || _orgIntent == null) {
            return;
        }

        Bundle extras = _orgIntent.getExtras();
        String action = _orgIntent.getAction();
        String type = _orgIntent.getType();
        Uri uriData = _orgIntent.getData();
        if (uriData != null) {
            _intent.setData(uriData);
        }

        if (extras != null) {
            _intent.putExtras(extras);
        }

        if (action != null) {
            _intent.setAction(action);
        }

        // setData clears the type and setType clears the data, so when both exist they are set
        // together to keep both.
        if (type != null) {
            if (uriData != null) {
                _intent.setDataAndType(uriData, type);
            } else {
                _intent.setType(type);
            }
        }
    }
}
