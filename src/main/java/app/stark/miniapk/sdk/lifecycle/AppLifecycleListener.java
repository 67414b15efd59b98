/*
 * Member-less listener; LifecycleHolder keeps one in a static field.
 */
package app.stark.miniapk.sdk.lifecycle;

import app.stark.common.lifecycle.LifecycleListener;

public final class AppLifecycleListener implements LifecycleListener {
}
