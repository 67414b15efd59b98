package app.stark.miniapk.sdk.monitor;

import app.stark.common.MonitorCenter;

import android.app.Application;

/** Initializes the monitor center and starts the service that waited for it. */
public final class MonitorInitTask implements Runnable {
    public MonitorInitTask(Application application) {
    }

    @Override
    public void run() {
        // The flag is raised first, and a service stored before this starts here.
        MonitorCenter.initialized = true;
        // Any other MonitorService would throw ClassCastException.
        if (MonitorCenter.service != null) {
            ((MonitorServiceImpl) MonitorCenter.service).start();
        }
    }
}
