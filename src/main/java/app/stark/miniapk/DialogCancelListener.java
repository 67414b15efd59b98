/*
 * Finishes the activity when its dialog is cancelled, for example by back or by cancel(), so
 * cancelling a prompt ends the screen.
 */
package app.stark.miniapk;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

/** A cancelled dialog closes the activity. */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final MainActivity activity;

    public DialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
