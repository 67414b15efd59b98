/*
 * Checks the two ways BridgeActivity is entered. A deep link on the app's scheme, as the host
 * calls back, forwards game_launch and game_quit to the plug-in's receiver activity as a method
 * name plus JSON data. A launch also starts the update check service unless that service is
 * already running, and any other link starts nothing. An explicit intent that carries plugin_id is
 * passed on to that plug-in's receiver for a result, and the result is handed back. Every path
 * finishes the activity.
 */
package com.bytedance.stark.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.bytedance.stark.download.ApkUpdateCheckService;
import com.bytedance.starkminiapk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {
    /**
     * The plug-in package followed by .bridge.PluginReceiverActivity, the same pattern that the
     * explicit-call test expects for com.example.plugin.
     */
    private static final String RECEIVER = "com.bytedance.starkminiapk_plugins.bridge.PluginReceiverActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts BridgeActivity as the host calls it back, by the app's scheme. */
    private BridgeActivity callBack(String query) {
        Uri uri = Uri.parse("starkminiapk_" + app.getString(R.string.game_app_id) + "://bridge" + query);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Resolving through the package manager first proves that the manifest's filter routes
        // this URI to BridgeActivity, which building the activity directly would not show.
        assertEquals(BridgeActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
    }

    @Test
    public void schemeCallsSendToThePluginAndScheduleItsUpdate() throws Exception {
        BridgeActivity launch = callBack("?msgType=game_launch");
        Intent sent = shadowOf(launch).getNextStartedActivity();
        assertEquals(RECEIVER, sent.getComponent().getClassName());
        assertEquals("Common.GameLaunch", sent.getStringExtra("method"));
        JSONObject data = new JSONObject(sent.getStringExtra("data"));
        assertEquals(app.getString(R.string.game_app_id), data.getString("app_id"));
        assertEquals(app.getString(R.string.host_id), data.getString("host_id"));
        Intent update = shadowOf(launch).getNextStartedService();
        assertEquals(ApkUpdateCheckService.class.getName(), update.getComponent().getClassName());
        assertEquals("com.bytedance.stark.download.action.check", update.getAction());
        assertTrue(launch.isFinishing());

        // Fakes ApkUpdateCheckService as already running under this process's uid. A second launch
        // must still forward the message but start no further check.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.uid = Process.myUid();
        running.service = new ComponentName(app, ApkUpdateCheckService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        BridgeActivity again = callBack("?msgType=game_launch");
        assertEquals("Common.GameLaunch", shadowOf(again).getNextStartedActivity().getStringExtra("method"));
        assertNull(shadowOf(again).getNextStartedService());

        BridgeActivity quit = callBack("?msgType=game_quit");
        Intent quitSent = shadowOf(quit).getNextStartedActivity();
        assertEquals("Common.GameQuit", quitSent.getStringExtra("method"));
        assertEquals(app.getString(R.string.game_app_id), new JSONObject(quitSent.getStringExtra("data")).getString("app_id"));
        assertTrue(quit.isFinishing());

        // Both an empty query and an unknown msgType must start nothing and still finish.
        for (String query : new String[]{"", "?msgType=other"}) {
            // Clears the queue of started activities so that a start left over from an earlier
            // call cannot be read as this call's.
            shadowOf(app).clearNextStartedActivities();
            BridgeActivity closed = callBack(query);
            assertNull(shadowOf(closed).getNextStartedActivity());
            assertTrue(closed.isFinishing());
        }
    }

    @Test
    public void pluginCallIsDispatchedAndItsResultHandedBack() {
        Intent call = new Intent(app, BridgeActivity.class).putExtra("plugin_id", "com.example.plugin").putExtra("arg", "x");
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, call).setup().get();
        ShadowActivity shadow = shadowOf(bridge);
        ShadowActivity.IntentForResult dispatched = shadow.getNextStartedActivityForResult();
        assertEquals("com.example.plugin.bridge.PluginReceiverActivity", dispatched.intent.getComponent().getClassName());
        assertEquals("x", dispatched.intent.getStringExtra("arg"));
        // The code 7 and the extra are arbitrary; the bridge must relay them unchanged as its own
        // result.
        shadow.receiveResult(dispatched.intent, 7, new Intent().putExtra("answer", "ok"));
        assertEquals(7, shadow.getResultCode());
        assertEquals("ok", shadow.getResultIntent().getStringExtra("answer"));
        assertTrue(bridge.isFinishing());

        // Without plugin_id the bridge finishes with result code 1002.
        BridgeActivity noPlugin = Robolectric.buildActivity(BridgeActivity.class, new Intent(app, BridgeActivity.class)).setup().get();
        assertEquals(1002, shadowOf(noPlugin).getResultCode());
        assertTrue(noPlugin.isFinishing());
    }
}
