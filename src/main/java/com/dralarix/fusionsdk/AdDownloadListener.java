/*
 * Receives notice when an ad's app download finishes and when the app is installed.
 */
package com.dralarix.fusionsdk;

public interface AdDownloadListener {
    void onDownloadFinished(long totalBytes, String fileName, String appName);
    void onInstalled(String fileName, String appName);
}
