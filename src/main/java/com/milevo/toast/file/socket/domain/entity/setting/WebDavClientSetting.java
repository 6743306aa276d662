/*
 * Holds one WebDAV connection setting as a value object whose nine fields are set only by the
 * nested builder, since the class has no setters. The builder's build() copies each field into a
 * new instance, and the copying factory aWebDavClientSetting(setting) reads them back, so
 * toBuilder() plus a builder setter yields a modified copy; setId uses exactly this path instead
 * of mutating. Address and label formatting is delegated to SocketClientSettingHelper, which reads
 * the values back through this class's getters.
 */
package com.milevo.toast.file.socket.domain.entity.setting;

import com.milevo.toast.file.socket.SocketStorageType;

import java.util.Objects;

public class WebDavClientSetting implements SocketClientSetting {

    /**
     * Starts an empty builder; unset fields keep Java defaults: null strings, port 0, false and
     * timestamp 0.
     */
    public static WebDavClientSettingBuilder builder() {
        return WebDavClientSettingBuilder.aWebDavClientSetting();
    }

    /**
     * Mutable staging area whose setters return this for chaining; build() can be called
     * repeatedly, each call producing an independent instance from the current values.
     */
    public static final class WebDavClientSettingBuilder {

        private String id;
        private String displayName;
        private String host;
        private int port;
        private String username;
        private String password;
        private boolean isAnonymous;
        private String httpProtocol;
        private long lastConnectedTimestamp;

        /**
         * Private, so builders come only from the two static factories.
         */
        private WebDavClientSettingBuilder() {
        }

        public static WebDavClientSettingBuilder aWebDavClientSetting() {
            return new WebDavClientSettingBuilder();
        }

        /**
         * Copies all nine builder fields onto a fresh object; a new field must be added here, in
         * the copying factory, in equals and in hashCode, or copies will drop it.
         */
        public WebDavClientSetting build() {
            WebDavClientSetting webDavClientSetting = new WebDavClientSetting();
            webDavClientSetting.id = id;
            webDavClientSetting.password = password;
            webDavClientSetting.isAnonymous = isAnonymous;
            webDavClientSetting.host = host;
            webDavClientSetting.lastConnectedTimestamp = lastConnectedTimestamp;
            webDavClientSetting.displayName = displayName;
            webDavClientSetting.port = port;
            webDavClientSetting.httpProtocol = httpProtocol;
            webDavClientSetting.username = username;
            return webDavClientSetting;
        }

        public WebDavClientSettingBuilder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public WebDavClientSettingBuilder host(String host) {
            this.host = host;
            return this;
        }

        public WebDavClientSettingBuilder httpProtocol(String httpProtocol) {
            this.httpProtocol = httpProtocol;
            return this;
        }

        public WebDavClientSettingBuilder id(String id) {
            this.id = id;
            return this;
        }

        public WebDavClientSettingBuilder isAnonymous(boolean isAnonymous) {
            this.isAnonymous = isAnonymous;
            return this;
        }

        public WebDavClientSettingBuilder lastConnectedTimestamp(long lastConnectedTimestamp) {
            this.lastConnectedTimestamp = lastConnectedTimestamp;
            return this;
        }

        public WebDavClientSettingBuilder password(String password) {
            this.password = password;
            return this;
        }

        public WebDavClientSettingBuilder port(int port) {
            this.port = port;
            return this;
        }

        public WebDavClientSettingBuilder username(String username) {
            this.username = username;
            return this;
        }

        /**
         * Reverse of build(): seeds a builder with every field of an existing setting, reading its
         * private fields directly, which a nested class may do; used by toBuilder().
         */
        public static WebDavClientSettingBuilder aWebDavClientSetting(WebDavClientSetting webDavClientSetting) {
            WebDavClientSettingBuilder webDavClientSettingBuilder = new WebDavClientSettingBuilder();
            webDavClientSettingBuilder.id = webDavClientSetting.id;
            webDavClientSettingBuilder.password = webDavClientSetting.password;
            webDavClientSettingBuilder.isAnonymous = webDavClientSetting.isAnonymous;
            webDavClientSettingBuilder.host = webDavClientSetting.host;
            webDavClientSettingBuilder.lastConnectedTimestamp = webDavClientSetting.lastConnectedTimestamp;
            webDavClientSettingBuilder.displayName = webDavClientSetting.displayName;
            webDavClientSettingBuilder.port = webDavClientSetting.port;
            webDavClientSettingBuilder.httpProtocol = webDavClientSetting.httpProtocol;
            webDavClientSettingBuilder.username = webDavClientSetting.username;
            return webDavClientSettingBuilder;
        }
    }

    private String id;
    private String displayName;
    private String host;
    private int port;
    private String username;
    private String password;
    private boolean isAnonymous;
    private String httpProtocol;
    private long lastConnectedTimestamp;

    /**
     * Compares all nine raw fields, including password and lastConnectedTimestamp, so two settings
     * differing only in last connection time are unequal; httpProtocol is compared as stored, so
     * null and "http" differ even though getProtocol returns "http" for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        WebDavClientSetting that = (WebDavClientSetting) o;
        return port == that.port &&
                isAnonymous == that.isAnonymous &&
                lastConnectedTimestamp == that.lastConnectedTimestamp &&
                Objects.equals(id, that.id) &&
                Objects.equals(displayName, that.displayName) &&
                Objects.equals(host, that.host) &&
                Objects.equals(username, that.username) &&
                Objects.equals(password, that.password) &&
                Objects.equals(httpProtocol, that.httpProtocol);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getHost() {
        return this.host;
    }

    /**
     * Defaults to "http" only when no protocol was set; a stored empty string is returned as is.
     */
    public String getHttpProtocol() {
        return this.httpProtocol == null ? "http" : this.httpProtocol;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public long getLastConnectedTimestamp() {
        return this.lastConnectedTimestamp;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    /**
     * This is the value SocketClientSettingHelper puts before "://", so an unset protocol still
     * yields an http address.
     */
    @Override
    public String getProtocol() {
        return getHttpProtocol();
    }

    @Override
    public SocketStorageType getStorageType() {
        return SocketStorageType.WEBDAV;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    /**
     * Hashes the same nine fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, displayName, host, port, username, password, isAnonymous, httpProtocol, lastConnectedTimestamp);
    }

    @Override
    public boolean isAnonymous() {
        return this.isAnonymous;
    }

    /**
     * Leaves this object unchanged and returns a new setting that differs only in id; callers must
     * use the returned value.
     */
    @Override
    public SocketClientSetting setId(String id) {
        return toBuilder().id(id).build();
    }

    public WebDavClientSettingBuilder toBuilder() {
        return WebDavClientSettingBuilder.aWebDavClientSetting(this);
    }

    @Override
    public String getDisplayNameWithDefault() {
        return SocketClientSettingHelper.resolveDisplayName(this);
    }

    @Override
    public String getSocketStorageAddress() {
        return SocketClientSettingHelper.formatStorageAddress(this);
    }

}
