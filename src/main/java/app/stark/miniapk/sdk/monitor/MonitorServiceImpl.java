/*
 * Flag-only service: start sets started, which MonitorInitTask does once the center is
 * initialized.
 */
package app.stark.miniapk.sdk.monitor;

import app.stark.common.MonitorService;

public final class MonitorServiceImpl implements MonitorService {
    public boolean started;

    public void start() {
        started = true;
    }
}
