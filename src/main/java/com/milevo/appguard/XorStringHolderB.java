package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderB {

    /**
     * Shares D.j1I() with D, F and G, with only VV.jii differing, so a change to D.j1I() shifts
     * all four.
     */
    public String decodeTextB() {

        // Each character is masked with a key built at run time
        final int key = D.j1I() ^ VV.jii;

        // 14 entries. Only each constant's low 16 bits (0x37xx) survive the cast.
        char[] encodedTextChar = new char[] {
                (char)(0x15443774 ^ key), (char)(0x15443778 ^ key), (char)(0x1544377a ^ key), (char)(0x15443739 ^ key),
                (char)(0x15443779 ^ key), (char)(0x1544377f ^ key), (char)(0x15443779 ^ key), (char)(0x15443772 ^ key),
                (char)(0x15443779 ^ key), (char)(0x15443763 ^ key), (char)(0x15443739 ^ key), (char)(0x15443776 ^ key),
                (char)(0x15443767 ^ key), (char)(0x15443767 ^ key)
        };

        return new String(encodedTextChar);
    }

}
