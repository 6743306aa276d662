/*
 * Robolectric tests that pin the rules the sign-in depends on: the HMAC-SHA256 output against a
 * known vector, the layout of the signed string, encryption that round-trips with a fresh IV and
 * rejects tampering, random auth state, SMS code extraction and the app hash length. `@Config`
 * swaps in plain `android.app.Application`, so no app-specific startup runs.
 */
package com.pridalio.android.paycoid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.pridalio.android.paycoid.sms.SmsReceiver;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Signature, encryption, state and SMS-code rules the sign-in rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInRulesTest {

    @Test
    public void hmacSha256MatchesRfc4231() throws Exception {
        // The expected digest is given as hex and parsed through `BigInteger`.
        byte[] expected = new BigInteger("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", 16).toByteArray();
        // `toByteArray` can prepend a sign byte, so keeping only the last 32 bytes leaves exactly
        // the 32-byte digest.
        expected = Arrays.copyOfRange(expected, expected.length - 32, expected.length);

        // `getHmacSha256` must return the raw digest as Base64 without line breaks.
        assertEquals(Base64.encodeToString(expected, Base64.NO_WRAP),
                HmacUtils.getHmacSha256("Jefe", "what do ya want for nothing?"));
    }

    @Test
    public void signatureSignsClientProviderNonceAndTime() throws Exception {
        // The key is the second argument. The message is the fifth, third, first and fourth
        // arguments joined by newlines, in that order.
        assertEquals(HmacUtils.getHmacSha256("secret", "cid\nspc\nnonce\n123"),
                SignatureUtils.getSignature("nonce", "secret", "spc", "123", "cid"));
        assertNotEquals(SignatureUtils.getSignature("nonce", "secret", "spc", "123", "cid"),
                SignatureUtils.getSignature("nonce", "other", "spc", "123", "cid"));
    }

    @Test
    public void cryptoRoundTripsWithFreshIv() throws Exception {
        // Encoding the same text twice must give different outputs, which shows a random IV is
        // used on each call.
        String first = CryptoUtils.encode("access-token");

        assertEquals("access-token", CryptoUtils.decode(first));
        assertNotEquals(first, CryptoUtils.encode("access-token"));
        assertFalse(first.contains("access-token"));
    }

    @Test(expected = GeneralSecurityException.class)
    public void cryptoRejectsTamperedValue() throws Exception {
        // The encoded value is decoded back to raw bytes so that a single byte can be altered.
        byte[] raw = Base64.decode(CryptoUtils.encode("access-token"), Base64.NO_WRAP);
        // The last byte before the last block: CBC flips the same bit of the last plain byte, a padding byte, so the
        // padding never holds.
        raw[raw.length - 17] ^= 1;
        CryptoUtils.decode(Base64.encodeToString(raw, Base64.NO_WRAP));
    }

    @Test
    public void authStateIsFreshEachTime() {
        String state = AuthStateUtils.generateAuthState();

        // The state must be at least 20 characters long, and two calls must differ.
        assertTrue(state.length() >= 20);
        assertNotEquals(state, AuthStateUtils.generateAuthState());
    }

    @Test
    public void smsAuthCodeIsTheFirstSixDigitNumber() {
        // A code must be exactly six digits. `1234567` is skipped for being seven digits, a
        // five-digit run yields "", and null input returns "" rather than throwing.
        assertEquals("123456", SmsReceiver.findAuthCode("[PAYCO] code 123456 (valid 3 min)"));
        assertEquals("654321", SmsReceiver.findAuthCode("ref 1234567, code 654321"));
        assertEquals("", SmsReceiver.findAuthCode("no code here 12345"));
        assertEquals("", SmsReceiver.findAuthCode(null));
    }

    @Test
    public void smsAppHashIsElevenCharacters() throws Exception {
        // The hash is always 11 characters, the same inputs give the same hash, and the package
        // name changes it.
        String hash = AppSignatureHelper.hash("com.example", "0a0b0c");

        assertEquals(11, hash.length());
        assertEquals(hash, AppSignatureHelper.hash("com.example", "0a0b0c"));
        assertNotEquals(hash, AppSignatureHelper.hash("com.other", "0a0b0c"));
    }
}
