package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderF {

    /**
     * Keyed by D.j1I() ^ VV.lil. D.j1I() also keys B, D and G.
     */
    public String decodeTextF() {

        // Each character is masked with a key built at run time
        final int key = D.j1I() ^ VV.lil;

        // 46 entries. The cast keeps bits 0 to 15 only, so 0x12fc16ab ^ key becomes 0x16ab ^ (key
        // & 0xFFFF). Replacing one character means recomputing its constant against the same low
        // 16 bits of the key.
        char[] encodedTextChar = new char[] {
                (char)(0x12fc16ab ^ key), (char)(0x12fc16a0 ^ key), (char)(0x12fc16b7 ^ key), (char)(0x12fc16a0 ^ key),
                (char)(0x12fc16ee ^ key), (char)(0x12fc16a8 ^ key), (char)(0x12fc16ae ^ key), (char)(0x12fc16ee ^ key),
                (char)(0x12fc1687 ^ key), (char)(0x12fc16a8 ^ key), (char)(0x12fc16ad ^ key), (char)(0x12fc16a4 ^ key),
                (char)(0x12fc16bd ^ key), (char)(0x12fc16b5 ^ key), (char)(0x12fc16ae ^ key), (char)(0x12fc1692 ^ key),
                (char)(0x12fc16b5 ^ key), (char)(0x12fc16b3 ^ key), (char)(0x12fc16a8 ^ key), (char)(0x12fc16af ^ key),
                (char)(0x12fc16a6 ^ key), (char)(0x12fc16bd ^ key), (char)(0x12fc16e9 ^ key), (char)(0x12fc16e8 ^ key),
                (char)(0x12fc168d ^ key), (char)(0x12fc16ab ^ key), (char)(0x12fc16a0 ^ key), (char)(0x12fc16b7 ^ key),
                (char)(0x12fc16a0 ^ key), (char)(0x12fc16ee ^ key), (char)(0x12fc16ad ^ key), (char)(0x12fc16a0 ^ key),
                (char)(0x12fc16af ^ key), (char)(0x12fc16a6 ^ key), (char)(0x12fc16ee ^ key), (char)(0x12fc1692 ^ key),
                (char)(0x12fc16b5 ^ key), (char)(0x12fc16b3 ^ key), (char)(0x12fc16a8 ^ key), (char)(0x12fc16af ^ key),
                (char)(0x12fc16a6 ^ key), (char)(0x12fc16fa ^ key), (char)(0x12fc16bd ^ key), (char)(0x12fc168d ^ key),
                (char)(0x12fc16bd ^ key), (char)(0x12fc1691 ^ key)
        };

        // The output length always equals the array length, 46.
        return new String(encodedTextChar);
    }

}
