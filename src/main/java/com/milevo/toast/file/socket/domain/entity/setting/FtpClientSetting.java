/*
 * Value object for an FTP or FTPS connection, normally created through its nested builder.
 * builder() or toBuilder() yields a FtpClientSettingBuilder, its chained setters fill twelve
 * fields, and build() copies them into a new FtpClientSetting. The class exposes no setters, so
 * the way to change a value, as setId shows, is toBuilder(), change, build(), which leaves the
 * original untouched. equals and hashCode cover the same twelve fields, so settings that differ
 * only in password or last-connected time are unequal.
 */
package com.milevo.toast.file.socket.domain.entity.setting;

import com.milevo.toast.file.socket.SocketStorageType;

import java.util.Objects;

public class FtpClientSetting implements SocketClientSetting {

    ///////////////////////////////////////////////////////////////////////////
    // Field
    ///////////////////////////////////////////////////////////////////////////
    private String displayName;
    private String encoding;
    private String host;
    private String id;
    private String password;
    private String username;
    /**
     * isFtps selects FTPS in getStorageType. isActiveMode and isImplicitMode are only stored here
     * and read back through their getters.
     */
    private boolean isActiveMode;
    private boolean isAnonymous;
    private boolean isFtps;
    private boolean isImplicitMode;
    private int port;
    private long lastConnectedTimestamp;

    ///////////////////////////////////////////////////////////////////////////
    // Method
    ///////////////////////////////////////////////////////////////////////////
    public static FtpClientSettingBuilder builder() {
        // Starts from an empty builder; use toBuilder() instead to start from this setting's
        // values.
        return FtpClientSettingBuilder.aFtpClientSetting();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so a subclass instance is never equal to a plain
        // FtpClientSetting, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        FtpClientSetting that = (FtpClientSetting) o;
        // Every field takes part, lastConnectedTimestamp and password included, so two settings
        // for the same server stop being equal once a new connection time is recorded in one of
        // them.
        return port == that.port &&
                isAnonymous == that.isAnonymous &&
                isActiveMode == that.isActiveMode &&
                lastConnectedTimestamp == that.lastConnectedTimestamp &&
                isFtps == that.isFtps &&
                isImplicitMode == that.isImplicitMode &&
                Objects.equals(id, that.id) &&
                Objects.equals(displayName, that.displayName) &&
                Objects.equals(host, that.host) &&
                Objects.equals(username, that.username) &&
                Objects.equals(password, that.password) &&
                Objects.equals(encoding, that.encoding);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public String getEncoding() {
        return encoding;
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

    @Override
    public SocketStorageType getStorageType() {
        // Only the storage type varies here: isFtps true gives FTPS and false gives FTP, while
        // getProtocol below returns "ftp" for both.
        return (isFtps) ? SocketStorageType.FTPS : SocketStorageType.FTP;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal settings always hash alike;
        // changing one list without the other would break hashed collections.
        return Objects.hash(id, displayName, host, port, username, password, isAnonymous, isActiveMode, encoding, lastConnectedTimestamp, isFtps, isImplicitMode);
    }

    @Override
    public boolean isAnonymous() {
        return isAnonymous;
    }

    public boolean isActiveMode() {
        return isActiveMode;
    }

    public boolean isFtps() {
        return isFtps;
    }

    public boolean isImplicitMode() {
        return isImplicitMode;
    }

    @Override
    public SocketClientSetting setId(String id) {
        // Returns a new setting rather than changing this one. The copy carries every field of
        // this instance except id, so callers must use the returned value.
        return this.toBuilder()
                .id(id)
                .build();
    }

    /**
     * Builder prefilled from this setting; building it unchanged gives a new setting equal to this
     * one.
     */
    public FtpClientSettingBuilder toBuilder() {
        return FtpClientSettingBuilder.aFtpClientSetting(this);
    }

    @Override
    public String getDisplayNameWithDefault() {
        // Delegates to the shared helper, the same call the SFTP and SMB settings make.
        return SocketClientSettingHelper.resolveDisplayName(this);
    }

    @Override
    public String getProtocol() {
        return "ftp";
    }

    @Override
    public String getSocketStorageAddress() {
        return SocketClientSettingHelper.formatStorageAddress(this);
    }

    /**
     * Mutable builder. Fields left unset build as null strings, false flags, and 0 for port and
     * timestamp.
     */
    public static final class FtpClientSettingBuilder {
        private String id;
        private String displayName;
        private String encoding;
        private String host;
        private String username;
        private String password;
        private boolean isActiveMode;
        private boolean isAnonymous;
        private boolean isFtps;
        private boolean isImplicitMode;
        private int port;
        private long lastConnectedTimestamp;

        private FtpClientSettingBuilder() {
        }

        public static FtpClientSettingBuilder aFtpClientSetting() {
            return new FtpClientSettingBuilder();
        }

        /**
         * Each call allocates a fresh setting from the builder's current values. One builder can
         * therefore build several settings, and later setter calls never alter settings already
         * built.
         */
        public FtpClientSetting build() {
            FtpClientSetting ftpClientSetting = new FtpClientSetting();
            ftpClientSetting.id = this.id;
            ftpClientSetting.encoding = this.encoding;
            ftpClientSetting.isActiveMode = this.isActiveMode;
            ftpClientSetting.isFtps = this.isFtps;
            ftpClientSetting.isImplicitMode = this.isImplicitMode;
            ftpClientSetting.port = this.port;
            ftpClientSetting.isAnonymous = this.isAnonymous;
            ftpClientSetting.password = this.password;
            ftpClientSetting.host = this.host;
            ftpClientSetting.username = this.username;
            ftpClientSetting.lastConnectedTimestamp = this.lastConnectedTimestamp;
            ftpClientSetting.displayName = this.displayName;
            return ftpClientSetting;
        }

        /**
         * Each setter stores its value and returns this builder for chaining. None of them
         * validates, so a null host or a port of 0 is accepted.
         */
        public FtpClientSettingBuilder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public FtpClientSettingBuilder encoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        public FtpClientSettingBuilder host(String host) {
            this.host = host;
            return this;
        }

        public FtpClientSettingBuilder id(String id) {
            this.id = id;
            return this;
        }

        public FtpClientSettingBuilder isActiveMode(boolean isActiveMode) {
            this.isActiveMode = isActiveMode;
            return this;
        }

        public FtpClientSettingBuilder isAnonymous(boolean isAnonymous) {
            this.isAnonymous = isAnonymous;
            return this;
        }

        public FtpClientSettingBuilder isFtps(boolean isFtps) {
            this.isFtps = isFtps;
            return this;
        }

        public FtpClientSettingBuilder isImplicitMode(boolean isImplicitMode) {
            this.isImplicitMode = isImplicitMode;
            return this;
        }

        public FtpClientSettingBuilder lastConnectedTimestamp(long lastConnectedTimestamp) {
            this.lastConnectedTimestamp = lastConnectedTimestamp;
            return this;
        }

        public FtpClientSettingBuilder password(String password) {
            this.password = password;
            return this;
        }

        public FtpClientSettingBuilder port(int port) {
            this.port = port;
            return this;
        }

        public FtpClientSettingBuilder username(String username) {
            this.username = username;
            return this;
        }

        /**
         * Copies all twelve fields from the given setting, which must not be null. toBuilder
         * relies on this so that setId keeps every other value.
         */
        public static FtpClientSettingBuilder aFtpClientSetting(FtpClientSetting ftpClientSetting) {
            FtpClientSettingBuilder ftpClientSettingBuilder = new FtpClientSettingBuilder();
            ftpClientSettingBuilder.id = ftpClientSetting.id;
            ftpClientSettingBuilder.encoding = ftpClientSetting.encoding;
            ftpClientSettingBuilder.isActiveMode = ftpClientSetting.isActiveMode;
            ftpClientSettingBuilder.isFtps = ftpClientSetting.isFtps;
            ftpClientSettingBuilder.isImplicitMode = ftpClientSetting.isImplicitMode;
            ftpClientSettingBuilder.port = ftpClientSetting.port;
            ftpClientSettingBuilder.isAnonymous = ftpClientSetting.isAnonymous;
            ftpClientSettingBuilder.password = ftpClientSetting.password;
            ftpClientSettingBuilder.host = ftpClientSetting.host;
            ftpClientSettingBuilder.username = ftpClientSetting.username;
            ftpClientSettingBuilder.lastConnectedTimestamp = ftpClientSetting.lastConnectedTimestamp;
            ftpClientSettingBuilder.displayName = ftpClientSetting.displayName;
            return ftpClientSettingBuilder;
        }
    }
}
