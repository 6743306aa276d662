/*
 * An immutable holder of a key id and a public key. Both are set once in the constructor and
 * returned unchanged by the getters, and a null is stored as given.
 */
package com.milevo.toast.file.billing.domain.entity;

/** The server's RSA session key for sign-up: its id and the public key. */
public class BillingProfile {
    private final String keyId;
    private final String publicKey;

    public BillingProfile(String keyId, String publicKey) {
        this.keyId = keyId;
        this.publicKey = publicKey;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
