/*
 * Gson-mapped holder for an encryption key entry from the server, with key id, encoding mode and
 * public key; getters expose only the id and key.
 */
package com.milevo.toast.file.network.encryption;

import com.google.gson.annotations.SerializedName;

public class EncryptionKeyInfo {

    @SerializedName("keyId")
    private String keyId;

    @SerializedName("encodingMode")
    private String encodingMode;

    @SerializedName("pubKey")
    private String pubKey;

    public String getKeyId() {
        return keyId;
    }

    public String getPubKey() {
        return pubKey;
    }

}
