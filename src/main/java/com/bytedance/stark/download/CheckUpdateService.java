/*
 * start packs the app and host ids into an intent, and the service then passes that intent to
 * ApkUpdateCheckService on its worker thread.
 */
package com.bytedance.stark.download;

import app.core.plugin.host.util.StarkUtils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Runs the app update check (ApkUpdateCheckService.checkUpdate) off the main thread. */
public class CheckUpdateService extends IntentService {

  public CheckUpdateService() {
    super("CheckUpdateService");
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, CheckUpdateService.class);
    // Both ids are read here, on the caller's thread, so the shared context must already be set.
    intent.putExtra("com.bytedance.stark.download.extra.app_id", StarkUtils.getAppId());
    intent.putExtra("com.bytedance.stark.download.extra.host_id", StarkUtils.getHostId());
    context.startService(intent);
  }

  @Override
  public void onHandleIntent(Intent intent) {
    ApkUpdateCheckService.checkUpdate(this, intent);
  }
}
