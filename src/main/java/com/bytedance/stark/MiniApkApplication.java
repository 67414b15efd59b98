/*
 * Sets up process-wide state in StarkUtils before any component runs: debug flag, log level,
 * logger, the context, the miniapk_sp preferences and a shared editor. A d_2 instance filled with
 * fixed values is passed to a.b.h.a_2.a along with this application. Activities read these
 * statics, such as the preferences in MainActivity's day check, so they depend on
 * attachBaseContext having run first.
 */
package com.bytedance.stark;

import a.b.h.d_2;
import app.stark.common.base.util.StarkUtils;
import app.stark.miniapk.log.DefaultLogger;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.Collections;

public class MiniApkApplication extends Application {
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Debuggable builds log from verbose, other builds from warn.
        StarkUtils.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (StarkUtils.debuggable) {
            StarkUtils.setLogLevel(Log.VERBOSE);
        } else {
            StarkUtils.setLogLevel(Log.WARN);
        }
        StarkUtils.logger = new DefaultLogger();
        // Each field of the d_2 instance is set explicitly before it is handed over below.
        d_2 config = new d_2(null);
        config.a_5 = true;
        config.b = true;
        config.c = true;
        config.d = true;
        config.e = false;
        config.f = false;
        config.g = false;
        config.h = true;
        config.i = 4;
        config.j = 10000L;
        config.k = null;
        config.l = Collections.emptyList();
        config.m = null;
        a.b.h.a_2.a(this, config);
        StarkUtils.context = context;
        StarkUtils.preferences = context.getSharedPreferences("miniapk_sp", Context.MODE_PRIVATE);
        StarkUtils.editor = StarkUtils.preferences.edit();
    }

    @Override
    public void onCreate() {
        StarkUtils.debug("MiniApkApp#ABCD", "onCreate");
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        StarkUtils.debug("MiniApkApp#ABCD", "onTerminate");
        super.onTerminate();
    }
}
