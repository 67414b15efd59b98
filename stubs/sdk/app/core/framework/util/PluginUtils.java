// Stand-in for the plug-in framework (the maker's, not rebuilt): where plug-ins are downloaded.
package app.core.framework.util;

import a.b.h.d_2;
import app.core.plugin.host.manager.PluginManager;

import java.io.File;

public class PluginUtils {
    public static File resolveDownloadDir(d_2 config) {
        return new File(PluginManager.getInstance().application.getFilesDir(), "plugins");
    }
}
