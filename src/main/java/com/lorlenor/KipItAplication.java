/*
 * Holds two process-wide static flags for other classes: foreground visibility, set true by
 * activityResumed and false by activityPaused from activity lifecycle callbacks, and a session
 * flag set and read through setIsSession and getIsSession.
 */
package com.lorlenor;

import android.app.Dialog;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

/**
 * Application class
 */

public class KipItAplication extends MultiDexApplication {


    private static boolean isSessionStarted;

    /**
     * To get context @context variable is used
     */
    public Context context;
    private static boolean activityVisible;
    public Dialog mDialog;
    @Override
    public void onCreate() {
        super.onCreate();

        this.context = this;
        // Installs MultiDex so classes in secondary dex files can be loaded.
        MultiDex.install(this);

    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void setIsSession(boolean isSession) {
        isSessionStarted = isSession;
    }

    public static boolean getIsSession() {
        return isSessionStarted;
    }
}
