/*
 * Value object for an SMB connection, normally created through its nested builder. builder() or
 * toBuilder() yields a SmbClientSettingBuilder, its chained setters fill nine fields, and build()
 * copies them into a new SmbClientSetting. No setters exist on the class, so setId returns a new
 * instance built from a copy. It mirrors the SFTP setting, with shareName in place of
 * privateKeyUri and a fixed SMB storage type.
 */
package com.milevo.toast.file.socket.domain.entity.setting;

import com.milevo.toast.file.socket.SocketStorageType;

import java.util.Objects;

public class SmbClientSetting implements SocketClientSetting {

    private String host;
    private String username;
    private String password;
    private String id;
    private String displayName;
    private boolean isAnonymous;
    private int port;
    /**
     * Stored as given and read back through getShareName. It is part of equals and hashCode, so
     * the same host with another share is a different setting.
     */
    private String shareName;
    private long lastConnectedTimestamp;

    public static SmbClientSettingBuilder builder() {
        // Empty builder; use toBuilder() to start from an existing setting.
        return SmbClientSettingBuilder.aSmbClientSetting();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() check means a subclass instance never equals a plain SmbClientSetting,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        SmbClientSetting that = (SmbClientSetting) o;
        // All nine fields are compared, password and lastConnectedTimestamp included, so recording
        // a new connection time makes a setting unequal to its earlier copy.
        return port == that.port &&
                isAnonymous == that.isAnonymous &&
                lastConnectedTimestamp == that.lastConnectedTimestamp &&
                Objects.equals(id, that.id) &&
                Objects.equals(displayName, that.displayName) &&
                Objects.equals(host, that.host) &&
                Objects.equals(username, that.username) &&
                Objects.equals(password, that.password) &&
                Objects.equals(shareName, that.shareName);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getLastConnectedTimestamp() {
        return lastConnectedTimestamp;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public int getPort() {
        return port;
    }

    public String getShareName() {
        return shareName;
    }

    @Override
    public SocketStorageType getStorageType() {
        // Fixed SMB type; port and shareName do not change it.
        return SocketStorageType.SMB;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, keeping the hashes of equal settings
        // identical; edit both lists together.
        return Objects.hash(id, displayName, host, port, username, password, isAnonymous, shareName, lastConnectedTimestamp);
    }

    @Override
    public boolean isAnonymous() {
        return isAnonymous;
    }

    @Override
    public SocketClientSetting setId(String id) {
        // Builds a new setting with only id changed and leaves this one as it was, so the caller
        // must keep the returned instance.
        return this.toBuilder()
                .id(id)
                .build();
    }

    /**
     * Builder prefilled with this setting's values, shareName included; building it unchanged
     * gives an equal but separate setting.
     */
    public SmbClientSettingBuilder toBuilder() {
        return SmbClientSettingBuilder.aSmbClientSetting(this);
    }

    @Override
    public String getDisplayNameWithDefault() {
        // Shared helper, also used by the FTP and SFTP settings.
        return SocketClientSettingHelper.resolveDisplayName(this);
    }

    @Override
    public String getProtocol() {
        // Fixed protocol string for this setting type.
        return "smb";
    }

    @Override
    public String getSocketStorageAddress() {
        return SocketClientSettingHelper.formatStorageAddress(this);
    }

    /**
     * Mutable builder. Unset fields build as null strings, isAnonymous false, and 0 for port and
     * timestamp. Setters do no checks and return this for chaining.
     */
    public static final  class SmbClientSettingBuilder {
        private String host;
        private String username;
        private String password;
        private String id;
        private String displayName;
        private boolean isAnonymous;
        private int port;
        private String shareName;
        private long lastConnectedTimestamp;

        private SmbClientSettingBuilder() {
        }

        public static SmbClientSettingBuilder aSmbClientSetting() {
            return new SmbClientSettingBuilder();
        }

        /**
         * Builds a new setting on every call from the builder's current values, so later setter
         * calls leave settings already built untouched.
         */
        public SmbClientSetting build() {
            SmbClientSetting smbClientSetting = new SmbClientSetting();
            smbClientSetting.id = this.id;
            smbClientSetting.displayName = this.displayName;
            smbClientSetting.host = this.host;
            smbClientSetting.username = this.username;
            smbClientSetting.lastConnectedTimestamp = this.lastConnectedTimestamp;
            smbClientSetting.port = this.port;
            smbClientSetting.password = this.password;
            smbClientSetting.shareName = this.shareName;
            smbClientSetting.isAnonymous = this.isAnonymous;
            return smbClientSetting;
        }

        public SmbClientSettingBuilder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public SmbClientSettingBuilder host(String host) {
            this.host = host;
            return this;
        }

        public SmbClientSettingBuilder id(String id) {
            this.id = id;
            return this;
        }

        public SmbClientSettingBuilder isAnonymous(boolean isAnonymous) {
            this.isAnonymous = isAnonymous;
            return this;
        }

        public SmbClientSettingBuilder lastConnectedTimestamp(long lastConnectedTimestamp) {
            this.lastConnectedTimestamp = lastConnectedTimestamp;
            return this;
        }

        public SmbClientSettingBuilder password(String password) {
            this.password = password;
            return this;
        }

        public SmbClientSettingBuilder port(int port) {
            this.port = port;
            return this;
        }

        public SmbClientSettingBuilder shareName(String shareName) {
            this.shareName = shareName;
            return this;
        }

        public SmbClientSettingBuilder username(String username) {
            this.username = username;
            return this;
        }

        /**
         * Copies all nine fields from a non-null setting, which is how toBuilder and setId carry
         * every value other than the one changed.
         */
        public static SmbClientSettingBuilder aSmbClientSetting(SmbClientSetting smbClientSetting) {
            SmbClientSettingBuilder smbClientSettingBuilder = new SmbClientSettingBuilder();
            smbClientSettingBuilder.id = smbClientSetting.id;
            smbClientSettingBuilder.displayName = smbClientSetting.displayName;
            smbClientSettingBuilder.host = smbClientSetting.host;
            smbClientSettingBuilder.username = smbClientSetting.username;
            smbClientSettingBuilder.lastConnectedTimestamp = smbClientSetting.lastConnectedTimestamp;
            smbClientSettingBuilder.port = smbClientSetting.port;
            smbClientSettingBuilder.password = smbClientSetting.password;
            smbClientSettingBuilder.shareName = smbClientSetting.shareName;
            smbClientSettingBuilder.isAnonymous = smbClientSetting.isAnonymous;
            return smbClientSettingBuilder;
        }
    }
}
