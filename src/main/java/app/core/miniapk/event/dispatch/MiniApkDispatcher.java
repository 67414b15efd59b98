package app.core.miniapk.event.dispatch;

import app.core.miniapk.ui.BaseActivity;

import android.app.Activity;
import android.content.Intent;

/** Hands the caller's request to the receiver activity of the plug-in that it names. */
public final class MiniApkDispatcher {
    private static final int REQUEST_CODE = 1001;

    public static void dispatch(Activity activity) {
        // Throws ClassCastException when the activity is not a BaseActivity.
        String pluginId = ((BaseActivity) activity).getPluginId();
        Intent intent = new Intent();
        // For example, plugin_id p.x gives p.x.bridge.PluginReceiverActivity, looked up in this
        // app's package.
        intent.setClassName(activity, pluginId + ".bridge.PluginReceiverActivity");
        intent.putExtras(activity.getIntent());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
