/*
 * Persists LogBatch objects as UTF-8 JSON arrays, one file per batch in a directory per API key
 * under the app's files directory, and reads them back one at a time. The three public methods
 * synchronize on the single instance, so a store, load and remove never overlap within the
 * process. Loading leaves the file in place, so a batch is deleted only by an explicit remove with
 * the same batch ID.
 */
package com.pridalio.android.logger.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.common.JsonWrapper;
import com.pridalio.android.logger.LogBatch;
import com.pridalio.android.logger.LogData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps unsent log batches as files, one per batch, in {@code files/toast/logger/<apiKey>/}. The
 * file name is the batch ID, so storing a batch twice keeps one copy. Batches load oldest first.
 */
public final class LogStorage {

    private static final LogStorage INSTANCE = new LogStorage();

    private LogStorage() {
    }

    public static LogStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Each API key gets its own directory, so batches of different keys never mix.
     */
    private static File directory(Context context, String apiKey) {
        return new File(context.getFilesDir(), "toast/logger/" + apiKey);
    }

    public synchronized void store(@NonNull Context context, @NonNull String apiKey, @NonNull LogBatch batch)
            throws LogStorageException {
        File dir = directory(context, apiKey);
        // The batch is serialized before touching the disk, so a serialization failure leaves no
        // partial file.
        JSONArray logs = new JSONArray();
        for (int i = 0; i < batch.size(); i++) {
            logs.put(new JsonWrapper(batch.getLog(i)).getJsonObject());
        }
        // isDirectory is checked first so an existing directory skips mkdirs, which also creates
        // missing parents.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new LogStorageException("Cannot create " + dir, null);
        }
        // FileOutputStream truncates an existing file, so storing the same batch ID again replaces
        // the earlier content.
        try (OutputStream out = new FileOutputStream(new File(dir, batch.getBatchId().toString()))) {
            out.write(logs.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new LogStorageException("Failed to store log batch", e);
        }
    }

    public synchronized void remove(@NonNull Context context, @NonNull String apiKey, @NonNull LogBatch batch)
            throws LogStorageException {
        File file = new File(directory(context, apiKey), batch.getBatchId().toString());
        // A missing file is not an error, so removing the same batch twice succeeds.
        if (file.exists() && !file.delete()) {
            throw new LogStorageException("Cannot delete " + file, null);
        }
    }

    /**
     * The oldest stored batch, or null when none is stored. The batch stays stored until removed.
     */
    @Nullable
    public synchronized LogBatch loadNext(@NonNull Context context, @NonNull String apiKey) throws LogStorageException {
        // listFiles returns null when the directory does not exist or cannot be listed; either way
        // nothing is stored.
        File[] files = directory(context, apiKey).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // Sorts by the most significant 64 bits of each name's UUID, compared as signed longs. A
        // name that is not a UUID makes UUID.fromString throw IllegalArgumentException here,
        // before the try below, so it reaches the caller unwrapped.
        Arrays.sort(files, (a, b) -> Long.compare(UUID.fromString(a.getName()).getMostSignificantBits(),
                UUID.fromString(b.getName()).getMostSignificantBits()));
        File file = files[0];
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop repeats because read may return
            // fewer bytes than asked, stops early at end of stream, and only the bytes actually
            // read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray array = new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
            List<LogData> logs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Every element must be an object, or getJSONObject throws and the load fails as a
                // whole.
                logs.add(new LogData(toMap(array.getJSONObject(i))));
            }
            // The ID is taken back from the file name, so a later remove with this batch finds the
            // same file.
            return new LogBatch(UUID.fromString(file.getName()), logs);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            throw new LogStorageException("Failed to load log batch " + file.getName(), e);
        }
    }

    /**
     * Converts nested objects into maps recursively and JSON null into null; arrays stay as
     * JSONArray values.
     */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }
}
