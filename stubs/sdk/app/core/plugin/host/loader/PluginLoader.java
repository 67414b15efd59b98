// Stand-in for the plug-in framework (the maker's, not rebuilt): loading registers the installed
// version; no plug-in code is loaded.
package app.core.plugin.host.loader;

import app.core.framework.model.PluginInfo;
import app.core.framework.registry.PluginRegistry;
import app.core.plugin.host.manager.PluginEntry;
import app.core.plugin.host.manager.PluginManager;

public class PluginLoader {
    private static final PluginLoader instance = new PluginLoader();

    public static PluginLoader getInstance() {
        return instance;
    }

    public void load(String pluginId) {
        PluginEntry entry = PluginManager.getInstance().installed.get(pluginId);
        if (entry != null) {
            PluginRegistry.register(new PluginInfo(entry.pluginId, entry.version));
        }
    }
}
