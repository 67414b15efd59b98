// Stand-in for the plug-in framework (the maker's, not rebuilt): a plug-in that the server offers.
package app.core.plugin.host.manager;

public class PluginEntry {
    public final String pluginId;
    public final int version;
    public final String url;
    public boolean enabled = true;

    public PluginEntry(String pluginId, int version, String url) {
        this.pluginId = pluginId;
        this.version = version;
        this.url = url;
    }
}
