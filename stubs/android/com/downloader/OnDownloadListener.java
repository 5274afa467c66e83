// Stand-in for the PRDownloader library, which no package registry serves. Written from the app's calls.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
