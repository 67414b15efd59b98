/*
 * Methodless marker type for entries in the lifecycle registry.
 */
package app.stark.common.lifecycle;

public interface LifecycleListener {
}
