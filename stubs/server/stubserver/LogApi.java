/* Part of the server stand-in (see ApiServer). */
package stubserver;

final class LogApi {
    private LogApi() {
    }

    static void register(ApiServer server) {
    }
}
