package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderC {

    public String decodeTextC() {

        // Each character is masked with a key built at run time
        final int key = D.lij() ^ VV.ii1;

        // Seven entries. The cast drops 0x3808 and the key's high half, leaving 0x7fxx ^ (key &
        // 0xFFFF).
        char[] encodedTextChar = new char[] {
                (char)(0x38087f30 ^ key), (char)(0x38087f2d ^ key), (char)(0x38087f37 ^ key), (char)(0x38087f2d ^ key),
                (char)(0x38087f31 ^ key), (char)(0x38087f2d ^ key), (char)(0x38087f32 ^ key)
        };

        return new String(encodedTextChar);
    }

}
