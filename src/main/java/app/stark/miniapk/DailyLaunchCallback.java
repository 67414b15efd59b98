package app.stark.miniapk;

import app.stark.common.base.util.StarkUtils;

import com.bytedance.stark.MainActivity;

/** Stores the day of the daily dialog, then goes on to launch. */
public final class DailyLaunchCallback implements Runnable {
    private final MainActivity activity;
    private final int day;

    public DailyLaunchCallback(MainActivity activity, int day) {
        this.activity = activity;
        this.day = day;
    }

    @Override
    public void run() {
        // commit writes synchronously, so the day is stored before launching, and a start on the
        // same day skips the dialog.
        StarkUtils.editor.putInt("miniapk_last_day", day).commit();
        MainActivity.runLaunchOrChoose(activity);
    }
}
