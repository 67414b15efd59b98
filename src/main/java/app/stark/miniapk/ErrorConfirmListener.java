/*
 * Finishes the activity on any button of the error dialog, since which is ignored; the activity
 * stays open until a button is pressed.
 */
package app.stark.miniapk;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

/** The error dialog's button closes the activity. */
public final class ErrorConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public ErrorConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
