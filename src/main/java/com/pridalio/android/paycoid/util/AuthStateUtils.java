/*
 * One static helper that draws on a single SecureRandom shared by all calls.
 */
package com.pridalio.android.paycoid.util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Makes the OAuth state value a request sends and its answer must echo back.
 */
public class AuthStateUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateAuthState() {
        // 130 random bits written in base 32: at most 26 characters from 0-9 and a-v, and fewer
        // when the leading bits are zero.
        return new BigInteger(130, RANDOM).toString(32);
    }
}
