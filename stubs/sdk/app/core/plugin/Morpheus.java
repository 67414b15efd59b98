// Stand-in for the plug-in framework (the maker's, not rebuilt): whether it has started.
package app.core.plugin;

public class Morpheus {
    public static volatile boolean inited;

    public static boolean isInited() {
        return inited;
    }
}
