/*
 * Downloads videos over HTTP into the app's external files directory, with one worker per task on
 * a shared thread pool. addDownload registers a task under an id, and startDownload hands it to a
 * worker chosen by the format detected from its URL. A plain file streams into one output file and
 * can resume through a Range request. A playlist is resolved to a media playlist, its segments are
 * fetched in parallel, decrypted with AES when a key is given, kept in a temp directory and joined
 * in order. Both paths end in processDownloadedFile, which checks the result with
 * MediaMetadataRetriever. Task state lives in DownloadTask objects shared by caller and worker
 * threads, and listeners hear of changes on the main looper.
 */
package com.obridor.pro.tool;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Singleton holding two maps keyed by task id. tasks holds each registered task until it is
 * deleted or finishes successfully. activeDownloads holds the worker last started for that id, so
 * pauseDownload can reach it.
 */
public class VideoDownloadManager {
    private static final String TAG = "VideoDownloadManager";
    /**
     * Set once by getInstance. Every DownloadTask reads this field's category when it is built, so
     * the singleton must exist before any task is constructed.
     */
    private static VideoDownloadManager instance;
    private final OkHttpClient httpClient;
    private final ExecutorService executor;
    private final ConcurrentHashMap<String, DownloadTask> tasks;
    private final ConcurrentHashMap<String, Downloader> activeDownloads;
    private final Handler mainHandler;
    private final Context context;
    /**
     * Read only where an m3u8 worker builds its segment pool, so it caps parallel segment fetches
     * within one task; the outer cached pool runs any number of tasks at once. A new value reaches
     * only segment pools built after the change.
     */
    private int maxConcurrentDownloads = 4;
    /**
     * Read inside runnables posted to the main looper. addDownloadListener skips a listener
     * already present, so each one is called once per event.
     */
    private final List<DownloadListener> listeners = new ArrayList<>();

    /**
     * Last category passed to addDownload. It must be set before the task is constructed, because
     * the task's field initialiser copies it.
     */
    private String category;

    private VideoDownloadManager(Context context) {
        // Keeping the application context lets the singleton outlive any activity passed to
        // getInstance.
        this.context = context.getApplicationContext();
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Unbounded cached pool: each startDownload gets a thread right away, and idle threads are
        // reused.
        this.executor = Executors.newCachedThreadPool();
        this.tasks = new ConcurrentHashMap<>();
        this.activeDownloads = new ConcurrentHashMap<>();
        // Listener callbacks receive the live task object, not a copy, so a listener sees field
        // values as they stand when its runnable runs, not when it was posted.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazy creation under the class lock. Only the first call's context is used; later calls
     * ignore their argument.
     */
    public static synchronized VideoDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDownloadManager(context);
        }
        return instance;
    }

    public void setMaxConcurrentDownloads(int maxConcurrentDownloads) {
        // Values below one are raised to one, e.g. 0 or -3 become 1, so the segment pool is never
        // built with zero threads.
        this.maxConcurrentDownloads = Math.max(1, maxConcurrentDownloads);
    }

    public void addDownloadListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each notify method posts one runnable to the main thread, and that runnable calls every
     * registered listener in the order added.
     */
    private void notifyProgress(DownloadTask task) {
        mainHandler.post(() -> {
            for (DownloadListener listener : listeners) {
                listener.onProgress(task);
            }
        });
    }

    private void notifyCompleted(DownloadTask task) {
        mainHandler.post(() -> {
            for (DownloadListener listener : listeners) {
                listener.onCompleted(task);
            }
        });
    }

    private void notifyError(DownloadTask task, String error) {
        mainHandler.post(() -> {
            for (DownloadListener listener : listeners) {
                listener.onError(task, error);
            }
        });
    }

    private void notifyPaused(DownloadTask task) {
        mainHandler.post(() -> {
            for (DownloadListener listener : listeners) {
                listener.onPaused(task);
            }
        });
    }

    /**
     * Returns null when the save directory cannot be created. Otherwise the new task is PENDING
     * and does nothing until startDownload gets its id. For example, category "news" saves under
     * Downloads/news in the external files directory, and a null or empty category saves straight
     * into Downloads.
     */
    public DownloadTask addDownload(String url, String fileName, String category) {
        // Stored before the task is built below, since the DownloadTask field initialiser copies
        // this value to prefix getFileName.
        this.category = category;
        File saveDir = new File(context.getExternalFilesDir(null), "Downloads");
        if (category != null && !category.isEmpty()){
            saveDir = new File(saveDir,category);
        }

        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                Log.e(TAG, "Failed to create directory: " + saveDir.getAbsolutePath());
                return null;
            }
        }

        DownloadTask task = new DownloadTask(url, fileName, saveDir);
        // The id is made inside the DownloadTask constructor and is the key for every later call.
        tasks.put(task.getId(), task);
        return task;
    }

    /**
     * PENDING, PAUSED and ERROR tasks all start here. The worker is picked from the format
     * detected once from the URL: "m3u8" goes to the segment downloader, and every other value,
     * "unknown" included, goes to the single-stream one. A new worker object is made each time, so
     * its pause flag starts false.
     */
    public void startDownload(String taskId) {
        DownloadTask task = tasks.get(taskId);
        if (task == null) {
            Log.e(TAG, "Task not found: " + taskId);
            return;
        }

        if (task.getStatus() == DownloadTask.Status.COMPLETED) {
            Log.i(TAG, "Task already completed: " + taskId);
            return;
        }

        // A running task keeps its one worker.
        if (task.getStatus() == DownloadTask.Status.DOWNLOADING) {
            return;
        }

        // Set before the worker is queued, so a second call made before the thread begins already
        // finds DOWNLOADING and returns.
        task.setStatus(DownloadTask.Status.DOWNLOADING);

        Downloader downloader;
        if ("m3u8".equals(task.getFormat())) {
            downloader = new M3U8Downloader(task, httpClient);
        } else {
            downloader = new SimpleVideoDownloader(task, httpClient);
        }
        // Replaces any earlier worker for this id, so pauseDownload reaches only the newest one.
        activeDownloads.put(taskId, downloader);
        executor.execute(downloader);
    }

    /**
     * The task is marked PAUSED at once, before the worker has noticed its flag. The single-stream
     * worker also posts onPaused when it stops on the flag, so one pause can produce two onPaused
     * calls. A task with no worker, such as a PENDING one, is still marked PAUSED, and
     * resumeDownload will then start it.
     */
    public void pauseDownload(String taskId) {
        Downloader downloader = activeDownloads.get(taskId);
        if (downloader != null) {
            downloader.pause();
        }

        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            task.setStatus(DownloadTask.Status.PAUSED);
            notifyPaused(task);
        }
    }

    public void resumeDownload(String taskId) {
        DownloadTask task = tasks.get(taskId);
        // Only PAUSED tasks restart here; an ERROR task has to go through startDownload directly.
        if (task != null && task.getStatus() == DownloadTask.Status.PAUSED) {
            startDownload(taskId);
        }
    }

    public void deleteDownload(String taskId) {
        // Pausing first raises the worker's flag, so a worker that is still running stops treating
        // its failures as errors.
        pauseDownload(taskId);

        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            File file = task.getOutputFile();
            if (file.exists()) {
                if (!file.delete()) {
                    Log.e(TAG, "Failed to delete file: " + file.getAbsolutePath());
                }
            }

            // Same "temp_" + id name that M3U8Downloader uses for its segment files, so deleting a
            // task also drops its partly fetched segments.
            File tempDir = new File(task.getSavePath(), "temp_" + taskId);
            if (tempDir.exists()) {
                deleteDirectory(tempDir);
            }

            tasks.remove(taskId);
            activeDownloads.remove(taskId);
        }
    }

    /**
     * Depth-first: children are removed before their parent. A failed delete is ignored, and the
     * parent then stays because it is not empty.
     */
    private void deleteDirectory(File directory) {
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
            directory.delete();
        }
    }

    public List<DownloadTask> getAllTasks() {
        // A snapshot list of the current tasks; the task objects in it are the live ones the
        // workers update.
        return new ArrayList<>(tasks.values());
    }

    public DownloadTask getTask(String taskId) {
        return tasks.get(taskId);
    }

    /**
     * Fetches a non-playlist URL in one HTTP stream into the output file. A file already at that
     * path is treated as a partial download and continued from its length.
     */
    private class SimpleVideoDownloader implements Downloader {
        private final DownloadTask task;
        private final OkHttpClient client;
        private final AtomicBoolean isPaused = new AtomicBoolean(false);

        public SimpleVideoDownloader(DownloadTask task, OkHttpClient client) {
            this.task = task;
            this.client = client;
        }

        @Override
        public void run() {
            try {
                File outputFile = task.getOutputFile();
                long downloadedSize = 0;

                // 检查文件是否存在（断点续传支持）
                if (outputFile.exists()) {
                    // For example, a 3,000,000-byte file leads to the header "Range:
                    // bytes=3000000-" below, and progress starts at that count.
                    downloadedSize = outputFile.length();
                    task.setDownloadedSize(downloadedSize);
                    Log.d(TAG, "Resuming download from: " + downloadedSize + " bytes");
                }

                // 构建请求，支持范围请求
                Request.Builder requestBuilder = new Request.Builder()
                        .url(task.getUrl());

                if (downloadedSize > 0) {
                    requestBuilder.addHeader("Range", "bytes=" + downloadedSize + "-");
                }

                Request request = requestBuilder.build();

                try (Response response = client.newCall(request).execute()) {
                    // A file already whole asks for the range past its end, which the server
                    // refuses with 416 and "bytes */<its length>".
                    if (response.code() == 416 && ("bytes */" + downloadedSize).equals(response.header("Content-Range"))) {
                        // The whole file is already on disk, so it goes straight to validation
                        // with total equal to its length.
                        task.setTotalSize(downloadedSize);
                        processDownloadedFile(task);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        task.setStatus(DownloadTask.Status.ERROR);
                        task.setErrorMessage("HTTP error: " + response.code());
                        notifyError(task, "HTTP error: " + response.code());
                        return;
                    }

                    // A server that ignores Range answers 200 with the whole file, written from 0.
                    if (response.code() == 200) {
                        // With the count back at zero, the output stream below opens without
                        // append and truncates the partial file before rewriting it.
                        downloadedSize = 0;
                    }

                    // 获取总大小
                    long contentLength = response.body().contentLength();
                    if (downloadedSize > 0) {
                        // 范围请求，总大小需要重新计算
                        task.setTotalSize(contentLength + downloadedSize);
                    } else {
                        task.setTotalSize(contentLength);
                    }

                    // 打开文件流
                    try (InputStream inputStream = response.body().byteStream();
                         FileOutputStream outputStream = new FileOutputStream(outputFile, downloadedSize > 0)) {

                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        long totalBytesRead = downloadedSize;

                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            // The chunk just read is dropped when the flag is seen. Nothing is
                            // lost, because the next start resumes from the file's length, which
                            // never included it.
                            if (isPaused.get()) {
                                break;
                            }

                            outputStream.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;

                            // 进度不超过总大小
                            if (task.getTotalSize() > 0 && totalBytesRead > task.getTotalSize()) {
                                totalBytesRead = task.getTotalSize();
                            }
                            task.setDownloadedSize(totalBytesRead);

                            // 已下载大小为 1MB 整数倍时更新进度
                            if ((totalBytesRead - bytesRead) / (1024 * 1024) != totalBytesRead / (1024 * 1024)) {
                                // This fires each time the running total passes a multiple of
                                // 1,048,576, whatever the size of each read.
                                notifyProgress(task);
                            }
                        }

                        // 确保下载完成时进度为100%
                        if (!isPaused.get() && totalBytesRead < task.getTotalSize()) {
                            task.setDownloadedSize(task.getTotalSize());
                        }

                        if (isPaused.get()) {
                            task.setStatus(DownloadTask.Status.PAUSED);
                            notifyPaused(task);
                        } else {
                            processDownloadedFile(task);
                        }
                    }
                }

            } catch (IOException | IllegalArgumentException e) {
                // An exception caused by pausing is not reported as an error. A URL the request
                // builder rejects is reported too.
                if (!isPaused.get()) {
                    task.setStatus(DownloadTask.Status.ERROR);
                    task.setErrorMessage(e.getMessage());
                    notifyError(task, e.getMessage());
                }
            }
        }


        @Override
        public void pause() {
            // Checked only between reads, so a read blocked on the network holds the thread until
            // data arrives or the 30-second read timeout fails it; that failure is then not
            // reported because the flag is set.
            isPaused.set(true);
        }
    }

    /**
     * Downloads an HLS playlist: it reads the playlist, picks a variant when given a master,
     * fetches and decrypts segments in parallel into the temp directory, then joins them into the
     * output file. Segments already on disk from an earlier run are reused by their position in
     * the list.
     */
    private class M3U8Downloader implements Downloader {
        private final DownloadTask task;
        private final OkHttpClient client;
        private final AtomicBoolean isPaused = new AtomicBoolean(false);
        /**
         * Built in downloadSegmentsConcurrently. Both pause and the finally block in run shut it
         * down.
         */
        private ExecutorService segmentExecutor;
        // 多个片段线程同时写入
        private Map<Integer, File> segmentFiles = new ConcurrentHashMap<>();
        private List<Future<?>> segmentFutures = new ArrayList<>();
        /**
         * Directory of the playlist being read, ending in a slash. downloadMediaPlaylist resets
         * it, so segment URLs resolve against the media playlist and not the master.
         */
        private String baseUrl;
        private File tempDir;
        /**
         * Counts segments skipped because they are on disk as well as ones fetched now, so the
         * percentage covers the whole list.
         */
        private AtomicInteger completedSegments = new AtomicInteger(0);

        public M3U8Downloader(DownloadTask task, OkHttpClient client) {
            this.task = task;
            this.client = client;
        }

        @Override
        public void run() {
            try {
                // 解析基础URL
                URI uri = new URI(task.getUrl());
                // Keeps the scheme, the authority and the path up to and including its last slash,
                // dropping any query; a path /a/b/index.m3u8 gives a base path of /a/b/.
                baseUrl = uri.getScheme() + "://" + uri.getAuthority() +
                        uri.getPath().substring(0, uri.getPath().lastIndexOf("/") + 1);

                // 创建临时目录
                tempDir = new File(task.getSavePath(), "temp_" + task.getId());
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                // 检查已下载的片段
                loadDownloadedSegments();

                String m3u8Content = downloadString(task.getUrl());

                if (isMasterPlaylist(m3u8Content)) {
                    String mediaPlaylistUrl = parseMasterPlaylist(m3u8Content);
                    if (mediaPlaylistUrl == null) {
                        throw new IOException("No suitable stream found in master playlist");
                    }
                    // A relative variant URL resolves against the master playlist's directory,
                    // because baseUrl still holds that value here.
                    downloadMediaPlaylist(buildAbsoluteUrl(mediaPlaylistUrl), task.getOutputFile());
                } else {
                    downloadMediaPlaylist(task.getUrl(), task.getOutputFile());
                }

                // Reached after segments are fetched and merged, and only when not paused, so a
                // paused run ends without validation and keeps its status.
                if (!isPaused.get()) {
                    processDownloadedFile(task);
                }

            } catch (Exception e) {
                if (!isPaused.get()) {
                    task.setStatus(DownloadTask.Status.ERROR);
                    task.setErrorMessage(e.getMessage());
                    notifyError(task, e.getMessage());
                }
            } finally {
                if (segmentExecutor != null) {
                    // Runs on every exit path, interrupting segment threads still working after a
                    // failure or a pause.
                    segmentExecutor.shutdownNow();
                }
            }
        }

        /**
         * A file named segment_12.ts is recorded at index 12, and its length is added to the
         * downloaded size. Names whose middle is not a number are logged and skipped.
         */
        private void loadDownloadedSegments() {
            // The total restarts from what is on disk, so a resumed task does not count it twice.
            task.setDownloadedSize(0);
            File[] files = tempDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith("segment_") && file.getName().endsWith(".ts")) {
                        try {
                            int index = Integer.parseInt(file.getName()
                                    .replace("segment_", "")
                                    .replace(".ts", ""));
                            segmentFiles.put(index, file);
                            // 更新已下载大小
                            task.setDownloadedSize(task.getDownloadedSize() + file.length());
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "Invalid segment file name: " + file.getName());
                        }
                    }
                }
            }
        }

        private boolean isMasterPlaylist(String content) {
            // A match anywhere in the text counts, so a media playlist containing "BANDWIDTH" in
            // any line is also treated as a master.
            return content.contains("#EXT-X-STREAM-INF") ||
                    content.contains("BANDWIDTH");
        }

        /**
         * Returns the URI line right after the #EXT-X-STREAM-INF tag with the largest BANDWIDTH,
         * or null. A higher value must be strictly greater, so ties keep the earlier stream, and a
         * tag with no or zero bandwidth is never picked. For example, 800000 then 1500000 picks
         * the second. A value too large for an int throws NumberFormatException, which run reports
         * as an error.
         */
        private String parseMasterPlaylist(String content) {
            String[] lines = content.split("\n");
            int bestBandwidth = 0;
            String bestPlaylist = null;

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    // 解析带宽信息
                    Matcher matcher = Pattern.compile("BANDWIDTH=(\\d+)").matcher(line);
                    int bandwidth = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;

                    if (bandwidth > bestBandwidth && i + 1 < lines.length) {
                        String nextLine = lines[i + 1].trim();
                        if (!nextLine.startsWith("#") && !nextLine.isEmpty()) {
                            bestBandwidth = bandwidth;
                            bestPlaylist = nextLine;
                        }
                    }
                }
            }

            return bestPlaylist;
        }

        /**
         * Fetches and parses the media playlist, downloads the key once if the playlist names one,
         * then passes the single key and IV for all segments to the segment stage.
         */
        private void downloadMediaPlaylist(String playlistUrl, File outputFile)
                throws IOException, URISyntaxException, GeneralSecurityException {

            URI uri = new URI(playlistUrl);
            baseUrl = uri.getScheme() + "://" + uri.getAuthority() +
                    uri.getPath().substring(0, uri.getPath().lastIndexOf("/") + 1);

            String playlistContent = downloadString(playlistUrl);
            M3U8Info m3u8Info = parseMediaPlaylist(playlistContent);

            byte[] key = null;
            if (m3u8Info.keyUrl != null) {
                key = downloadKey(m3u8Info.keyUrl);
            }

            downloadSegmentsConcurrently(m3u8Info.segments, key, m3u8Info.iv, m3u8Info.mediaSequence, outputFile);
        }

        /**
         * Only lines ending in ".ts" or containing ".ts?" become segments, in file order. A later
         * #EXT-X-KEY line replaces the key URL, but a line without an IV leaves an earlier IV in
         * place.
         */
        private M3U8Info parseMediaPlaylist(String content) {
            M3U8Info info = new M3U8Info();
            String[] lines = content.split("\n");

            for (String line : lines) {
                line = line.trim();

                if (line.startsWith("#EXT-X-KEY:")) {
                    Matcher keyMatcher = Pattern.compile("URI=\"([^\"]+)\"").matcher(line);
                    if (keyMatcher.find()) {
                        info.keyUrl = buildAbsoluteUrl(keyMatcher.group(1));
                    }

                    Matcher ivMatcher = Pattern.compile("IV=0x([0-9a-fA-F]+)").matcher(line);
                    if (ivMatcher.find()) {
                        info.iv = hexStringToByteArray(ivMatcher.group(1));
                    }
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    // A value that is not a number throws NumberFormatException, which run reports
                    // as an error.
                    info.mediaSequence = Long.parseLong(line.substring("#EXT-X-MEDIA-SEQUENCE:".length()).trim());
                } else if (!line.startsWith("#") && (line.endsWith(".ts") || line.contains(".ts?"))) {
                    info.segments.add(buildAbsoluteUrl(line));
                }
            }

            // An estimate of 1,048,576 bytes per segment, because segment sizes are not known in
            // advance; for example, 10 segments give 10,485,760.
            task.setTotalSize(info.segments.size() * 1024L * 1024);
            return info;
        }

        private String downloadString(String url) throws IOException {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Failed to download: " + response.code());
                }
                // Reads the whole body into memory as text before the response closes.
                return response.body().string();
            }
        }

        private byte[] downloadKey(String keyUrl) throws IOException {
            Request request = new Request.Builder().url(keyUrl).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Failed to download key: " + response.code());
                }
                // Used as the raw AES key. Its length must be a valid AES key size, or cipher
                // setup fails inside each segment task and the download fails.
                return response.body().bytes();
            }
        }

        /**
         * Submits one task per segment not already on disk, waits on every future in submission
         * order, and merges only when no pause occurred. The first failed future stops the wait,
         * and run's finally then shuts the pool down.
         */
        private void downloadSegmentsConcurrently(List<String> urls, byte[] key, byte[] iv, long mediaSequence, File outputFile)
                throws IOException, GeneralSecurityException {

            segmentExecutor = Executors.newFixedThreadPool(maxConcurrentDownloads);
            segmentFutures.clear();
            completedSegments.set(0);
            int totalSegments = urls.size();

            // The total stays an estimate while the downloaded size counts real bytes, so
            // getProgress can reach its 100% cap before the last segment arrives.
            task.setTotalSize(totalSegments * 1024L * 1024);

            // 提交下载任务
            for (int i = 0; i < totalSegments; i++) {
                final int segmentIndex = i;
                final String segmentUrl = urls.get(i);

                // 如果片段已下载，跳过
                if (segmentFiles.containsKey(segmentIndex)) {
                    completedSegments.incrementAndGet();
                    continue;
                }

                Future<?> future = segmentExecutor.submit(() -> {
                    // A task that starts after a pause returns at once, and its future completes
                    // normally.
                    if (isPaused.get()) return;

                    try {
                        Request request = new Request.Builder().url(segmentUrl).build();
                        try (Response response = client.newCall(request).execute()) {
                            if (!response.isSuccessful()) {
                                throw new IOException("Failed to download segment: " + response.code());
                            }

                            byte[] segmentData = response.body().bytes();
                            byte[] finalSegmentData = segmentData;

                            if (key != null) {
                                // A fixed IV from the key line takes precedence. Otherwise the IV
                                // is the segment's media sequence number: the playlist's first
                                // number plus the segment's zero-based position in this list.
                                byte[] currentIv = (iv != null) ? iv : generateIVForSegment(mediaSequence + segmentIndex);
                                finalSegmentData = decryptSegment(segmentData, key, currentIv);
                            }

                            // Written only after the whole segment has been read into memory and
                            // decrypted; the next run trusts a file with this name as finished.
                            File segmentFile = new File(tempDir, "segment_" + segmentIndex + ".ts");
                            try (FileOutputStream fos = new FileOutputStream(segmentFile)) {
                                fos.write(finalSegmentData);
                            }

                            segmentFiles.put(segmentIndex, segmentFile);
                            // Several segment threads add to the same counter, and the
                            // read-then-write would lose additions without a shared lock.
                            synchronized (task) {
                                task.setDownloadedSize(task.getDownloadedSize() + finalSegmentData.length);
                            }

                            int completed = completedSegments.incrementAndGet();
                            // Example: 3 of 8 segments done gives (int) 37.5 = 37.
                            int progress = (int) ((completed / (double) totalSegments) * 100);
                            progress = Math.min(progress, 100); // 确保不超过100%
                            task.setDownloadProgress(progress);

                            notifyProgress(task);
                        }
                    } catch (Exception e) {
                        if (!isPaused.get()) {
                            // Thrown on, so this segment's future fails and the wait below stops
                            // the download before the merge.
                            throw new RuntimeException("Segment download failed: " + e.getMessage(), e);
                        }
                    }
                });

                // Only segments actually submitted have futures; skipped ones count only through
                // completedSegments.
                segmentFutures.add(future);
            }

            // 等待所有片段下载完成
            for (Future<?> future : segmentFutures) {
                try {
                    // A future cancelled by pause throws CancellationException here, which is
                    // ignored because the flag is already set.
                    future.get();
                } catch (Exception e) {
                    if (!isPaused.get()) {
                        // run() reports it once, with the failed segment's own message.
                        throw new IOException(e.getCause() != null ? e.getCause().getMessage() : "Segment download failed: " + e, e);
                    }
                }
            }

            // A pause during the wait skips the merge, so the temp directory keeps its segments
            // for the next start.
            if (!isPaused.get()) {
                mergeTsFiles(segmentFiles, outputFile);
            }
        }

        /**
         * Concatenates every file in the map in ascending index order, including segments left
         * from earlier runs, overwriting the output file from the start. An I/O failure is
         * reported here rather than thrown, so run goes on to processDownloadedFile afterwards.
         */
        private void mergeTsFiles(Map<Integer, File> segmentFiles, File outputFile) {
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                int totalSegments = segmentFiles.size();

                // 按索引顺序合并文件
                List<Integer> indices = new ArrayList<>(segmentFiles.keySet());
                Collections.sort(indices);

                for (int i = 0; i < indices.size() && !isPaused.get(); i++) {
                    int segmentIndex = indices.get(i);
                    File segmentFile = segmentFiles.get(segmentIndex);

                    if (segmentFile == null) {
                        Log.e(TAG, "Missing segment file for index: " + segmentIndex);
                        continue;
                    }

                    try (FileInputStream fis = new FileInputStream(segmentFile)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                    }

                    // 更新合并进度
                    int mergeProgress = (i + 1) * 100 / totalSegments;
                    mergeProgress = Math.min(mergeProgress, 100);
                    task.setMergeProgress(mergeProgress);
                    notifyProgress(task);
                }

                // 合并完成后清理临时文件
                if (!isPaused.get()) {
                    // Segments are removed only after a complete merge; a pause mid-merge keeps
                    // them, and the next merge rewrites the output from the beginning.
                    cleanupTempFiles(tempDir);
                }

            } catch (IOException e) {
                if (!isPaused.get()) {
                    task.setStatus(DownloadTask.Status.ERROR);
                    task.setErrorMessage("Merge failed: " + e.getMessage());
                    notifyError(task, "Merge failed: " + e.getMessage());
                }
            }
        }

        /**
         * Deletes one level only, which matches this directory holding just segment files.
         */
        private void cleanupTempFiles(File tempDir) {
            if (tempDir.exists()) {
                File[] files = tempDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                tempDir.delete();
            }
        }

        /**
         * AES in CBC mode on the whole segment in one doFinal call, which also strips the PKCS5
         * padding. A wrong key or IV usually shows up as a padding exception that fails the
         * segment.
         */
        private byte[] decryptSegment(byte[] encryptedData, byte[] key, byte[] iv)
                throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(encryptedData);
        }

        /**
         * Puts the sequence number big-endian into the last 8 of 16 bytes and leaves the first 8
         * as zero. For example, sequence 258 (0x0102) gives 0x01 and 0x02 in the last two bytes.
         */
        private byte[] generateIVForSegment(long sequence) {
            byte[] iv = new byte[16];
            for (int i = 0; i < 8; i++) {
                iv[15 - i] = (byte) ((sequence >> (8 * i)) & 0xFF);
            }
            return iv;
        }

        /**
         * Three cases: text starting with "http" (so https too) is used as is; a leading slash
         * keeps only the scheme and authority of baseUrl; anything else is appended to baseUrl.
         * The result depends on which playlist last set baseUrl.
         */
        private String buildAbsoluteUrl(String relativeUrl) {
            if (relativeUrl.startsWith("http")) {
                return relativeUrl;
            }
            if (relativeUrl.startsWith("/")) {
                URI uri = URI.create(baseUrl);
                return uri.getScheme() + "://" + uri.getAuthority() + relativeUrl;
            }
            return baseUrl + relativeUrl;
        }

        /**
         * Two hex digits make one byte, high digit first; for example, "00ff" gives bytes 0x00 and
         * 0xFF.
         */
        private byte[] hexStringToByteArray(String hex) {
            int len = hex.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                        + Character.digit(hex.charAt(i+1), 16));
            }
            return data;
        }

        @Override
        public void pause() {
            // Before the pool exists only this flag acts, and every segment task submitted later
            // returns at once without fetching.
            isPaused.set(true);
            if (segmentExecutor != null) {
                // Interrupts running segment threads. Tasks not yet started are never run, so
                // their futures are cancelled for the wait in downloadSegmentsConcurrently.
                for (Runnable queued : segmentExecutor.shutdownNow()) {
                    ((Future<?>) queued).cancel(false);
                }
            }
        }

        /**
         * Parsed state of one media playlist: iv stays null unless the key line gives one, and
         * mediaSequence is 0 when the tag is absent.
         */
        private class M3U8Info {
            String keyUrl;
            byte[] iv;
            long mediaSequence;
            List<String> segments = new ArrayList<>();
        }
    }

    /**
     * run does the work on an executor thread; pause may be called from any other thread and only
     * asks the worker to stop.
     */
    private interface Downloader extends Runnable {
        void pause();
    }

    // 完成文件处理
    private void processDownloadedFile(DownloadTask task) {
        // Runs on the worker thread. Success removes the task from both maps, so getTask returns
        // null afterwards and listeners hold the only reference. Failure keeps the task with ERROR
        // status and deletes the output file, so a restarted plain download begins at byte 0
        // rather than resuming.
        File outputFile = task.getOutputFile();

        // 检查文件是否有效
        if (VideoInfoExtractor.isVideoFileValid(outputFile)) {
            VideoInfo videoInfo = VideoInfoExtractor.extractVideoInfo(outputFile);
            task.setVideoInfo(videoInfo);

            task.setStatus(DownloadTask.Status.COMPLETED);
            notifyCompleted(task);
            Log.d(TAG, "视频处理完成: " + outputFile.getName());

            // 处理成功后删除任务
            deleteTaskAfterCompletion(task);
        } else {
            task.setStatus(DownloadTask.Status.ERROR);
            task.setErrorMessage("Downloaded file is corrupted");
            notifyError(task, "Downloaded file is corrupted");

            // 删除损坏的文件
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
    }

    // 视频处理完成后删除任务
    private void deleteTaskAfterCompletion(DownloadTask task) {
        // Removes only the map entries; the output file stays on disk, and for m3u8 the temp
        // directory has already been removed by the merge.
        activeDownloads.remove(task.getId());
        tasks.remove(task.getId());
        Log.d(TAG, "任务完成并删除: " + task.getId());
    }

    /**
     * Mutable state shared between the caller, a worker thread and main-thread listeners. Only the
     * m3u8 segment counter is updated under a lock.
     */
    public static class DownloadTask {
        private String id;
        private String url;


        private String fileName;
        private File savePath;
        private Status status;
        private long totalSize;
        private long downloadedSize;
        private int downloadProgress;
        private int mergeProgress;
        private String format;
        private String errorMessage;
        private VideoInfo videoInfo;
        private File outputFile;
        /**
         * Copied from the singleton when the object is built, so constructing a task before
         * getInstance fails with a NullPointerException.
         */
        private String category = VideoDownloadManager.instance.category;

        public DownloadTask(String url, String fileName, File savePath) {
            this.id = generateId();
            this.url = url;
            this.fileName = fileName;
            this.savePath = savePath;
            this.status = Status.PENDING;
            // Fixed once here; startDownload picks the worker from it and getOutputFile picks the
            // file extension from it.
            this.format = detectVideoFormat(url);
        }

        private String generateId() {
            // Example form: "dl_" + milliseconds + "_" + a number from 0 to 999.
            return "dl_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 1000);
        }

        private String detectVideoFormat(String url) {
            // Substring tests on the whole URL, query included, with the first match winning; for
            // example, a URL containing both ".m3u8" and ".ts" is "m3u8", and "video.mp4?x=.ts" is
            // "mp4".
            if (url.contains(".m3u8")) return "m3u8";
            if (url.contains(".mp4")) return "mp4";
            if (url.contains(".avi")) return "avi";
            if (url.contains(".mov")) return "mov";
            if (url.contains(".flv")) return "flv";
            if (url.contains(".webm")) return "webm";
            if (url.contains(".mkv")) return "mkv";
            if (url.contains(".ts")) return "ts";
            return "unknown";
        }

        public String getId() { return id; }
        public String getUrl() { return url; }
        /**
         * Prefixes the category when there is one, but getOutputFile builds its name from the bare
         * fileName.
         */
        public String getFileName() { return category == null ? fileName : category + "-" + fileName; }
        public File getSavePath() { return savePath; }
        public Status getStatus() { return status; }
        public void setStatus(Status status) { this.status = status; }
        public long getTotalSize() { return totalSize; }
        public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
        public long getDownloadedSize() { return downloadedSize; }
        public void setDownloadedSize(long downloadedSize) { this.downloadedSize = downloadedSize; }
        public int getDownloadProgress() { return downloadProgress; }
        public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
        public int getMergeProgress() { return mergeProgress; }
        public void setMergeProgress(int mergeProgress) { this.mergeProgress = mergeProgress; }
        public String getFormat() { return format; }
        public String getErrorMessage() { return errorMessage; }
        public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
        public VideoInfo getVideoInfo() { return videoInfo; }
        public void setVideoInfo(VideoInfo videoInfo) { this.videoInfo = videoInfo; }

        /**
         * Built on first use and cached. m3u8 output gets the "mp4" extension and other formats
         * use their own name, so fileName "clip" becomes clip.mp4 for a playlist and clip.unknown
         * for an undetected URL.
         */
        public File getOutputFile() {
            if (outputFile == null) {
                String extension = "m3u8".equals(format) ? "mp4" : format;
                outputFile = new File(savePath, fileName + "." + extension);
            }
            return outputFile;
        }

        public void setOutputFile(File outputFile) {
            this.outputFile = outputFile;
        }

        /**
         * Example: 5,242,880 of 10,485,760 bytes gives 50.0. A total of zero or less, as with an
         * unknown length, gives 0.
         */
        public float getProgress() {
            if (totalSize <= 0) return 0;

            // 确保进度不超过100%
            float progress = (float) downloadedSize / totalSize * 100;
            return Math.min(progress, 100f);
        }

        /**
         * Each phase is capped at 100 before weighting; for example, download at 100 and merge at
         * 50 give 70 + 15 = 85. Other formats use plain byte progress.
         */
        public float getOverallProgress() {
            if ("m3u8".equals(format)) {
                // m3u8需要考虑下载和合并两个阶段，下载占70%，合并占30%
                float downloadProgress = getProgress();
                float mergeProgress = this.mergeProgress;

                // 确保每个阶段进度不超过100%
                downloadProgress = Math.min(downloadProgress, 100f) * 0.7f;
                mergeProgress = Math.min(mergeProgress, 100f) * 0.3f;

                return downloadProgress + mergeProgress;
            } else {
                return getProgress();
            }
        }


        public enum Status {
            PENDING, DOWNLOADING, PAUSED, COMPLETED, ERROR
        }


    }

    /**
     * Plain holder filled by VideoInfoExtractor. Fields keep their defaults, 0 or null, for
     * anything the extractor could not read.
     */
    public static class VideoInfo { ;
        private long duration;
        private String resolution;
        private long fileSize;
        private String format;

        public VideoInfo() {}

        public VideoInfo(long duration, String resolution, long fileSize, String format) {
            this.duration = duration;
            this.resolution = resolution;
            this.fileSize = fileSize;
            this.format = format;
        }

        public long getDuration() { return duration; }
        public void setDuration(long duration) { this.duration = duration; }
        public String getResolution() { return resolution; }
        public void setResolution(String resolution) { this.resolution = resolution; }
        public long getFileSize() { return fileSize; }
        public void setFileSize(long fileSize) { this.fileSize = fileSize; }
        public String getFormat() { return format; }
        public void setFormat(String format) { this.format = format; }

        @Override
        public String toString() {
            return "VideoInfo{" +
                    "duration=" + duration +
                    ", resolution='" + resolution + '\'' +
                    ", fileSize=" + fileSize +
                    ", format='" + format + '\'' +
                    '}';
        }
    }

    public static class VideoInfoExtractor {

        /**
         * Never throws. Any failure is logged, and the fields read before it are kept. Duration is
         * in milliseconds and resolution is "width x height" without spaces, e.g. "1280x720".
         */
        public static VideoInfo extractVideoInfo(File videoFile) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            VideoInfo videoInfo = new VideoInfo();

            try {
                // 设置数据源
                retriever.setDataSource(videoFile.getAbsolutePath());

                // 获取视频时长（毫秒）
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (durationStr != null) {
                    long durationMs = Long.parseLong(durationStr);
                    videoInfo.setDuration(durationMs);
                }

                // 获取视频分辨率
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (width != null && height != null) {
                    videoInfo.setResolution(width + "x" + height);
                }

                // 获取文件大小
                videoInfo.setFileSize(videoFile.length());

                // 获取文件格式
                String fileName = videoFile.getName();
                int lastDotIndex = fileName.lastIndexOf('.');
                // Requires a dot after the first character, so a name like ".mp4" gives no format.
                if (lastDotIndex > 0) {
                    String format = fileName.substring(lastDotIndex + 1);
                    videoInfo.setFormat(format);
                }

            } catch (Exception e) {
                Log.e("VideoInfoExtractor", "获取视频信息失败: " + e.getMessage());
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    Log.e("VideoInfoExtractor", "释放MediaMetadataRetriever失败", e);
                }
            }
            return videoInfo;
        }


        /**
         * A file counts as valid only when the retriever opens it and reports a positive duration.
         * A missing, empty or unreadable file, or an unparsable duration, returns false.
         */
        public static boolean isVideoFileValid(File videoFile) {
            if (videoFile == null || !videoFile.exists() || videoFile.length() == 0) {
                return false;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoFile.getAbsolutePath());

                // 尝试获取时长，如果能获取到且大于0，则文件有效
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return durationStr != null && Long.parseLong(durationStr) > 0;

            } catch (Exception e) {
                return false;
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    Log.e("VideoInfoExtractor", "释放失败", e);
                }
            }
        }

    }

    /**
     * All four callbacks run on the main thread through mainHandler and receive the live task
     * object.
     */
    public interface DownloadListener {
        void onProgress(DownloadTask task);
        void onCompleted(DownloadTask task);
        void onError(DownloadTask task, String error);
        void onPaused(DownloadTask task);
    }
}
