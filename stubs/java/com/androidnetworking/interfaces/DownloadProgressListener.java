// Stand-in for Fast Android Networking's DownloadProgressListener (see AndroidNetworking.java).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
