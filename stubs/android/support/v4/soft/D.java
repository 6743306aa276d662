// Stand-in for android.support.v4.soft.D of the app-protection runtime (not served; native code).
// It decodes nothing: the key getters give 0, lookups give null, and every check answers "not run".
package android.support.v4.soft;

public final class D {
    /** What a check answers when the protection runtime is absent. */
    public static final int NOT_RUN = -1;

    private D() {
    }

    public static int llj() {
        return 0;
    }

    public static int jj1() {
        return 0;
    }

    public static int j1I() {
        return 0;
    }

    public static int lij() {
        return 0;
    }

    public static int iI1l(String key, Object[] args) {
        return NOT_RUN;
    }

    public static Object ii1i(String key, Object[] args) {
        return null;
    }

    public static boolean iiIl(String key, Object[] args) {
        return false;
    }

    public static String jII(String id) {
        return null;
    }
}
