package app.core.miniapk.download;

import app.core.plugin.host.util.StarkUtils;

import android.content.Context;

/**
 * The plug-in install's result: 1 when installed, else an error code (902: no such plug-in). It
 * goes into isFinished[0], which the update service waits on.
 */
public final class DownloadCallback {
    private final int[] isFinished;

    /**
     * Only the one-slot array is kept, not the context, so the waiting service reads the code from
     * slot 0.
     */
    public DownloadCallback(Context context, int[] isFinished) {
        this.isFinished = isFinished;
    }

    public void onResult(int code, String message) {
        StarkUtils.logInfo("DownloadCallback", "onResult: " + code + " " + message);
        // Any code is stored as given, so 1 and the error codes share the slot.
        isFinished[0] = code;
    }
}
