package app.stark.miniapk.host;

import android.content.Context;

import com.bytedance.starkminiapk.R;

/** The host apps that can run the game, one for each name in MainActivity.hostNames. */
public enum HostApp {
    /**
     * The first constant is forType's fallback, so reordering changes the host that an unknown id
     * gets.
     */
    DOUYIN("1128", "com.ss.android.ugc.aweme", "抖音"),
    DOUYINLITE("2329", "com.ss.android.ugc.aweme.lite", "抖音极速版"),
    DOUYINLIVE("1112", "com.ss.android.ugc.live", "抖音火山版"),
    TOUTIAO("13", "com.ss.android.article.news", "今日头条"),
    TOUTIAOLITE("35", "com.ss.android.article.lite", "今日头条极速版"),
    TOMATO("1967", "com.dragon.read", "番茄小说");

    private final String hostId;
    private final String hostPackageName;
    private final String hostChineseName;

    HostApp(String hostId, String hostPackageName, String hostChineseName) {
        this.hostId = hostId;
        this.hostPackageName = hostPackageName;
        this.hostChineseName = hostChineseName;
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public String getHostChineseName() {
        return hostChineseName;
    }

    /**
     * For example, hostId 1128 gives snssdk1128.
     */
    public String getScheme() {
        return "snssdk" + hostId;
    }

    /** The host activity that takes the scheme. */
    public String getEntryActivity() {
        // The host's package followed by .SchemaEntryActivity; the test registers the scheme
        // filter on this name.
        return hostPackageName + ".SchemaEntryActivity";
    }

    /**
     * Reads the configured host id string, which forType maps to a constant.
     */
    public static String readType(Context context) {
        return context.getString(R.string.host_id);
    }

    /** The host of that id; the first host when none matches. */
    public static HostApp forType(String hostId) {
        for (HostApp host : values()) {
            // equals is called on the stored id, so a null hostId also falls back to the first
            // host.
            if (host.hostId.equals(hostId)) {
                return host;
            }
        }
        return values()[0];
    }
}
