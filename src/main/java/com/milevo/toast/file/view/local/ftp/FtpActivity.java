/*
 * Starts and stops an FTP server from one button and shows how to reach it. toggleServer either
 * stops the running service, or builds a PrefsBean with a random port and a fresh password and
 * starts the service with it. updateState then redraws the button and the address text from
 * FtpServiceManager.isRunning() and the static port, username and password. updateState also runs
 * on every onStart and on each ServerStateChangedEvent, so the screen follows the server's state.
 */
package com.milevo.toast.file.view.local.ftp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.ftp.PrefsBean;
import com.milevo.toast.file.ftp.ServerStateChangedEvent;
import com.milevo.toast.file.ftp.util.FtpServiceManager;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.apache.ftpserver.ftplet.FtpException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Shares this device's storage over FTP on the local network: one button starts or stops the
 * server (on a random port), and the screen shows the address, user name and password to connect
 * with while it runs.
 */
public class FtpActivity extends BaseAppCompatActivity {

    private TextView addressTextView;
    private Button toggleButton;
    // Kept for the life of the process, as the server is, so a recreated screen still shows them.
    private static int port;
    private static String username;
    private static String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, onCreate stops here, before any view is looked up
        // or any listener is set.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_ftp);
        setToolbarTitle(getString(R.string.current_tab_ftp_title));

        addressTextView = findViewById(R.id.ftp_address_textview);
        toggleButton = findViewById(R.id.ftp_toggle_button);
        toggleButton.setOnClickListener(v -> toggleServer());
    }

    @Override
    public void onStart() {
        super.onStart();
        updateState();
    }

    private void toggleServer() {
        if (FtpServiceManager.isRunning()) {
            FtpServiceManager.stopFtpService(getApplicationContext());
            // There is no updateState here: the screen is redrawn only by onMessageEvent or by the
            // next onStart.
            return;
        }

        PrefsBean prefs = new PrefsBean(PrefsBean.generateRandomPort(), true, false);
        // A new six-digit password for each start; the screen shows it with the address.
        password = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        // nextInt(1000000) gives 0 to 999999, and %06d left-pads with zeros, so 4217 becomes
        // "004217".
        prefs.setPassword(password);
        username = prefs.getUsername();
        try {
            FtpServiceManager.startFtpService(getApplicationContext(), prefs);
            // port is stored only after startFtpService returns, so a failed start keeps the
            // previous value. updateState shows the port only while isRunning() is true.
            port = prefs.getPort();
        } catch (FtpException | RuntimeException e) {
            BaseLog.w("startFtpService ex: " + e);
            ToastHelper.showToast(getString(R.string.ftp_start_failed));
        }
        updateState();
    }

    private void updateState() {
        boolean running = FtpServiceManager.isRunning();
        toggleButton.setText(running ? R.string.ftp_stop : R.string.ftp_start);
        addressTextView.setText(running
                ? getString(R.string.ftp_address, getWifiAddress(), port, username, password)
                : getString(R.string.ftp_not_running));
    }

    @SuppressWarnings("deprecation")
    private String getWifiAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the address is 0, which formats as 0.0.0.0. formatIpAddress reads
        // the int in the byte order that WifiInfo returns it.
        int ip = wifiManager != null ? wifiManager.getConnectionInfo().getIpAddress() : 0;
        return Formatter.formatIpAddress(ip);
    }

    /**
     * Delivered on the main thread, so updateState may touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServerStateChangedEvent event) {
        updateState();
    }
}
