/*
 * The three log levels that StarkUtils calls after its level check.
 */
package app.stark.miniapk.log;

public interface Logger {
    void debug(String tag, String msg);

    void info(String tag, String msg);

    void error(String tag, String msg);
}
