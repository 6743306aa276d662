/*
 * Serializable FTP server settings: only the port, the random-port and hidden flags and the
 * encoded password are stored, while the other getters return fixed values (username "user", plain
 * storage, no anonymous login, writes allowed, null paths and timeout).
 */
package com.milevo.toast.file.ftp;

import com.milevo.toast.file.ftp.prefs.StorageType;
import com.milevo.toast.file.ftp.util.CryptoUtil;

import java.io.Serializable;
import java.util.Random;

public class PrefsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public static int generateRandomPort() {
        // nextInt(8974) yields 0 to 8973, so the port falls in 1025 to 9998, inside the range
        // isValidPort accepts.
        return new Random().nextInt(8974) + 1025;
    }

    /**
     * The password is not set here and stays empty until setPassword is called.
     */
    public PrefsBean(int port, boolean randomPort, boolean hidden) {
        setPort(port);
        setRandomPort(randomPort);
        setHidden(hidden);
    }

    public boolean isAnonymousAllowed() {
        return false;
    }

    public boolean isHidden(){
        return hasHidden;
    }

    public boolean isRandomPort(){
        return hasRandomPort;
    }

    public boolean isValidPort() {
        return port >= 1025 && port <= 64000;
    }
    
    public boolean isWriteAllowed() {
        return true;
    }

    public String getHomePath() {
        return null;
    }

    public String getLabel() {
        return "primitive ftp_t";
    }

    /** The password as CryptoUtil encodes it ("" until one is set). */
    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getRootPath() {
        return null;
    }

    public StorageType getStorageType() {
        return StorageType.PLAIN;
    }

    public Integer getTimeout() {
        return null;
    }

    public String getUsername() {
        return "user";
    }

    public void setHidden(boolean hidden) {
        this.hasHidden = hidden;
    }

    public void setRandomPort(boolean randomPort){
        this.hasRandomPort = randomPort;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Takes plain text and stores only its CryptoUtil encoding, which FtpUserManager compares
     * against the encoded login password.
     */
    public void setPassword(String password) {
        this.password = CryptoUtil.encrypt(password);
    }

    private int port;

    private boolean hasRandomPort;

    private boolean hasHidden;

    private String password = "";

}
