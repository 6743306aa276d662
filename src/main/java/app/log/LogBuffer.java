/*
 * Keeps a process-wide text log: append writes each message to Logcat and adds a "tag :: msg" line
 * to a shared buffer, trimming the oldest characters so it holds at most maxLength (10000)
 * characters.
 */
package app.log;

import android.util.Log;

public class LogBuffer {

    private static final StringBuilder buffer = new StringBuilder();
    private static int maxLength = 10000;

    public static void clear() {
        buffer.setLength(0);
    }

    public static String getContents() {
        return buffer.toString();
    }

    public static synchronized void append(String tag, String msg) {
        Log.d(tag, msg);
        String result = String.format("%s :: %s", tag, msg);
        buffer.append(result);
        buffer.append("\n");
        int bufferLength = buffer.length();
        // At 10005 characters the first 5 are deleted, so the oldest kept line can start mid-text.
        if (buffer.length() > maxLength) {
            buffer.delete(0, bufferLength - maxLength);
        }
    }
}
