package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderD {

    /**
     * Keyed by D.j1I() ^ VV.jli.
     */
    public String decodeTextD() {

        // Each character is masked with a key built at run time
        final int key = D.j1I() ^ VV.jli;

        // Six entries, each 0x72xx ^ (key & 0xFFFF) after the cast. The high word 0x6786 has no
        // effect.
        char[] encodedTextChar = new char[] {
                (char)(0x678672a3 ^ key), (char)(0x678672b2 ^ key), (char)(0x678672a1 ^ key), (char)(0x678672b6 ^ key),
                (char)(0x678672bd ^ key), (char)(0x678672a7 ^ key)
        };

        return new String(encodedTextChar);
    }

}
