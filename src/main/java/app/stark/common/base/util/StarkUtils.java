/*
 * Static state shared across the app. The getters read string resources through context, so
 * reading any of them before context is set throws a NullPointerException.
 */
package app.stark.common.base.util;

import app.stark.miniapk.log.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.starkminiapk.R;

/**
 * App-wide state set at start-up (MiniApkApplication) and the logging that goes through the
 * logger at the configured level (android.util.Log's levels).
 */
public final class StarkUtils {
    public static boolean debuggable;
    /**
     * Compared with the android.util.Log constants: at 4 (INFO) info passes and debug (3) is
     * dropped; with no logger nothing is written.
     */
    public static int logLevel;
    public static Logger logger;
    public static Context context;
    public static SharedPreferences preferences;
    /**
     * Callers commit through this one editor, as the daily launch does with the day.
     */
    public static SharedPreferences.Editor editor;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String tag, String msg) {
        if (logger != null && logLevel <= Log.DEBUG) {
            logger.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logger != null && logLevel <= Log.INFO) {
            logger.info(tag, msg);
        }
    }

    /**
     * Replacing context with a wrapper changes what these getters return, which the launch tests
     * rely on.
     */
    public static String getGameAppId() {
        return context.getString(R.string.game_app_id);
    }

    public static String getChannel() {
        return context.getString(R.string.game_channel);
    }

    public static String getLocation() {
        return context.getString(R.string.location);
    }

    public static String getAid() {
        return context.getString(R.string.aid);
    }
}
