/*
 * Defers the launch-day check: LaunchHelper runs it at once when ready, or queues it until init.
 */
package app.stark.miniapk;

import com.bytedance.stark.MainActivity;

/** Runs once launching is ready (LaunchHelper.prepare). */
public final class LaunchReadyCallback implements Runnable {
    private final MainActivity activity;

    public LaunchReadyCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.runCheckLaunchDay(activity);
    }
}
