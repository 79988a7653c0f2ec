/*
 * Runs HTTP file downloads on a three-thread pool, one task per URL, saving into a "down" folder
 * in app storage and continuing partial files with Range requests. One shared instance holds the
 * application context, an OkHttp client and two URL-keyed maps: taskMap for each task and
 * futureMap for its Future, which deleteDownload uses to interrupt the work. Each DownloadTask
 * writes its file on a pool thread and reports through DownloadListener, with every callback
 * posted to the main thread. Completion, failure or deletion removes the URL from both maps, after
 * which the same URL can be added again.
 */
package com.obridor.pro.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static DownloadManager instance;
    private final OkHttpClient client;
    private final ExecutorService executorService;
    private final Map<String, DownloadTask> taskMap;
    private final Context context;
    private final Handler mainHandler;
    private final Map<String, Future<?>> futureMap;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.client = new OkHttpClient.Builder().build();
        // At most three downloads transfer at once; further tasks wait in the pool's queue.
        this.executorService = Executors.newFixedThreadPool(3);
        this.taskMap = new ConcurrentHashMap<>();
        this.futureMap = new ConcurrentHashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The first caller's context decides which application context is kept; later arguments are
     * ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * 获取下载目录（优先外部存储，若无则使用内部存储）
     */
    private File getDownloadDir() {
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            // 外部存储不可用时回退到内部存储
            return new File(context.getFilesDir(), "down");
        }
        return new File(externalDir, "down");
    }

    public void addDownload(String url, DownloadListener listener) {
        addDownload(url, null, listener);
    }

    /**
     * A URL that is already tracked is ignored without any callback, and a second listener passed
     * with it is never registered.
     */
    public synchronized void addDownload(String url, String fileName, DownloadListener listener) {
        if (taskMap.containsKey(url)) {
            return;
        }
        
        // 获取下载目录
        File downloadDir = getDownloadDir();
        
        // 确保目录存在
        if (!downloadDir.exists() && !downloadDir.mkdirs()) {
            notifyError(url, "创建下载目录失败", listener);
            return;
        }
        
        // 如果文件名为空，尝试从URL生成
        if (fileName == null || fileName.trim().isEmpty()) {
            // Takes the text after the last '/', so ".../video/clip.mp4?x=1" yields "clip.mp4?x=1"
            // with its query; a result of null or "" falls back to a timestamp name.
            fileName = getFileNameFromUrl(url);
            if (fileName == null || fileName.isEmpty()) {
                fileName = "download_" + System.currentTimeMillis();
            }
        }
        
        // An existing file with this name is not replaced: the task treats its length as bytes
        // already downloaded.
        File file = new File(downloadDir, fileName);
        DownloadTask task = new DownloadTask(url, file, listener);
        // Registered before submitting, so the taskMap.remove(url, this) of a task that fails
        // quickly finds its entry.
        taskMap.put(url, task);
        Future<?> future = executorService.submit(task);
        futureMap.put(url, future);
    }

    /**
     * Takes effect at the worker's next checkPaused, after the current buffer read; onPaused is
     * posted right away, even if the task was already paused.
     */
    public synchronized void pauseDownload(String url) {
        DownloadTask task = taskMap.get(url);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Ignored unless the task is paused; wakes the worker that is waiting in checkPaused.
     */
    public synchronized void resumeDownload(String url) {
        DownloadTask task = taskMap.get(url);
        if (task != null && task.isPaused()) {
            task.resume();
        }
    }

    /**
     * Pausing first means a worker that is not blocked when cancel(true) interrupts it next enters
     * pauseLock.wait() with its interrupt flag set. That wait throws InterruptedException at once,
     * so the task ends silently. onPaused is posted before onCanceled.
     */
    public synchronized void deleteDownload(String url) {
        pauseDownload(url);
        Future<?> future = futureMap.get(url);
        if (future != null) {
            future.cancel(true);
            futureMap.remove(url);
        }
        DownloadTask task = taskMap.remove(url);
        if (task != null) {
            // Partial and finished data are deleted alike.
            task.deleteFile();
            notifyCanceled(url, task.listener);
        }
    }

    /**
     * A snapshot of tracked URLs; finished downloads are absent because notifyComplete removes
     * them.
     */
    public List<String> getDownloadList() {
        return new ArrayList<>(taskMap.keySet());
    }

    /**
     * Returns null for URLs that are not tracked, including completed ones; "total" is -1 until
     * the first response has been read.
     */
    public Map<String, Object> getDownloadInfo(String url) {
        DownloadTask task = taskMap.get(url);
        if (task != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("url", url);
            info.put("file", task.file);
            info.put("downloaded", task.downloadedBytes);
            info.put("total", task.totalBytes);
            info.put("paused", task.isPaused);
            return info;
        }
        return null;
    }

    private String getFileNameFromUrl(String url) {
        try {
            String[] parts = url.split("/");
            String fileName = parts[parts.length - 1];
            if (fileName.contains(".")) { // 确保文件名有扩展名
                return fileName;
            }
        } catch (Exception ignored) {}
        return null;
    }

    private void notifyError(String url, String error, DownloadListener listener) {
        // Delivered on the main thread like every other callback.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(url, error);
            }
        });
    }

    private void notifyCanceled(String url, DownloadListener listener) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onCanceled(url);
            }
        });
    }

    /**
     * shutdownNow interrupts running and queued work, and the executor then rejects further
     * submits, so this shared instance cannot start new downloads afterwards.
     */
    public void shutdown() {
        executorService.shutdownNow();
        taskMap.clear();
        futureMap.clear();
    }

    private class DownloadTask implements Runnable {
        private final String url;
        private final File file;
        private final DownloadListener listener;
        /**
         * Starts at the existing file length so that the first request resumes from there; written
         * on the worker thread and read by callbacks and getDownloadInfo.
         */
        private long downloadedBytes;
        /**
         * -1 until a response reveals the size.
         */
        private long totalBytes;
        private boolean isPaused;
        /**
         * Monitor for the wait/notifyAll pair in checkPaused and resume.
         */
        private final Object pauseLock = new Object();

        public DownloadTask(String url, File file, DownloadListener listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
            this.downloadedBytes = 0;
            this.totalBytes = -1;
            this.isPaused = false;
            if (file.exists()) {
                downloadedBytes = file.length();
            }
        }

        /**
         * The worker notices the flag at its next checkPaused, between buffer reads.
         */
        public void pause() {
            isPaused = true;
            notifyPaused();
        }

        /**
         * The flag change and notifyAll happen while holding the lock the worker waits on, as
         * Object.notifyAll requires.
         */
        public void resume() {
            synchronized (pauseLock) {
                isPaused = false;
                pauseLock.notifyAll();
            }
        }

        public boolean isPaused() {
            return isPaused;
        }

        public void deleteFile() {
            if (file.exists()) {
                file.delete();
            }
        }

        private void notifyPaused() {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onPaused(url);
                }
            });
        }

        /**
         * Posted once per buffer read. The fields are read when the post runs, so they may be
         * newer than the chunk that triggered it. Nothing is sent while the size is unknown.
         */
        private void notifyProgress() {
            mainHandler.post(() -> {
                if (listener != null && totalBytes > 0) {
                    listener.onProgress(url, downloadedBytes, totalBytes);
                }
            });
        }

        /**
         * The maps are cleared only after onComplete returns, so an addDownload for the same URL
         * made inside onComplete is still ignored.
         */
        private void notifyComplete() {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onComplete(url, file);
                }
                taskMap.remove(url);
                futureMap.remove(url);
            });
        }

        @Override
        public void run() {
            try {
                // Also checked before connecting, so a task paused while still queued in the pool
                // opens no connection until it is resumed.
                checkPaused();

                // With 1000 bytes on disk this sends "Range: bytes=1000-"; a server that honours
                // it replies 206 with a Content-Range such as "bytes 1000-4999/5000".
                Request request = new Request.Builder()
                        .url(url)
                        .header("Range", "bytes=" + downloadedBytes + "-")
                        .build();

                // Mode "rw" creates the file if it is absent, before the request is made.
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw");
                     Response response = client.newCall(request).execute()) {
                    // A file already whole asks for the range past its end, which the server
                    // refuses with 416 and "bytes */<its length>".
                    if (response.code() == 416 && ("bytes */" + downloadedBytes).equals(response.header("Content-Range"))) {
                        totalBytes = downloadedBytes;
                        notifyComplete();
                        return;
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("服务器错误: " + response.code());
                    }
                    // A server that ignores Range answers 200 with the whole file, which then
                    // replaces what is on disk.
                    if (response.code() == 200) {
                        downloadedBytes = 0;
                        raf.setLength(0);
                    }
                    // Continues after the kept bytes for a 206 reply, or from 0 after a 200 reset.
                    raf.seek(downloadedBytes);

                    String contentRange = response.header("Content-Range");
                    if (contentRange != null) {
                        // The text after '/' is the total, so "bytes 1000-4999/5000" gives 5000; a
                        // total written as "*" fails parseLong and ends in onError.
                        String[] parts = contentRange.split("/");
                        if (parts.length > 1) {
                            totalBytes = Long.parseLong(parts[1]);
                        }
                    } else {
                        // Without Content-Range, the body length is added to the kept bytes;
                        // contentLength is -1 when unknown, so after a 200 reset the total is -1
                        // and the next check rejects it.
                        totalBytes = response.body().contentLength() + downloadedBytes;
                    }

                    if (totalBytes <= 0) {
                        throw new IOException("无法获取文件大小");
                    }

                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    // Pause is checked after a read and before the write, so a paused task holds
                    // one chunk in the buffer until resumed; downloadedBytes counts only written
                    // data.
                    while ((bytesRead = response.body().byteStream().read(buffer)) != -1) {
                        checkPaused();
                        raf.write(buffer, 0, bytesRead);
                        downloadedBytes += bytesRead;
                        notifyProgress();
                    }

                    // Closed before onComplete is posted so the file is released first; the close
                    // done later by try-with-resources has no further effect.
                    raf.close();
                    notifyComplete();
                }
            } catch (Exception e) {
                // An interruption comes from cancel or shutdown and stays silent. Other failures
                // reach onError, and the message may be null; the URL is dropped first so it can
                // be added again.
                if (!(e instanceof InterruptedException)) {
                    // The two-argument remove drops the entry only while it still maps to this
                    // task, so a newer task added for the same URL after a delete is kept.
                    if (taskMap.remove(url, this)) {
                        futureMap.remove(url);
                    }
                    notifyError(url, e.getMessage(), listener);
                }
            }
        }

        /**
         * The loop rechecks after each wake-up, which also covers spurious wake-ups; an interrupt
         * that is pending or arrives while waiting throws InterruptedException.
         */
        private void checkPaused() throws InterruptedException {
            synchronized (pauseLock) {
                while (isPaused) {
                    pauseLock.wait();
                }
            }
        }
    }

    /**
     * Every callback runs on the main thread; onProgress begins only once the total size is known.
     */
    public interface DownloadListener {
        void onProgress(String url, long downloaded, long total);
        void onPaused(String url);
        void onComplete(String url, File file);
        void onError(String url, String error);
        void onCanceled(String url);
    }
}
