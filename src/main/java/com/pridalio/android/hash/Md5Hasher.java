package com.pridalio.android.hash;

import androidx.annotation.NonNull;

import com.pridalio.android.common.HexEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hashing utility which calculates the digest of strings and byte arrays with the
 * configured algorithm. A new {@link MessageDigest} is created for every call.
 */
public class Md5Hasher {

    // ********************************************************************************
    // **** Fields

    private final String algorithm;

    // ********************************************************************************
    // **** Constructor

    public Md5Hasher(@NonNull final String algorithm) {
        // The name is stored unchecked; see hash().
        this.algorithm = algorithm;
    }

    // ********************************************************************************
    // **** Factory methods

    public static Md5Hasher md5() {
        return new Md5Hasher("MD5");
    }

    // ********************************************************************************
    // **** Public methods

    public Digest hashString(@NonNull final String value) throws NoSuchAlgorithmException {
        // Encodes with the platform default charset, so the digest is of those bytes and not of
        // any other encoding of the text.
        return hash(value.getBytes());
    }

    public Digest hash(@NonNull final byte[] value) throws NoSuchAlgorithmException {
        // A fresh MessageDigest per call keeps concurrent calls from sharing digest state. The
        // algorithm name is first checked here, so an unknown name throws NoSuchAlgorithmException
        // on every call, not at construction.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(value);
        return new Digest(digest.digest());
    }

    /**
     * The result of a hash calculation.
     */
    public static class Digest {
        private final byte[] bytes;

        @Override
        @NonNull
        public String toString() {
            return HexEncoder.encode(bytes);
        }

        private Digest(@NonNull final byte[] bytes) {
            this.bytes = bytes;
        }
    }
}
