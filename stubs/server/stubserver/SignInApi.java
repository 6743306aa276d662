/* Part of the server stand-in (see ApiServer). */
package stubserver;

final class SignInApi {
    private SignInApi() {
    }

    static void register(ApiServer server) {
    }
}
