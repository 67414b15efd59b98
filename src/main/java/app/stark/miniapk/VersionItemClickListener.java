/*
 * Turns the chooser's picked row into a version type and launches the game through the current
 * host's scheme.
 */
package app.stark.miniapk;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

/** Launches the version type picked in the chooser. */
public final class VersionItemClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public VersionItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the activity's list of version types; in the tests, row 0 is preview.
        String versionType = MainActivity.versionTypesOf(activity)[which];
        MainActivity.runLaunchGame(activity, versionType, activity.getHost().getScheme());
    }
}
