/*
 * Checks that CrashUploader turns a CrashReport into one log entry carrying the crash type, fatal
 * level, message, session id, base64 dump and user fields. A stub Logger captures the entry and
 * immediately reports it as transferred back to the uploader, so the whole send cycle runs on the
 * test thread. A stub SessionState reports a started session with a fixed id. The entry's toString
 * is parsed as JSON to read the fields.
 */
package com.pridalio.android.crash;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.pridalio.android.crash.session.SessionState;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.Logger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashUploaderTest {

    @Test
    public void crashReportBecomesCrashLogWithDumpSessionAndUserFields() throws Exception {
        final AtomicReference<LogEntry> sent = new AtomicReference<>();
        // A one-element array lets the anonymous Logger refer to the uploader, which can only be
        // created after the logger exists.
        final CrashUploader[] uploader = new CrashUploader[1];
        Logger logger = new Logger() {
            @Override
            public void log(LogEntry logData) {
                sent.set(logData);
                // Reporting the transfer right away completes the hand-off inside send, so nothing
                // is left pending when the assertions run.
                uploader[0].onLogTransferred(logData);
            }

            @Override
            public void setListener(LoggerListener listener) {
            }

            @Override
            public void setUserField(String name, Object value) {
            }
        };
        SessionState session = new SessionState() {
            @Override
            public String getSessionId() {
                return "session-1";
            }

            @Override
            public boolean isStarted() {
                return true;
            }
        };
        uploader[0] = new CrashUploader(logger, session);
        // The provider's map is expected to appear under userFields in the sent entry.
        uploader[0].setUserFieldsProvider(() -> Collections.<String, Object>singletonMap("screen", "main"));

        uploader[0].send(CrashReport.newBuilder().message("boom").style("android-java").symbolMethod("proguard")
                .dump("trace".getBytes(StandardCharsets.UTF_8)).build());

        JSONObject json = new JSONObject(sent.get().toString());
        assertEquals("CRASH", json.getString("logType"));
        assertEquals("FATAL", json.getString("logLevel"));
        assertEquals("boom", json.getString("body"));
        assertEquals("session-1", json.getString("SessionID"));
        // The dump bytes travel base64-encoded without line breaks in dmpData, so decoding with
        // NO_WRAP must give back "trace".
        assertEquals("trace", new String(Base64.decode(json.getString("dmpData"), Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals("main", json.getJSONObject("userFields").getString("screen"));
    }
}
