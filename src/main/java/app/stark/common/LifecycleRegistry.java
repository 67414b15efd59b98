/*
 * A single shared registry whose public listener list callers read and change directly; it has no
 * add or remove methods.
 */
package app.stark.common;

import app.stark.common.lifecycle.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleRegistry {
    private static final LifecycleRegistry instance = new LifecycleRegistry();
    public final List<LifecycleListener> listeners = new ArrayList<>();

    public static LifecycleRegistry getInstance() {
        return instance;
    }
}
