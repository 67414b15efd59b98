// Stand-in for the plug-in framework (the maker's, not rebuilt): whether the plug-in list has been
// asked for.
package app.core.plugin.host;

public class MiraMorpheusHelper {
    public static volatile boolean pluginConfigRequested;

    public static boolean isPluginConfigRequested() {
        return pluginConfigRequested;
    }
}
