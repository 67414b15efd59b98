/*
 * Methodless marker type; MonitorCenter holds its service as this type.
 */
package app.stark.common;

public interface MonitorService {
}
