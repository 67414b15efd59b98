package com.bytedance.stark;

import static org.robolectric.Shadows.shadowOf;

import app.stark.miniapk.host.HostApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import standin.ShadowDeviceStorage;
import standin.UpdateServer;

/**
 * Starts the app as Android would, with Robolectric as the device: the update server stand-in
 * serves -Dupdates.dir (an empty folder by default), the configured host app is installed unless
 * -Dhost.installed=false, and each screen is used as a user would. Run: mvn -B -ntp test -Dtest=StartMiniApk
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class StartMiniApk {
    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to standard output so that the app's log lines appear in
        // the run.
        ShadowLog.stream = System.out;
        String updates = System.getProperty("updates.dir");
        // Without -Dupdates.dir the server gets a fresh, empty temporary folder.
        UpdateServer server = new UpdateServer(updates != null ? new File(updates) : Files.createTempDirectory("updates").toFile());
        server.proxyApp();
        Application app = RuntimeEnvironment.getApplication();
        // Only the exact text false skips the host install; if the property is absent, the host is
        // installed.
        if (!"false".equals(System.getProperty("host.installed"))) {
            LaunchFlowTest.installHost(HostApp.forType(HostApp.readType(app)));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends on a null intent, on one without a component, or on one aimed at another
        // package.
        while (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, so anything it starts on
            // the way is queued on its shadow.
            ShadowActivity activity = shadowOf(Robolectric.buildActivity(screen, intent).setup().get());
            ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
            // Only a permission request is answered, and always as granted for READ_PHONE_STATE,
            // as a user tapping allow would.
            if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
                activity.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{"android.permission.READ_PHONE_STATE"})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
            }
            // Clicks the positive button of the latest dialog and idles the main looper so that
            // the click handler runs. This repeats for as long as the latest dialog is still
            // showing.
            for (AlertDialog dialog; (dialog = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog.isShowing(); ) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Runs each started service in order on this thread, so its work is done before the
            // next screen is followed.
            for (Intent service; (service = activity.getNextStartedService()) != null; ) {
                Class<? extends IntentService> type = Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(type, service).create().handleIntent();
            }
            intent = activity.getNextStartedActivity();
        }
        // intent is null when the last screen started nothing; otherwise it is the intent handed
        // to another package, printed with its data URI.
        System.out.println("Handed on: " + intent + " " + (intent == null ? "" : intent.getDataString()));
        server.stop();
    }
}
