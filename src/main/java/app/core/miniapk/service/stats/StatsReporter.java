package app.core.miniapk.service.stats;

import app.stark.miniapk.sdk.params.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds statistics events and hands them to AppLog. */
public final class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter instance() {
        return instance;
    }

    /** The event as a JSON string: its name, its params, the common params and the time. */
    public String reportEvent(String name, JSONObject params) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            event.put("params", params);
            // The shared common-params object goes in as it is, so the string holds its contents
            // at this moment.
            event.put("common", CommonParams.getInstance().params);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event.toString();
    }

    /** Whether AppLog took the event; it takes none before it has started. */
    public boolean sendCached(String event) {
        return a.b.b.a_2.send(event);
    }
}
