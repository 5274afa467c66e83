// Stand-in for the PRDownloader library, which no package registry serves. Written from the app's calls.
// Bytes written so far and the size the server announced (-1 when it announced none).
package com.downloader;

public class Progress {

    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
