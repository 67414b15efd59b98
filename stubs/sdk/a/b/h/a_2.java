// Stand-in for the plug-in framework (the maker's, not rebuilt): its start.
package a.b.h;

import android.app.Application;

import app.core.plugin.Morpheus;
import app.core.plugin.host.manager.PluginManager;

public class a_2 {
    /** Hands the application and the config to the plug-in manager. */
    public static void a(Application application, d_2 config) {
        PluginManager manager = PluginManager.getInstance();
        manager.application = application;
        manager.pluginConfig = config;
    }

    /** Marks the framework started. */
    public static void a() {
        Morpheus.inited = true;
    }
}
