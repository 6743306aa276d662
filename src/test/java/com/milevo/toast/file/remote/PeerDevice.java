/*
 * The constructor runs in a fixed order: it opens a session for the account, registers the device,
 * asks v1/rtcs/connection for the relay URL and channels, then connects with socket.io and blocks
 * until both channels confirm their subscription. Each relay message is URL-decoded and dispatched
 * by messageType in onMessage. Replies go out through send, with relateTo set to the request's
 * messageId. Every HTTP call goes through upload with the session token. destinations carries
 * state from a file-send request to its later FINISH message.
 */
package com.milevo.toast.file.remote;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.PathUtils;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import stubserver.ApiServer;

/**
 * The user's second Android device in the job tests: it signs in on the server stand-in as the same user, registers
 * itself, subscribes its relay channels with socket.io and answers the storage-summary and file-list requests it gets
 * from a folder the test fills (its storage "/ES"), as a device would; it sends its files when asked, and takes files
 * sent to it into that folder. Every other message it gets is kept in {@link #received}.
 */
public class PeerDevice implements AutoCloseable {
    /**
     * The id the server assigned at registration; other devices address their messages to it.
     */
    public final String deviceId;
    /**
     * Unhandled messages in arrival order, which tests poll.
     */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    /** Where the files sent to this device go, by the id of their request. */
    private final java.util.Map<String, String> destinations = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * The session token from openSession, sent as X-AUTH-TOKEN on every HTTP call.
     */
    private final String token;
    /**
     * The local folder that stands for the storage named ES; paths under "/ES" map into it.
     */
    private final File folder;
    private final Socket socket;

    public PeerDevice(ApiServer server, ApiServer.Account account, String name, File folder) throws Exception {
        this.folder = folder;
        token = server.openSession(account);
        // Registers with a random seed per instance; the server's answer supplies the device id.
        deviceId = call("POST", "v1/devices", new JSONObject().put("seed", UUID.randomUUID().toString())
                .put("modelName", "Pixel").put("deviceName", name).put("isAccessible", true).put("osType", "ANDROID")
                .put("osVersion", 35)).getString("deviceId");
        JSONObject rtcs = call("GET", "v1/rtcs/connection?deviceId=" + deviceId, null);
        JSONObject channels = rtcs.getJSONObject("channels");
        IO.Options options = new IO.Options();
        // Each peer gets its own connection, and reconnection is off, so a dropped socket stays
        // dropped instead of resubscribing unseen.
        options.forceNew = true;
        options.reconnection = false;
        socket = IO.socket(rtcs.getString("url"), options);
        // Counts down once per subscribe_success reply: one for the user channel and one for the
        // device channel.
        CountDownLatch subscribed = new CountDownLatch(2);
        socket.on("connect", args -> {
            // Subscribing happens on the connect event, once the socket is up.
            for (String channel : new String[]{channels.optString("userChannel"), channels.optString("deviceChannel")}) {
                socket.emit("rtcs:channel", new JSONObject(java.util.Map.of("command", "subscribe", "name", channel)));
            }
        });
        socket.on("rtcs:channel", args -> {
            if (args[0].toString().contains("subscribe_success")) subscribed.countDown();
        });
        // Relay messages arrive URL-encoded and are decoded before JSON parsing.
        socket.on("on_message", args -> onMessage(URLDecoder.decode((String) args[0], StandardCharsets.UTF_8)));
        socket.connect();
        // Gives up after ten seconds, so a test cannot hang on a relay that never confirms.
        if (!subscribed.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("relay channels not subscribed");
    }

    /** Sends a message to another device through the server, as v1/message/send takes it. */
    public void send(String to, String messageType, String relateTo, JSONObject payload) throws Exception {
        JSONObject headers = new JSONObject().put("version", 4).put("messageId", UUID.randomUUID().toString())
                .put("from", deviceId).put("to", to).put("messageType", messageType).put("isSuccessful", true);
        // relateTo ties a reply to the messageId of the request it answers.
        if (relateTo != null) headers.put("relateTo", relateTo);
        call("POST", "v1/message/send", new JSONObject().put("headers", headers).put("payload", payload));
    }

    private void onMessage(String text) {
        try {
            JSONObject message = new JSONObject(text);
            JSONObject headers = message.getJSONObject("headers");
            String type = headers.getString("messageType");
            String from = headers.getString("from");
            String id = headers.getString("messageId");
            if (type.equals("DEVICE_SUMMARY_REQUEST")) {
                long used = 0;
                // Only the folder's direct entries are summed, so sizes inside subfolders are not
                // counted; the total is a fixed 2^30 bytes.
                for (File file : folder.listFiles()) used += file.length();
                JSONObject storage = new JSONObject().put("objectName", "ES").put("directory", "/ES").put("iconType", "ES")
                        .put("totalSize", 1L << 30).put("usageSize", used);
                send(from, "DEVICE_SUMMARY_RESPONSE", id, new JSONObject().put("totalSize", 1L << 30).put("usageSize", used)
                        .put("storageSummaryList", new JSONArray().put(storage)).put("gatherCountList", new JSONArray()));
            } else if (type.equals("FILE_LIST_REQUEST")) {
                String directory = new JSONObject(message.getString("payload")).getString("directory");
                JSONArray list = new JSONArray();
                // The root lists the single ES storage as a folder; any other directory is read
                // from the local folder.
                if (directory.equals("/")) {
                    list.put(new JSONObject().put("objectName", "ES").put("directory", "/").put("isFolder", true)
                            .put("objectSize", 0).put("storageType", "ES").put("iconType", "ES"));
                } else {
                    // The regex strips the leading storage segment: "/ES/Music" becomes "Music",
                    // and "/ES" becomes "", which is the folder itself.
                    for (File file : new File(folder, directory.replaceFirst("^/[^/]+/?", "")).listFiles()) {
                        list.put(new JSONObject().put("objectName", file.getName()).put("directory", directory)
                                .put("isFolder", file.isDirectory()).put("objectSize", file.isDirectory() ? 0 : file.length())
                                .put("modifiedTimestamp", file.lastModified()).put("storageType", "ES")
                                .put("iconType", FileTypeConfig.Type.getObjectTypeFromExt(
                                        PathUtils.getFileExtension(file.getName()), file.isDirectory()).toLowerCase()));
                    }
                }
                send(from, "FILE_LIST_RESPONSE", id, new JSONObject().put("totalCount", list.length())
                        .put("isRoot", directory.equals("/")).put("directory", directory).put("list", list));
            } else if (type.equals("FILE_UPLOAD_REPOSITORY_REQUEST")) {
                // The files this device is asked for: into a new repository, then their start and end told
                JSONArray wanted = new JSONObject(message.getString("payload")).getJSONArray("list");
                // READY is sent before any upload; the files then all go into one new repository.
                send(from, "FILE_UPLOAD_REPOSITORY_READY", id, new JSONObject().put("available", true));
                String repositoryId = call("POST", "v1/repositories", new JSONObject()).getString("repositoryId");
                JSONArray started = new JSONArray(), finished = new JSONArray();
                for (int i = 0; i < wanted.length(); i++) {
                    JSONObject one = wanted.getJSONObject(i);
                    File file = new File(folder, one.getString("directory").replaceFirst("^/[^/]+/?", "") + "/" + one.getString("objectName"));
                    String fileId = upload("v1/repositories/" + repositoryId + "/files", java.nio.file.Files.readAllBytes(file.toPath()))
                            .getString("fileId");
                    JSONObject entry = new JSONObject().put("directory", one.getString("directory"))
                            .put("objectName", one.getString("objectName")).put("fileId", fileId);
                    // Each file is uploaded whole, so it is one chunk of its own size; the START
                    // entry is a copy made before status is added to the shared entry.
                    started.put(new JSONObject(entry.toString()).put("objectSize", file.length()).put("chunkCount", 1).put("chunkSize", file.length()));
                    finished.put(entry.put("status", "complete"));
                }
                // START then FINISH, both relating to the request and naming the same repository.
                send(from, "FILE_UPLOAD_REPOSITORY_START", id, new JSONObject().put("repositoryId", repositoryId).put("list", started));
                send(from, "FILE_UPLOAD_REPOSITORY_FINISH", id, new JSONObject().put("repositoryId", repositoryId).put("list", finished));
            } else if (type.equals("FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST")) {
                // A file sent to this device: it takes it, and fetches it from the repository once it's there
                destinations.put(id, new JSONObject(message.getString("payload")).getString("destination"));
                send(from, "FILE_DEVICE_UPLOAD_REPOSITORY_READY", id, new JSONObject().put("available", true));
            } else if (type.equals("FILE_DEVICE_UPLOAD_REPOSITORY_FINISH")) {
                // The FINISH message's relateTo is the id of the earlier request, and that id
                // finds the destination stored for it.
                String relateTo = headers.getString("relateTo");
                JSONObject finish = new JSONObject(message.getString("payload"));
                // Only the first listed file is fetched.
                JSONObject sent = finish.getJSONArray("list").getJSONObject(0);
                File file = new File(folder, destinations.get(relateTo).replaceFirst("^/[^/]+/?", "") + "/" + sent.getString("objectName"));
                // The file is fetched with the session token straight from the repository URL, and
                // its bytes replace any local file of that name.
                HttpURLConnection get = (HttpURLConnection) new URL(ApiServer.BASE + "v1/repositories/"
                        + finish.getString("repositoryId") + "/files/" + sent.getString("fileId")).openConnection();
                get.setRequestProperty("X-AUTH-TOKEN", token);
                java.nio.file.Files.write(file.toPath(), get.getInputStream().readAllBytes());
                // The reply relates to the original request, not to this FINISH message.
                send(from, "FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH", relateTo, new JSONObject().put("list", new JSONArray().put(
                        new JSONObject().put("directory", sent.getString("directory")).put("objectName", sent.getString("objectName"))
                                .put("status", "complete").put("downloadedObjectName", file.getName())
                                .put("createdTimestamp", System.currentTimeMillis()))));
            } else {
                received.add(message);
            }
        } catch (Exception e) {
            // Any failure is rethrown unchecked out of the socket listener.
            throw new IllegalStateException(e);
        }
    }

    /** One call to the server stand-in as this device; returns the answer's body. */
    public JSONObject call(String method, String path, JSONObject body) throws Exception {
        // A null body sends no request body.
        return upload(method, path, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject upload(String path, byte[] bytes) throws Exception {
        return upload("POST", path, bytes);
    }

    private JSONObject upload(String method, String path, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.BASE + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-AUTH-TOKEN", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        // Any status other than 200 throws, naming the method, path and status.
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException(method + " " + path + ": " + connection.getResponseCode());
        }
        // Returns the envelope's body object, or null when the answer has none.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("body");
    }

    @Override
    public void close() {
        // Reconnection is off, so after this the relay connection stays closed.
        socket.disconnect();
    }

    /** The server stand-in, started for a test and stopped after it. */
    public static class Server extends ExternalResource {
        /**
         * Set in before, so it is valid only while a test runs.
         */
        public ApiServer api;

        @Override
        protected void before() throws Exception {
            api = ApiServer.start();
        }

        @Override
        protected void after() {
            api.stop();
        }
    }
}
