// Stand-in for the PRDownloader library, which no package registry serves. Written from the app's calls.
package com.downloader;

public class PRDownloader {

    /** Starts a request that saves url as dirPath/fileName. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
