/*
 * Apache FtpServer user store that knows two names, the username from PrefsBean and "anonymous",
 * and builds a fresh User with fixed permissions on every request instead of keeping records.
 * Login compares the CryptoUtil encoding of the supplied password with the already-encoded
 * password PrefsBean holds, so both sides must use the same encoding.
 */
package com.milevo.toast.file.ftp;

import android.os.Environment;
import android.text.TextUtils;

import com.milevo.toast.file.ftp.util.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.AnonymousAuthentication;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Ftp user manager. Permissions are hard-coded.
 */
public class FtpUserManager implements UserManager {

    public FtpUserManager(PrefsBean prefs) {
        this.prefs = prefs;
    }

    private final PrefsBean prefs;

    protected User createAdminUser() {
        return createUser(prefs.getUsername(), prefs.getPassword());
    }

    protected User createAnonymousUser() {
        return createUser("anonymous", null);
    }

    /**
     * Every user gets the external storage root as home directory and a 60-second idle limit; the
     * password is set only when one is given, so the anonymous user has none.
     */
    private User createUser(String name, String passwordCrypto) {
        BaseUser user = new BaseUser();
        user.setEnabled(true);
        user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
        user.setMaxIdleTime(60);
        user.setName(name);
        if (passwordCrypto != null) {
            user.setPassword(passwordCrypto);
        }

        user.setAuthorities(createPermissions());
        return user;
    }

    @Override
    public User authenticate(Authentication authentication) throws AuthenticationFailedException {

        if (authentication instanceof UsernamePasswordAuthentication) {
            UsernamePasswordAuthentication upAuth = (UsernamePasswordAuthentication) authentication;

            if (doesExist(upAuth.getUsername())) {
                String password = upAuth.getPassword();
                // Empty or null passwords are refused before encoding and fall through to the
                // exception below.
                if (!TextUtils.isEmpty(password)) {

                    String cryptoPassword = CryptoUtil.encrypt(password);

                    if (prefs.getPassword().equals(cryptoPassword)) {
                        return createAdminUser();
                    }
                }
            }
        }
        else if (authentication instanceof AnonymousAuthentication) {
            // PrefsBean.isAnonymousAllowed always returns false, so anonymous logins also reach
            // the exception below.
            if (prefs.isAnonymousAllowed()) {
                return createAnonymousUser();
            }
        }

        // Any other authentication type, an unknown name or a wrong password ends here.
        throw new AuthenticationFailedException();
    }

    /**
     * Write access, zero transfer rates, which FtpServer treats as unlimited, and at most ten
     * concurrent logins overall and ten per IP address.
     */
    protected List<Authority> createPermissions() {
        List<Authority> auths = new ArrayList<Authority>();
        auths.add(new WritePermission());
        auths.add(new TransferRatePermission(0, 0));
        auths.add(new ConcurrentLoginPermission(10, 10));
        return auths;
    }

    @Override
    public boolean doesExist(String name) {
        return prefs.getUsername().equals(name) || "anonymous".equals(name);
    }

    @Override
    public String getAdminName() throws FtpException {
        return prefs.getUsername();
    }

    @Override
    public String[] getAllUserNames() throws FtpException {

        return new String[]{prefs.getUsername(), "anonymous"};
    }

    @Override
    public User getUserByName(String name) throws FtpException {
        // Both known names, including "anonymous", resolve to the configured admin user.
        if (doesExist(name)) {
            return createAdminUser();
        }
        return null;
    }

    @Override
    public boolean isAdmin(String name) throws FtpException {

        return prefs.getUsername().equals(name);
    }

    /**
     * Users are rebuilt from PrefsBean on each call, so there is no stored entry to delete or
     * save.
     */
    @Override
    public void delete(String name) throws FtpException {
        // do nothing
    }

    @Override
    public void save(User user) throws FtpException {

    }

}
