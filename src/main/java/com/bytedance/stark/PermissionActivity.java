/*
 * Asks once for READ_PHONE_STATE, then initializes the SDKs and hands off to MainActivity.
 * onCreate records in the PermissionToCheck preferences that the check has happened, so the
 * request is made only on the first launch and only on API 23 and above. Every branch reaches
 * initSdks, either directly or from the permission result. initSdks fills the static app log
 * parameters, initializes the libraries, wires the lifecycle and monitor services and fills the
 * common params. It then calls LaunchHelper.init and starts MainActivity.
 */
package com.bytedance.stark;

import a.b.b.g;
import app.stark.common.LifecycleRegistry;
import app.stark.common.MonitorCenter;
import app.stark.common.MonitorService;
import app.stark.common.base.util.StarkUtils;
import app.stark.miniapk.sdk.applog.AppLogInfoProvider;
import app.stark.miniapk.sdk.applog.AppLogParams;
import app.stark.miniapk.sdk.applog.AppLogState;
import app.stark.miniapk.sdk.launch.LaunchHelper;
import app.stark.miniapk.sdk.lifecycle.AppLifecycleListener;
import app.stark.miniapk.sdk.lifecycle.LifecycleHolder;
import app.stark.miniapk.sdk.monitor.MonitorHolder;
import app.stark.miniapk.sdk.monitor.MonitorInitTask;
import app.stark.miniapk.sdk.monitor.MonitorServiceImpl;
import app.stark.miniapk.sdk.params.CommonParams;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.stark.download.ApkUpdateCheckService;

import org.json.JSONException;

public class PermissionActivity extends Activity {
    public static String logTag = "PActivity";

    /**
     * A non-numeric aid makes Integer.parseInt throw NumberFormatException before anything is
     * initialized.
     */
    public void initSdks() {
        Context applicationContext = getApplicationContext();
        AppLogParams.aid = Integer.parseInt(StarkUtils.getAid());
        AppLogParams.channel = StarkUtils.getChannel();
        AppLogState.preferences = applicationContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        StarkUtils.debug("ApplogInitiator", "InitOnCreate: " + AppLogParams.aid);
        StarkUtils.debug("ApplogInitiator", "InitOnCreate: " + AppLogParams.channel);
        g config = new g(StarkUtils.getAid(), StarkUtils.getChannel());
        config.q = a.b.b.e.a_2.a();
        config.g = new AppLogInfoProvider();
        config.l = true;
        config.F = true;
        config.b = true;
        a.b.b.a_2.a(applicationContext, config);
        // The initialized flag is set only after the library init call has returned.
        AppLogState.initialized = true;
        a.b.h.a_2.a();
        LifecycleHolder.listener = new AppLifecycleListener();
        LifecycleRegistry.getInstance().listeners.add(LifecycleHolder.listener);
        Application application = getApplication();
        MonitorHolder.service = new MonitorServiceImpl();
        // The same instance goes into both holders. It is started at once only if MonitorCenter is
        // already initialized; otherwise it is only registered through the init task below.
        MonitorCenter.service = MonitorHolder.service;
        if (MonitorCenter.initialized) {
            MonitorService service = MonitorCenter.service;
            if (service != null) {
                ((MonitorServiceImpl) service).start();
            }
        }
        MonitorCenter.register(new MonitorInitTask(application));
        CommonParams params = CommonParams.getInstance();
        params.context = this;
        params.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // A JSONException is only printed, and initialization continues with whichever keys were
        // stored.
        try {
            params.params.put("app_channel", "miniapk");
            params.params.put("app_version", ApkUpdateCheckService.getCurrentVersion(this));
            params.params.put("os_name", "android");
            // Sent as text, for example "33" for API level 33.
            params.params.put("os_version", "" + Build.VERSION.SDK_INT);
            params.params.put("app_id", 4243);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LaunchHelper.init(this);
        startMainActivity();
    }

    /**
     * Finishing removes this activity, so going back from MainActivity does not return here.
     */
    public void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        StarkUtils.debug(logTag, "PermissionAcivity Start");
        super.onCreate(bundle);
        SharedPreferences sharedPreferences = getSharedPreferences("PermissionToCheck", Context.MODE_PRIVATE);
        boolean haveChecked = sharedPreferences.getBoolean("haveCheckPermission", false);
        StarkUtils.debug(logTag, "PActivity PActivity onCreate, haveCheck" + haveChecked);
        // The flag is committed synchronously before the branch, so it is set even if the
        // permission dialog is dismissed or the process dies.
        sharedPreferences.edit().putBoolean("haveCheckPermission", true).commit();
        // The permission is asked only once; later launches go straight on
        if (haveChecked) {
            initSdks();
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 100);
        } else {
            initSdks();
        }
    }

    @Override
    public void onDestroy() {
        StarkUtils.debug(logTag, "PermissionAcivity des");
        super.onDestroy();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        initSdks();
    }
}
