// Stand-in for the plug-in framework (the maker's, not rebuilt): the plug-ins the server offers
// and their install. It downloads a plug-in; it loads no plug-in code.
package app.core.plugin.host.manager;

import a.b.h.d_2;
import app.core.framework.log.LogUtils;
import app.core.miniapk.download.DownloadCallback;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
    public static final String TAG = "PluginManager";
    private static final PluginManager instance = new PluginManager();
    public Application application;
    public d_2 pluginConfig;
    volatile List<PluginEntry> plugins;
    public final Map<String, PluginEntry> installed = new ConcurrentHashMap<>();

    public static PluginManager getInstance() {
        return instance;
    }

    /** The plug-ins that the server offers; null until fetched, or when that failed. */
    public List<PluginEntry> getPlugins() {
        return plugins;
    }

    /** Downloads the entry's url into dir and reports 1, or -1 when that fails, to the callback. */
    public void install(PluginEntry entry, int flags, File dir, boolean async, DownloadCallback callback) {
        File file = new File(dir, entry.pluginId + "-" + entry.version + ".apk");
        dir.mkdirs();
        try (InputStream in = new URL(entry.url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LogUtils.log(TAG, "install failed: " + e);
            callback.onResult(-1, e.toString());
            return;
        }
        installed.put(entry.pluginId, entry);
        callback.onResult(1, file.getPath());
    }
}
