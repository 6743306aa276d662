/* Part of the server stand-in (see ApiServer). */
package stubserver;

final class DeviceApi {
    private DeviceApi() {
    }

    static void register(ApiServer server) {
    }
}
