// Stand-in for the plug-in framework (the maker's, not rebuilt): its log.
package app.core.framework.log;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
