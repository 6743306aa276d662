/* Part of the server stand-in (see ApiServer). */
package stubserver;

final class LaunchApi {
    private LaunchApi() {
    }

    static void register(ApiServer server) {
    }
}
