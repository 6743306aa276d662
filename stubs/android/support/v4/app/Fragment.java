// Stand-in for the old support library's Fragment: facebook-login 5.x names it in overloads of
// LoginManager.logIn*, so the compiler needs the class to pick the Activity overload the app calls.
// Nothing here creates one; the support library itself is not on Maven Central.
package android.support.v4.app;

public class Fragment {
}
