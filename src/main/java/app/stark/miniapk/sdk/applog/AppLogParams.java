package app.stark.miniapk.sdk.applog;

/** The AppLog app id and channel that the SDKs start with. */
public final class AppLogParams {
    /**
     * These are static, so there is one value per process, set before the SDKs start.
     */
    public static int aid;
    public static String channel;
}
