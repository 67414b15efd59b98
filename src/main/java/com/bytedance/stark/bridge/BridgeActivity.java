/*
 * Acts as a one-pixel, nearly invisible entry point that turns an incoming request into a
 * plugin-bridge message or a dispatch. When the intent carries a data URI, its msgType query
 * parameter picks the work: game_launch sends the app and host ids to the plugin receiver and
 * starts an update check unless one is already running for this uid, while game_quit sends the app
 * id. Every path through that branch ends by finishing the activity. Without a data URI, the
 * request goes to MiniApkDispatcher when a plugin id is present. Otherwise a 1002/1002 result is
 * dispatched.
 */
package com.bytedance.stark.bridge;

import app.core.miniapk.ui.BaseActivity;
import app.core.miniapk.service.bridge.PluginBridge;
import app.core.miniapk.event.dispatch.MiniApkDispatcher;
import app.core.plugin.host.util.StarkUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.stark.download.ApkUpdateCheckService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeActivity extends BaseActivity {

    /**
     * Forwards every result, swapping a null Intent for an empty one so the receiving side never
     * sees null data.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StarkUtils.logInfo("BridgeActivity", "onActivityResult: " + requestCode + " resultCode " + resultCode);
        StarkUtils.dispatchActivityResult(this, requestCode, resultCode, data == null ? new Intent() : data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shrinks the window to a single pixel at the top-left corner, so the activity shows
        // nothing visible while it routes the request.
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.height = 1;
        attributes.width = 1;
        window.setAttributes(attributes);
        StarkUtils.logInfo("BridgeActivity", "onCreate: ");
        Intent intent = getIntent();
        // A data URI marks a call that came in through a scheme link. Its absence marks a call
        // from another activity.
        if(intent.getData()!=null){//说明是scheme进来的调用
            StarkUtils.logInfo("MiniApkEventHandler", "dispatchEvent: v1");
            String msgType = intent.getData().getQueryParameter("msgType");

            StarkUtils.logInfo("V1EventHandler", "handlerEvent: msgType：" + msgType);
            // With no msgType there is nothing to route, so the activity closes at once.
            if (msgType == null) {
                StarkUtils.logError("V1EventHandler", "convertBridgeTask: msgType is null");
                finish();

            } else {
                switch (msgType) {

                    case "game_launch": {//游戏启动
                        // A JSONException is only printed, and the message is still sent with
                        // whatever fields were added before the failure.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("app_id",StarkUtils.getAppId());
                            jsonObject.put("host_id",StarkUtils.getHostId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginBridge.send(this, "com.bytedance.starkminiapk_plugins.bridge.PluginReceiverActivity", "Common.GameLaunch", jsonObject.toString());
                        StarkUtils.logInfo("GameLaunchTask", "beforePluginOperation: ");
                        //检查更新，如果下载进程存在内存中那么不会再次启动
                        String targetName = ApkUpdateCheckService.class.getName();
                        boolean flag = false;
                        // Looks through the running services for one that has this process's uid
                        // and the update service's class name, and stops at the first match.
                        ActivityManager manager =
                                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningServiceInfo> runningServiceInfos =
                                manager.getRunningServices(Integer.MAX_VALUE);
                        final int uid = Process.myUid();

                        for (ActivityManager.RunningServiceInfo info : runningServiceInfos) {
                            if (info.uid == uid) {
                                if (info.service.getClassName().equals(targetName)) {
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        // The update check is scheduled only when no matching service was found,
                        // so one that is already running is not started a second time.
                        if (!flag) {
                            StarkUtils.logInfo("GameLaunchTask", "beforePluginOperation: 没有下载进程");
                            ApkUpdateCheckService.scheduleCheck(this);
                        } else {
                            StarkUtils.logInfo("GameLaunchTask", "beforePluginOperation: 有下载进程");
                        }
                        finish();
                        break;
                    }

                    case "game_quit":
                        //退出游戏

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("app_id",StarkUtils.getAppId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginBridge.send(this, "com.bytedance.starkminiapk_plugins.bridge.PluginReceiverActivity", "Common.GameQuit", jsonObject.toString());

                        StarkUtils.logInfo("GameQuitTask", "afterPluginOperation: ");
                        finish();
                        break;
                    // An unrecognised msgType is dropped and the activity closes.
                    default:
                        finish();
                        break;

                }

            }

        }else{//说明是其他activity进来的调用具体业务
            StarkUtils.logInfo("MiniApkEventHandler", "dispatchEvent: v2");
            // A null or empty plugin id skips dispatch and reports request and result code 1002
            // with an empty Intent instead.
            if(!TextUtils.isEmpty(getPluginId())){
                MiniApkDispatcher.dispatch(this);
            }else{
                StarkUtils.dispatchActivityResult(this, 1002, 1002, new Intent());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StarkUtils.logInfo("BridgeActivity", "onDestroy");
    }
}
