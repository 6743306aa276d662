/* Part of the server stand-in (see ApiServer). */
package stubserver;

final class ShareApi {
    private ShareApi() {
    }

    static void register(ApiServer server) {
    }
}
