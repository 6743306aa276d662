package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderH {

    /**
     * Keyed by D.lij() ^ VV.IIl.
     */
    public String decodeTextH() {

        // Each character is masked with a key built at run time
        final int key = D.lij() ^ VV.IIl;

        // 11 entries, each becoming 0xd5xx ^ (key & 0xFFFF) once the cast drops the high word.
        char[] encodedTextChar = new char[] {
                (char)(0x4793d5e1 ^ key), (char)(0x4793d5ee ^ key), (char)(0x4793d5e3 ^ key), (char)(0x4793d5f1 ^ key),
                (char)(0x4793d5f1 ^ key), (char)(0x4793d5e7 ^ key), (char)(0x4793d5f1 ^ key), (char)(0x4793d5ac ^ key),
                (char)(0x4793d5f8 ^ key), (char)(0x4793d5eb ^ key), (char)(0x4793d5f2 ^ key)
        };

        return new String(encodedTextChar);
    }

}
