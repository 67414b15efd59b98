/*
 * Static slot for the monitor service; the tests check its started flag.
 */
package app.stark.miniapk.sdk.monitor;

public final class MonitorHolder {
    public static MonitorServiceImpl service;
}
