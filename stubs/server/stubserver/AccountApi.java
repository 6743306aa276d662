/* Part of the server stand-in (see ApiServer). */
package stubserver;

final class AccountApi {
    private AccountApi() {
    }

    static void register(ApiServer server) {
    }
}
