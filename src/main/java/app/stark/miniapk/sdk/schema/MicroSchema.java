/*
 * A builder with public fields is filled and then built. toUrl reads the builder when it is
 * called, so later changes show up. Every value is URI-encoded, and the extra map is sent as JSON
 * text.
 */
package app.stark.miniapk.sdk.schema;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Map;

/** The URL that hands a micro game (or micro app) to the host. */
public final class MicroSchema {
    public enum AppType { MICROGAME, MICROAPP }

    /**
     * Lower-case because name() goes into version_type as it is, for example current.
     */
    public enum VersionType { current, preview, latest }

    private final Builder builder;

    private MicroSchema(Builder builder) {
        this.builder = builder;
    }

    public String toUrl() {
        // Only MICROAPP gives microapp; MICROGAME and null both give microgame.
        String host = builder.appType == AppType.MICROAPP ? "microapp" : "microgame";
        return builder.scheme + "://" + host
                + "?app_id=" + Uri.encode(builder.appId)
                + "&version_type=" + Uri.encode(builder.versionType.name())
                + "&sdk_version=" + Uri.encode(builder.sdkVersion)
                + "&tech_type=" + Uri.encode(builder.techType)
                + "&launch_from=" + Uri.encode(builder.launchFrom)
                + "&extra=" + Uri.encode(new JSONObject(builder.extra).toString());
    }

    public static final class Builder {
        public String scheme;
        public AppType appType;
        public String appId;
        public String sdkVersion;
        public VersionType versionType;
        public Map<String, Object> extra;
        public String techType;
        public String launchFrom;

        public MicroSchema build() {
            return new MicroSchema(this);
        }
    }
}
