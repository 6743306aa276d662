package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderJ {

    public String decodeTextJ() {

        // Each character is masked with a key built at run time
        final int key = D.lij() ^ VV.ljj;

        // 56 entries, in output order. 0x5282d0df ^ key yields 0xd0df ^ (key & 0xFFFF). A wrong
        // key gives garbled text of the same length rather than an error.
        char[] encodedTextChar = new char[] {
                (char)(0x5282d0df ^ key), (char)(0x5282d0d4 ^ key), (char)(0x5282d0c3 ^ key), (char)(0x5282d0d4 ^ key),
                (char)(0x5282d09a ^ key), (char)(0x5282d0d9 ^ key), (char)(0x5282d0d4 ^ key), (char)(0x5282d0db ^ key),
                (char)(0x5282d0d2 ^ key), (char)(0x5282d09a ^ key), (char)(0x5282d0fc ^ key), (char)(0x5282d0d9 ^ key),
                (char)(0x5282d0d9 ^ key), (char)(0x5282d0d0 ^ key), (char)(0x5282d0d2 ^ key), (char)(0x5282d0d4 ^ key),
                (char)(0x5282d0d9 ^ key), (char)(0x5282d0f4 ^ key), (char)(0x5282d0d6 ^ key), (char)(0x5282d0d6 ^ key),
                (char)(0x5282d0d0 ^ key), (char)(0x5282d0c6 ^ key), (char)(0x5282d0c6 ^ key), (char)(0x5282d0f0 ^ key),
                (char)(0x5282d0cd ^ key), (char)(0x5282d0d6 ^ key), (char)(0x5282d0d0 ^ key), (char)(0x5282d0c5 ^ key),
                (char)(0x5282d0c1 ^ key), (char)(0x5282d0dc ^ key), (char)(0x5282d0da ^ key), (char)(0x5282d0db ^ key),
                (char)(0x5282d0c9 ^ key), (char)(0x5282d0c5 ^ key), (char)(0x5282d0c7 ^ key), (char)(0x5282d0dc ^ key),
                (char)(0x5282d0db ^ key), (char)(0x5282d0c1 ^ key), (char)(0x5282d0e6 ^ key), (char)(0x5282d0c1 ^ key),
                (char)(0x5282d0d4 ^ key), (char)(0x5282d0d6 ^ key), (char)(0x5282d0de ^ key), (char)(0x5282d0e1 ^ key),
                (char)(0x5282d0c7 ^ key), (char)(0x5282d0d4 ^ key), (char)(0x5282d0d6 ^ key), (char)(0x5282d0d0 ^ key),
                (char)(0x5282d0c9 ^ key), (char)(0x5282d09d ^ key), (char)(0x5282d09c ^ key), (char)(0x5282d0e3 ^ key),
                (char)(0x5282d0c9 ^ key), (char)(0x5282d0f9 ^ key), (char)(0x5282d0c9 ^ key), (char)(0x5282d0e5 ^ key)
        };

        // Returns a new String each call, and nothing is cached.
        return new String(encodedTextChar);
    }

}
