/*
 * Single shared instance whose params object goes into each StatsReporter event, so filling it in
 * place changes every later event.
 */
package app.stark.miniapk.sdk.params;

import android.content.Context;

import org.json.JSONObject;

/** Parameters sent with every statistics event. */
public final class CommonParams {
    private static final CommonParams instance = new CommonParams();
    public Context context;
    public boolean debug;
    public final JSONObject params = new JSONObject();

    public static CommonParams getInstance() {
        return instance;
    }
}
