/*
 * Builds an alert titled with the app's label whose only button runs the daily launch callback.
 */
package app.stark.miniapk.ui.dialog;

import app.stark.miniapk.DailyLaunchCallback;

import android.app.Activity;
import android.app.AlertDialog;

/** Shown on the day's first launch; its button runs the callback. */
public final class DailyDialog {
    public static void show(Activity activity, DailyLaunchCallback callback) {
        // setCancelable(false) means back cannot dismiss the dialog, so the launch goes only
        // through the button.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("欢迎回来，开始今天的游戏吧")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> callback.run())
                .show();
    }
}
