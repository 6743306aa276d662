/*
 * Turns minidump files left by the native library into CrashReports for a CrashReportSender.
 * newDefaultReporter loads the library and fixes the dump directory. perform() sends and deletes
 * the dumps already there, one after another on the calling thread, and then hands the directory
 * path to the native side for later crashes.
 */
package com.pridalio.android.crash.ndk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.crash.CrashAction;
import com.pridalio.android.crash.CrashReport;
import com.pridalio.android.crash.CrashReportSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Native crash reporting: the native library writes a minidump into {@code files/toast/ndk-dumps}
 * when native code crashes; on the next start the dumps left there are sent and deleted.
 */
public final class NativeCrashReporter implements CrashAction {

    private static final String LIBRARY = "toast-crash-reporter";

    private final File dumpDirectory;
    private final CrashReportSender sender;

    private NativeCrashReporter(@NonNull File dumpDirectory, @NonNull CrashReportSender sender) {
        this.dumpDirectory = dumpDirectory;
        this.sender = sender;
    }

    /**
     * @throws UnsatisfiedLinkError if the native library is not in the app
     */
    @NonNull
    public static CrashAction newDefaultReporter(@NonNull Context context, @NonNull CrashReportSender sender) {
        // Loading the library first means a missing library throws here, before any reporter
        // exists.
        System.loadLibrary(LIBRARY);
        return new NativeCrashReporter(new File(context.getFilesDir(), "toast/ndk-dumps"), sender);
    }

    @Override
    public void perform() {
        // If the directory is missing and cannot be created, perform() returns without installing
        // the native handler.
        if (!dumpDirectory.isDirectory() && !dumpDirectory.mkdirs()) {
            return;
        }
        // listFiles() returns null on an I/O error, and then nothing is sent.
        File[] dumps = dumpDirectory.listFiles();
        if (dumps != null) {
            for (File dump : dumps) {
                try {
                    // send() runs synchronously for each dump; with CrashUploader as sender, each
                    // call can block for up to 5 seconds.
                    sender.send(CrashReport.newBuilder()
                            .message("Native crash")
                            .style("android-ndk")
                            .symbolMethod("breakpad")
                            .dump(read(dump))
                            .build());
                } catch (IOException ignored) {
                    // An unreadable dump is dropped.
                }
                // The file is deleted after the attempt whether or not it succeeded; a dump whose
                // deletion fails is found again on the next perform().
                dump.delete();
            }
        }
        // nativeInstall runs after the scan, so dumps written during this run wait for the next
        // start.
        nativeInstall(dumpDirectory.getAbsolutePath());
    }

    private static byte[] read(File file) throws IOException {
        // The buffer is sized from the file length; if the stream ends early, the loop stops and
        // the unread tail of the array stays zero.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return data;
    }

    private static native void nativeInstall(String dumpDirectory);
}
