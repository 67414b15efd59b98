/*
 * Keeps the host's name and package for the click, which hands them to MainActivity.goToMarket.
 */
package app.stark.miniapk;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

/** The install prompt's button opens the store page of the host. */
public final class InstallClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final String hostName;
    private final String hostPackageName;

    public InstallClickListener(MainActivity activity, String hostName, String hostPackageName) {
        this.activity = activity;
        this.hostName = hostName;
        this.hostPackageName = hostPackageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.goToMarket(activity, activity, hostName, hostPackageName);
    }
}
