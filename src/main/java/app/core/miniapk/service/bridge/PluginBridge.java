/*
 * Starts an activity by class name, passing the method name and the JSON text as the method and
 * data extras.
 */
package app.core.miniapk.service.bridge;

import android.content.Context;
import android.content.Intent;

/** Sends a message to the plug-in's receiver activity. */
public final class PluginBridge {
    public static void send(Context context, String receiverClass, String method, String json) {
        Intent intent = new Intent();
        // The class is resolved in the context's own package.
        intent.setClassName(context, receiverClass);
        intent.putExtra("method", method);
        intent.putExtra("data", json);
        context.startActivity(intent);
    }
}
