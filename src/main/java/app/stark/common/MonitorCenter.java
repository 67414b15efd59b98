package app.stark.common;

/** Performance monitoring: the service, and whether the center has been initialized. */
public final class MonitorCenter {
    public static MonitorService service;
    public static boolean initialized;

    /**
     * The task runs at once on the caller's thread, and nothing is queued.
     */
    public static void register(Runnable task) {
        task.run();
    }
}
