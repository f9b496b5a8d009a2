package com.dralarix.fusionsdk;

public interface AdDownloadListener {
    void onDownloadFinished(long l, String s, String s1);
    void onInstalled(String s, String s1);
}
