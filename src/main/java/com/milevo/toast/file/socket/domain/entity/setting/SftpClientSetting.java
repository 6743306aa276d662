/*
 * Value object for an SFTP connection, normally created through its nested builder. builder() or
 * toBuilder() yields a SftpClientSettingBuilder whose chained setters fill nine fields, and
 * build() copies them into a new SftpClientSetting. The class has no setters; setId goes through
 * toBuilder and build and returns a new instance. Compared with the FTP setting, it adds
 * privateKeyUri and has a fixed SFTP storage type.
 */
package com.milevo.toast.file.socket.domain.entity.setting;

import com.milevo.toast.file.socket.SocketStorageType;

import java.util.Objects;

public class SftpClientSetting implements SocketClientSetting {

    private String host;
    private String username;
    private String password;
    private String id;
    private String displayName;
    private boolean isAnonymous;
    private int port;
    /**
     * Stored as given and read back through getPrivateKeyUri. It takes part in equals and
     * hashCode, so two settings that differ only in key location are unequal.
     */
    private String privateKeyUri;
    private long lastConnectedTimestamp;

    public static SftpClientSettingBuilder builder() {
        // Starts with every field at its default; see the builder's note below.
        return SftpClientSettingBuilder.aSftpClientSetting();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() comparison keeps equals symmetric: a subclass instance never equals a
        // plain SftpClientSetting.
        if (o == null || getClass() != o.getClass()) return false;
        SftpClientSetting that = (SftpClientSetting) o;
        // All nine fields take part, including password and lastConnectedTimestamp, matching the
        // field list hashed below.
        return port == that.port &&
                isAnonymous == that.isAnonymous &&
                lastConnectedTimestamp == that.lastConnectedTimestamp &&
                Objects.equals(id, that.id) &&
                Objects.equals(displayName, that.displayName) &&
                Objects.equals(host, that.host) &&
                Objects.equals(username, that.username) &&
                Objects.equals(password, that.password) &&
                Objects.equals(privateKeyUri, that.privateKeyUri);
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

    public String getPrivateKeyUri() {
        return privateKeyUri;
    }

    @Override
    public SocketStorageType getStorageType() {
        // Always SFTP; no field influences it.
        return SocketStorageType.SFTP;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so both lists must change together.
        return Objects.hash(id, displayName, host, port, username, password, isAnonymous, privateKeyUri, lastConnectedTimestamp);
    }

    @Override
    public boolean isAnonymous() {
        return isAnonymous;
    }

    @Override
    public SocketClientSetting setId(String id) {
        // Returns a new instance with only id replaced. This setting keeps its old id, so callers
        // must use the result.
        return this.toBuilder()
                .id(id)
                .build();
    }

    /**
     * Builder prefilled with this setting's values, including privateKeyUri; building it unchanged
     * yields an equal but separate setting.
     */
    public SftpClientSettingBuilder toBuilder() {
        return SftpClientSettingBuilder.aSftpClientSetting(this);
    }

    @Override
    public String getDisplayNameWithDefault() {
        // Same helper call as the FTP and SMB settings make.
        return SocketClientSettingHelper.resolveDisplayName(this);
    }

    @Override
    public String getProtocol() {
        // Fixed protocol string for this setting type.
        return "sftp";
    }

    @Override
    public String getSocketStorageAddress() {
        return SocketClientSettingHelper.formatStorageAddress(this);
    }

    /**
     * Mutable builder. Unset fields build as null strings, isAnonymous false, and 0 for port and
     * timestamp. Setters store values without checks and return this for chaining.
     */
    public static final  class SftpClientSettingBuilder {
        private String host;
        private String username;
        private String password;
        private String id;
        private String displayName;
        private boolean isAnonymous;
        private int port;
        private String privateKeyUri;
        private long lastConnectedTimestamp;

        private SftpClientSettingBuilder() {
        }

        public static SftpClientSettingBuilder aSftpClientSetting() {
            return new SftpClientSettingBuilder();
        }

        /**
         * Creates a fresh setting on each call from the current builder values, so the builder can
         * be reused without affecting settings already built.
         */
        public SftpClientSetting build() {
            SftpClientSetting sftpClientSetting = new SftpClientSetting();
            sftpClientSetting.id = this.id;
            sftpClientSetting.displayName = this.displayName;
            sftpClientSetting.port = this.port;
            sftpClientSetting.privateKeyUri = this.privateKeyUri;
            sftpClientSetting.host = this.host;
            sftpClientSetting.isAnonymous = this.isAnonymous;
            sftpClientSetting.username = this.username;
            sftpClientSetting.password = this.password;
            sftpClientSetting.lastConnectedTimestamp = this.lastConnectedTimestamp;
            return sftpClientSetting;
        }

        public SftpClientSettingBuilder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public SftpClientSettingBuilder host(String host) {
            this.host = host;
            return this;
        }

        public SftpClientSettingBuilder id(String id) {
            this.id = id;
            return this;
        }

        public SftpClientSettingBuilder isAnonymous(boolean isAnonymous) {
            this.isAnonymous = isAnonymous;
            return this;
        }

        public SftpClientSettingBuilder lastConnectedTimestamp(long lastConnectedTimestamp) {
            this.lastConnectedTimestamp = lastConnectedTimestamp;
            return this;
        }

        public SftpClientSettingBuilder password(String password) {
            this.password = password;
            return this;
        }

        public SftpClientSettingBuilder port(int port) {
            this.port = port;
            return this;
        }

        /**
         * Accepts any string, null included; nothing here checks that it points at a readable key.
         */
        public SftpClientSettingBuilder privateKeyUri(String privateKeyUri) {
            this.privateKeyUri = privateKeyUri;
            return this;
        }

        public SftpClientSettingBuilder username(String username) {
            this.username = username;
            return this;
        }

        /**
         * Copies all nine fields from the given non-null setting, which is what keeps every other
         * value intact in toBuilder and setId.
         */
        public static SftpClientSettingBuilder aSftpClientSetting(SftpClientSetting sftpClientSetting) {
            SftpClientSettingBuilder sftpClientSettingBuilder = new SftpClientSettingBuilder();
            sftpClientSettingBuilder.id = sftpClientSetting.id;
            sftpClientSettingBuilder.displayName = sftpClientSetting.displayName;
            sftpClientSettingBuilder.port = sftpClientSetting.port;
            sftpClientSettingBuilder.privateKeyUri = sftpClientSetting.privateKeyUri;
            sftpClientSettingBuilder.host = sftpClientSetting.host;
            sftpClientSettingBuilder.isAnonymous = sftpClientSetting.isAnonymous;
            sftpClientSettingBuilder.username = sftpClientSetting.username;
            sftpClientSettingBuilder.password = sftpClientSetting.password;
            sftpClientSettingBuilder.lastConnectedTimestamp = sftpClientSetting.lastConnectedTimestamp;
            return sftpClientSettingBuilder;
        }
    }
}
