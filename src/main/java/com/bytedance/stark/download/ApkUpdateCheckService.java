/*
 * Runs update work for the app and its main plugin on the IntentService worker thread.
 * scheduleCheck packs the app and host ids into an ACTION_CHECK intent and starts the service;
 * from O onward it starts as a foreground service, which onCreate satisfies with a notification.
 * onHandleIntent waits for logging, Morpheus and the plugin-config request, then fetches plugins.
 * If the first plugin entry is newer than the registered one, it installs that entry and polls a
 * shared one-element array until the callback settles it. checkUpdate is a separate static path
 * that downloads a newer host APK into the cache directory and keeps it only when its signatures
 * match the app's.
 */
package com.bytedance.stark.download;

import app.core.framework.log.LogUtils;
import app.core.framework.model.PluginInfo;
import app.core.framework.registry.PluginRegistry;
import app.core.framework.util.PluginUtils;
import app.core.plugin.Morpheus;
import app.core.plugin.host.MiraMorpheusHelper;
import app.core.plugin.host.manager.FetchPluginsTask;
import app.core.plugin.host.manager.PluginEntry;
import app.core.plugin.host.manager.PluginManager;
import app.core.plugin.host.loader.PluginLoader;
import app.core.plugin.host.util.StarkUtils;
import app.core.miniapk.download.DownloadCallback;
import app.core.miniapk.download.DownloadProgressListener;
import app.stark.miniapk.sdk.applog.AppLogState;
import app.core.miniapk.service.stats.StatsReporter;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateCheckService extends IntentService {

  /**
   * Passes the name given to the IntentService worker thread.
   */
  public ApkUpdateCheckService() {
    super("ApkUpdateCheckService");
  }

  /**
   * Being static synchronized, calls lock on the class, so two callers never check or write the
   * same cached APK at once. Nothing happens when the server returns no version, or when the
   * installed versionName is equal or newer.
   */
  public static synchronized void checkUpdate(Context context, Intent intent) {
    String app_id = intent.getStringExtra(EXTRA_APP_ID);
    String host_id = intent.getStringExtra(EXTRA_HOST_ID);
    StarkUtils.logInfo(TAG, "app_id: " + app_id);
    StarkUtils.logInfo(TAG, "host_id: " + host_id);
    // 网络获取的版本
    String latestVer = fetchLatestVersion(app_id, host_id);
    StarkUtils.logInfo(TAG, "latestVer: " + latestVer);
    if (!TextUtils.isEmpty(latestVer)) {
      //获取本地代码运行的版本
      String curVersion = getCurrentVersion(context);
      StarkUtils.logInfo(TAG, "curVersion: " + curVersion);
      boolean isLocalUpToDate = isLocalVersionUpToDate(latestVer, curVersion);
      if (!isLocalUpToDate) {//需要从网络进行下载
        //获取本地已有版本
        File apkFile = new File(context.getCacheDir(), app_id + ".apk");
        String localPath = apkFile.getPath();
        StarkUtils.logInfo(TAG, "localPath: " + localPath);
        boolean willDownload = false;
        if (apkFile.exists()) {//如果已经存在进行版本比较
          String cacheVer = getArchiveVersion(context, localPath);
          StarkUtils.logInfo(TAG, "cacheVer: " + cacheVer);
          // An existing file is kept only if its archive version equals the server version and its
          // signatures match. An unreadable archive yields a null version, which fails the equals
          // test, so the file is deleted and downloaded again.
          if (!latestVer.equals(cacheVer) || !hasSameSignature(context, localPath)) {
            apkFile.delete();
            willDownload = true;
          }
        } else {
          willDownload = true;
        }
        StarkUtils.logInfo(TAG, "willDownloader: " + willDownload);

        if (willDownload) {
          //获取网络连接
          final String download_link = fetchDownloadLink(app_id, host_id, latestVer);

          StarkUtils.logInfo(TAG, "download_link: " + download_link);

          // A null link, from a failed request or a reply without download_link, ends the check
          // with nothing downloaded.
          if (download_link != null) {
            boolean downloaded =
                downloadFile(context, new DownloadProgressListener(), download_link, localPath);
            // A freshly downloaded APK whose signature set differs from the app's is deleted at
            // once, so no mismatched archive stays in the cache.
            if (downloaded && !hasSameSignature(context, localPath)) {
              apkFile.delete();
              downloaded = false;
            }
            StarkUtils.logInfo(TAG, "downloaded: " + downloaded);
          }
        }
      }
    }
  }

  /**
   * Schedules a check for the current app and host ids. The work runs later, in onHandleIntent on
   * the worker thread.
   */
  public static void scheduleCheck(Context context) {
    Intent i = new Intent(context, ApkUpdateCheckService.class);
    i.setAction(ACTION_CHECK);
    i.putExtra(EXTRA_APP_ID, StarkUtils.getAppId());
    i.putExtra(EXTRA_HOST_ID, StarkUtils.getHostId());
    // startForegroundService requires the service to call startForeground soon after it starts,
    // which onCreate does on the same API levels.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      StarkUtils.logInfo(TAG, "New Service Api");
      context.startForegroundService(i);
    } else {
      StarkUtils.logInfo(TAG, "Old Service Api");
      context.startService(i);
    }
  }

  public static final String TAG = "ApkUpdateCheckService";
  /**
   * MessageFormat fills {0}, {1} and {2} by position. The link template expects app_id, version
   * and host_id in that order, and fetchDownloadLink passes them in that order.
   */
  private static final String GET_LATEST_VER_URL =
      "http://miniapk-tools.example/starkminiapk/get_latest?app_id={0}&host_id={1}";
  private static final String GET_LINK_URL =
      "http://miniapk-tools.example/starkminiapk/get_link?app_id={0}&version={1}&host_id={2}";
  /**
   * onHandleIntent ignores any intent whose action differs from this one.
   */
  private static final String ACTION_CHECK = "com.bytedance.stark.download.action.check";
  private static final String EXTRA_APP_ID = "com.bytedance.stark.download.extra.app_id";
  private static final String EXTRA_HOST_ID = "com.bytedance.stark.download.extra.host_id";

  @Override
  public void onHandleIntent(Intent intent) {
    if (intent != null && ACTION_CHECK.equals(intent.getAction())) {
      // 等待Morpheus初始化成功.
      int max_wait_time = 60 * 1000;
      int wait_time = 0;
      while (!AppLogState.initialized && wait_time < max_wait_time) {
        try {
          Thread.sleep(1);
          wait_time++;
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      StarkUtils.logInfo(TAG,"onHandleIntent: ApplogInitiator.isInited()" + ": " + AppLogState.initialized);
      wait_time = 0;
      while (!Morpheus.isInited() && wait_time < max_wait_time) {
        try {
          Thread.sleep(1);
          wait_time++;
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      StarkUtils.logInfo(TAG,"onHandleIntent: Morpheus.isInited()" + ": " + Morpheus.isInited());
      PluginManager pluginManager = PluginManager.getInstance();
      // Plugins are fetched synchronously on this worker thread, and only when a plugin config
      // exists.
      if (pluginManager.pluginConfig != null) {
        LogUtils.log(PluginManager.TAG, "syncFetchPlugins start");
        FetchPluginsTask task = new FetchPluginsTask(pluginManager, true);
        task.run();
      }
      wait_time = 0;
      while (!MiraMorpheusHelper.isPluginConfigRequested() && wait_time < max_wait_time) {
        try {
          Thread.sleep(100);
          wait_time += 100;
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      StarkUtils.logInfo(TAG,"onHandleIntent: MiraMorpheusHelper.alreadyRequestPluginConfig()" + ": " + MiraMorpheusHelper.isPluginConfigRequested());

      // The registry entry supplies the version currently registered for the main plugin. It is
      // compared against the first fetched plugin entry.
      PluginInfo pluginInfo = PluginRegistry.get("com.bytedance.starkminiapk_plugins");
      StarkUtils.logInfo(TAG,"onHandleIntent: " + pluginInfo.toString());
      List<PluginEntry> localPlugins = PluginManager.getInstance().getPlugins();
      // An install starts only when the fetched list is non-empty and its first entry has a
      // strictly higher version. An empty list just logs its size, and a null list logs an error.
      if (localPlugins != null && localPlugins.size() != 0
              && localPlugins.get(0).version > pluginInfo.version) {
        StarkUtils.logInfo(TAG,"onHandleIntent: ver:" + localPlugins.get(0).version);
        StarkUtils.logInfo(TAG,"onHandleIntent: " + localPlugins.get(0).url);

            StarkUtils.logInfo(TAG,"onHandleIntent: MainPlugin has new version");
            // -1000 while the download is still running
            final int[] isFinished = {-1000};

            DownloadCallback callback = new DownloadCallback(this,isFinished);
            PluginManager pm = PluginManager.getInstance();
            List<PluginEntry> plugins = pm.getPlugins();
            boolean successFul = false;
            if (plugins != null) {
              // The first entry whose pluginId matches is disabled and then handed to install with
              // the callback. Any later matches are ignored.
              for (PluginEntry plugin : plugins) {
                if (TextUtils.equals("com.bytedance.starkminiapk_plugins", plugin.pluginId)) {
                  plugin.enabled = false;
                  successFul = true;
                  pm.install(plugin, 0, PluginUtils.resolveDownloadDir(pm.pluginConfig), false, callback);
                  break;
                }
              }
            }

            // When no matching entry exists, code 902 is passed to the same callback instead of
            // starting an install.
            if (!successFul) {
              callback.onResult(902, null);
            }

            int timeOut = 0;
            // Polls every 100 ms for up to 60000 ms while the value is still -1000.
            while (isFinished[0] == -1000 && timeOut<max_wait_time) {
              try {
                Thread.sleep(100);
                timeOut += 100;
                StarkUtils.logInfo(TAG, "onHandleIntent: " + "wait downloading plugin");
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            // After a timeout the value can still be -1000, and the error branch below then logs
            // that pending value.
            if(timeOut>=max_wait_time){
              StarkUtils.logError(TAG,"onHandleIntent: " + "下载插件超时");
            }
            // The plugin is loaded only on a result of exactly 1.
            if (isFinished[0] == 1) {
              PluginLoader.getInstance().load("com.bytedance.starkminiapk_plugins");
            }else{
              StarkUtils.logError(TAG,"onHandleIntent: " + "下载出错：" + isFinished[0]);
            }
            StarkUtils.logInfo(TAG, "onHandleIntent: " + "resume");

      }else if (localPlugins != null) {
        StarkUtils.logInfo(TAG,"onHandleIntent: " + "local MainPlugin is high version:Plugin Size:" + localPlugins.size());
      }else{
        StarkUtils.logError(TAG,"onHandleIntent: " + "get server plugin info error");
      }
    }
  }

  /**
   * Compares dot-separated numeric segments from left to right, and the first segment that differs
   * decides. For example, server "1.3.0" against local "1.2.10" finds 3 > 2 and returns false.
   * Server "1.2" against local "1.2.0" returns false because the segment counts differ. An empty
   * server version or identical strings return true.
   */
  public static boolean isLocalVersionUpToDate(String serverVerson, String localVersion) {
    if (TextUtils.isEmpty(serverVerson)) {
      return true;
    }
    if(localVersion.equals(serverVerson)){
      return true;
    }
    // 比较两方版本号
    String[] localVals = localVersion.split("\\.");
    String[] serverVals = serverVerson.split("\\.");

    if(localVals == null || serverVals == null){
      return false;
    }
    if(localVals.length != serverVals.length){
      StarkUtils.logInfo(TAG,"长度不匹配");
      return false;
    }else{
      for (int i = 0; i < localVals.length; i++) {
        int serverVal;
        int localVal;
        try {
          serverVal = Integer.parseInt(serverVals[i]);
          localVal = Integer.parseInt(localVals[i]);
        } catch (NumberFormatException e) {
          // A segment that is not a number ends the comparison, and the method falls through to
          // returning true.
          break;
        }

        if(serverVal>localVal){//服务器版本大于本地代码直接不匹配版本
          StarkUtils.logInfo(TAG,"服务器版本大于本地代码直接不匹配版本");
          return false;
        }else if(serverVal<localVal){
          StarkUtils.logInfo(TAG,"本地大于服务器版本则直接匹配");
          return true;
        }
      }
    }
    StarkUtils.logInfo(TAG,"异常返回true");
    return true;
  }

  /**
   * Returns the app's own versionName, or "" when the package lookup fails.
   */
  public static String getCurrentVersion(Context ctx) {
    String version = "";

    try {
      PackageInfo info =
          ctx.getApplicationContext()
              .getPackageManager()
              .getPackageInfo(ctx.getPackageName(), 0);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      StarkUtils.logError("", e.getMessage());
    }
    return version;
  }

  /**
   * Reads versionName from an APK file on disk. Returns null when the archive cannot be parsed.
   */
  public static String getArchiveVersion(Context ctx, String archivePath) {
    PackageInfo info =
        ctx.getPackageManager().getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
    if (info != null) {
      return info.versionName;
    }
    return null;
  }

  /**
   * Compares the signatures as sets, so order and duplicates don't matter. An archive or app with
   * no signatures counts as a mismatch.
   */
  private static boolean hasSameSignature(Context ctx, String archivePath) {
    PackageManager pm = ctx.getPackageManager();
    PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
    if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
      return false;
    }
    try {
      PackageInfo own = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
      if (own.signatures == null || own.signatures.length == 0) {
        return false;
      }
      return new HashSet<Signature>(Arrays.asList(archive.signatures))
          .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
    } catch (PackageManager.NameNotFoundException e) {
      StarkUtils.logError(TAG, e.getMessage());
      return false;
    }
  }

  /**
   * A file already at the path counts as success with no network access, which is why checkUpdate
   * deletes stale copies first. Returns false when space is short or any exception occurs.
   */
  public static boolean downloadFile(
      Context context, ProgressListener listener, String downloadUrl, String arhivePath) {
    File file = new File(arhivePath);
    if (file.exists()) {
      return true;
    }

    HttpURLConnection urlConnection = null;
    try {
      urlConnection = StarkUtils.openConnection(downloadUrl);
      // getContentLength gives -1 when the server sends no length. That passes the length <= bytes
      // comparisons below and makes every progress value -1.
      long length = urlConnection.getContentLength();

      ProgressReadableByteChannel channel =
          new ProgressReadableByteChannel(
              Channels.newChannel(urlConnection.getInputStream()), length, listener);

      boolean hasEnoughSize = false;

      // Below API 18 no space check is made. From API 18 to below O, StatFs free bytes are used.
      // From O onward, the storage manager's allocatable bytes are used and the space is reserved.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // android 4.3
          StatFs statFs = new StatFs(file.getParent());
          long bytes = statFs.getAvailableBytes();
          hasEnoughSize = length <= bytes;
        } else {
          hasEnoughSize = true;
        }
      } else {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
          UUID uuid = sm.getUuidForPath(file);

          long bytes = sm.getAllocatableBytes(uuid);
          hasEnoughSize = length <= bytes;

          if (hasEnoughSize) {
            sm.allocateBytes(uuid, length);
          }
        } catch (IOException e) {
          e.printStackTrace();
          hasEnoughSize = false;
        }
      }
      if (!hasEnoughSize) {
        return false;
      }
      try (FileOutputStream fileOutputStream = new FileOutputStream(file);
          FileChannel fileChannel = fileOutputStream.getChannel()) {
        // Above API 23 one transferFrom call may move as many bytes as the source gives. Otherwise
        // each call is capped at 8192 bytes.
        long size = Build.VERSION.SDK_INT > 23 ? Long.MAX_VALUE : 8192L;
        long pos = 0L;
        while (true) {
          long n = fileChannel.transferFrom(channel, pos, size);
          // The copy ends at the first call that transfers nothing, normally at the end of the
          // stream.
          if (n <= 0L) {
            break;
          }
          pos += n;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      // cleanup: the connection, and the download's stream with it, however the download ends
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return true;
  }

  /**
   * Reads the whole response body, parses it as JSON and returns its "version" value. Returns null
   * on a missing key, a null connection or any exception. An exception skips the stats report.
   */
  public static String fetchLatestVersion(String app_id, String host_id) {
    try {
      StarkUtils.logInfo(TAG, "GetLatestVer: " + MessageFormat.format(GET_LATEST_VER_URL, app_id, host_id));
      long start = System.currentTimeMillis();
      HttpURLConnection urlConnection =
          StarkUtils.openConnection(MessageFormat.format(GET_LATEST_VER_URL, app_id,host_id));
      if (urlConnection != null) {
        // The measured time covers only opening the connection, before the body is read.
        long responseTime = System.currentTimeMillis() - start;

        BufferedReader in =
            new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String line;
        StringBuilder content = new StringBuilder();
        while ((line = in.readLine()) != null) {
          content.append(line);
          content.append("\n");
        }
        in.close();
        urlConnection.disconnect();
        String value = content.toString();
        JSONObject json = new JSONObject(value);
        if (json.has("version")) {
          reportUpdateStats(responseTime, true, "Success");
          return json.getString("version");
        } else {
          reportUpdateStats(responseTime, false, "connection establish but responded with no version value");
        }
      }else{
        reportUpdateStats(-1, false, "connect fail");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @SuppressLint("NewApi")
  public static void reportUpdateStats(long responseTime,boolean isSuccess,String msg) {
    StarkUtils.logInfo(TAG,"responseTIme: "+ responseTime + "ms");
    JSONObject dataJsonObj = new JSONObject();
    try {
      dataJsonObj.put("update_response_time",responseTime);
      dataJsonObj.put("update_is_success",isSuccess);
      dataJsonObj.put("response_result_msg",msg);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    JSONArray array = new JSONArray();

    String current = StatsReporter.instance().reportEvent("miniapk_update_response",dataJsonObj);
    StarkUtils.logInfo(TAG,"current: "+ current);
    array.put(current);// add the first item
    StarkUtils.logInfo(TAG,"statistic.length: "+ array.length());
    while (array.length() > 0) {
      StarkUtils.logInfo(TAG, "get old item");
      String statistic = null;
      try {
        statistic = array.getString(0);
      } catch (JSONException ignored) {
      }
      if (statistic != null) {
        int countDown = 3;
        while (countDown > 0) {
          StarkUtils.logInfo(TAG, "onHandleIntent: try: " + countDown);
          try {
            if (StatsReporter.instance().sendCached(statistic)) {
              break;
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
          countDown--;
        }
        // countDown reaches 0 only after three failed sends. The loop then stops and leaves the
        // item in the array.
        if (countDown <= 0) {
          break;
        } else {
          array.remove(0);
        }
      } else {
        array.remove(0);
      }
    }
  }

  /**
   * Follows the same request-and-parse steps as fetchLatestVersion, without stats. Returns null
   * for a missing download_link key, a null connection or an exception.
   */
  public static String fetchDownloadLink(String app_id, String host_id, String version) {
    StarkUtils.logInfo(TAG, "GetLatestVer: " + MessageFormat.format(GET_LINK_URL, app_id, version, host_id));
    try {
      HttpURLConnection urlConnection =
          StarkUtils.openConnection(MessageFormat.format(GET_LINK_URL, app_id, version, host_id));
      if (urlConnection != null) {
        BufferedReader in =
            new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String line;
        StringBuilder content = new StringBuilder();
        while ((line = in.readLine()) != null) {
          content.append(line);
          content.append("\n");
        }
        in.close();
        urlConnection.disconnect();
        String value = content.toString();
        JSONObject json = new JSONObject(value);
        if (json.has("download_link")) {
          return json.getString("download_link");
        } else return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * ProgressReadableByteChannel casts any listener to DownloadProgressListener, so any listener
   * passed in has to be of that type.
   */
  public interface ProgressListener {}

  @Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // AndroidO+需要通道才能显示通知
      String id = StarkUtils.getNotificationChannelId(); // 通道id
      String name = StarkUtils.getNotificationChannelId(); // 通道名，必须有，否则报错，显示的时候才显示
      NotificationChannel notificationChannel =
          new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
      manager.createNotificationChannel(notificationChannel);
      id = StarkUtils.getNotificationChannelId();
      startForeground(2, new Notification.Builder(this, id).build());
    }
  }

  /**
   * Wraps the network channel, counts the bytes passing through it and reports progress on every
   * read that returns data.
   */
  public static final class ProgressReadableByteChannel implements ReadableByteChannel {
    public ReadableByteChannel channel;
    public ProgressListener listener;
    /**
     * Holds the expected total from the response's content length, which is -1 when unknown.
     */
    public long totalBytes;
    public long bytesRead;

    public ProgressReadableByteChannel(
        ReadableByteChannel channel, long totalBytes, ProgressListener listener) {
      this.listener = listener;
      this.totalBytes = totalBytes;
      this.channel = channel;
    }

    @Override
    public void close() throws IOException {
      channel.close();
    }

    @Override
    public boolean isOpen() {
      return channel.isOpen();
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
      // With totalBytes 2000 and 500 bytes read so far, progress is 25.0. An unknown or zero total
      // reports -1 along with the running byte count.
      int read = channel.read(dst);
      if (read > 0) {
        bytesRead += read;
        double progress = -1f;
        if (totalBytes > 0) {
          progress = bytesRead / (double) totalBytes * 100;
        }
        DownloadProgressListener downloadProgressListener = (DownloadProgressListener) listener;
        downloadProgressListener.onProgress(this, progress, bytesRead);
      }
      return read;
    }
  }
}
