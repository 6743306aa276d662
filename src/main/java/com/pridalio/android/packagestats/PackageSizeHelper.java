package com.pridalio.android.packagestats;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import static android.Manifest.permission.GET_PACKAGE_SIZE;

/**
 * Provides methods for getting the app size from the internal hidden API.
 *
 */
public class PackageSizeHelper {

    /**
     * Returns sizes of each package.
     * This method blocks until the sizes are measured or one second has passed.
     *
     * @param context     the context used to get the package manager
     * @param packageName the fully qualified name of the package you want to compute the sizes of
     * @return the {@link PackageStats} object or {@code null} if an error has occurred
     */
    @RequiresPermission(GET_PACKAGE_SIZE)
    @WorkerThread
    public static PackageStats getPackageStats(@NonNull Context context, @NonNull String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            // A one-element array lets the anonymous callback hand back its result, since captured
            // locals must be effectively final.
            final PackageStats[] packageStatsHolder = {null};
            final Object lock = new Object();

            // getPackageSizeInfo is not public API, so it is looked up by reflection. If it is
            // missing, NoSuchMethodException is thrown and null is returned.
            Method getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfoMethod.invoke(pm, packageName, new IPackageStatsObserver.Stub() {

                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    synchronized (lock) {
                        // The stats are stored even when succeeded is false.
                        packageStatsHolder[0] = pStats;
                        lock.notify();
                    }
                }
            });

            synchronized (lock) {
                // The wait lasts at most 1000 ms. If the callback already ran, the stored result
                // is still returned. On timeout the holder is still null.
                lock.wait(1000);
            }

            return packageStatsHolder[0];
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }
}
