/*
 * Part of the server stand-in (see ApiServer): the drive.
 * Each user has Drives: their own drive (and any connected one), each a tree of Nodes keeping the files' bytes.
 * Answers: about/drive info, folder lists and gathered/searched/trashed lists (q/order/include/limit/nextPageToken,
 * paged by lastCursor = the offset of the next item), metadata and path, download and thumbnails, simple and chunked
 * uploads (chunks appended in arrival order), folders, rename, bookmarks, and async jobs (copy, move, trash, restore,
 * delete, sync, upload finish): a job runs at once, is kept for v1/jobs/checkJobs and is reported over the relay.
 * Video encoding and document previews are stand-ins: every video is ready to play (an encode succeeds at once) and a
 * document's preview is one blank page. A drive's storage limit is the user's (AccountApi: free plan plus contracts).
 *
 * For the share/hashtag area (ShareApi): DriveApi.drives(account) is a user's store; Drives.node(id) finds an object
 * in any of their drives; Node.tags (tagInfos) and Node.share (shareInfo, null when not shared) are read and written
 * there and show in every MetaObject (DriveApi.meta). DriveApi.shareOwner maps a request carrying
 * "X-Authorization: SHARE <token>" to the owner of the shared objects, and DriveApi.sharedStore finds the store of a
 * file in a share a user is invited to, which he downloads with his own session (both set at ShareApi.register).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

public final class DriveApi {
    private DriveApi() {
    }

    public static final long MAX_ENCODE_FILE_SIZE = 10L * 1024 * 1024 * 1024;

    /** A file or folder. */
    public static final class Node {
        public final String id;
        public final String driveId;
        public String parentId;
        public String name;
        public final boolean folder;
        public byte[] bytes = new byte[0];
        public String mimeType;
        public long created;
        public long modified;
        public long uploaded;
        /** Trashed by the user (the top of what was trashed); its descendants count as trashed too. */
        public boolean trashed;
        public boolean bookmarked;
        public int viewCount;
        public final long ownerId;
        /** tagInfos: [{tagName, tagType}] (ShareApi's hashtags). */
        public final JSONArray tags = new JSONArray();
        /** shareInfo, or null (ShareApi's shares). */
        public JSONObject share;

        Node(String id, String driveId, String parentId, String name, boolean folder, long ownerId) {
            this.id = id;
            this.driveId = driveId;
            this.parentId = parentId;
            this.name = name;
            this.folder = folder;
            this.ownerId = ownerId;
            created = modified = uploaded = System.currentTimeMillis();
        }
    }

    /** One drive: its root folder and every node in it; provider TOAST (the own drive), GOOGLE, DROPBOX or ONEDRV. */
    public static final class Drive {
        public final String id;
        public final String rootId;
        public String name;
        public final String provider;
        /** The account the drive belongs to at its provider (the user's own name for the own drive). */
        public String account;
        public final long connected = System.currentTimeMillis();
        public final Map<String, Node> nodes = new LinkedHashMap<>();

        Drive(String id, String rootId, String name, String provider, long ownerId) {
            this.id = id;
            this.rootId = rootId;
            this.name = name;
            this.provider = provider;
            nodes.put(rootId, new Node(rootId, id, null, name, true, ownerId));
        }

        public List<Node> children(String folderId) {
            List<Node> list = new ArrayList<>();
            for (Node n : nodes.values()) if (folderId.equals(n.parentId)) list.add(n);
            return list;
        }

        /** A file put in the folder, as if uploaded earlier from another device. */
        public Node put(String folderId, String name, String mimeType, byte[] bytes) {
            Node n = add(this, folderId, name, false, nodes.get(rootId).ownerId);
            n.bytes = bytes;
            n.mimeType = mimeType;
            return n;
        }

        /** A folder made in the folder, as if from another device. */
        public Node folder(String folderId, String name) {
            return add(this, folderId, name, true, nodes.get(rootId).ownerId);
        }

        /** Trashed itself or under a trashed folder. */
        public boolean inTrash(Node n) {
            for (Node p = n; p != null; p = p.parentId == null ? null : nodes.get(p.parentId)) if (p.trashed) return true;
            return false;
        }

        public long usage(boolean trash) {
            long sum = 0;
            for (Node n : nodes.values()) if (!n.folder && inTrash(n) == trash) sum += n.bytes.length;
            return sum;
        }
    }

    /** A user's drives, their own first. */
    public static final class Drives {
        public final ApiServer.Account account;
        public final Map<String, Drive> byId = new LinkedHashMap<>();
        final Map<String, ByteArrayOutputStream> partial = new LinkedHashMap<>();
        final Map<String, JSONObject> partialInfo = new LinkedHashMap<>();
        public final Map<String, JSONObject> jobs = new LinkedHashMap<>();

        Drives(ApiServer server, ApiServer.Account account) {
            this.account = account;
            Drive own = new Drive("drive-" + server.nextId(), "root-" + server.nextId(), "My drive", "TOAST", account.userNo);
            byId.put(own.id, own);
        }

        public Drive own() {
            return byId.values().iterator().next();
        }

        public Node node(String id) {
            for (Drive d : byId.values()) {
                Node n = d.nodes.get(id);
                if (n != null) return n;
            }
            return null;
        }

        public Drive driveOf(Node n) {
            return byId.get(n.driveId);
        }

        /** Adds a connected drive, provider GOOGLE, DROPBOX or ONEDRV (the account area's v2/drives/connect). */
        public Drive connect(String provider, String name) {
            Drive d = new Drive("drive-" + server.nextId(), "root-" + server.nextId(), name, provider, account.userNo);
            byId.put(d.id, d);
            return d;
        }
    }

    /** Set by the share area: the owner of the objects a SHARE-token request acts on, or null. */
    public static volatile Function<ApiServer.Call, ApiServer.Account> shareOwner = call -> null;
    /** Set by the share area: the owner's store of an object in a share the user is invited to, or null. */
    public static volatile java.util.function.BiFunction<ApiServer.Account, String, Drives> sharedStore = (account, id) -> null;

    private static ApiServer server;

    public static Drives drives(ApiServer.Account account) {
        return account.state(Drives.class, () -> new Drives(server, account));
    }

    /** The store a request acts on: the share owner's with a SHARE token, else the signed-in user's; null if neither. */
    static Drives store(ApiServer.Call call) {
        String auth = call.header("X-Authorization");
        ApiServer.Account owner = auth != null && auth.startsWith("SHARE ") ? shareOwner.apply(call) : null;
        ApiServer.Account account = owner != null ? owner : call.account();
        return account == null ? null : drives(account);
    }

    // ---- MetaObject ----

    public static JSONObject meta(Drives drives, Node n) throws Exception {
        Drive d = drives.driveOf(n);
        boolean root = n.id.equals(d.rootId);
        String icon = n.folder ? "folder" : iconType(n.name);
        JSONObject m = new JSONObject().put("objectId", n.id).put("driveId", n.driveId).put("objectSize", n.folder ? 0 : n.bytes.length)
                .put("ownerId", n.ownerId).put("objectName", n.name).put("objectType", root ? "ROOT" : n.folder ? "folder" : objectType(icon))
                .put("metaDriveType", d.provider).put("iconType", icon).put("createdTimestamp", n.created)
                .put("modifiedTimestamp", n.modified).put("uploadTimestamp", n.uploaded).put("hash", Integer.toHexString(Arrays.hashCode(n.bytes)))
                .put("isFolder", n.folder).put("isTrashed", d.inTrash(n)).put("bookmarked", n.bookmarked).put("tagInfos", n.tags)
                .put("driveInfo", new JSONObject().put("driveId", d.id).put("driveName", d.name).put("rootObjectId", d.rootId));
        if (!n.folder) m.put("mimeType", n.mimeType == null ? "application/octet-stream" : n.mimeType);
        if (n.share != null) m.put("shareInfo", n.share);
        JSONArray parents = new JSONArray();
        for (Node p = n.parentId == null ? null : d.nodes.get(n.parentId); p != null; p = p.parentId == null ? null : d.nodes.get(p.parentId)) {
            parents.put(0, new JSONObject().put("objectId", p.id).put("objectName", p.name));
        }
        m.put("parentInfos", parents);
        java.awt.image.BufferedImage image = "photo".equals(icon) ? image(n) : null;
        if (image != null) {
            String thumb = ApiServer.BASE + "thumb/" + n.id;
            m.put("thumbnailInfo", new JSONObject().put("thumb", thumb + "?size=thumb").put("view", thumb + "?size=view"));
            m.put("imageInfo", new JSONObject().put("size", new JSONObject().put("width", image.getWidth()).put("height", image.getHeight()))
                    .put("orientation", 0).put("shootDateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(n.created))));
        }
        if ("document".equals(objectType(icon))) {
            m.put("documentInfo", new JSONObject().put("totalPage", 1).put("previewBaseUrl", ApiServer.BASE + "preview/" + n.id + "/"));
        }
        return m;
    }

    private static final String[][] TYPES = {
            {"photo", "bmp", "gif", "jpg", "jpeg", "png", "tiff", "tif", "svg"},
            {"video", "3gp", "avi", "flv", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "ts", "webm", "wmv"},
            {"audio", "aac", "flac", "m4a", "mp3", "oga", "ogg", "wav", "wma"},
            {"word", "doc", "docx"}, {"ppt", "ppt", "pptx"}, {"excel", "xls", "xlsx", "csv", "rtf"}, {"pdf", "pdf"},
            {"hwp", "hwp"}, {"txt", "txt"}, {"archive", "zip", "rar", "tar", "gz", "7z"}, {"apk", "apk"}};

    static String iconType(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String[] type : TYPES) for (int i = 1; i < type.length; i++) if (type[i].equals(ext)) return type[0];
        return "etc";
    }

    static String objectType(String icon) {
        switch (icon) {
            case "photo": case "video": case "audio":
                return icon;
            case "word": case "ppt": case "excel": case "pdf": case "hwp": case "txt":
                return "document";
            default:
                return "etc";
        }
    }

    private static java.awt.image.BufferedImage image(Node n) {
        try {
            return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(n.bytes));
        } catch (Exception e) {
            return null;
        }
    }

    // ---- about ----

    /** The drive's usage against the user's storage limit (the free plan's plus the contracts', AccountApi). */
    static JSONObject storage(Drives drives, Drive d) throws Exception {
        long usage = d.usage(false);
        long limit = AccountApi.limit(drives.account, "STORAGE");
        return new JSONObject().put("limit", limit).put("usage", usage).put("trashUsage", d.usage(true))
                .put("usagePercentage", (usage * 100 / limit) + "%");
    }

    static JSONObject metaDrive(Drives drives, Drive d) throws Exception {
        return new JSONObject().put("driveId", d.id).put("driveProvider", d.provider).put("displayName", d.name)
                .put("rootObjectId", d.rootId).put("userId", d.account != null ? d.account : drives.account.name)
                .put("connectDateTimestamp", d.connected).put("lastUpdateDateTimestamp", System.currentTimeMillis())
                .put("isCompleteSync", true).put("isAllowSameName", false).put("isNew", false).put("canNotAccess", false);
    }

    static JSONObject driveInfo(Drives drives, Drive d) throws Exception {
        Map<String, long[]> sums = new LinkedHashMap<>();
        for (String key : new String[]{"TOTAL", "VIDEO", "DOCUMENT", "PHOTO", "DRIVE_FILE", "TRASH", "AUDIO"}) sums.put(key, new long[2]);
        for (Node n : d.nodes.values()) {
            if (n.folder) continue;
            String type = objectType(iconType(n.name)).toUpperCase(Locale.ROOT);
            for (String key : d.inTrash(n) ? new String[]{"TRASH"} : new String[]{"TOTAL", sums.containsKey(type) ? type : "DRIVE_FILE"}) {
                sums.get(key)[0]++;
                sums.get(key)[1] += n.bytes.length;
            }
        }
        JSONObject summaries = new JSONObject();
        for (Map.Entry<String, long[]> e : sums.entrySet()) {
            summaries.put(e.getKey(), new JSONObject().put("totalCount", e.getValue()[0]).put("totalSize", e.getValue()[1]));
        }
        return metaDrive(drives, d).put("storage", storage(drives, d)).put("typeSummaries", summaries)
                .put("lastLogin", AccountApi.lastSignIn(drives.account));
    }

    // ---- lists ----

    /** The q conditions: "k op v and k op v" (ops eq, in, like). */
    static Predicate<Node> filter(Drives drives, String q) {
        Predicate<Node> p = n -> true;
        if (q == null || q.isEmpty()) return p;
        for (String cond : q.split(" and ")) {
            String[] kv = cond.trim().split(" ", 3);
            if (kv.length < 3) continue;
            String key = kv[0], op = kv[1], value = kv[2];
            if (op.equals("like")) value = URLDecoder.decode(value, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            String v = value;
            Set<String> in = new HashSet<>(Arrays.asList(value.split(",")));
            switch (key) {
                case "isFolder": p = p.and(n -> n.folder == Boolean.parseBoolean(v)); break;
                case "objectType": p = p.and(n -> !n.folder && (op.equals("in") ? in : Set.of(v)).contains(objectType(iconType(n.name)))); break;
                case "driveId": p = p.and(n -> in.contains(n.driveId)); break;
                case "bookmarked": p = p.and(n -> n.bookmarked == Boolean.parseBoolean(v)); break;
                case "status": p = p.and(n -> "trashed".equals(v) == n.trashed); break;
                case "metaObjectId": p = p.and(n -> in.contains(n.id)); break;
                case "fileName": p = p.and(n -> !n.folder && n.name.toLowerCase(Locale.ROOT).contains(v)); break;
                case "folderName": p = p.and(n -> n.folder && n.name.toLowerCase(Locale.ROOT).contains(v)); break;
                case "allName": p = p.and(n -> n.name.toLowerCase(Locale.ROOT).contains(v)); break;
                case "tag": p = p.and(n -> hasTag(n, v)); break;
                default: break;
            }
        }
        return p;
    }

    static boolean hasTag(Node n, String text) {
        for (int i = 0; i < n.tags.length(); i++) {
            if (n.tags.optJSONObject(i).optString("tagName").toLowerCase(Locale.ROOT).contains(text)) return true;
        }
        return false;
    }

    /** Sorted by the order entries ("field DIR", comma-separated); folders first unless the order says otherwise. */
    static Comparator<Node> order(String order) {
        Comparator<Node> c = Comparator.comparing(n -> !n.folder);
        if (order == null || order.isEmpty()) order = "objectName ASC";
        for (String entry : order.split(",")) {
            String[] parts = entry.trim().split(" ");
            Comparator<Node> by;
            switch (parts[0]) {
                case "objectName": by = Comparator.comparing(n -> n.name.toLowerCase(Locale.ROOT)); break;
                case "objectSize": by = Comparator.comparingLong(n -> n.bytes.length); break;
                case "objectCreateDateTime": case "image.shootDate": by = Comparator.comparingLong(n -> n.created); break;
                case "uploadDateTime": by = Comparator.comparingLong(n -> n.uploaded); break;
                case "objectModifyDateTime": by = Comparator.comparingLong(n -> n.modified); break;
                default: continue;
            }
            c = c.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
        }
        return c.thenComparing(n -> n.id);
    }

    /** GatherResponse of the nodes: one page from nextPageToken (an offset), limit long. */
    static ApiServer.Reply page(ApiServer.Call call, Drives drives, List<Node> nodes, Comparator<Node> order) throws Exception {
        nodes.sort(order);
        int from = call.query.containsKey("nextPageToken") ? Integer.parseInt(call.query.get("nextPageToken")) : 0;
        int limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : 100;
        int to = Math.min(nodes.size(), from + limit);
        JSONArray list = new JSONArray();
        for (Node n : nodes.subList(Math.min(from, to), to)) list.put(meta(drives, n));
        JSONObject body = new JSONObject().put("list", list).put("hasMore", to < nodes.size()).put("totalCount", nodes.size());
        if (to < nodes.size()) body.put("lastCursor", String.valueOf(to));
        return ApiServer.ok(body);
    }

    // ---- names ----

    static Node sibling(Drive d, String folderId, String name, Node except) {
        for (Node n : d.children(folderId)) if (n != except && !n.trashed && n.name.equalsIgnoreCase(name)) return n;
        return null;
    }

    /** "name (1).ext", "name (2).ext", ... the first free in the folder. */
    static String freeName(Drive d, String folderId, String name, boolean folder) {
        if (sibling(d, folderId, name, null) == null) return name;
        int dot = folder ? -1 : name.lastIndexOf('.');
        String base = dot <= 0 ? name : name.substring(0, dot), ext = dot <= 0 ? "" : name.substring(dot);
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + ext;
            if (sibling(d, folderId, candidate, null) == null) return candidate;
        }
    }

    static ApiServer.Reply nameError(Drive d, String folderId, String name, boolean folder, Node except) throws Exception {
        if (name.isEmpty()) return ApiServer.fail(400, "FILENAME", "EMPTY");
        if (name.getBytes(StandardCharsets.UTF_8).length > 255) return ApiServer.fail(400, "FILENAME", "SIZE");
        Node clash = sibling(d, folderId, name, except);
        if (clash == null) return null;
        JSONObject detail = new JSONObject().put("code", "NAME_CONFLICT").put("msg", "NAME_CONFLICT").put("objectId", clash.id)
                .put("objectName", clash.name).put("recommendNameGenerationResult",
                        new JSONObject().put("recommendName", freeName(d, folderId, name, folder)).put("status", "SUCCESS"));
        return ApiServer.fail(409, detail);
    }

    // ---- tree operations ----

    static Node add(Drive d, String parentId, String name, boolean folder, long ownerId) {
        Node n = new Node("obj-" + server.nextId(), d.id, parentId, name, folder, ownerId);
        d.nodes.put(n.id, n);
        return n;
    }

    static Node copy(Drive to, Node src, Drive from, String parentId, String name) {
        Node c = add(to, parentId, name, src.folder, src.ownerId);
        c.bytes = src.bytes;
        c.mimeType = src.mimeType;
        for (Node child : from.children(src.id)) if (!child.trashed) copy(to, child, from, c.id, child.name);
        return c;
    }

    static void delete(Drive d, Node n) {
        for (Node child : d.children(n.id)) delete(d, child);
        d.nodes.remove(n.id);
    }

    // ---- jobs ----

    /**
     * Records a finished job for checkJobs and reports it over the relay a moment later (once the app has the job
     * id from the answer): running_v2 per object, then complete_v2.
     */
    static ApiServer.Reply job(Drives drives, String type, String deviceId, JSONObject result, List<JSONObject> running) throws Exception {
        String jobId = "job-" + server.nextId();
        JSONObject job = new JSONObject().put("id", jobId).put("asyncJobType", type).put("deviceId", deviceId)
                .put("userId", String.valueOf(drives.account.userNo)).put("statusCode", "COMPLETE");
        synchronized (drives) {
            drives.jobs.put(jobId, new JSONObject().put("jobId", jobId).put("jobType", type).put("status", "COMPLETE")
                    .put("deviceId", deviceId).put("result", result));
        }
        CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS).execute(() -> {
            try {
                for (JSONObject r : running) server.relay().toUser(drives.account, "running_v2", new JSONObject().put("job", job).put("result", r));
                // Upload results arrive as an object, the others as a JSON string (as the app reads them).
                server.relay().toUser(drives.account, "complete_v2", new JSONObject().put("job", job)
                        .put("result", "UPLOAD".equals(type) ? result : result.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return ApiServer.ok(new JSONObject().put("jobId", jobId).put("jobType", type));
    }

    static JSONObject result(List<String> success, List<String> fail, List<String> failCodes) throws Exception {
        return new JSONObject().put("resultCode", fail.isEmpty() ? "0" : "1").put("resultMsg", fail.isEmpty() ? "SUCCESS" : "FAIL")
                .put("success", new JSONArray(success)).put("fail", new JSONArray(fail)).put("failErrorCode", new JSONArray(failCodes))
                .put("cancel", new JSONArray()).put("lastUpdateDateTimestamp", System.currentTimeMillis());
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    private interface Op {
        ApiServer.Reply run(ApiServer.Call call, Drives drives) throws Exception;
    }

    private static ApiServer.Handler signedIn(Op op) {
        return call -> {
            Drives drives = store(call);
            if (drives == null) return ApiServer.fail(401, "SECURITY-0001", "not signed in");
            synchronized (drives) {
                return op.run(call, drives);
            }
        };
    }

    private static ApiServer.Reply notFound(String id) {
        return ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", "no object " + id);
    }

    static void register(ApiServer server) {
        DriveApi.server = server;
        Op about = (call, drives) -> {
            Drive own = drives.own();
            ApiServer.Account a = drives.account;
            JSONArray metadrives = new JSONArray();
            for (Drive d : drives.byId.values()) metadrives.put(metaDrive(drives, d));
            String email = a.name.contains("@") ? a.name : null;
            return ApiServer.ok(new JSONObject().put("driveId", own.id).put("rootObjectId", own.rootId).put("storage", storage(drives, own))
                    .put("user", new JSONObject().put("userNo", a.userNo).put("displayId", a.name)
                            .put("loginReferenceType", a.loginType.toUpperCase(Locale.ROOT)).put("email", email))
                    .put("metadrives", metadrives));
        };
        Op driveInfo = (call, drives) -> {
            Drive d = drives.byId.get(call.vars.get("driveId"));
            return d == null ? ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", "no drive") : ApiServer.ok(driveInfo(drives, d));
        };
        server.route("GET", "v2/about", signedIn(about));
        server.route("GET", "v2/about/{driveId}", signedIn(driveInfo));
        server.route("GET", "v1/about/{driveId}", signedIn(driveInfo));
        server.route("POST", "v1/about/{driveId}", signedIn((call, drives) -> {
            Drive d = drives.byId.get(call.vars.get("driveId"));
            if (d == null) return ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", "no drive");
            String name = call.json().optString("name").trim();
            for (Drive other : drives.byId.values()) {
                if (other != d && other.name.equalsIgnoreCase(name)) {
                    String free = name;
                    for (int i = 1; taken(drives, free); i++) free = name + " (" + i + ")";
                    return ApiServer.fail(409, new JSONObject().put("code", "NAME_CONFLICT").put("msg", "NAME_CONFLICT")
                            .put("recommendNameGenerationResult", new JSONObject().put("recommendName", free).put("status", "SUCCESS")));
                }
            }
            d.name = name;
            d.nodes.get(d.rootId).name = name;
            server.relay().toUser(drives.account, "drive_registration_info_v2", registration(drives, d, "MODIFIED"));
            return ApiServer.ok(new JSONObject());
        }));
        server.route("DELETE", "v1/about/{driveId}", signedIn((call, drives) -> {
            Drive d = drives.byId.get(call.vars.get("driveId"));
            if (d == null) return ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", "no drive");
            if (d == drives.own()) return ApiServer.fail(400, "DRIVE-0010", "the own drive stays");
            drives.byId.remove(d.id);
            server.relay().toUser(drives.account, "drive_registration_info_v2", registration(drives, d, "DELETED"));
            return ApiServer.ok(new JSONObject());
        }));

        // lists (literal paths before the {objectId} ones)
        server.route("GET", "v2/files/virtual-list", signedIn((call, drives) -> {
            String q = call.query.get("q");
            Predicate<Node> p = filter(drives, q);
            boolean trash = q != null && q.contains("status eq trashed");
            List<Node> nodes = new ArrayList<>();
            for (Drive d : drives.byId.values()) {
                for (Node n : d.nodes.values()) {
                    if (!n.id.equals(d.rootId) && (trash || !d.inTrash(n)) && p.test(n)) nodes.add(n);
                }
            }
            return page(call, drives, nodes, order(call.query.get("order")));
        }));
        server.route("GET", "v2/files/recent/virtual-list", signedIn((call, drives) -> {
            Predicate<Node> p = filter(drives, call.query.get("q"));
            List<Node> nodes = new ArrayList<>();
            for (Drive d : drives.byId.values()) {
                for (Node n : d.nodes.values()) if (!n.id.equals(d.rootId) && !d.inTrash(n) && p.test(n)) nodes.add(n);
            }
            return page(call, drives, nodes, Comparator.comparingLong((Node n) -> n.uploaded).reversed().thenComparing(n -> n.id));
        }));
        server.route("GET", "v2/files/{objectId}/virtual-list", signedIn((call, drives) -> {
            Node folder = drives.node(call.vars.get("objectId"));
            if (folder == null || !folder.folder) return notFound(call.vars.get("objectId"));
            Drive d = drives.driveOf(folder);
            if (d.inTrash(folder)) return ApiServer.fail(400, "OBJECT_TRASHED", "trashed");
            Predicate<Node> p = filter(drives, call.query.get("q"));
            List<Node> nodes = new ArrayList<>();
            for (Node n : d.children(folder.id)) if (!n.trashed && p.test(n)) nodes.add(n);
            return page(call, drives, nodes, order(call.query.get("order")));
        }));
        server.route("GET", "v1/file/{objectId}/path", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            Drive d = drives.driveOf(n);
            List<Node> chain = new ArrayList<>();
            for (Node p = n; p != null; p = p.parentId == null ? null : d.nodes.get(p.parentId)) chain.add(0, p);
            int depth = Integer.parseInt(call.query.getOrDefault("depth", "-1"));
            int from = depth < 0 ? 0 : Math.max(0, chain.size() - depth);
            JSONArray paths = new JSONArray();
            for (Node p : chain.subList(from, chain.size())) paths.put(new JSONObject().put("objectId", p.id).put("objectName", p.name).put("isRoot", p.id.equals(d.rootId)));
            JSONObject body = new JSONObject().put("paths", paths).put("hasMore", from > 0);
            if (from > 0) body.put("nextObjectId", chain.get(from - 1).id);
            return ApiServer.ok(body);
        }));

        // names and folders
        server.route("POST", "v2/files/checkNames", signedIn((call, drives) -> {
            JSONObject request = call.json();
            Node folder = drives.node(request.optString("destinationId"));
            if (folder == null) return notFound(request.optString("destinationId"));
            Drive d = drives.driveOf(folder);
            if (d.inTrash(folder)) return ApiServer.fail(400, "OBJECT_TRASHED", "trashed");
            JSONArray results = new JSONArray();
            JSONArray names = request.optJSONArray("names");
            for (int i = 0; names != null && i < names.length(); i++) {
                JSONObject name = names.getJSONObject(i);
                String fileName = name.optString("fileName").trim();
                if (fileName.getBytes(StandardCharsets.UTF_8).length > 255) return ApiServer.fail(400, "FILENAME", "SIZE");
                Node clash = sibling(d, folder.id, fileName, null);
                JSONObject r = new JSONObject().put("available", clash == null)
                        .put("recommendName", freeName(d, folder.id, fileName, name.optBoolean("isFolder")))
                        .put("clientId", name.opt("clientId")).put("isFolder", name.optBoolean("isFolder"));
                if (clash != null) r.put("conflictObjectId", clash.id);
                results.put(r);
            }
            return ApiServer.ok(new JSONObject().put("results", results));
        }));
        server.route("POST", "v2/files/mkdir", signedIn((call, drives) -> {
            JSONObject request = call.json();
            Node folder = drives.node(request.optString("destinationId"));
            if (folder == null || !folder.folder) return notFound(request.optString("destinationId"));
            Drive d = drives.driveOf(folder);
            if (d.inTrash(folder)) return ApiServer.fail(400, "OBJECT_TRASHED", "trashed");
            JSONArray dirs = new JSONArray();
            JSONArray paths = request.optJSONArray("paths");
            for (int i = 0; paths != null && i < paths.length(); i++) {
                String name = paths.getString(i).trim();
                ApiServer.Reply error = nameError(d, folder.id, name, true, null);
                if (error != null) return error;
                dirs.put(meta(drives, add(d, folder.id, name, true, drives.account.userNo)));
            }
            return ApiServer.ok(new JSONObject().put("dirs", dirs));
        }));

        // uploads
        server.route("POST", "v2/files/binary/simple", signedIn((call, drives) -> {
            Node folder = drives.node(call.header("destinationId"));
            if (folder == null || !folder.folder) return notFound(call.header("destinationId"));
            Drive d = drives.driveOf(folder);
            String name = URLDecoder.decode(call.header("fileName"), StandardCharsets.UTF_8);
            if (Boolean.parseBoolean(call.query.get("autoRename"))) name = freeName(d, folder.id, name, false);
            ApiServer.Reply error = nameError(d, folder.id, name, false, null);
            if (error != null) return error;
            if (d.usage(false) + call.body.length > AccountApi.limit(drives.account, "STORAGE")) return ApiServer.fail(507, "STORAGE_FULL", "storage full");
            Node n = add(d, folder.id, name, false, drives.account.userNo);
            n.bytes = call.body;
            n.mimeType = call.header("Content-Type");
            n.created = n.modified = time(call.header("X-FileCreatedDateTime"), n.uploaded);
            return ApiServer.ok(meta(drives, n));
        }));
        server.route("POST", "v2/files/binary/partial/start", signedIn((call, drives) -> {
            JSONObject request = call.json();
            Node folder = drives.node(request.optString("destinationId"));
            if (folder == null || !folder.folder) return notFound(request.optString("destinationId"));
            String sessionId = "upload-" + server.nextId();
            drives.partial.put(sessionId, new ByteArrayOutputStream());
            drives.partialInfo.put(sessionId, request);
            SignInApi.Uploads uploads = SignInApi.uploads(drives.account);
            synchronized (uploads) {
                uploads.open.put(sessionId, new JSONObject().put("objectName", request.optString("fileName"))
                        .put("driveId", folder.driveId).put("objectSize", Long.parseLong(request.optString("totalSize", "0")))
                        .put("createdTimestamp", System.currentTimeMillis()).put("isFolder", false));
                uploads.started.put(sessionId, System.currentTimeMillis());
            }
            return ApiServer.ok(new JSONObject().put("sessionId", sessionId));
        }));
        server.route("POST", "v2/files/binary/partial/{sessionId}", signedIn((call, drives) -> {
            ByteArrayOutputStream bytes = drives.partial.get(call.vars.get("sessionId"));
            if (bytes == null) return ApiServer.fail(404, "NOT_FOUND", "no upload session");
            bytes.write(call.body);
            return ApiServer.ok(new JSONObject());
        }));
        server.route("POST", "v2/async/files/binary/partial/{sessionId}/finish", signedIn((call, drives) -> {
            String sessionId = call.vars.get("sessionId");
            ByteArrayOutputStream bytes = drives.partial.remove(sessionId);
            JSONObject info = drives.partialInfo.remove(sessionId);
            SignInApi.Uploads uploads = SignInApi.uploads(drives.account);
            synchronized (uploads) {
                uploads.open.remove(sessionId);
                uploads.started.remove(sessionId);
            }
            if (bytes == null) return ApiServer.fail(404, "NOT_FOUND", "no upload session");
            Node folder = drives.node(info.optString("destinationId"));
            if (folder == null) return notFound(info.optString("destinationId"));
            Drive d = drives.driveOf(folder);
            if (bytes.size() != Long.parseLong(info.optString("totalSize", "-1"))) return ApiServer.fail(400, "SIZE_MISMATCH", "size");
            String name = info.optString("fileName");
            if (Boolean.parseBoolean(info.optString("autoRename"))) name = freeName(d, folder.id, name, false);
            ApiServer.Reply error = nameError(d, folder.id, name, false, null);
            if (error != null) return error;
            Node n = add(d, folder.id, name, false, drives.account.userNo);
            n.bytes = bytes.toByteArray();
            n.created = n.modified = time(info.optString("fileCreatedDateTime", null), n.uploaded);
            JSONObject result = new JSONObject().put("resultCode", "0").put("metaData", meta(drives, n)).put("requestDestinationId", folder.id);
            return job(drives, "UPLOAD", call.json().optString("deviceId"), result, List.of());
        }));

        // one object
        server.route("GET", "v2/files/binary/{objectId}", call -> {
            // (the share's owner's store is found before the user's is locked)
            Drives own = store(call);
            Drives shared = own == null ? null : sharedStore.apply(own.account, call.vars.get("objectId"));
            return signedIn((c, drives) -> {
                Node n = (shared != null ? shared : drives).node(call.vars.get("objectId"));
                if (n == null || n.folder) return notFound(call.vars.get("objectId"));
                return ApiServer.bytes(200, n.mimeType == null ? "application/octet-stream" : n.mimeType, n.bytes);
            }).handle(call);
        });
        server.route("GET", "thumb/{objectId}", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            java.awt.image.BufferedImage image = n == null ? null : image(n);
            if (image == null) return notFound(call.vars.get("objectId"));
            int max = "view".equals(call.query.get("size")) ? 1024 : 256;
            double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
            java.awt.image.BufferedImage thumb = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            thumb.createGraphics().drawImage(image, 0, 0, w, h, null);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(thumb, "png", png);
            return ApiServer.bytes(200, "image/png", png.toByteArray());
        }));
        server.route("GET", "preview/{objectId}/{page}", signedIn((call, drives) -> {
            if (drives.node(call.vars.get("objectId")) == null) return notFound(call.vars.get("objectId"));
            // a blank white page of the document's preview
            java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(210, 297, java.awt.image.BufferedImage.TYPE_INT_RGB);
            page.createGraphics().fillRect(0, 0, 210, 297);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(page, "png", png);
            return ApiServer.bytes(200, "image/png", png.toByteArray());
        }));
        server.route("PUT", "v2/files/{objectId}/viewCount", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            n.viewCount++;
            return ApiServer.ok(new JSONObject().put("viewCount", n.viewCount));
        }));
        server.route("GET", "v2/video-files/{objectId}/playable", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            return ApiServer.ok(new JSONObject().put("maxEncodeFileSize", MAX_ENCODE_FILE_SIZE)
                    .put("playableStatus", "video".equals(iconType(n.name)) ? "PLAY_READY" : "ENCODE_INVALID")
                    .put("validFileExtensionArray", new JSONArray(Arrays.asList(TYPES[1]).subList(1, TYPES[1].length))));
        }));
        server.route("POST", "v2/video-files/{objectId}/encode", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            server.relay().toUser(drives.account, "video_encode_result_v2", new JSONObject().put("requestObjectId", n.id).put("encodeResult", "SUCCESS"));
            return ApiServer.ok(new JSONObject());
        }));
        server.route("GET", "v2/video-files/{objectId}/play", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            return ApiServer.ok(new JSONObject().put("playUrl", ApiServer.BASE + "v2/files/binary/" + n.id));
        }));
        server.route("POST", "v2/files/{objectId}/preview", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            server.relay().toUser(drives.account, "document_preview_complete_v2", new JSONObject().put("objectId", n.id).put("isSuccessful", true));
            return ApiServer.ok(new JSONObject());
        }));
        server.route("GET", "v2/files/{objectId}", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            return ApiServer.ok(meta(drives, n));
        }));
        server.route("POST", "v2/files/{objectId}", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            Drive d = drives.driveOf(n);
            if (d.inTrash(n)) return ApiServer.fail(400, "OBJECT_TRASHED", "trashed");
            String name = call.json().optString("objectName").trim();
            ApiServer.Reply error = nameError(d, n.parentId, name, n.folder, n);
            if (error != null) return error;
            n.name = name;
            n.modified = System.currentTimeMillis();
            return ApiServer.ok(meta(drives, n));
        }));
        server.route("POST", "v1/bookmark/{objectId}", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            if (n.bookmarked) return ApiServer.fail(400, "BOOKMARK_EXIST", "bookmarked already");
            n.bookmarked = true;
            return ApiServer.ok(new JSONObject());
        }));
        server.route("DELETE", "v1/bookmark/{objectId}", signedIn((call, drives) -> {
            Node n = drives.node(call.vars.get("objectId"));
            if (n == null) return notFound(call.vars.get("objectId"));
            if (!n.bookmarked) return ApiServer.fail(404, "BOOKMARK_NOT_FOUND", "no bookmark");
            n.bookmarked = false;
            return ApiServer.ok(new JSONObject());
        }));

        // async jobs
        server.route("POST", "v2/async/files/copy", signedIn((call, drives) -> {
            JSONObject request = call.json();
            return transfer(drives, request, strings(request.optJSONArray("objectIds")), "COPY");
        }));
        server.route("POST", "v2/async/files/move", signedIn((call, drives) -> {
            JSONObject request = call.json();
            List<String> ids = new ArrayList<>();
            JSONArray infos = request.optJSONArray("objectInfos");
            for (int i = 0; infos != null && i < infos.length(); i++) ids.add(infos.getJSONObject(i).optString("objectId"));
            return transfer(drives, request, ids, "MOVE");
        }));
        server.route("POST", "v2/async/files/moveTrash", signedIn((call, drives) -> {
            JSONObject request = call.json();
            List<String> success = new ArrayList<>(), fail = new ArrayList<>(), codes = new ArrayList<>();
            List<JSONObject> running = new ArrayList<>();
            for (String id : strings(request.optJSONArray("objectIds"))) {
                Node n = drives.node(id);
                Drive d = n == null ? null : drives.driveOf(n);
                if (n == null || n.parentId == null || d.inTrash(n)) {
                    fail.add(id);
                    codes.add(n == null ? "404.NOT_FOUND" : "400.OBJECT_TRASHED");
                    continue;
                }
                n.trashed = true;
                n.modified = System.currentTimeMillis();
                success.add(id);
                running.add(new JSONObject().put("metaData", meta(drives, n)).put("requestObjectId", id).put("driveId", n.driveId)
                        .put("requestObjectParentIds", new JSONArray().put(n.parentId)));
            }
            return job(drives, "TRASH", request.optString("deviceId"), result(success, fail, codes), running);
        }));
        server.route("POST", "v2/async/files/restore", signedIn((call, drives) -> {
            JSONObject request = call.json();
            List<Node> nodes = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            for (String id : strings(request.optJSONArray("objectIds"))) {
                Node n = drives.node(id);
                if (n == null) missing.add(id); else nodes.add(n);
            }
            return restore(drives, request, nodes, missing, "RESTORE");
        }));
        server.route("POST", "v2/async/drives/{driveId}/trash/restore", signedIn((call, drives) -> {
            Drive d = drives.byId.get(call.vars.get("driveId"));
            if (d == null) return ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", "no drive");
            List<Node> nodes = new ArrayList<>();
            for (Node n : d.nodes.values()) if (n.trashed) nodes.add(n);
            return restore(drives, call.json(), nodes, List.of(), "RESTORE_ALL");
        }));
        server.route("POST", "v2/async/files/delete", signedIn((call, drives) -> {
            JSONObject request = call.json();
            List<String> success = new ArrayList<>(), fail = new ArrayList<>(), codes = new ArrayList<>();
            List<JSONObject> running = new ArrayList<>();
            String driveId = drives.own().id;
            for (String id : strings(request.optJSONArray("objectIds"))) {
                Node n = drives.node(id);
                Drive d = n == null ? null : drives.driveOf(n);
                if (d != null) driveId = d.id;
                if (n == null || !d.inTrash(n)) {
                    fail.add(id);
                    codes.add(n == null ? "404.NOT_FOUND" : "400.OBJECT_ACTIVATED");
                    continue;
                }
                delete(d, n);
                success.add(id);
                running.add(new JSONObject().put("requestObjectId", id).put("driveId", d.id));
            }
            return job(drives, "DELETE", request.optString("deviceId"), result(success, fail, codes).put("driveId", driveId), running);
        }));
        server.route("DELETE", "v2/async/drives/{driveId}/trash/delete", signedIn((call, drives) -> {
            Drive d = drives.byId.get(call.vars.get("driveId"));
            if (d == null) return ApiServer.fail(404, "META_DRIVE_DATA_NOT_FOUND", "no drive");
            List<String> success = new ArrayList<>();
            for (Node n : new ArrayList<>(d.nodes.values())) {
                if (n.trashed && d.nodes.containsKey(n.id)) {
                    success.add(n.id);
                    delete(d, n);
                }
            }
            return job(drives, "DELETE_ALL", call.query.get("deviceId"), result(success, List.of(), List.of()).put("driveId", d.id), List.of());
        }));
        server.route("POST", "v1/drive/sync", signedIn((call, drives) -> {
            String deviceId = call.json().optString("deviceId");
            JSONArray infos = new JSONArray();
            for (Drive d : drives.byId.values()) {
                if (d == drives.own()) continue;
                JSONObject r = result(List.of(d.rootId), List.of(), List.of()).put("driveId", d.id);
                String jobId = new JSONObject(new String(job(drives, "SYNC", deviceId, r, List.of()).bytes, StandardCharsets.UTF_8))
                        .getJSONObject("body").getString("jobId");
                infos.put(new JSONObject().put("driveId", d.id).put("jobId", jobId).put("name", d.name));
            }
            return ApiServer.ok(new JSONObject().put("driveInfos", infos));
        }));
        server.route("POST", "v1/jobs/checkJobs", signedIn((call, drives) -> {
            JSONArray jobs = new JSONArray();
            for (String id : strings(call.json().optJSONArray("jobIds"))) {
                JSONObject job = drives.jobs.get(id);
                if (job != null) jobs.put(job);
            }
            return ApiServer.ok(new JSONObject().put("jobs", jobs));
        }));
    }

    private static boolean taken(Drives drives, String name) {
        for (Drive d : drives.byId.values()) if (d.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    static JSONObject registration(Drives drives, Drive d, String status) throws Exception {
        return new JSONObject().put("status", status).put("withdrawalUser", false).put("driveId", d.id)
                .put("deviceId", String.valueOf(drives.account.userNo))
                .put("driveInfo", new JSONObject().put("driveId", d.id).put("displayName", d.name).toString());
    }

    /** Copy or move of objects into destinationId; autoRename picks a free name, otherwise a clash fails the object. */
    private static ApiServer.Reply transfer(Drives drives, JSONObject request, List<String> ids, String type) throws Exception {
        boolean move = type.equals("MOVE");
        Node dest = drives.node(request.optString("destinationId"));
        List<String> success = new ArrayList<>(), fail = new ArrayList<>(), codes = new ArrayList<>();
        List<JSONObject> running = new ArrayList<>();
        for (String id : ids) {
            Node n = drives.node(id);
            if (n == null || dest == null || !dest.folder) {
                fail.add(id);
                codes.add("404.NOT_FOUND");
                continue;
            }
            Drive from = drives.driveOf(n), to = drives.driveOf(dest);
            boolean inside = false;
            for (Node p = dest; p != null && from == to; p = p.parentId == null ? null : to.nodes.get(p.parentId)) inside |= p == n;
            String name = request.optBoolean("autoRename") ? freeName(to, dest.id, n.name, n.folder) : n.name;
            Node clash = sibling(to, dest.id, name, n);
            if (inside || clash != null || from.inTrash(n)) {
                fail.add(id);
                codes.add(inside ? "400.INVALID_DESTINATION" : clash != null ? "409.NAME_CONFLICT" : "400.OBJECT_TRASHED");
                continue;
            }
            String oldParent = n.parentId;
            Node done;
            if (move && from == to) {
                n.parentId = dest.id;
                n.name = name;
                done = n;
            } else {
                done = copy(to, n, from, dest.id, name);
                if (move) delete(from, n);
            }
            success.add(id);
            running.add(new JSONObject().put("metaData", meta(drives, done)).put("requestObjectId", id).put("driveId", to.id)
                    .put("requestObjectParentIds", new JSONArray().put(oldParent)).put("requestDestinationId", dest.id));
        }
        JSONObject result = result(success, fail, codes).put("requestDestinationId", request.optString("destinationId"));
        if (dest != null) result.put("driveId", dest.driveId);
        return job(drives, type, request.optString("deviceId"), result, running);
    }

    /** Trashed objects back to their folder (or the drive's root when that folder is gone or in the trash). */
    private static ApiServer.Reply restore(Drives drives, JSONObject request, List<Node> nodes, List<String> missing, String type) throws Exception {
        List<String> success = new ArrayList<>(), fail = new ArrayList<>(missing), codes = new ArrayList<>();
        for (String id : missing) codes.add("404.NOT_FOUND");
        List<JSONObject> running = new ArrayList<>();
        String driveId = null;
        for (Node n : nodes) {
            Drive d = drives.driveOf(n);
            driveId = d.id;
            if (!n.trashed) {
                fail.add(n.id);
                codes.add("400.OBJECT_ACTIVATED");
                continue;
            }
            Node parent = d.nodes.get(n.parentId);
            if (parent == null || d.inTrash(parent)) n.parentId = d.rootId;
            String name = request.optBoolean("autoRename", true) ? freeName(d, n.parentId, n.name, n.folder) : n.name;
            if (sibling(d, n.parentId, name, n) != null) {
                fail.add(n.id);
                codes.add("409.NAME_CONFLICT");
                continue;
            }
            n.name = name;
            n.trashed = false;
            success.add(n.id);
            running.add(new JSONObject().put("metaData", meta(drives, n)).put("driveId", d.id).put("requestDestinationId", n.parentId));
        }
        JSONObject result = result(success, fail, codes).put("driveId", driveId == null ? drives.own().id : driveId);
        return job(drives, type, request.optString("deviceId"), result, running);
    }

    /** The ISO date-time (with zone) the upload names, or the fallback. */
    static long time(String iso, long fallback) {
        try {
            return java.time.OffsetDateTime.parse(iso).toInstant().toEpochMilli();
        } catch (Exception e) {
            return fallback;
        }
    }
}
