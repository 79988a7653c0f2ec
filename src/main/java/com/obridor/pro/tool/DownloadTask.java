/*
 * Holds the state of one download: an id, the source URL, target folder and name, status, byte
 * counts and a format guessed from the URL. It performs no I/O: status, sizes and error text are
 * set from outside, and getProgress and getOutputFile derive values from them. It is a separate
 * type from the task Runnable nested in DownloadManager.
 */
package com.obridor.pro.tool;

import java.io.File;

public class DownloadTask {
    public enum Status {
        PENDING, DOWNLOADING, PAUSED, COMPLETED, ERROR
    }

    private String id;
    private String url;
    private String fileName;
    private File savePath;
    private Status status;
    private long totalSize;
    private long downloadedSize;
    private String format;
    private String errorMessage;

    public DownloadTask(String url, String fileName, File savePath) {
        this.id = generateId();
        this.url = url;
        this.fileName = fileName;
        this.savePath = savePath;
        this.status = Status.PENDING;
        this.format = detectVideoFormat(url);
    }

    private String generateId() {
        // Current ms time plus a number in 0..999, so two tasks made in the same millisecond can
        // get the same id.
        return "dl_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 1000);
    }

    /**
     * Matches substrings anywhere in the URL and the first listed check wins: a URL containing
     * ".tsx" still yields "ts", and one containing both ".mp4" and ".ts" yields "mp4".
     */
    private String detectVideoFormat(String url) {
        if (url.contains(".m3u8")) {
            return "m3u8";
        } else if (url.contains(".mp4")) {
            return "mp4";
        } else if (url.contains(".avi")) {
            return "avi";
        } else if (url.contains(".mov")) {
            return "mov";
        } else if (url.contains(".flv")) {
            return "flv";
        } else if (url.contains(".webm")) {
            return "webm";
        } else if (url.contains(".mkv")) {
            return "mkv";
        } else if (url.contains(".ts")) {
            return "ts";
        }
        return "unknown";
    }

    // Getters and setters
    public String getId() { return id; }
    public String getUrl() { return url; }
    public String getFileName() { return fileName; }
    public File getSavePath() { return savePath; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public long getDownloadedSize() { return downloadedSize; }
    public void setDownloadedSize(long downloadedSize) { this.downloadedSize = downloadedSize; }
    public String getFormat() { return format; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

    /**
     * Percent as a float, so 250 of 1000 gives 25.0; the result is 0 while the total is zero or
     * negative.
     */
    public float getProgress() {
        return totalSize > 0 ? (float) downloadedSize / totalSize * 100 : 0;
    }

    public File getOutputFile() {
        // Always appends the detected format: "clip" with mp4 gives "clip.mp4", "clip.mp4" gives
        // "clip.mp4.mp4", and an unmatched URL gives "clip.unknown".
        return new File(savePath, fileName + "." + format);
    }
}
