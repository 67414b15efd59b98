/*
 * Hands the player off to an installed host app by building a game launch URL and firing a view
 * intent at it. Each onResume logs the build's string resources, starts the update check and picks
 * the host from a stored type. It then either prompts to install a missing host or calls
 * LaunchHelper.prepare with a callback bound to this activity. From there checkLaunchDay,
 * launchOrChooseVersion and launchGame form the launch path, adding a daily dialog or a version
 * picker when their conditions hold. A launchMode of 1 skips all of this and opens an ad check URL
 * instead.
 */
package com.bytedance.stark;

import app.stark.common.base.util.StarkUtils;
import app.stark.miniapk.DailyLaunchCallback;
import app.stark.miniapk.DialogCancelListener;
import app.stark.miniapk.ErrorConfirmListener;
import app.stark.miniapk.InstallClickListener;
import app.stark.miniapk.LaunchReadyCallback;
import app.stark.miniapk.VersionItemClickListener;
import app.stark.miniapk.host.HostApp;
import app.stark.miniapk.log.DefaultLogger;
import app.stark.miniapk.log.Logger;
import app.stark.miniapk.sdk.launch.LaunchHelper;
import app.stark.miniapk.sdk.schema.MicroSchema;
import app.stark.miniapk.ui.dialog.DailyDialog;
import app.synthetic.outline.text.StringOutline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.stark.download.ApkUpdateCheckService;
import com.bytedance.stark.download.CheckUpdateService;
import com.bytedance.starkminiapk.R;

import java.util.Calendar;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class MainActivity extends Activity {
    /**
     * Set in onResume from whether the package manager found the host package; when false,
     * onResume returns before preparing the launch.
     */
    public boolean hostInstalled;
    /**
     * Only the value 1 is tested, in onResume; nothing in this class assigns it, so it stays 0
     * unless set from outside.
     */
    public int launchMode;
    /**
     * Null until onResume resolves it; launchOrChooseVersion and launchGame dereference it, so
     * they rely on onResume having run first.
     */
    @Nullable
    public HostApp host;
    /**
     * Holds a single empty entry until onResume replaces it with six host display names.
     */
    public String[] hostNames = {""};
    public final String logTag = "MainActivity#ABCD";
    /**
     * Items of the version picker; "preview" and "latest" match cases in launchGame's switch, and
     * "current" reaches its default branch.
     */
    public String[] versionTypes = {"preview", "latest", "current"};
    /**
     * Only this package's presence on the device is checked, and it switches launching to the
     * version picker.
     */
    public final String mockPluginPackage = "com.starksdk.miniapk.mockplugin";
    /**
     * Sent both as the launch_from extra and as the schema's launchFrom field.
     */
    public final String launchFrom = "miniapk";
    public final String sdkVersion = "021020";

    /**
     * Shared by the install prompt and the market error dialog, so cancelling either is handled by
     * a DialogCancelListener bound to this activity.
     */
    public final void applyCancelListener(AlertDialog.Builder builder) {
        builder.setOnCancelListener(new DialogCancelListener(this));
    }

    /**
     * Compares today's day of month with the one stored under miniapk_last_day, which reads as -1
     * when absent. On a mismatch the daily dialog is shown with the current day, and the method
     * returns without launching; nothing here writes the preference. Only the day of month is
     * compared, so a stored 5 matches the 5th of any month and goes straight to
     * launchOrChooseVersion.
     */
    public final void checkLaunchDay() {
        Calendar calendar = Calendar.getInstance();
        // The daily step runs on the first launch of each day
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int lastDay = StarkUtils.preferences.getInt("miniapk_last_day", -1);
        if (day != lastDay) {
            DailyDialog.show(this, new DailyLaunchCallback(this, day));
            return;
        }
        launchOrChooseVersion();
    }

    /**
     * The dialog title is the app's own label: the string resource when labelRes is set, otherwise
     * the non-localized label. An empty label falls back to a fixed title, and any "(AD)" marker
     * is removed.
     */
    private final void promptInstallHostApp(String hostName, String hostPackageName) {
        String message = "需要安装：" + hostName;
        String title;
        ApplicationInfo applicationInfo = getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        if (labelRes == 0) {
            title = applicationInfo.nonLocalizedLabel.toString();
        } else {
            title = getString(labelRes);
        }
        if ("".equals(title)) {
            title = "游戏提示";
        }
        title = title.replace("(AD)", "");
        StarkUtils.debug(this.logTag, "promptInstallHostApp AlertDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message);
        // The icon is set only from API 21, where the getDrawable overload taking a Theme exists.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setIcon(getResources().getDrawable(R.mipmap.ic_launcher, getTheme()));
        }
        // The positive button passes both the display name and the package to
        // InstallClickListener.
        builder.setPositiveButton("前往安装", new InstallClickListener(this, hostName, hostPackageName));
        applyCancelListener(builder);
        builder.show();
    }

    /**
     * This and the following static helpers each forward to one field or method of the given
     * activity.
     */
    public static final String[] versionTypesOf(MainActivity mainActivity) {
        return mainActivity.versionTypes;
    }

    public static final String[] hostNamesOf(MainActivity mainActivity) {
        return mainActivity.hostNames;
    }

    public static final String logTagOf(MainActivity mainActivity) {
        return mainActivity.logTag;
    }

    public static final void runCheckLaunchDay(MainActivity mainActivity) {
        mainActivity.checkLaunchDay();
    }

    public static final void runLaunchOrChoose(MainActivity mainActivity) {
        mainActivity.launchOrChooseVersion();
    }

    public static final void runLaunchGame(MainActivity mainActivity, String versionType, String scheme) {
        mainActivity.launchGame(versionType, scheme);
    }

    @Nullable
    public final HostApp getHost() {
        return this.host;
    }

    /**
     * Every returned result, whatever its request or result code, restarts the launch decision.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StarkUtils.debug(this.logTag, "onActivityResult: Return Call Game");
        launchOrChooseVersion();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        StarkUtils.debug(this.logTag, "onCreate");
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        StarkUtils.debug(this.logTag, "onDestroy");
        super.onDestroy();
    }

    /**
     * Runs on every resume, so the logging, the update check, the host lookup and the prepare call
     * repeat each time the activity returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        StarkUtils.debug(this.logTag, "onResume");
        if (this.launchMode == 1) {
            // Opens the ad check scheme instead of the game
            String gameAppId = getResources().getString(R.string.game_app_id);
            Uri uri = Uri.parse("starkminiapk_" + gameAppId + "://ad?adAppId=YOUR_AD_APP_ID&adCodeId=YOUR_AD_CODE_ID&file=check_ad_0.txt");
            startActivity(new Intent("android.intent.action.VIEW", uri));
            finish();
            return;
        }
        // Each call logs one label followed by the value of the given string resource under
        // logTag.
        StringOutline.appendAndLog(this, com.bytedance.applog.R.string.app_name, StringOutline.builder("AppName: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.app_version, StringOutline.builder("AppVersion: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.game_app_id, StringOutline.builder("GameAppId: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.game_ver_type, StringOutline.builder("GameVerType: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.game_tech_type, StringOutline.builder("GameTechType: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.game_app_cloud_id, StringOutline.builder("GameAppCloudId: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.game_channel, StringOutline.builder("GameChannel: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.union_id, StringOutline.builder("UnionId: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.union_ad_id, StringOutline.builder("UnionAdId: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.location, StringOutline.builder("Location: "), this.logTag);
        StringOutline.appendAndLog(this, R.string.host_id, StringOutline.builder("HostId: "), this.logTag);
        StarkUtils.info(this.logTag, StringOutline.builder("BuildNumber: ").append(getString(R.string.build_number)).toString());
        CheckUpdateService.start(this);
        this.host = HostApp.forType(HostApp.readType(this));
        this.hostNames = new String[]{"Douyin", "Douyinlite", "DouyinLive", "Toutiao", "Toutiaolite", "Tomato"};
        String hostPackageName = this.host.getHostPackageName();
        PackageInfo packageInfo;
        // A missing package raises NameNotFoundException, which is mapped to null to mean not
        // installed.
        try {
            packageInfo = getPackageManager().getPackageInfo(hostPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        boolean installed = packageInfo != null;
        // The prompt is only shown here. The method still records the flag and returns below, so
        // no launch is prepared while the host is missing.
        if (!installed) {
            promptInstallHostApp(this.host.getHostChineseName(), this.host.getHostPackageName());
        }
        this.hostInstalled = installed;
        if (!this.hostInstalled) {
            Logger logger = StarkUtils.logger;
            // The warning is written only when a logger exists and the configured level is at or
            // below Log.WARN.
            if (logger != null && StarkUtils.logLevel <= Log.WARN) {
                ((DefaultLogger) logger).warn(this.logTag, "host app not installed.", null);
            }
            return;
        }
        LaunchHelper.prepare(this, new LaunchReadyCallback(this));
    }

    public final void setHost(@Nullable HostApp host) {
        this.host = host;
    }

    /**
     * Without the mock plugin, this launches at once with the version type from resources and the
     * host's scheme. With it, the choice made in a list of versionTypes goes to
     * VersionItemClickListener.
     */
    public final void launchOrChooseVersion() {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(this.mockPluginPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            String gameVerType = StarkUtils.context.getString(R.string.game_ver_type);
            String scheme = this.host.getScheme();
            launchGame(gameVerType, scheme);
        } else {
            // With the mock plugin installed, the user picks the version to launch
            AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                    .setTitle("选择拉起的版本").setItems(this.versionTypes, new VersionItemClickListener(this)).create();
            // Touching outside does not close the picker, so the user has to pick an item.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Fills a MicroSchema builder from fixed fields, build resources and the chosen version. It
     * converts the schema to a URL and starts the host with it. Both launch paths finish this
     * activity.
     */
    public final void launchGame(String versionType, String scheme) {
        String location = StarkUtils.getLocation();
        HashMap<String, Object> extra = new HashMap<>();
        // An empty or null location falls back to "micro_game" for the location extra.
        String bizLocation = TextUtils.isEmpty(location) ? "micro_game" : location;
        extra.put("launch_from", this.launchFrom);
        extra.put("location", bizLocation);
        extra.put("biz_location", ApkUpdateCheckService.getCurrentVersion(this));
        String techType = StarkUtils.context.getString(R.string.game_tech_type);
        MicroSchema.Builder builder = new MicroSchema.Builder();
        builder.scheme = scheme;
        builder.appType = MicroSchema.AppType.MICROGAME;
        builder.appId = StarkUtils.getGameAppId();
        builder.sdkVersion = this.sdkVersion;
        builder.versionType = MicroSchema.VersionType.current;
        builder.extra = extra;
        builder.techType = techType;
        builder.launchFrom = this.launchFrom;
        // A tech type of "1" changes the app type from MICROGAME to MICROAPP; any other value
        // keeps MICROGAME.
        if (techType.equals("1")) {
            builder.appType = MicroSchema.AppType.MICROAPP;
        }
        // String.valueOf turns a null versionType into "null", so the switch never throws. That
        // value, "current" and any unknown value take the default branch, while "latest" selects
        // latest.
        switch (String.valueOf(versionType)) {
            case "preview":
                builder.versionType = MicroSchema.VersionType.preview;
                break;
            case "latest":
                builder.versionType = MicroSchema.VersionType.latest;
                break;
            default:
                builder.versionType = MicroSchema.VersionType.current;
                break;
        }
        MicroSchema schema = builder.build();
        Uri uri = Uri.parse(schema.toUrl());
        StarkUtils.debug(this.logTag, StringOutline.builder("schema:").append(schema.toUrl()).toString());
        StarkUtils.debug(this.logTag, "schema url:" + uri);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // The host starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets the host's entry activity directly while keeping the schema URL as the intent
        // data.
        intent.setClassName(this.host.getHostPackageName(), this.host.getEntryActivity());
        // The explicit host entry activity is used only when it resolves and the host id is not
        // "1967". In every other case the implicit intent below is used.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null && !"1967".equals(this.host.getHostId())) {
            StarkUtils.debug(this.logTag, " go 1");
            startActivity(intent);
            finish();
            return;
        }
        // Fall back to letting the system resolve the scheme
        StarkUtils.debug(this.logTag, " go 2");
        // This fresh intent has no class name, so the system chooses a handler for the URL's
        // scheme.
        Intent fallbackIntent = new Intent("android.intent.action.VIEW", uri);
        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(fallbackIntent);
        finish();
    }

    public static final void goToMarket(MainActivity mainActivity, Context context, String appName, String packageName) {
        StarkUtils.debug(mainActivity.logTag, "goToMarket");
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String message = StringOutline.concat("系统错误，\n请自行安装：", appName);
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle("糟糕");
            builder.setMessage(message);
            builder.setPositiveButton("确定", new ErrorConfirmListener(mainActivity));
            mainActivity.applyCancelListener(builder);
            builder.show();
        }
    }
}
