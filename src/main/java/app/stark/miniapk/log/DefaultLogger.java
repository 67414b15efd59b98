/*
 * Passes each call straight to android.util.Log at the same level; level filtering happens
 * earlier, in StarkUtils.
 */
package app.stark.miniapk.log;

import android.util.Log;

public class DefaultLogger implements Logger {
    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Not part of Logger, so it can only be reached through this class.
     */
    public void warn(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }
}
