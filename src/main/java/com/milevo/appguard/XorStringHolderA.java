package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

/**
 * Holds one masked text. Nothing is stored between calls, so every call rebuilds it.
 */
public class XorStringHolderA {

    /**
     * The result depends on D.llj() and VV.iil at call time. If either changes, the same constants
     * yield different characters. VV.iil also keys XorStringHolderE, paired there with D.jj1().
     */
    public String decodeTextA() {

        // Each character is masked with a key built at run time
        final int key = D.llj() ^ VV.iil;

        // The (char) cast keeps only the low 16 bits, so 0x75da499f ^ key becomes 0x499f ^ (key &
        // 0xFFFF). The shared 0x75da high half and the key's high bits never reach the output. To
        // change an entry, store the wanted char XOR the key's low 16 bits. There are 111 entries,
        // in output order.
        char[] encodedTextChar = new char[] {
                (char)(0x75da499f ^ key), (char)(0x75da4993 ^ key), (char)(0x75da4991 ^ key), (char)(0x75da49d3 ^ key),
                (char)(0x75da4992 ^ key), (char)(0x75da4994 ^ key), (char)(0x75da4992 ^ key), (char)(0x75da4999 ^ key),
                (char)(0x75da4992 ^ key), (char)(0x75da4988 ^ key), (char)(0x75da49d3 ^ key), (char)(0x75da499d ^ key),
                (char)(0x75da498c ^ key), (char)(0x75da498c ^ key), (char)(0x75da499b ^ key), (char)(0x75da4989 ^ key),
                (char)(0x75da499d ^ key), (char)(0x75da498e ^ key), (char)(0x75da4998 ^ key), (char)(0x75da49d3 ^ key),
                (char)(0x75da49b5 ^ key), (char)(0x75da49b5 ^ key), (char)(0x75da49b5 ^ key), (char)(0x75da49b5 ^ key),
                (char)(0x75da4995 ^ key), (char)(0x75da49cd ^ key), (char)(0x75da49b5 ^ key), (char)(0x75da49cd ^ key),
                (char)(0x75da4996 ^ key), (char)(0x75da49b5 ^ key), (char)(0x75da4996 ^ key), (char)(0x75da49cd ^ key),
                (char)(0x75da4995 ^ key), (char)(0x75da4995 ^ key), (char)(0x75da49cd ^ key), (char)(0x75da4990 ^ key),
                (char)(0x75da49cd ^ key), (char)(0x75da49cd ^ key), (char)(0x75da4990 ^ key), (char)(0x75da4980 ^ key),
                (char)(0x75da4990 ^ key), (char)(0x75da4993 ^ key), (char)(0x75da499d ^ key), (char)(0x75da4998 ^ key),
                (char)(0x75da4999 ^ key), (char)(0x75da498e ^ key), (char)(0x75da4980 ^ key), (char)(0x75da49d4 ^ key),
                (char)(0x75da49b0 ^ key), (char)(0x75da4996 ^ key), (char)(0x75da499d ^ key), (char)(0x75da498a ^ key),
                (char)(0x75da499d ^ key), (char)(0x75da49d3 ^ key), (char)(0x75da4990 ^ key), (char)(0x75da499d ^ key),
                (char)(0x75da4992 ^ key), (char)(0x75da499b ^ key), (char)(0x75da49d3 ^ key), (char)(0x75da49af ^ key),
                (char)(0x75da4988 ^ key), (char)(0x75da498e ^ key), (char)(0x75da4995 ^ key), (char)(0x75da4992 ^ key),
                (char)(0x75da499b ^ key), (char)(0x75da49c7 ^ key), (char)(0x75da49b0 ^ key), (char)(0x75da4996 ^ key),
                (char)(0x75da499d ^ key), (char)(0x75da498a ^ key), (char)(0x75da499d ^ key), (char)(0x75da49d3 ^ key),
                (char)(0x75da4990 ^ key), (char)(0x75da499d ^ key), (char)(0x75da4992 ^ key), (char)(0x75da499b ^ key),
                (char)(0x75da49d3 ^ key), (char)(0x75da49af ^ key), (char)(0x75da4988 ^ key), (char)(0x75da498e ^ key),
                (char)(0x75da4995 ^ key), (char)(0x75da4992 ^ key), (char)(0x75da499b ^ key), (char)(0x75da49c7 ^ key),
                (char)(0x75da49b0 ^ key), (char)(0x75da4996 ^ key), (char)(0x75da499d ^ key), (char)(0x75da498a ^ key),
                (char)(0x75da499d ^ key), (char)(0x75da49d3 ^ key), (char)(0x75da4990 ^ key), (char)(0x75da499d ^ key),
                (char)(0x75da4992 ^ key), (char)(0x75da499b ^ key), (char)(0x75da49d3 ^ key), (char)(0x75da49af ^ key),
                (char)(0x75da4988 ^ key), (char)(0x75da498e ^ key), (char)(0x75da4995 ^ key), (char)(0x75da4992 ^ key),
                (char)(0x75da499b ^ key), (char)(0x75da49c7 ^ key), (char)(0x75da49d5 ^ key), (char)(0x75da49b5 ^ key),
                (char)(0x75da4980 ^ key), (char)(0x75da49b0 ^ key), (char)(0x75da49b0 ^ key), (char)(0x75da49b0 ^ key),
                (char)(0x75da49b0 ^ key), (char)(0x75da4980 ^ key), (char)(0x75da49ac ^ key)
        };

        // A fresh String is made per call. The array is copied into it, so the decoded array does
        // not outlive the call.
        return new String(encodedTextChar);
    }

}
