/*
 * Publishes the Application instance through ThemeContext when the process starts, so static
 * helpers and background tasks get a Context.
 */
package com.miui.theme.lite;

import android.app.Application;

import app.ThemeContext;

/**
 * The manifest's Application: makes itself reachable through ThemeContext for the background tasks.
 */
public class ThemeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeContext.setApplication(this);
    }
}
