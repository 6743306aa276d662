/* Part of the server stand-in (see ApiServer): the real-time relay (socket.io) the app's RtcsClient connects to. */
package stubserver;

import org.json.JSONObject;

public class Relay {
    private final ApiServer server;

    Relay(ApiServer server) {
        this.server = server;
    }

    /** The socket.io URL handed out by v1/rtcs/connection. */
    public String url() {
        return null;
    }

    /** Sends an event to every device of the user (the user channel). */
    public void toUser(ApiServer.Account account, String event, JSONObject payload) {
    }

    /** Sends an event to one device (its device channel). */
    public void toDevice(String deviceId, String event, JSONObject payload) {
    }

    public void stop() {
    }
}
