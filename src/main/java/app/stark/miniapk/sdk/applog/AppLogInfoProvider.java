package app.stark.miniapk.sdk.applog;

/** What the AppLog config holds as its info provider. */
public final class AppLogInfoProvider {
}
