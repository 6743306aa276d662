/* Part of the server stand-in (see ApiServer): the log and crash collector the logger SDK sends to
 * (com.pridalio.android.logger: ServiceZone's base address + "v2/log", and its console settings). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogApi {
    /** Every log received, in the order received, as the logger sent it. */
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();

    private LogApi() {
    }

    /** The logs this server has received so far. */
    public static List<JSONObject> logs(ApiServer server) {
        return server.area(LogApi.class, LogApi::new).logs;
    }

    static void register(ApiServer server) {
        // A batch is a JSON array of logs; each is answered by its transactionID.
        server.route("POST", "v2/log", call -> {
            JSONArray batch = new JSONArray(call.text());
            JSONArray results = new JSONArray();
            for (int i = 0; i < batch.length(); i++) {
                JSONObject log = batch.getJSONObject(i);
                logs(server).add(log);
                results.put(new JSONObject().put("isSuccess", true).put("transactionID", log.optString("transactionID")));
            }
            return ApiServer.ok(new JSONObject().put("data", new JSONObject().put("resultList", results)));
        });
        // The console's settings for an app key: none set, so the logger keeps its defaults.
        server.route("GET", "v2/appkeys/{appKey}/settings", call -> ApiServer.json(200,
                new JSONObject().put("header", new JSONObject().put("isSuccessful", true)).put("result", new JSONObject())));
    }
}
