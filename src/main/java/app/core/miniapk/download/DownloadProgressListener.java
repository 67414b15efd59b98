/*
 * Writes each progress report of the app update download to the info log, under the update
 * service's tag.
 */
package app.core.miniapk.download;

import app.core.plugin.host.util.StarkUtils;

import com.bytedance.stark.download.ApkUpdateCheckService;

import java.nio.channels.ReadableByteChannel;

/** Logs the app update's download progress. */
public final class DownloadProgressListener implements ApkUpdateCheckService.ProgressListener {
    public void onProgress(ReadableByteChannel channel, double progress, long bytesRead) {
        // The channel is left unread; only the progress figure and the byte count reach the log.
        StarkUtils.logInfo(ApkUpdateCheckService.TAG, "download progress: " + progress + "% (" + bytesRead + " bytes)");
    }
}
