/*
 * Gathers app, OS, device, memory and thread facts into an ordered map that StackTraceDumper
 * prints line by line at the top of a dump.
 */
package com.pridalio.android.crash;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.pridalio.android.appinfo.AppInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the device and app facts written at the top of a crash dump. */
public class SystemInfoCollector {

    private final Context context;

    public SystemInfoCollector(@NonNull Context context) {
        // The application context is kept when there is one, so a collector built from an Activity
        // does not hold on to that Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public Map<String, String> collect() {
        // LinkedHashMap keeps insertion order, which becomes the line order of the dump.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("Package", context.getPackageName());
        // String.valueOf turns a null version name into the text "null".
        info.put("AppVersion", String.valueOf(AppInfo.getVersionName(context)));
        info.put("OS", "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        info.put("Manufacturer", Build.MANUFACTURER);
        info.put("Model", Build.MODEL);
        Runtime runtime = Runtime.getRuntime();
        // These are Java heap figures in bytes at the moment of the call.
        info.put("FreeMemory", String.valueOf(runtime.freeMemory()));
        info.put("TotalMemory", String.valueOf(runtime.totalMemory()));
        // This is the name of the thread that calls collect(), which is not necessarily the thread
        // that crashed.
        info.put("Thread", Thread.currentThread().getName());
        return info;
    }
}
