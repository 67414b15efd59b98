package com.bytedance.stark.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.core.framework.registry.PluginRegistry;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.bytedance.stark.LaunchFlowTest;
import com.bytedance.stark.MainActivity;
import com.bytedance.starkminiapk.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.ShadowDeviceStorage;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class UpdatesTest {
    private static final String PLUGIN = "com.bytedance.starkminiapk_plugins";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String appId = app.getString(R.string.game_app_id);
    private UpdateServer server;

    private void serve(String... files) throws IOException {
        for (String file : files) {
            // Each file holds only the text "content of" plus its name, so it is never a real APK.
            Files.write(new File(folder.getRoot(), file).toPath(), ("content of " + file).getBytes());
        }
        // The server lists the folder on every request, so files added after it starts are still
        // served.
        server = new UpdateServer(folder.getRoot());
        server.proxyApp();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // The proxy properties are JVM-wide, so they are cleared to keep later tests from routing
        // through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void run(Intent intent) throws Exception {
        Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    private static boolean logged(String text) {
        // Matches entries of any tag. ShadowLog keeps earlier entries, so a test that looks for a
        // message from a later round clears it first.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Starts the app to MainActivity and runs the update check that it starts. */
    private void checkFromMainActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LaunchFlowTest.startApp()).setup().get();
        // Runs only the first service that MainActivity started, which is expected to be the
        // update check.
        run(shadowOf(main).getNextStartedService());
    }

    private void checkPlugin() throws Exception {
        // scheduleCheck starts the service through the given context, so the service is queued on
        // the application's shadow.
        ApkUpdateCheckService.scheduleCheck(app);
        run(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pluginUpdateInstallsAndLoadsANewerMainPlugin() throws Exception {
        // Stopping the server at once makes the fetch of the plug-in list fail, and the check logs
        // that failure.
        serve();
        server.stop();
        LaunchFlowTest.startApp();
        checkPlugin();
        assertTrue(logged("get server plugin info error"));

        // The server offers only the newest whole-number version of each id, here 2, so version 1
        // is never installed.
        serve(PLUGIN + "-1.apk", PLUGIN + "-2.apk");
        checkPlugin();
        assertEquals(2, PluginRegistry.get(PLUGIN).version);
        assertTrue(new File(app.getFilesDir(), "plugins/" + PLUGIN + "-2.apk").isFile());

        ShadowLog.clear();
        // This check finds version 2 both loaded and served, so the local plug-in counts as new
        // enough.
        checkPlugin();
        assertTrue(logged("local MainPlugin is high version"));
    }

    @Test
    public void appUpdateDownloadsANewerVersionAndDropsItUnlessSignedLikeTheApp() throws Exception {
        // Parts compare as numbers, so 1.0.10 beats 0.9.9 and is served as the latest. Its bytes
        // download fully but are then dropped, which leaves no APK in the cache.
        serve(appId + "-0.9.9.apk", appId + "-1.0.10.apk");
        checkFromMainActivity();
        assertTrue(logged("latestVer: 1.0.10"));
        assertTrue(logged("download progress: 100.0%"));
        assertTrue(logged("downloaded: false"));
        assertFalse(new File(app.getCacheDir(), appId + ".apk").exists());

        ShadowLog.clear();
        new File(folder.getRoot(), appId + "-1.0.10.apk").delete();
        // With 1.0.10 gone, 1.0.0 is the newest version. No download link is logged, so the app
        // counts itself up to date against 1.0.0.
        Files.write(new File(folder.getRoot(), appId + "-1.0.0.apk").toPath(), new byte[1]);
        checkFromMainActivity();
        assertTrue(logged("latestVer: 1.0.0"));
        assertFalse(logged("download_link"));
    }

    @Test
    public void failedCheckIsReportedToAppLog() throws Exception {
        // With an empty folder, get_latest answers with an empty JSON object, so the check fails
        // for lack of a version.
        serve();
        checkFromMainActivity();
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(item -> item.msg.contains("\"event\":\"miniapk_update_response\"")
                && item.msg.contains("\"update_is_success\":false") && item.msg.contains("responded with no version value")));
    }

    @Test
    public void versionComparisonRules() {
        // The result is true when the first argument is empty, equal to the second, or lower part
        // by part (1.9.0 against 2.0.0). It is false when the first is higher (1.0.10 over 1.0.9)
        // or has fewer parts (1.0 against 1.0.0).
        assertTrue(ApkUpdateCheckService.isLocalVersionUpToDate("", "1.0.0"));
        assertTrue(ApkUpdateCheckService.isLocalVersionUpToDate("1.0.0", "1.0.0"));
        assertFalse(ApkUpdateCheckService.isLocalVersionUpToDate("1.0.10", "1.0.9"));
        assertTrue(ApkUpdateCheckService.isLocalVersionUpToDate("1.9.0", "2.0.0"));
        assertFalse(ApkUpdateCheckService.isLocalVersionUpToDate("1.0", "1.0.0"));
    }
}
