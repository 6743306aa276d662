// Stand-in for android.support.v4.soft.VV of the app-protection runtime (not served): the key
// fields it would fill at start. Without the runtime they stay 0, so no hidden text is decoded.
package android.support.v4.soft;

public final class VV {
    public static int iil;
    public static int jii;
    public static int ii1;
    public static int jli;
    public static int lil;
    public static int ijj;
    public static int IIl;
    public static int Ill;
    public static int l1i;
    public static int iIj;
    public static int jl1;
    public static int ljj;
    public static int[] iIi = new int[4];

    private VV() {
    }
}
