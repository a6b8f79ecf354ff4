package com.galvavo.libalphasi;

import com.galvavo.libsi.util.OS;

import java.io.File;
import java.util.logging.Logger;

public class RuntimeInfo {

    private static final Logger log = Logger.getLogger(RuntimeInfo.class.getName());
    public static final int RUNMODE_LOCAL = 1;
    public static final int RUNMODE_INTRANET = 2;
    public static final int RUNMODE_INTERNET = 3;
    public static final int RUNMODE_APPLET = 4;
    public static final int RUNMODE_WEBSTART = 5;
    public static final int RUNMODE_ANDROID = 6;
    //
    public static final int SSLMODE_NONE = 0;
    public static final int SSLMODE_PASSWORD = 1;
    public static final int SSLMODE_SESSION = 2;
    //
    private static String offlineDataDir = null;
    private static String pluginURL = null;
    private static String baseURL = null;
    private static int runMode = -1;
    private static boolean online = false;
    private static boolean offlineData = true;
    private static boolean offlineMode = false;
    private static boolean test = false;
    private static boolean testing = false;
    private static boolean http = false;
    private static int sslMode = SSLMODE_NONE;

    public static int getRunMode() {
        return runMode;
    }

    public static void setRunMode(int runMode) {
        RuntimeInfo.runMode = runMode;
    }

    public static int getSSLMode() {
        return RuntimeInfo.sslMode;
    }

    public static void setSSLMode(int sslMode) {
        RuntimeInfo.sslMode = sslMode;
    }

    public static boolean isOnline() {
        return online;
    }

    public static void setOnline(boolean online) {
        RuntimeInfo.online = online;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void setOfflineMode(boolean offlineMode) {
        RuntimeInfo.offlineMode = offlineMode;
    }

    public static boolean isOfflineData() {
        return offlineData;
    }

    public static void setOfflineData(boolean offlineData) {
        RuntimeInfo.offlineData = offlineData;
    }

    public static boolean isTest() {
        return test;
    }

    public static void setTest(boolean test) {
        RuntimeInfo.test = test;
    }

    public static boolean isTesting() {
        return testing;
    }

    public static void setTesting(boolean testing) {
        RuntimeInfo.testing = testing;
    }

    public static boolean isHttp() {
        return http;
    }

    public static void setHttp(boolean http) {
        RuntimeInfo.http = http;
    }

    public static String getBaseURL() {
        return baseURL;
    }

    public static void setBaseURL(String baseURL) {
        RuntimeInfo.baseURL = baseURL;
        log.info("BaseURL ist set to: " + RuntimeInfo.baseURL);
    }

    public static String getPluginURL() {
        return pluginURL;
    }

    public static void setPluginURL(String pluginURL) {
        RuntimeInfo.pluginURL = pluginURL;
    }

    public static String getOfflineDataDir() {
        assert (getRunMode() != RuntimeInfo.RUNMODE_APPLET);
        if (offlineDataDir == null) {
            offlineDataDir = System.getProperty("user.home");
            // Windows
            if (OS.getOS() == 6) {
                if (new File(offlineDataDir + "/Anwendungsdaten").exists()) {
                    offlineDataDir = offlineDataDir + "/Anwendungsdaten";
                } else {
                    // Win 7 || Vista
                    if (new File(offlineDataDir + "/AppData").exists()) {
                        offlineDataDir = offlineDataDir + "/AppData";
                    }
                }
                offlineDataDir = offlineDataDir + "/AlphaAgent";
            } else {
                // Unter Linux/Unix -> Versteckte Dateien machen Sinn
                offlineDataDir = offlineDataDir + "/.AlphaAgent";
            }
            if (test) {
                offlineDataDir = offlineDataDir + "-Test";
            }
        }
        return offlineDataDir;
    }
}
