package app.core.miniapk.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
    /** The plug-in that the caller names, if any. */
    public String getPluginId() {
        // Null when the intent has no plugin_id extra.
        return getIntent().getStringExtra("plugin_id");
    }
}
