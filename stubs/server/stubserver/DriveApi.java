/* Part of the server stand-in (see ApiServer). */
package stubserver;

final class DriveApi {
    private DriveApi() {
    }

    static void register(ApiServer server) {
    }
}
