package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry holding at most one logger per app key.
 */
public final class LoggerManager {


    private final Map<String, Logger> loggers;

    private LoggerManager() {
        this.loggers = new ConcurrentHashMap<>();
    }

    public static LoggerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gets the previously registered logger for the specified application key.
     *
     * @param appKey the Toast application key
     * @return the logger for the specified application key
     */
    @NonNull
    public synchronized Logger getLogger(@NonNull String appKey) {
        // ConcurrentHashMap.get returns null for an unregistered key and throws on a null key;
        // call hasLogger() first.
        return this.loggers.get(appKey);
    }

    /**
     * Gets whether an instance of Logger exists for the specified application key.
     *
     * @param appKey the application key
     * @return {@code true} if an instance exists for the specified application key,
     *         {@code false} otherwise.
     */
    public synchronized boolean hasLogger(@NonNull String appKey) {
        return this.loggers.containsKey(appKey);
    }

    /**
     * Creates an instance of Logger for a Toast application key.
     *
     * @param context the application context
     * @param loggerSettings the settings of the logger
     */
    public synchronized Logger createLogger(@NonNull Context context, @NonNull LoggerSettings loggerSettings) {
        // The deprecated app key is still the registry key.
        String appKey = loggerSettings.getAppKey();

        // This check and the later put are atomic together only because the method is
        // synchronized.
        if (this.loggers.containsKey(appKey)) {
            throw new IllegalStateException("There is already a Logger instance for '" + appKey +
                    "'. You can use the LoggerManager.getInstance().getLogger() method to get an " +
                    "instance of an already created Logger.");
        }

        ToastLoggerImpl logger = null;
        try {
            logger = new ToastLoggerImpl(context, loggerSettings);
            logger.start();
            // Registered only after start() succeeds. On MalformedURLException nothing is
            // registered and null is returned.
            this.loggers.put(appKey, logger);
        }
        catch (MalformedURLException ignored) {
            ignored.printStackTrace();
        }
        return logger;
    }

    /**
     * Holder class: the instance is created lazily and once, on first access, through class
     * initialization.
     */
    private static class InstanceHolder {
        private static final LoggerManager INSTANCE = new LoggerManager();
    }
}
