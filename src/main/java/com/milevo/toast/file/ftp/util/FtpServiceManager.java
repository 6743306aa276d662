/*
 * Keeps at most one Apache FtpServer alive in static fields, guarded by the class lock.
 * startFtpService always stops the current server before building a new one from PrefsBean (port,
 * optional idle timeout, FtpUserManager), and restartFtpService replays the last settings through
 * it. Every successful start or stop posts ServerStateChangedEvent on the default EventBus so
 * listeners can re-read isRunning.
 */
package com.milevo.toast.file.ftp.util;

import android.content.Context;

import com.milevo.toast.file.ftp.FtpUserManager;
import com.milevo.toast.file.ftp.PrefsBean;
import com.milevo.toast.file.ftp.ServerStateChangedEvent;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.greenrobot.eventbus.EventBus;

/**
 * Runs the FTP server that shares this device. Each start or stop posts ServerStateChangedEvent.
 */
public class FtpServiceManager {
    private static FtpServer server;
    /**
     * Settings of the running server, kept so restartFtpService can rebuild it; cleared on stop or
     * on a failed restart.
     */
    private static PrefsBean prefs;

    public static synchronized void startFtpService(Context context, PrefsBean prefsBean) throws FtpException {
        // The old server is stopped first even if the new one then fails to start; in that case
        // server stays null, prefs keeps its old value and no event is posted.
        stop();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(prefsBean.getPort());
        if (prefsBean.getTimeout() != null) {
            listenerFactory.setIdleTimeout(prefsBean.getTimeout());
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.addListener("default", listenerFactory.createListener());
        serverFactory.setUserManager(new FtpUserManager(prefsBean));
        FtpServer newServer = serverFactory.createServer();
        newServer.start();
        server = newServer;
        prefs = prefsBean;
        EventBus.getDefault().post(new ServerStateChangedEvent());
    }

    public static synchronized void stopFtpService(Context context) {
        if (stop()) {
            prefs = null;
            EventBus.getDefault().post(new ServerStateChangedEvent());
        }
    }

    public static synchronized boolean isRunning() {
        // A server stopped outside this class still counts as not running.
        return server != null && !server.isStopped();
    }

    /** Restarts a running server with the same settings (for example after the network changed). */
    public static synchronized void restartFtpService(Context context) {
        if (!isRunning()) {
            return;
        }
        try {
            startFtpService(context, prefs);
        } catch (FtpException e) {
            // The old server was already stopped inside startFtpService, so listeners are told it
            // is gone.
            prefs = null;
            EventBus.getDefault().post(new ServerStateChangedEvent());
        }
    }

    private static boolean stop() {
        if (server == null) {
            return false;
        }
        server.stop();
        server = null;
        return true;
    }
}
