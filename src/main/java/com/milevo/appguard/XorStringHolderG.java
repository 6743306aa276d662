package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderG {

    /**
     * Keyed by D.j1I() ^ VV.ijj, the same method that keys B, D and F.
     */
    public String decodeTextG() {

        // Each character is masked with a key built at run time
        final int key = D.j1I() ^ VV.ijj;

        // 34 entries. The constant 0x9bd1df2 has seven hex digits, and only its low 16 bits,
        // 0x1df2, reach the char, XORed with key & 0xFFFF.
        char[] encodedTextChar = new char[] {
                (char)(0x9bd1df2 ^ key), (char)(0x9bd1df9 ^ key), (char)(0x9bd1dee ^ key), (char)(0x9bd1df9 ^ key),
                (char)(0x9bd1db7 ^ key), (char)(0x9bd1df4 ^ key), (char)(0x9bd1df9 ^ key), (char)(0x9bd1df6 ^ key),
                (char)(0x9bd1dff ^ key), (char)(0x9bd1db7 ^ key), (char)(0x9bd1dcb ^ key), (char)(0x9bd1dec ^ key),
                (char)(0x9bd1dea ^ key), (char)(0x9bd1df1 ^ key), (char)(0x9bd1df6 ^ key), (char)(0x9bd1dff ^ key),
                (char)(0x9bd1de4 ^ key), (char)(0x9bd1dff ^ key), (char)(0x9bd1dfd ^ key), (char)(0x9bd1dec ^ key),
                (char)(0x9bd1dda ^ key), (char)(0x9bd1de1 ^ key), (char)(0x9bd1dec ^ key), (char)(0x9bd1dfd ^ key),
                (char)(0x9bd1deb ^ key), (char)(0x9bd1de4 ^ key), (char)(0x9bd1db0 ^ key), (char)(0x9bd1db1 ^ key),
                (char)(0x9bd1dc3 ^ key), (char)(0x9bd1dda ^ key), (char)(0x9bd1de4 ^ key), (char)(0x9bd1dd4 ^ key),
                (char)(0x9bd1de4 ^ key), (char)(0x9bd1dc8 ^ key)
        };

        return new String(encodedTextChar);
    }

}
