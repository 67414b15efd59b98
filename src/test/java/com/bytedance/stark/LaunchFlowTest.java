/*
 * Robolectric tests that drive the launch flow. They cover the app start's shared state, the
 * permission launcher, the install prompt and its error path, the once-a-day dialog and the
 * version chooser. They also cover relaunch on return, the ad-check mode and the schema built for
 * each host and tech type. Helpers start the app, fake a host install, press dialog buttons and
 * store today's day. Robolectric records started activities and each getNextStartedActivity call
 * takes one, so the tests read them in order.
 */
package com.bytedance.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.b.h.d_2;
import app.core.plugin.Morpheus;
import app.core.plugin.host.manager.PluginManager;
import app.stark.common.base.util.StarkUtils;
import app.stark.miniapk.host.HostApp;
import app.stark.miniapk.log.DefaultLogger;
import app.stark.miniapk.sdk.applog.AppLogState;
import app.stark.miniapk.sdk.monitor.MonitorHolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.bytedance.starkminiapk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The host comes from the host_id string; an id that matches no host falls back to the first
     * HostApp.
     */
    private final HostApp host = HostApp.forType(app.getString(R.string.host_id));

    /** Starts the app at its launcher activity, answers the permission prompt if asked, gives MainActivity's intent. */
    public static Intent startApp() {
        // setup runs create, start and resume, so the launcher has already acted; a start for
        // result here means it asked for permissions.
        ShadowActivity permission = shadowOf(Robolectric.buildActivity(PermissionActivity.class).setup().get());
        ShadowActivity.IntentForResult ask = permission.getNextStartedActivityForResult();
        if (ask != null) {
            permission.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{"android.permission.READ_PHONE_STATE"})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        Intent main = permission.getNextStartedActivity();
        // Clears the recorded starts so that a test reading main's next start sees only starts
        // made by MainActivity.
        permission.clearNextStartedActivities();
        return main;
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
    }

    /** Installs the host with its entry activity taking the host's scheme. */
    static void installHost(HostApp hostApp) throws Exception {
        // The component is the host's package with its entry class, which is the package plus
        // .SchemaEntryActivity.
        ComponentName entry = new ComponentName(hostApp.getHostPackageName(), hostApp.getEntryActivity());
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(entry);
        // An implicit startActivity needs ACTION_VIEW with CATEGORY_DEFAULT to match; the data
        // scheme is snssdk followed by the host id.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(hostApp.getScheme());
        packageManager.addIntentFilterForActivity(entry, filter);
    }

    /**
     * The click's handling is posted to the main looper, so idle runs the listener before the
     * caller checks its effect.
     */
    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores today's day of month under the key the daily dialog writes, so MainActivity skips the
     * dialog; on the 15th it stores 15.
     */
    private static void storeToday() {
        StarkUtils.editor.putInt("miniapk_last_day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).commit();
    }

    @Test
    public void appStartSetsLoggingPluginFrameworkAndPreferences() {
        // As started by the runner, the level is 2 (Log.VERBOSE), so debug and info both reach the
        // DefaultLogger.
        assertEquals(2, StarkUtils.logLevel);
        assertTrue(StarkUtils.logger instanceof DefaultLogger);
        d_2 config = PluginManager.getInstance().pluginConfig;
        assertEquals(4, config.i);
        assertEquals(10000L, config.j);
        assertSame(app, PluginManager.getInstance().application);
        assertEquals(app.getPackageName(), StarkUtils.context.getPackageName());
        // The same instance because the framework caches preferences by name; mode 0 is
        // MODE_PRIVATE.
        assertSame(app.getSharedPreferences("miniapk_sp", 0), StarkUtils.preferences);

        // Clearing the debuggable flag and attaching a new application redoes start-up; the level
        // becomes 5 (Log.WARN), which drops debug and info but keeps errors.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        new MiniApkApplication().attachBaseContext(app);
        assertEquals(5, StarkUtils.logLevel);
    }

    @Test
    public void firstStartAsksOnceAndItsAnswerStartsTheSdks() {
        ShadowActivity first = shadowOf(Robolectric.buildActivity(PermissionActivity.class).setup().get());
        ShadowActivity.IntentForResult ask = first.getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        // An empty result intent, with no permissions listed, is still enough for the launcher to
        // go on and start the SDKs.
        first.receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        assertEquals(MainActivity.class.getName(), first.getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppLogState.initialized);
        assertTrue(Morpheus.isInited());
        assertTrue(MonitorHolder.service.started);

        // A second launch goes straight to MainActivity without asking.
        ShadowActivity later = shadowOf(Robolectric.buildActivity(PermissionActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), later.getNextStartedActivity().getComponent().getClassName());

        // Before Android 6.0 the permission comes with the install: the first start goes straight on
        app.getSharedPreferences("PermissionToCheck", 0).edit().clear().commit();
        // Empties the recorded starts so that the read below can only return a start made by this
        // launch.
        shadowOf(app).clearNextStartedActivities();
        // SDK_INT is a static final field; ReflectionHelpers overwrites it for this block only.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            ShadowActivity old = shadowOf(Robolectric.buildActivity(PermissionActivity.class).setup().get());
            assertEquals(MainActivity.class.getName(), old.getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests at API 22.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void hostMissingPromptsInstallThenStoreOrErrorDialog() {
        MainActivity main = startMain();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要安装：" + host.getHostChineseName(), shadowOf(prompt).getMessage().toString());
        press(prompt);
        assertEquals("market://details?id=" + host.getHostPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // From here an unresolvable start throws, as on a device with no store, so pressing the
        // prompt shows the error dialog instead.
        shadowOf(app).checkActivities(true);
        MainActivity noStore = startMain();
        press(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("糟糕", shadowOf(oops).getTitle().toString());
        // The error dialog leaves the activity open until its button is pressed.
        assertFalse(noStore.isFinishing());
        press(oops);
        assertTrue(noStore.isFinishing());

        MainActivity cancelled = startMain();
        // Cancelling the prompt also finishes the activity once idle runs the handling.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void hostInstalledShowsDailyDialogOnceADayThenLaunchesInHost() throws Exception {
        // With the host installed, MainActivity shows the daily dialog and starts nothing until it
        // is pressed.
        installHost(host);
        MainActivity main = startMain();
        assertNull(shadowOf(main).getNextStartedActivity());
        press(ShadowAlertDialog.getLatestAlertDialog());
        // Pressing stores today's day of month; -1 is only the default, which would fail the check
        // if nothing was stored.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), StarkUtils.preferences.getInt("miniapk_last_day", -1));
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(host.getEntryActivity(), launch.getComponent().getClassName());
        // The data is snssdk plus the host id, then ://microgame?app_id= and the game's app id.
        assertTrue(launch.getDataString().startsWith(host.getScheme() + "://microgame?app_id=" + app.getString(R.string.game_app_id)));
        assertTrue(main.isFinishing());

        AlertDialog daily = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity sameDay = startMain();
        // The same dialog object means no new dialog was shown on the same day; the launch goes
        // straight to the host.
        assertSame(daily, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(host.getEntryActivity(), shadowOf(sameDay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mockPluginInstalledLaunchesThePickedVersion() throws Exception {
        installHost(host);
        // Any activity in the mock plug-in package makes MainActivity offer a version chooser
        // instead of launching directly.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.starksdk.miniapk.mockplugin", "Mock"));
        storeToday();
        MainActivity main = startMain();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri launched = shadowOf(main).getNextStartedActivity().getData();
        // Row 0 maps to preview.
        assertEquals("preview", launched.getQueryParameter("version_type"));
    }

    @Test
    public void returnFromHostLaunchesAgain() throws Exception {
        installHost(host);
        storeToday();
        MainActivity main = startMain();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        // Request code 1 with RESULT_OK and no data stands for the return from the host, and
        // MainActivity is expected to launch the host again.
        main.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(host.getEntryActivity(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchModeOneOpensTheAdCheckSchemeAndCloses() {
        // Only create runs before launchMode is set, so start and resume already see mode 1.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startApp()).create();
        controller.get().launchMode = 1;
        controller.start().resume();
        Uri uri = shadowOf(controller.get()).getNextStartedActivity().getData();
        // The ad-check URI has the scheme starkminiapk_ followed by the game app id, and the host
        // ad.
        assertEquals("starkminiapk_" + app.getString(R.string.game_app_id), uri.getScheme());
        assertEquals("ad", uri.getHost());
        assertTrue(controller.get().isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void launchGameRules() throws Exception {
        installHost(host);
        storeToday();
        MainActivity main = startMain();
        Uri game = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("microgame", game.getHost());
        assertEquals("micro_game", new JSONObject(game.getQueryParameter("extra")).getString("location"));

        Context base = StarkUtils.context;
        // A wrapping context whose resources answer game_tech_type with 1 and pass every other id
        // through; the swap through StarkUtils.context is expected to reach launchGame.
        StarkUtils.context = new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                Resources resources = base.getResources();
                // Built from the real assets, metrics and configuration, so strings other than the
                // tech type resolve as before.
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.game_tech_type ? "1" : super.getString(id);
                    }
                };
            }
        };
        // Tech type 1 turns the schema's host into microapp, while the passed version goes out as
        // it is.
        main.launchGame("latest", host.getScheme());
        Uri app = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("microapp", app.getHost());
        assertEquals("latest", app.getQueryParameter("version_type"));
        StarkUtils.context = base;

        installHost(HostApp.TOMATO);
        main.setHost(HostApp.TOMATO);
        main.launchGame(null, HostApp.TOMATO.getScheme());
        Intent tomato = shadowOf(main).getNextStartedActivity();
        // For this host the intent has no component and resolves through the scheme filter; a null
        // version type goes out as current.
        assertNull(tomato.getComponent());
        assertEquals("current", tomato.getData().getQueryParameter("version_type"));
    }
}
