/*
 * prepare runs a callback at once when ready and otherwise queues it; init marks ready and runs
 * the queue in arrival order.
 */
package app.stark.miniapk.sdk.launch;

import app.stark.miniapk.LaunchReadyCallback;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Holds launches back until the SDKs have started (PermissionActivity.initSdks calls init last). */
public final class LaunchHelper {
    private static boolean ready;
    private static final List<LaunchReadyCallback> pending = new ArrayList<>();

    public static void init(Context context) {
        // Set before the loop, so a callback that calls prepare runs at once instead of changing
        // the list mid-iteration.
        ready = true;
        for (LaunchReadyCallback callback : pending) {
            callback.run();
        }
        // Cleared so that a later init does not run the callbacks again.
        pending.clear();
    }

    public static void prepare(Activity activity, LaunchReadyCallback callback) {
        if (ready) {
            callback.run();
        } else {
            pending.add(callback);
        }
    }
}
