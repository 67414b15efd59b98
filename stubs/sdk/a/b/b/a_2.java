// Stand-in for the AppLog analytics SDK: it starts with a config and takes events. The maker's
// server is not reached; a taken event is written to the log.
package a.b.b;

import android.content.Context;
import android.util.Log;

public class a_2 {
    private static volatile g config;

    public static void a(Context context, g config) {
        a_2.config = config;
        Log.i("AppLog", "started: aid " + config.aid + ", channel " + config.channel);
    }

    /** Takes the event, or returns false when AppLog has not started. */
    public static boolean send(String event) {
        if (config == null) {
            return false;
        }
        Log.i("AppLog", "event: " + event);
        return true;
    }
}
