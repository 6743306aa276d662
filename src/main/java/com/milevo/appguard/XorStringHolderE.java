package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class XorStringHolderE {

    /**
     * D.jj1() keys only this holder. VV.iil is shared with A, so changing that field re-keys both.
     */
    public String decodeTextE() {

        // Each character is masked with a key built at run time
        final int key = D.jj1() ^ VV.iil;

        // 45 entries, in output order. After the cast, 0x35b405ad gives 0x05ad ^ (key & 0xFFFF),
        // so only the low 16 bits of each constant matter.
        char[] encodedTextChar = new char[] {
                (char)(0x35b405ad ^ key), (char)(0x35b405a6 ^ key), (char)(0x35b405b1 ^ key), (char)(0x35b405a6 ^ key),
                (char)(0x35b405e8 ^ key), (char)(0x35b405a9 ^ key), (char)(0x35b405a2 ^ key), (char)(0x35b405b3 ^ key),
                (char)(0x35b405e8 ^ key), (char)(0x35b4058f ^ key), (char)(0x35b405b3 ^ key), (char)(0x35b405b3 ^ key),
                (char)(0x35b405b7 ^ key), (char)(0x35b40592 ^ key), (char)(0x35b40595 ^ key), (char)(0x35b4058b ^ key),
                (char)(0x35b40584 ^ key), (char)(0x35b405a8 ^ key), (char)(0x35b405a9 ^ key), (char)(0x35b405a9 ^ key),
                (char)(0x35b405a2 ^ key), (char)(0x35b405a4 ^ key), (char)(0x35b405b3 ^ key), (char)(0x35b405ae ^ key),
                (char)(0x35b405a8 ^ key), (char)(0x35b405a9 ^ key), (char)(0x35b405bb ^ key), (char)(0x35b405a3 ^ key),
                (char)(0x35b405ae ^ key), (char)(0x35b405b4 ^ key), (char)(0x35b405a4 ^ key), (char)(0x35b405a8 ^ key),
                (char)(0x35b405a9 ^ key), (char)(0x35b405a9 ^ key), (char)(0x35b405a2 ^ key), (char)(0x35b405a4 ^ key),
                (char)(0x35b405b3 ^ key), (char)(0x35b405bb ^ key), (char)(0x35b405ef ^ key), (char)(0x35b405ee ^ key),
                (char)(0x35b40591 ^ key), (char)(0x35b405bb ^ key), (char)(0x35b4058b ^ key), (char)(0x35b405bb ^ key),
                (char)(0x35b40597 ^ key)
        };

        // Built anew per call, and no result is cached.
        return new String(encodedTextChar);
    }

}
