/*
 * Part of the server stand-in (see ApiServer): the user's devices (register, search by seed, list, get, rename,
 * access, connection, push token), the wake-up push, messages between devices handed to the target's relay channel as
 * `on_message`, the relay's address, temporary repositories for device-to-device transfers (simple and chunked
 * files) and the devices' cached thumbnails.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DeviceApi {
    /** A user's registered devices, by id, in registration order. */
    static final class Devices {
        final Map<String, JSONObject> byId = new LinkedHashMap<>();
    }

    /** Temporary repositories (files by id, each a list of chunks) and the devices' thumbnails. */
    static final class Store {
        final Map<String, Map<String, List<byte[]>>> repositories = new ConcurrentHashMap<>();
        final Map<String, JSONObject> thumbnails = new ConcurrentHashMap<>();
        final Map<String, byte[]> thumbnailBytes = new ConcurrentHashMap<>();
    }

    private DeviceApi() {
    }

    private static final ApiServer.Reply NO_SESSION = ApiServer.fail(401, "SECURITY-0001", "no session");

    static void register(ApiServer server) {
        server.route("GET", "v1/devices/search", call -> withDevices(call, devices -> {
            List<JSONObject> found = new ArrayList<>();
            // a device off remote access (registered at sign-in, or disconnected) isn't listed: the app registers it again
            for (JSONObject device : devices.byId.values()) {
                if (device.optString("seed").equals(call.query.get("seed")) && device.optBoolean("isAccessible")) {
                    found.add(view(server, device));
                }
            }
            return ApiServer.ok(new JSONObject().put("childs", ApiServer.array(found)));
        }));
        server.route("POST", "v1/devices", call -> withDevices(call, devices -> {
            JSONObject request = call.json();
            for (JSONObject device : devices.byId.values()) {
                if (device.optString("seed").equals(request.optString("seed"))) {
                    JSONObject detail = new JSONObject().put("code", "DEVICE_EXIST").put("msg", "DEVICE_EXIST")
                            .put("deviceId", device.getString("deviceId"));
                    return ApiServer.fail(409, detail);
                }
            }
            ApiServer.Reply overLimit = request.optBoolean("isAccessible", true) ? overLimit(call.account(), devices, null) : null;
            if (overLimit != null) return overLimit;
            long now = System.currentTimeMillis();
            String deviceId = "device-" + server.nextId();
            JSONObject device = new JSONObject().put("deviceId", deviceId).put("seed", request.optString("seed"))
                    .put("deviceName", request.optString("deviceName")).put("modelName", request.optString("modelName"))
                    .put("osType", request.optString("osType")).put("osVersion", request.opt("osVersion"))
                    .put("isAccessible", request.optBoolean("isAccessible", true)).put("createdTimestamp", now)
                    .put("modifiedTimestamp", now).put("accessAllowedTimestamp", now);
            devices.byId.put(deviceId, device);
            announce(server, call.account(), "CREATED", device);
            return ApiServer.ok(new JSONObject().put("deviceId", deviceId));
        }));
        // The device's FCM token, which the app sends when FCM hands it a new one
        server.route("POST", "v2/push-token", call -> withDevices(call, devices -> {
            JSONObject request = call.json();
            JSONObject device = devices.byId.get(request.optString("deviceId"));
            if (device == null) return ApiServer.fail(404, "DEVICE_NOT_FOUND", "no such device");
            device.put("pushToken", request.optString("pushToken")).put("pushType", request.optString("pushType"));
            return ApiServer.ok(new JSONObject());
        }));
        server.route("GET", "v1/devices", call -> withDevices(call, devices -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject device : devices.byId.values()) {
                if (device.optBoolean("isAccessible")) list.add(view(server, device));
            }
            return ApiServer.ok(new JSONObject().put("deviceList", ApiServer.array(list)));
        }));
        server.route("GET", "v1/devices/{deviceId}", call -> withDevice(call, (devices, device) ->
                ApiServer.ok(view(server, device))));
        server.route("PUT", "v1/devices/{deviceId}", call -> withDevice(call, (devices, device) -> {
            JSONObject request = call.json();
            if (request.optBoolean("isAccessible") && !device.optBoolean("isAccessible")) {
                ApiServer.Reply overLimit = overLimit(call.account(), devices, device);
                if (overLimit != null) return overLimit;
            }
            if (request.has("isAccessible")) {
                device.put("isAccessible", request.getBoolean("isAccessible"));
                if (request.getBoolean("isAccessible")) device.put("accessAllowedTimestamp", System.currentTimeMillis());
            }
            if (request.has("osVersion")) device.put("osVersion", request.get("osVersion"));
            if (request.has("deviceName")) {
                String name = request.getString("deviceName");
                // autoRename: a name another device of the user has gets a number, as "Phone (2)"
                for (int n = 2; request.optBoolean("autoRename") && nameTaken(devices, device, name); n++) {
                    name = request.getString("deviceName") + " (" + n + ")";
                }
                device.put("deviceName", name);
            }
            device.put("modifiedTimestamp", System.currentTimeMillis());
            announce(server, call.account(), "MODIFIED", device);
            return ApiServer.ok(new JSONObject().put("deviceName", device.getString("deviceName")));
        }));
        server.route("GET", "v1/devices/{deviceId}/connection", call -> withDevice(call, (devices, device) ->
                ApiServer.ok(new JSONObject().put("deviceId", device.getString("deviceId"))
                        .put("isConnected", server.relay().online(device.getString("deviceId"))))));
        // the wake-up push goes to the phone through the push service, which isn't rebuilt: only its answer is
        server.route("POST", "v1/message/push/send/{type}", call -> withDevices(call, devices -> {
            JSONObject device = devices.byId.get(call.json().optString("to"));
            if (device == null) return ApiServer.fail(404, "DEVICE_NOT_FOUND", "no such device");
            return ApiServer.ok(new JSONObject().put("deviceName", device.getString("deviceName")));
        }));
        server.route("POST", "v1/message/send", call -> withDevices(call, devices -> {
            JSONObject message = call.json();
            String to = message.getJSONObject("headers").optString("to");
            JSONObject target = devices.byId.get(to);
            // a device not (or no longer) the user's: 404 DEVICE_NOT_ACCESS, as the remote screens read it
            if (target == null) return ApiServer.fail(404, "DEVICE_NOT_ACCESS", "device not accessible");
            server.relay().toDevice(to, "on_message", message);
            return ApiServer.ok(null);
        }));
        server.route("GET", "v1/rtcs/connection", call -> withDevices(call, devices -> {
            String deviceId = call.query.get("deviceId");
            if (!devices.byId.containsKey(deviceId)) return ApiServer.fail(404, "DEVICE_NOT_FOUND", "no such device");
            Relay relay = server.relay();
            JSONObject channels = new JSONObject().put("userChannel", relay.userChannel(call.account()))
                    .put("deviceChannel", relay.deviceChannel(deviceId));
            return ApiServer.ok(new JSONObject().put("url", relay.url()).put("channels", channels));
        }));

        // ---- temporary repositories ----
        server.route("POST", "v1/repositories", call -> {
            if (call.account() == null) return NO_SESSION;
            String repositoryId = "repo-" + server.nextId();
            store(server).repositories.put(repositoryId, new ConcurrentHashMap<>());
            return ApiServer.ok(new JSONObject().put("repositoryId", repositoryId));
        });
        server.route("POST", "v1/repositories/{repositoryId}/files", call -> withRepository(server, call, files -> {
            String fileId = "file-" + server.nextId();
            List<byte[]> chunks = new ArrayList<>();
            chunks.add(call.body);
            files.put(fileId, chunks);
            return ApiServer.ok(new JSONObject().put("fileId", fileId));
        }));
        server.route("PUT", "v1/repositories/{repositoryId}/files", call -> withRepository(server, call, files -> {
            String fileId = "file-" + server.nextId();
            List<byte[]> chunks = new ArrayList<>();
            for (int i = Integer.parseInt(call.header("X-Chunks")); i > 0; i--) chunks.add(null);
            files.put(fileId, chunks);
            return ApiServer.ok(new JSONObject().put("fileId", fileId));
        }));
        server.route("PUT", "v1/repositories/{repositoryId}/files/{fileId}/chunks/{index}", call -> withFile(server, call, chunks -> {
            int index = Integer.parseInt(call.vars.get("index"));
            if (index < 0 || index >= chunks.size()) return ApiServer.fail(400, "CHUNK_INDEX", "no chunk " + index);
            chunks.set(index, call.body);
            return ApiServer.ok(null);
        }));
        server.route("GET", "v1/repositories/{repositoryId}/files/{fileId}", call -> withFile(server, call, chunks -> {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] chunk : chunks) {
                if (chunk == null) return ApiServer.fail(404, "FILE_NOT_COMPLETE", "chunks missing");
                all.write(chunk);
            }
            return ApiServer.bytes(200, "application/octet-stream", all.toByteArray());
        }));
        server.route("GET", "v1/repositories/{repositoryId}/files/{fileId}/chunks/{index}", call -> withFile(server, call, chunks -> {
            int index = Integer.parseInt(call.vars.get("index"));
            byte[] chunk = index >= 0 && index < chunks.size() ? chunks.get(index) : null;
            if (chunk == null) return ApiServer.fail(404, "CHUNK_NOT_FOUND", "no chunk " + index);
            return ApiServer.bytes(200, "application/octet-stream", chunk);
        }));

        // ---- thumbnails of a device's files, cached for the other devices ----
        server.route("POST", "v1/devices/{deviceId}/thumbnails/search_v2", call -> withDevice(call, (devices, device) -> {
            JSONArray results = new JSONArray();
            JSONArray wanted = call.json().optJSONArray("searchInfoArray");
            for (int i = 0; wanted != null && i < wanted.length(); i++) {
                JSONObject info = wanted.getJSONObject(i);
                JSONObject thumbnail = store(server).thumbnails.get(thumbnailKey(device.getString("deviceId"),
                        info.optString("originFileWholePath"), info.optString("originFileModifiedTimestamp")));
                JSONObject result = new JSONObject().put("status", thumbnail == null ? 404 : 200).put("searchInfo", info);
                if (thumbnail != null) result.put("thumbnail", thumbnail);
                results.put(result);
            }
            return ApiServer.ok(new JSONObject().put("result", results));
        }));
        server.route("POST", "v1.1/devices/{deviceId}/thumbnails", call -> withDevice(call, (devices, device) -> {
            String thumbId = "thumb-" + server.nextId();
            JSONObject thumbnail = new JSONObject().put("thumbnailUrl", ApiServer.BASE + "v1/thumbnails/" + thumbId)
                    .put("deleteTimestamp", System.currentTimeMillis() + 24L * 3600 * 1000)
                    .put("viewFrameWidth", parse(call.header("X-VIEW-FRAME-WIDTH")))
                    .put("viewFrameHeight", parse(call.header("X-VIEW-FRAME-HEIGHT")))
                    .put("orientation", parse(call.header("X-ORIENTATION")));
            store(server).thumbnailBytes.put(thumbId, call.body);
            store(server).thumbnails.put(thumbnailKey(device.getString("deviceId"),
                    ApiServer.decode(String.valueOf(call.header("X-ORIGIN-FILE-WHOLE-PATH"))),
                    String.valueOf(call.header("X-ORIGIN-FILE-MODIFIED-TIMESTAMP"))), thumbnail);
            return ApiServer.ok(new JSONObject().put("thumbnail", thumbnail));
        }));
        server.route("GET", "v1/thumbnails/{thumbId}", call -> {
            byte[] bytes = store(server).thumbnailBytes.get(call.vars.get("thumbId"));
            return bytes == null ? ApiServer.fail(404, "NOT_FOUND", "no thumbnail") : ApiServer.bytes(200, "image/jpeg", bytes);
        });
    }

    private interface DevicesHandler {
        ApiServer.Reply handle(Devices devices) throws Exception;
    }

    private interface DeviceHandler {
        ApiServer.Reply handle(Devices devices, JSONObject device) throws Exception;
    }

    private interface FilesHandler {
        ApiServer.Reply handle(Map<String, List<byte[]>> files) throws Exception;
    }

    private interface ChunksHandler {
        ApiServer.Reply handle(List<byte[]> chunks) throws Exception;
    }

    private static ApiServer.Reply withDevices(ApiServer.Call call, DevicesHandler handler) throws Exception {
        ApiServer.Account account = call.account();
        if (account == null) return NO_SESSION;
        Devices devices = account.state(Devices.class, Devices::new);
        synchronized (devices) {
            return handler.handle(devices);
        }
    }

    private static ApiServer.Reply withDevice(ApiServer.Call call, DeviceHandler handler) throws Exception {
        return withDevices(call, devices -> {
            JSONObject device = devices.byId.get(call.vars.get("deviceId"));
            return device == null ? ApiServer.fail(404, "DEVICE_NOT_FOUND", "no such device") : handler.handle(devices, device);
        });
    }

    private static ApiServer.Reply withRepository(ApiServer server, ApiServer.Call call, FilesHandler handler) throws Exception {
        Map<String, List<byte[]>> files = store(server).repositories.get(call.vars.get("repositoryId"));
        if (files == null) return ApiServer.fail(404, "REPOSITORY_NOT_FOUND", "no such repository");
        synchronized (files) {
            return handler.handle(files);
        }
    }

    private static ApiServer.Reply withFile(ApiServer server, ApiServer.Call call, ChunksHandler handler) throws Exception {
        return withRepository(server, call, files -> {
            List<byte[]> chunks = files.get(call.vars.get("fileId"));
            return chunks == null ? ApiServer.fail(404, "FILE_NOT_FOUND", "no such file") : handler.handle(chunks);
        });
    }

    private static Store store(ApiServer server) {
        return server.area(Store.class, Store::new);
    }

    /** The device as the app reads it: its record (without the seed), what it can be asked and whether it is online now. */
    private static JSONObject view(ApiServer server, JSONObject device) throws JSONException {
        JSONObject view = new JSONObject(device.toString());
        view.remove("seed");
        // which gathered lists the device answers: an Android device all of them, another system none
        boolean android = "ANDROID".equals(device.optString("osType"));
        JSONObject inquiry = new JSONObject();
        for (String kind : new String[]{"apk", "audio", "document", "downloadFolder", "photo", "video"}) inquiry.put(kind, android);
        return view.put("fileInquirySupport", inquiry).put("isConnected", server.relay().online(device.getString("deviceId")));
    }

    /**
     * Tells the user's devices over the relay that a device was registered or changed (name, access), a moment
     * before the answer: the app reads its own device's new state from this event when the answer comes. The relay
     * delivers on threads of its own, so the answer waits 200 ms for the event to reach the app first; answered at
     * once, the answer can overtake it and the permission screen's registration of this device never ends.
     */
    private static void announce(ApiServer server, ApiServer.Account account, String status, JSONObject device) throws Exception {
        server.relay().toUser(account, "device_registration_info_v2",
                new JSONObject().put("status", status).put("deviceInfo", view(server, device)));
        Thread.sleep(200);
    }

    /** The user's devices open to remote access, but the one given. */
    static long accessible(ApiServer.Account account, JSONObject except) {
        Devices devices = account.state(Devices.class, Devices::new);
        synchronized (devices) {
            long count = 0;
            for (JSONObject device : devices.byId.values()) if (device != except && device.optBoolean("isAccessible")) count++;
            return count;
        }
    }

    /** The refusal of one more device open to remote access past the user's limit (as the permission screen reads it), or null. */
    private static ApiServer.Reply overLimit(ApiServer.Account account, Devices devices, JSONObject device) throws JSONException {
        long limit = AccountApi.limit(account, "DEVICE_ACCESSIBLE_COUNT");
        if (accessible(account, device) < limit) return null;
        return ApiServer.fail(403, new JSONObject().put("code", "ACCESS_AGREE_DEVICE_COUNT_OVER_LIMIT")
                .put("msg", "device count over limit").put("limit", limit));
    }

    private static boolean nameTaken(Devices devices, JSONObject self, String name) {
        for (JSONObject device : devices.byId.values()) {
            if (device != self && device.optString("deviceName").equals(name)) return true;
        }
        return false;
    }

    private static String thumbnailKey(String deviceId, String path, String modified) {
        return deviceId + "\n" + path + "\n" + modified;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
