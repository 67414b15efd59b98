/*
 * Static helpers over the base StarkUtils state. Log calls go through its logger and level. The
 * app and host ids are string resources read through its context, which must be set first. The
 * other helpers finish an activity with a result and open HTTP connections.
 */
package app.core.plugin.host.util;

import app.stark.miniapk.host.HostApp;
import app.stark.miniapk.log.Logger;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** The bridge's and updates' helpers; logging goes through app.stark.common.base.util.StarkUtils. */
public final class StarkUtils {
    public static void logInfo(String tag, String msg) {
        app.stark.common.base.util.StarkUtils.info(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Logger logger = app.stark.common.base.util.StarkUtils.logger;
        // Passes unless the level is above Log.ERROR (6): at level 5 the error is logged, at level
        // 7 it is dropped.
        if (logger != null && app.stark.common.base.util.StarkUtils.logLevel <= Log.ERROR) {
            logger.error(tag, msg);
        }
    }

    public static String getAppId() {
        return app.stark.common.base.util.StarkUtils.getGameAppId();
    }

    public static String getHostId() {
        return HostApp.readType(app.stark.common.base.util.StarkUtils.context);
    }

    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result is set before finish so that the caller receives it.
        activity.setResult(resultCode, data);
        activity.finish();
    }

    /** The connection with its answer, or null when it can't connect or the answer is not 200. */
    public static HttpURLConnection openConnection(String url) {
        try {
            // getResponseCode sends the request; a URL that is neither http nor https fails the
            // cast.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection;
            }
            connection.disconnect();
        } catch (IOException e) {
            // A malformed URL is also an IOException, so it ends in null as well.
            logError("StarkUtils", "openConnection: " + e);
        }
        return null;
    }

    /** The update notification's channel id. */
    public static String getNotificationChannelId() {
        return "miniapk_update";
    }
}
