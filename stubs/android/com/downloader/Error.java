// Stand-in for the PRDownloader library, which no package registry serves. Written from the app's calls.
// What a failed download hands to OnDownloadListener.onError.
package com.downloader;

public class Error {

    Error() {
    }
}
