/*
 * Runs a chain of checks on a background thread and reports how many list entries passed before
 * one stopped the loop. doInBackground sends its first three parameters to an initial check, and
 * only a zero result leads to the later steps. It then builds a string, may split it into entries,
 * and checks each entry. It reads the shared static AppGuard.failCount and passes it to a final
 * callback call. The two static helpers rebuild a string from a char array by combining each pair
 * of input chars into one output char.
 */
package com.milevo.appguard;

import android.os.AsyncTask;
import android.support.v4.soft.D;
import android.support.v4.soft.VV;

import com.siem.ms7.CallbackKey;
import com.siem.ms7.EntryCheckKey;
import com.siem.ms7.InitialCheckKey;
import com.siem.ms7.ResultKey;
import com.siem.ms7.SeparatorKey;

class GuardTask extends AsyncTask<String,Integer,String> {
    // Each output char is built from two input chars, unmasked with D.llj() and VV.iIi
    public static String decodeCharsA(char[] encoded){
        // The output has half as many chars as the input, one for each pair at indexes i and i+1.
        char[] decoded = new char[encoded.length / 2];
        int key = D.llj();
        for (int i = 0; i < encoded.length; i += 2) {
            // Java precedence makes this encoded[i] ^ ((key >> shift) & 0xff), so the low byte
            // uses byte (i/2)%4 of key; for output index 5 the shift is 1*8, which selects the
            // key's second byte.
            char low = (char) (encoded[i] ^ key >> i / 2 % 4 * 8 & 0xff);
            // The cast to char keeps 16 bits, so only the low byte of the XOR, moved up 8 bits,
            // survives as the high byte.
            char high = (char) ((encoded[i + 1] ^ VV.iIi[i / 2 % 4]) << 8);
            decoded[i / 2] = (char) (((high | low) ^ VV.l1i) & 0xffff);
        }
        return new String(decoded);
    }

    public static void discard(String value){}

    // Same scheme as decodeCharsA, with D.jj1() and VV.iIj
    public static String decodeCharsB(char[] encoded){
        // Only the key source and the final XOR differ from decodeCharsA; the high byte still uses
        // VV.iIi.
        char[] decoded = new char[encoded.length / 2];
        int key = D.jj1();
        for (int i = 0; i < encoded.length; i += 2) {
            char low = (char) (encoded[i] ^ key >> i / 2 % 4 * 8 & 0xff);
            char high = (char) ((encoded[i + 1] ^ VV.iIi[i / 2 % 4]) << 8);
            decoded[i / 2] = (char) (((high | low) ^ VV.iIj) & 0xffff);
        }
        return new String(decoded);
    }

    /**
     * Puts a new ProfilingHandler ahead of the three strings and returns the int that D.iI1l gives
     * for the ProfilingKey key.
     */
    private int profilingLoader(String param0,String param1,String param2){
        Object[] args = new Object[]{new
                ProfilingHandler(),param0,param1,param2};
        return D.iI1l(new
                ProfilingKey().key(), args);
    }

    @Override
    protected String doInBackground(String... params) {
        {
            // params must hold at least three elements; the rest of the method runs only when this
            // call returns 0.
            if(D.iI1l(new
                    InitialCheckKey().key(), new Object[]{this,params[0],params[1],params[2]}) == 0){
                {
                    String policyName = (String)D.ii1i(decodeCharsA(new char[]{}), new Object[]{4,params[2],5});
                    if (((D.jj1() ^ 0x1e) & 1) != 0) {}
                    // The split-and-check loop runs only when this call returns false for
                    // policyName.
                    if(!D.iiIl(decodeCharsB(new char[]{}),new Object[]{policyName,""}))
                    {
                        // Check every entry of the split list until one of them fails
                        String name = new SeparatorKey().key();
                        // Both branches of the ternary use a SeparatorKey value, so the separator
                        // comes from SeparatorKey either way.
                        String[] list =(String[])D.ii1i(D.jII("61"),new Object[]{policyName,((VV.Ill ^ 0x65 ^ 0x3c) & 1) != 0 ? new SeparatorKey().key() : name});

                        // A nonzero entry check ends the loop, and each zero result before it adds
                        // one to the count; results 0, 0, 1, 0 add 2. AppGuard.failCount is static
                        // and is not reset here, so it keeps its value across tasks.
                        for (int i = 0; i < list.length; i++) {
                            if(D.iI1l(new
                                    EntryCheckKey().key(), new Object[]{this,params[0],list[i],params[2]}) != 0) {

                                break;
                            }
                            AppGuard.failCount++;
                        }
                    }
                    int failCount = AppGuard.failCount;
                    String result = new ResultKey().key();
                    // Both branches produce a ResultKey value.
                    String resultKey = ((D.jj1() ^ 0x6e) & 1) != 0 ? new ResultKey().key() : result;
                    D.ii1i(new CallbackKey().key()
                            , new Object[] { 5, resultKey, failCount});
                }
            }

            // The task result is null whether or not any check ran.
            return null;
        }
    }
}
