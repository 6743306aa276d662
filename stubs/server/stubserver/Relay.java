/*
 * Part of the server stand-in (see ApiServer): the real-time relay (RTCS) the app's RtcsClient connects to, a
 * socket.io server (protocol v2 / Engine.IO 3, as socket.io-client 1.0.1 speaks) on its own free port of 127.0.0.1.
 * A client subscribes channels with `rtcs:channel {command:"subscribe",name}` and gets `rtcs:channel
 * {type:"subscribe_success",name}` (or subscribe_error for a name v1/rtcs/connection never handed out). Each
 * event's payload goes out as one URL-encoded JSON string, as the app decodes it.
 */
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Relay {
    private final ApiServer server;
    private final SocketIOServer io;
    private final int port;
    private final Set<String> channels = ConcurrentHashMap.newKeySet();

    Relay(ApiServer server) {
        this.server = server;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.addEventListener("rtcs:channel", Map.class, (client, data, ack) -> {
            Object name = data.get("name");
            if (!"subscribe".equals(data.get("command")) || name == null) return;
            boolean known = channels.contains(name.toString());
            if (known) client.joinRoom(name.toString());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("type", known ? "subscribe_success" : "subscribe_error");
            answer.put("name", name);
            client.sendEvent("rtcs:channel", answer);
        });
        io.start();
    }

    /** The socket.io URL handed out by v1/rtcs/connection. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** The user's channel (all their devices listen on it), now open for subscribes. */
    public String userChannel(ApiServer.Account account) {
        String name = "user." + account.userNo;
        channels.add(name);
        return name;
    }

    /** The device's own channel, now open for subscribes. */
    public String deviceChannel(String deviceId) {
        String name = "device." + deviceId;
        channels.add(name);
        return name;
    }

    /** Whether the device has its channel subscribed (it is online). */
    public boolean online(String deviceId) {
        return !io.getRoomOperations("device." + deviceId).getClients().isEmpty();
    }

    /** Sends an event to every device of the user (the user channel). */
    public void toUser(ApiServer.Account account, String event, JSONObject payload) {
        send("user." + account.userNo, event, payload);
    }

    /** Sends an event to one device (its device channel). */
    public void toDevice(String deviceId, String event, JSONObject payload) {
        send("device." + deviceId, event, payload);
    }

    private void send(String channel, String event, JSONObject payload) {
        io.getRoomOperations(channel).sendEvent(event, URLEncoder.encode(payload.toString(), StandardCharsets.UTF_8));
    }

    /** Stops in the background: netty's graceful stop takes seconds, and the next relay takes another free port. */
    public void stop() {
        Thread stop = new Thread(io::stop, "relay-stop");
        stop.setDaemon(true);
        stop.start();
    }
}
