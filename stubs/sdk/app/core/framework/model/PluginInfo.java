// Stand-in for the plug-in framework (the maker's, not rebuilt): what it knows of a loaded plug-in.
package app.core.framework.model;

public class PluginInfo {
    public final String packageName;
    public final int version;

    public PluginInfo(String packageName, int version) {
        this.packageName = packageName;
        this.version = version;
    }

    @Override
    public String toString() {
        return "PluginInfo{packageName=" + packageName + ", version=" + version + "}";
    }
}
