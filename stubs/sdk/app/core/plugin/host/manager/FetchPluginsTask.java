// Stand-in for the plug-in framework (the maker's, not rebuilt): fetches the plug-in list from the
// update server that ApkUpdateCheckService names.
package app.core.plugin.host.manager;

import app.core.framework.log.LogUtils;
import app.core.plugin.host.MiraMorpheusHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FetchPluginsTask implements Runnable {
    private static final String PLUGINS_URL = "http://miniapk-tools.example/starkminiapk/get_plugins";
    private final PluginManager manager;

    /** run() fetches at once, whatever sync says. */
    public FetchPluginsTask(PluginManager manager, boolean sync) {
        this.manager = manager;
    }

    /** Fills the manager's plug-ins (null when the fetch fails) and marks the config requested. */
    @Override
    public void run() {
        List<PluginEntry> plugins = null;
        try (InputStream in = new URL(PLUGINS_URL).openStream()) {
            JSONArray array = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("plugins");
            plugins = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject plugin = array.getJSONObject(i);
                plugins.add(new PluginEntry(plugin.getString("plugin_id"), plugin.getInt("version"),
                        plugin.getString("url")));
            }
        } catch (IOException | JSONException e) {
            LogUtils.log(PluginManager.TAG, "fetch plugins failed: " + e);
            plugins = null;
        }
        manager.plugins = plugins;
        MiraMorpheusHelper.pluginConfigRequested = true;
    }
}
