/*
 * Stores one log batch under a key, loads it back with its id, message and createTime intact, and
 * then removes it. A load after the removal finds nothing under that key.
 */
package com.pridalio.android.logger.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.pridalio.android.logger.LogBatch;
import com.pridalio.android.logger.LogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LogStorageTest {

    @Test
    public void storedBatchLoadsBackUntilRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogData log = new LogData();
        log.setLogMessage("kept for later");
        // Stored as a long so the round trip can be checked against getCreateTime.
        log.setField("createTime", 1234L);
        LogBatch batch = new LogBatch(Collections.singletonList(log));

        LogStorage.getInstance().store(context, "key", batch);
        LogBatch loaded = LogStorage.getInstance().loadNext(context, "key");

        assertEquals(batch.getBatchId(), loaded.getBatchId());
        assertEquals("kept for later", loaded.getLog(0).getLogMessage());
        assertEquals(1234L, loaded.getLog(0).getCreateTime());

        LogStorage.getInstance().remove(context, "key", loaded);
        // Once its only batch is removed, loadNext returns null for the key rather than an empty
        // batch.
        assertNull(LogStorage.getInstance().loadNext(context, "key"));
    }
}
