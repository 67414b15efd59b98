package app.stark.miniapk.sdk.applog;

import android.content.SharedPreferences;

/** Whether AppLog has started; the plug-in update waits for it. */
public final class AppLogState {
    public static SharedPreferences preferences;
    /**
     * volatile, so a waiting thread sees the start without locking.
     */
    public static volatile boolean initialized;
}
