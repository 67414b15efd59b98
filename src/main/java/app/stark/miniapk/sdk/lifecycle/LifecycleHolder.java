/*
 * Static slot for the app lifecycle listener; it stays null until something assigns it.
 */
package app.stark.miniapk.sdk.lifecycle;

public final class LifecycleHolder {
    public static AppLifecycleListener listener;
}
