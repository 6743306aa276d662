package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderI {

    /**
     * Keyed by D.lij() ^ VV.jl1. D.lij() is shared with C, H and J.
     */
    public String decodeTextI() {

        // Each character is masked with a key built at run time
        final int key = D.lij() ^ VV.jl1;

        // 11 entries, each reduced by the cast to 0xc4xx ^ (key & 0xFFFF).
        char[] encodedTextChar = new char[] {
                (char)(0x42f6c4eb ^ key), (char)(0x42f6c4ec ^ key), (char)(0x42f6c4f6 ^ key), (char)(0x42f6c4f0 ^ key),
                (char)(0x42f6c4ed ^ key), (char)(0x42f6c4fd ^ key), (char)(0x42f6c4e1 ^ key), (char)(0x42f6c4ee ^ key),
                (char)(0x42f6c4e3 ^ key), (char)(0x42f6c4f1 ^ key), (char)(0x42f6c4f1 ^ key)
        };

        return new String(encodedTextChar);
    }

}
