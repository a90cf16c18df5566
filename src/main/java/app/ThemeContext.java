/*
 * Keeps one process-wide static reference to the ThemeApplication, set from its onCreate, so
 * static helpers can reach a Context; reads before that return null.
 */
package app;

import com.miui.theme.lite.ThemeApplication;

/**
 * Holds the running ThemeApplication for code that has no Context of its own.
 */
public final class ThemeContext {
    private static ThemeApplication application;

    public static ThemeApplication getApplication() {
        return application;
    }

    public static void setApplication(ThemeApplication app) {
        application = app;
    }
}
