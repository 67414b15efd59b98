// Stand-in for the plug-in framework (the maker's, not rebuilt): the loaded plug-ins.
package app.core.framework.registry;

import app.core.framework.model.PluginInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginRegistry {
    private static final Map<String, PluginInfo> loaded = new ConcurrentHashMap<>();

    /** The loaded plug-in's info; version 0 while none is loaded. */
    public static PluginInfo get(String packageName) {
        PluginInfo info = loaded.get(packageName);
        return info != null ? info : new PluginInfo(packageName, 0);
    }

    public static void register(PluginInfo info) {
        loaded.put(info.packageName, info);
    }
}
