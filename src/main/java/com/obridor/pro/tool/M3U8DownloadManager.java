/*
 * Downloads a video from a URL into its own folder on the device, either as one file fetched with
 * HTTP Range resumption or as an HLS playlist whose segments are saved as numbered .ts files, with
 * a rewritten local playlist that points at them. addDownload creates the folders, records a
 * DownloadInfo in the shared list and detects the type on the thread pool, then posts
 * startDownload to the main thread, which builds the matching task, registers it by URL and
 * submits it. Tasks write status and progress straight into the DownloadInfo the caller holds,
 * report through main-thread callbacks, and drop their map entry when they end. Pause, resume and
 * delete look everything up by URL; a resume starts a new task that reuses what is already on
 * disk.
 */
package com.obridor.pro.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Single shared instance; the download list, task map, HTTP client and five-thread pool are used
 * by every download it runs.
 */
public class M3U8DownloadManager {
    // 日志标签
    private static final String TAG = "M3U8DownloadManager";
    // 下载状态常量
    public static final int STATUS_WAITING = 0;   // 等待中
    public static final int STATUS_DOWNLOADING = 1; // 下载中
    public static final int STATUS_PAUSED = 2;      // 已暂停
    public static final int STATUS_COMPLETED = 3;   // 已完成
    public static final int STATUS_FAILED = 4;      // 失败

    // 下载类型常量
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Chosen whenever no playlist marker is found; a new DownloadInfo keeps TYPE_UNKNOWN (its int
     * default 0) until detection sets the type, and startDownload treats anything but TYPE_M3U8 as
     * a plain download.
     */
    public static final int TYPE_NORMAL = 1; // 普通视频
    public static final int TYPE_M3U8 = 2;   // M3U8视频

    // 单例实例
    private static volatile M3U8DownloadManager instance;
    // 应用上下文
    private final Context context;
    // OkHttp客户端
    private final OkHttpClient okHttpClient;
    // 线程池（下载任务执行）
    private final ExecutorService executorService;
    // 主线程Handler（更新UI）
    private final Handler mainHandler;

    // 进度回调接口
    public interface OnProgressListener {
        /**
         * Called only from notifyProgressChanged, so always on the main thread; it receives the
         * live DownloadInfo that worker threads keep changing, not a snapshot.
         */
        void onProgress(DownloadInfo info);
    }

    // 下载任务抽象基类
    private abstract class BaseDownloadTask implements Runnable {
        // 下载信息
        protected final DownloadInfo downloadInfo;
        // 是否暂停
        protected boolean isPaused = false;
        // 执行任务的Future（用于暂停）
        protected Future<?> future;

        /**
         * The DownloadInfo is shared with the caller and the download list; the task mutates it in
         * place rather than copying it.
         */
        public BaseDownloadTask(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        // 暂停任务
        public void pause() {
            // The flag is set before cancelling so the read loops, which test it after every
            // buffer, stop even if the blocking read ignores the interrupt; a task cancelled
            // before it starts never runs at all.
            isPaused = true;
            if (future != null) {
                future.cancel(true);
            }
        }

        // 设置Future（用于后续暂停）
        public void setFuture(Future<?> future) {
            // Set only after submit returns, so a pause arriving in between sets the flag but has
            // no Future to cancel yet.
            this.future = future;
        }
    }

    // 普通视频下载任务
    private class NormalDownloadTask extends BaseDownloadTask {
        // Taken when the task is built, before startDownload sets DOWNLOADING.
        private final boolean resuming = downloadInfo.status == STATUS_PAUSED;

        /**
         * Field initializers run after super(), so resuming sees the status the DownloadInfo had
         * when the task was built: only a restart after pauseDownload reuses the file length, and
         * a first start writes from offset 0.
         */
        public NormalDownloadTask(DownloadInfo downloadInfo) {
            super(downloadInfo);
        }

        @Override
        public void run() {
            try {
                // 创建保存视频的文件
                final String fileExtension = getFileExtension(downloadInfo.url);
                // Uses the raw videoName for the file name, while the folder name had its
                // non-letter, non-digit characters replaced.
                final File videoFile = new File(downloadInfo.folderPath + File.separator
                        + downloadInfo.videoName + fileExtension);

                long downloadedSize = 0; // 已下载大小
                // 断点续传：检查文件是否存在
                if (videoFile.exists() && resuming) {
                    // The bytes on disk become the resume offset, e.g. a 5,000,000-byte partial
                    // file leads to the header "Range: bytes=5000000-".
                    downloadedSize = videoFile.length();
                    downloadInfo.downloadedSize = downloadedSize;
                }

                // 获取文件总大小
                if (downloadInfo.totalSize <= 0) {
                    // Stays 0 when the HEAD fails or has no Content-Length; progress is then
                    // reported as -1 and completion is decided by the stream ending.
                    downloadInfo.totalSize = getFileTotalSize(downloadInfo.url);
                }

                // 已下载完成，直接返回
                if (downloadedSize >= downloadInfo.totalSize && downloadInfo.totalSize > 0) {
                    downloadInfo.status = STATUS_COMPLETED;
                    downloadInfo.progress = 100;
                    notifyProgressChanged(downloadInfo);
                    return;
                }

                // 构建请求（支持断点续传，通过Range头）
                Request request = new Request.Builder()
                        .url(downloadInfo.url)
                        .addHeader("Range", "bytes=" + downloadedSize + "-")
                        .build();
                // 发起请求
                try (Response response = okHttpClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("普通视频响应失败，码: " + response.code());
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        throw new IOException("响应体为空");
                    }
                    // A server that ignores Range answers 200 with the whole file, written from 0.
                    if (response.code() == 200) {
                        // A 206 Partial Content keeps the offset, so the body is appended where
                        // the previous run stopped.
                        downloadedSize = 0;
                    }
                    // 读取响应流并写入文件
                    try (InputStream is = body.byteStream();
                         RandomAccessFile raf = new RandomAccessFile(videoFile, "rw")) {
                        // RandomAccessFile in "rw" mode opens the existing file without truncating
                        // it, so seeking keeps the earlier bytes in front.
                        raf.seek(downloadedSize); // 跳到已下载位置
                        byte[] buffer = new byte[8192];
                        int len;
                        long currentSize = downloadedSize;
                        // 循环读取数据并写入文件
                        while ((len = is.read(buffer)) != -1 && !isPaused) {
                            raf.write(buffer, 0, len);
                            currentSize += len;
                            // 更新下载进度
                            downloadInfo.downloadedSize = currentSize;
                            if (downloadInfo.totalSize > 0) {
                                // Computed in float, e.g. 3,000,000 of 12,000,000 bytes gives 0.25
                                // × 100 = 25.
                                downloadInfo.progress = (int) ((float) currentSize / downloadInfo.totalSize * 100);
                            } else {
                                downloadInfo.progress = -1; // 未知总大小
                            }
                            // 通知进度更新
                            notifyProgressChanged(downloadInfo);
                        }
                        // 下载完成
                        if (!isPaused && (downloadInfo.totalSize <= 0 || currentSize >= downloadInfo.totalSize)) {
                            downloadInfo.status = STATUS_COMPLETED;
                            downloadInfo.progress = 100;
                        }
                    }
                }
            } catch (Exception e) {
                // Catches parse errors from the Content-Length header and interrupt-caused I/O
                // errors as well as HTTP failures.
                Log.e(TAG, "普通视频下载异常: " + e.getMessage(), e);
                downloadInfo.status = STATUS_FAILED;
                downloadInfo.errorMsg = e.getMessage();
            } finally {
                // 任务结束处理
                if (isPaused) {
                    // Runs after the catch block, so a pause that surfaces as an exception ends as
                    // PAUSED rather than FAILED.
                    downloadInfo.status = STATUS_PAUSED;
                }
                notifyProgressChanged(downloadInfo);
                // Once the entry is gone, pauseDownload for this URL does nothing until
                // startDownload registers a new task.
                downloadTasks.remove(downloadInfo.url);
            }
        }

        // 获取文件总大小（通过HEAD请求）
        private long getFileTotalSize(String url) throws IOException {
            // A HEAD request asks only for headers, so the size is known before any body bytes are
            // fetched.
            Request request = new Request.Builder()
                    .url(url)
                    .method("HEAD", null)
                    .build();
            try (Response response = okHttpClient.newCall(request).execute()) {
                // A failed HEAD is not an error here; 0 means unknown size, while a malformed
                // header makes parseLong throw, which run treats as a failure.
                if (!response.isSuccessful()) return 0;
                String contentLength = response.header("Content-Length");
                return contentLength != null && !contentLength.isEmpty()
                        ? Long.parseLong(contentLength) : 0;
            }
        }
    }

    // M3U8视频下载任务
    private class M3U8DownloadTask extends BaseDownloadTask {
        // TS分片URL列表
        private List<String> tsUrls;
        // 总TS分片数
        private int totalTsCount;
        // 已下载完成的TS分片数
        private int downloadedTsCount;
        // 原始M3U8内容（保存所有行，用于重新生成本地M3U8）
        private List<String> originalM3u8Lines;

        /**
         * Every start builds a new instance, so tsUrls is always null when run begins and the
         * playlist is fetched and parsed again on each resume.
         */
        public M3U8DownloadTask(DownloadInfo downloadInfo) {
            super(downloadInfo);
        }

        @Override
        public void run() {
            try {
                // 如果已有TS分片列表，跳过解析
                if (tsUrls == null || tsUrls.isEmpty()) {
                    // 处理多级M3U8（解析子M3U8）
                    String finalM3u8Url = downloadInfo.url;
                    // A media playlist costs two fetches of the same URL (the check and the
                    // download below); a master playlist costs one check, one fetch per level in
                    // resolveMultiLevelM3U8, and the final download.
                    if (!hasDirectTsSegments(finalM3u8Url)) {
                        finalM3u8Url = resolveMultiLevelM3U8(finalM3u8Url);
                    }
                    // 下载M3U8内容并解析TS分片
                    String m3u8Content = downloadM3U8Content(finalM3u8Url);
                    // The raw lines are kept so generateLocalM3U8WithAbsolutePath can copy every
                    // tag and swap only the segment lines.
                    originalM3u8Lines = new ArrayList<>();
                    BufferedReader reader = new BufferedReader(new StringReader(m3u8Content));
                    String line;
                    // 保存原始M3U8行（用于后续重新生成本地M3U8）
                    while ((line = reader.readLine()) != null) {
                        originalM3u8Lines.add(line);
                    }
                    tsUrls = parseTsUrls(finalM3u8Url, m3u8Content);
                    totalTsCount = tsUrls.size();
                    // Starts from the segments already on disk, so a resumed download reports its
                    // earlier progress at once instead of starting at 0.
                    downloadedTsCount = getValidTsCount(); // 验证已下载的分片
                    // Runs before the zero check; with no segments the 0/0 float division gives
                    // NaN, which the int cast turns into progress 0.
                    updateProgress();
                    if (totalTsCount == 0) {
                        throw new IOException("无TS分片");
                    }
                }

                // 按顺序下载TS分片
                for (int i = 0; i < tsUrls.size() && !isPaused; i++) {
                    // 生成有序的TS文件名（如：00000.ts）
                    String orderedTsFileName = getOrderedTsFileName(i);
                    // Names come from the playlist position, e.g. index 7 gives 00007.ts, so order
                    // on disk matches playback order whatever the remote names are.
                    File tsFile = new File(downloadInfo.tsFolder, orderedTsFileName);
                    // 检查文件是否存在且有效
                    if (tsFile.exists() && tsFile.length() >= MIN_TS_SIZE) {
                        // A file counts as done only at 2048 bytes or more; smaller leftovers are
                        // deleted and fetched again below.
                        Log.d(TAG, "跳过已下载: " + orderedTsFileName);
                        continue;
                    }
                    // 重试下载（最多3次）
                    boolean downloaded = false;
                    // Three attempts in all, back to back with no delay between them.
                    for (int retry = 0; retry < MAX_RETRY_COUNT && !downloaded; retry++) {
                        try {
                            // 删除无效文件（若存在）
                            if (tsFile.exists()) tsFile.delete();
                            // 下载TS分片
                            downloadTsFile(tsUrls.get(i), tsFile.getAbsolutePath());
                            downloaded = true;
                            // Only newly fetched segments are counted here; the skipped ones were
                            // already counted by getValidTsCount.
                            downloadedTsCount++;
                            updateProgress(); // 更新进度
                            Log.d(TAG, "下载成功: " + (i+1) + "/" + totalTsCount);
                        } catch (Exception e) {
                            // The attempt number in the log is zero-based.
                            Log.e(TAG, "重试" + retry + "次失败: " + e.getMessage());
                        }
                    }
                    // 3次重试都失败，抛出异常
                    if (!downloaded) {
                        // One segment failing all attempts ends the whole task as FAILED; the
                        // segments already saved stay on disk for the next start.
                        throw new IOException("TS分片" + i + "下载失败");
                    }
                }

                // 所有分片下载完成后，生成本地可用的M3U8
                if (!isPaused) {
                    // Recounts the files on disk rather than trusting the counter; any .ts file of
                    // at least 2048 bytes in the folder counts, and the total must equal the
                    // playlist's segment count.
                    if (getValidTsCount() == totalTsCount) {
                        generateLocalM3U8WithAbsolutePath(); // 生成带绝对路径的M3U8
                        downloadInfo.status = STATUS_COMPLETED;
                        updateProgress();
                        Log.d(TAG, "完成，M3U8路径: " + downloadInfo.m3u8Path);
                    } else {
                        throw new IOException("TS分片不完整");
                    }
                }
            } catch (Exception e) {
                // A pause during a segment makes each remaining attempt fail on the pause check
                // inside downloadTsFile, so the resulting exception lands here and the finally
                // block turns the status back into PAUSED.
                downloadInfo.status = STATUS_FAILED;
                downloadInfo.errorMsg = e.getMessage();
                updateProgress();
            } finally {
                // 任务结束处理
                if (isPaused) {
                    // Pause wins over FAILED, matching the plain-file task.
                    downloadInfo.status = STATUS_PAUSED;
                }
                downloadTasks.remove(downloadInfo.url);
            }
        }

        // 解析M3U8内容中的TS分片URL
        private List<String> parseTsUrls(String baseUrl, String m3u8Content) {
            List<String> urls = new ArrayList<>();
            // 按行解析M3U8内容
            for (String line : m3u8Content.split("\n")) {
                line = line.trim();
                // 过滤空行和注释行
                if (line.isEmpty() || line.startsWith("#")) continue;
                // 提取.ts分片URL（忽略大小写）
                if (line.toLowerCase().endsWith(".ts") || line.toLowerCase().contains(".ts?")) {
                    String fullUrl = getFullUrl(baseUrl, line);
                    urls.add(fullUrl);
                    Log.d(TAG, "解析到TS分片: " + fullUrl);
                }
            }
            return urls;
        }

        // 生成带绝对路径的本地M3U8
        private void generateLocalM3U8WithAbsolutePath() throws IOException {
            // Must pick the same lines as parseTsUrls in the same order, because the n-th matched
            // line is mapped to the n-th ordered file name.
            File m3u8File = new File(downloadInfo.m3u8Path);
            if (m3u8File.exists()) m3u8File.delete(); // 删除旧文件

            // FileWriter truncates or creates the file and encodes with the platform default
            // charset.
            BufferedWriter writer = new BufferedWriter(new FileWriter(m3u8File));
            int tsIndex = 0; // TS分片索引（用于匹配有序文件名）
            boolean hasEndlistTag = false; // 是否包含结束标签

            // 遍历原始M3U8行，替换TS路径为本地绝对路径
            for (String line : originalM3u8Lines) {
                // 检测是否有结束标签
                if (line.trim().startsWith("#EXT-X-ENDLIST")) {
                    hasEndlistTag = true;
                }

                // 处理TS分片行（非注释且以.ts结尾）
                if (!line.startsWith("#") && (line.trim().toLowerCase().endsWith(".ts") || line.toLowerCase().contains(".ts?"))) {
                    // 使用绝对路径格式：file:// + 绝对路径
                    File tsFile = new File(downloadInfo.tsFolder, getOrderedTsFileName(tsIndex));
                    writer.write("file://" + tsFile.getAbsolutePath());
                    tsIndex++;
                } else {
                    // 非TS行（注释、配置）直接写入
                    writer.write(line);
                }
                writer.newLine(); // 换行
            }

            // 手动添加结束标签（确保M3U8完整）
            if (!hasEndlistTag) {
                // The newline comes first because the loop already ended the last line, which
                // leaves a blank line before the tag and no newline after it.
                writer.newLine();
                writer.write("#EXT-X-ENDLIST");
                Log.d(TAG, "添加结束标签#EXT-X-ENDLIST");
            }
            // Closing flushes the buffered writer; before this the file may be empty on disk.
            writer.close();
        }

        // 下载单个TS分片
        private void downloadTsFile(String tsUrl, String savePath) throws IOException {
            // FileOutputStream truncates savePath, so each retry starts the segment file from
            // zero.
            Request request = new Request.Builder().url(tsUrl).build();
            try (Response response = okHttpClient.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("响应码: " + response.code());
                }
                // 写入TS分片文件
                long total = 0;
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(savePath)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1 && !isPaused) {
                        fos.write(buffer, 0, len);
                        total += len;
                    }
                }
                // 验证文件大小（过滤过小的无效文件），暂停时写入的分片不完整，一并删除
                File file = new File(savePath);
                // Deleting a partial file keeps the skip check and getValidTsCount from taking it
                // for a finished segment.
                if (isPaused || !file.exists() || file.length() < MIN_TS_SIZE) {
                    file.delete();
                    throw new IOException("TS分片无效（大小: " + total + "字节）");
                }
            }
        }

        // 生成有序的TS文件名（如：00000.ts）
        private String getOrderedTsFileName(int index) {
            // Five zero-padded digits, e.g. index 42 gives 00042.ts.
            return String.format("%05d.ts", index);
        }

        // 统计已下载的有效TS分片数（大小足够的文件）
        private int getValidTsCount() {
            int count = 0;
            File folder = new File(downloadInfo.tsFolder);
            // listFiles returns null when the folder is missing or cannot be read, which counts as
            // nothing downloaded.
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".ts"));
            if (files == null) return 0;
            for (File file : files) {
                if (file.length() >= MIN_TS_SIZE) count++; // 过滤无效文件
            }
            return count;
        }

        // 更新下载进度
        private void updateProgress() {
            // For example, 30 of 120 segments gives 30 / 120 × 100 = 25.
            downloadInfo.progress = (int) ((float) downloadedTsCount / totalTsCount * 100);
            notifyProgressChanged(downloadInfo);
        }
    }

    // 下载信息实体类（存储下载任务的所有信息）
    public static class DownloadInfo {
        /**
         * All fields are public and are written by worker threads while the main thread reads them
         * in callbacks; tasks and the manager share the same object.
         */
        public String url;          // 视频URL
        public String videoName;    // 视频名称
        public String folderPath;   // 视频文件夹路径
        public String tsFolder;     // TS分片文件夹路径
        public String m3u8Path;     // M3U8文件保存路径
        public int type;            // 下载类型（普通/M3U8）
        public int status;          // 下载状态
        /**
         * Only the plain-file task sets -1, when the server gives no usable size.
         */
        public int progress;        // 下载进度（0-100，-1表示未知）
        public long totalSize;      // 总大小（字节）
        public long downloadedSize; // 已下载大小（字节）
        public String errorMsg;     // 错误信息
        /**
         * The null check happens inside each posted callback, so a listener set on the main thread
         * right after addDownload returns still receives callbacks that call posted earlier.
         */
        public OnProgressListener progressListener; // 进度回调
    }

    // 多级M3U8解析的最大深度
    private static final int MAX_M3U8_DEPTH = 5;

    // 下载任务缓存（URL -> 任务）
    private final Map<String, BaseDownloadTask> downloadTasks = new ConcurrentHashMap<>();
    // 下载列表（存储所有下载任务）
    private final List<DownloadInfo> downloadList = new ArrayList<>();
    // 最小TS分片大小（用于过滤无效文件）
    private static final int MIN_TS_SIZE = 2048;
    // 重试次数（下载失败重试）
    private static final int MAX_RETRY_COUNT = 3;

    // 单例获取
    public static M3U8DownloadManager getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is used
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (M3U8DownloadManager.class) {
                if (instance == null) {
                    instance = new M3U8DownloadManager(context);
                }
            }
        }
        return instance;
    }

    // 私有构造函数（初始化OkHttp、线程池、主线程Handler）
    private M3U8DownloadManager(Context context) {
        // Keeping the application context lets the singleton outlive any Activity passed in.
        this.context = context.getApplicationContext();
        // 配置OkHttp客户端（超时时间、请求头拦截器）
        this.okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // 添加Referer和User-Agent请求头
                    return chain.proceed(request.newBuilder()
                            .addHeader("Referer", getBaseDomain(request.url().toString()))
                            .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.106 Mobile Safari/537.36")
                            .build());
                })
                .build();
        // 初始化固定大小的线程池（5个线程）
        this.executorService = Executors.newFixedThreadPool(5);
        // 主线程Handler（切换到主线程更新UI）
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    // 添加下载任务（入口方法）
    public DownloadInfo addDownload(String url, String videoName, String rootFolder) {
        // Returns at once; type detection and the download run later on the pool, so the returned
        // info starts out WAITING.
        Log.d(TAG, "添加任务: " + url + " | 存储: " + rootFolder);

        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.videoName = videoName;
        // 使用用户指定的存储路径（rootFolder作为根目录）
        info.folderPath = rootFolder + File.separator + videoName.replaceAll("[^\\p{L}\\p{N}_]", "_");
        // The line above replaces every character that is not a Unicode letter, digit or
        // underscore with '_', e.g. "My Video!" becomes "My_Video_"; names that map to the same
        // string share a folder.
        File folder = new File(info.folderPath);
        // 创建文件夹（失败则标记任务失败）
        if (!folder.exists() && !folder.mkdirs()) {
            // A failed task is returned without being added to the download list, so
            // getDownloadList and the URL lookups never see it.
            Log.e(TAG, "创建文件夹失败: " + info.folderPath);
            info.status = STATUS_FAILED;
            info.errorMsg = "创建文件夹失败";
            notifyProgressChanged(info);
            return info;
        }

        // 预设目录结构（ts文件夹、m3u8路径）
        info.m3u8Path = info.folderPath + File.separator + "playlist.m3u8";
        info.tsFolder = info.folderPath + File.separator + "ts";
        new File(info.tsFolder).mkdirs(); // 创建TS存储文件夹

        info.status = STATUS_WAITING;
        // The list is guarded by its own lock in every method that touches it.
        synchronized (downloadList) {
            downloadList.add(info); // 加入下载列表
        }

        // 异步识别下载类型
        executorService.submit(() -> {
            try {
                // Runs on a pool thread because detection makes blocking network calls.
                info.type = identifyDownloadType(url);
                // 切换到主线程启动下载任务
                mainHandler.post(() -> startDownload(info));
            } catch (Exception e) {
                // No task is registered on failure, so pause and resume have nothing to stop, and
                // resume would start a task with the type still unknown.
                info.status = STATUS_FAILED;
                info.errorMsg = "识别类型失败: " + e.getMessage();
                notifyProgressChanged(info);
            }
        });

        // This is the same object the task will update; the caller attaches progressListener to
        // it.
        return info;
    }

    // 迭代解析多级M3U8，返回最终的子M3U8链接
    private String resolveMultiLevelM3U8(String m3u8Url) throws IOException {
        // Follows master playlists downward, e.g. master then variant: the first pass finds the
        // variant URL, the second finds none, so the variant URL is returned.
        String currentUrl = m3u8Url;
        boolean shouldContinue = true;
        int currentDepth = 0; // 当前解析深度

        // 只要找到子M3U8且未达到最大深度，就继续解析
        while (shouldContinue && currentDepth < MAX_M3U8_DEPTH) {
            // Caps the walk at five fetches; if every level still points onward, the last URL
            // reached is returned.
            currentDepth++; // 深度递增
            String content = downloadM3U8Content(currentUrl);
            String[] lines = content.split("\n");
            boolean isVariantFound = false;
            String nextUrl = null;

            // 遍历内容查找第一个子M3U8链接
            for (String line : lines) {
                String trimLine = line.trim();
                // 包含子M3U8的标志：EXT-X-STREAM-INF标签
                if (trimLine.startsWith("#EXT-X-STREAM-INF")) {
                    // The first .m3u8 line after any STREAM-INF tag is taken, so the first variant
                    // listed is used, not one chosen by bandwidth.
                    isVariantFound = true;
                } else if (isVariantFound && trimLine.toLowerCase().endsWith(".m3u8")) {
                    // 拼接子M3U8完整URL
                    nextUrl = getFullUrl(currentUrl, trimLine);
                    break;
                }
            }

            if (nextUrl != null) {
                // 更新当前URL，继续下一轮解析
                currentUrl = nextUrl;
                Log.d(TAG, "解析子M3U8: " + currentUrl);
            } else {
                // 未找到子M3U8，结束循环
                shouldContinue = false;
            }
        }
        return currentUrl; // 返回最终找到的M3U8链接（可能是子M3U8，也可能是原始链接）
    }

    // 下载M3U8内容（通用方法）
    private String downloadM3U8Content(String m3u8Url) throws IOException {
        // Reads the whole body into memory and decodes it as UTF-8.
        Request request = new Request.Builder().url(m3u8Url).build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("M3U8响应码: " + response.code());
            }
            // 读取M3U8内容
            InputStream is = response.body().byteStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        }
    }

    // 下载M3U8并检测是否包含直接的TS分片（无需多级解析）
    private boolean hasDirectTsSegments(String m3u8Url) throws IOException {
        // The downloaded content is only scanned and then dropped, so the same playlist is fetched
        // again later.
        String content = downloadM3U8Content(m3u8Url);
        for (String line : content.split("\n")) {
            // Any line ending in ".ts" or holding ".ts?" counts, tag lines included.
            if (line.trim().toLowerCase().endsWith(".ts") || line.toLowerCase().contains(".ts?")) {
                return true; // 包含.ts分片，直接解析
            }
        }
        return false; // 不包含，需多级解析
    }

    // 识别下载类型（普通视频或M3U8）
    private int identifyDownloadType(String videoUrl) throws IOException {
        // 1. 根据URL后缀判断
        if (videoUrl.toLowerCase().endsWith(".m3u8")) {
            // Matches only when the URL ends exactly in .m3u8, so "x.m3u8?token=1" goes on to the
            // header check.
            return TYPE_M3U8;
        }
        // 2. 发送HEAD请求获取Content-Type
        try {
            // Any exception from the HEAD step is swallowed, so a server that rejects HEAD still
            // reaches the content check.
            Request headReq = new Request.Builder()
                    .url(videoUrl)
                    .method("HEAD", null)
                    .build();
            try (Response headResp = okHttpClient.newCall(headReq).execute()) {
                // The contains tests are case-sensitive.
                String contentType = headResp.header("Content-Type", "");
                if (contentType.contains("application/x-mpegURL") || contentType.contains("application/vnd.apple.mpegurl")) {
                    return TYPE_M3U8;
                }
            }
        } catch (Exception ignored) {}

        // 3. 读取内容头部判断是否为M3U8
        Request contentReq = new Request.Builder().url(videoUrl).build();
        // A single read of up to 1024 bytes is checked for "#EXTM3U"; a failed GET falls through
        // to TYPE_NORMAL, while an I/O error propagates and addDownload marks the task FAILED.
        try (Response contentResp = okHttpClient.newCall(contentReq).execute()) {
            if (contentResp.isSuccessful() && contentResp.body() != null) {
                byte[] buffer = new byte[1024];
                int len = contentResp.body().byteStream().read(buffer);
                if (len > 0 && new String(buffer, 0, len).contains("#EXTM3U")) {
                    return TYPE_M3U8;
                }
            }
        }
        return TYPE_NORMAL;
    }

    // 启动下载任务（提交到线程池执行）
    private void startDownload(DownloadInfo info) {
        // Each call builds a new task, which is how a resume starts over from what is on disk.
        BaseDownloadTask task = info.type == TYPE_M3U8 ?
                new M3U8DownloadTask(info) : new NormalDownloadTask(info);
        // The task is listed before it runs, so a quick one cannot finish before it is put.
        downloadTasks.put(info.url, task);
        Future<?> future = executorService.submit(task); // 提交任务
        task.setFuture(future);
        // Set on the calling thread: the main thread when reached from addDownload, or whichever
        // thread calls resumeDownload.
        info.status = STATUS_DOWNLOADING;
        notifyProgressChanged(info);
    }

    // 通知进度更新（切换到主线程回调）
    private void notifyProgressChanged(DownloadInfo info) {
        // Posting keeps every callback on the main thread whatever thread changed the info.
        mainHandler.post(() -> {
            if (info.progressListener != null) {
                info.progressListener.onProgress(info); // 触发进度回调
            }
        });
    }

    // 获取文件扩展名（用于普通视频保存）
    private String getFileExtension(String url) {
        try {
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (name.contains(".")) {
                // Everything after the last dot of the last path segment is taken, query string
                // included. Tails longer than 10 characters fall back to ".mp4".
                String ext = name.substring(name.lastIndexOf('.'));
                return ext.length() <= 10 ? ext : ".mp4"; // 过滤异常扩展名
            }
        } catch (Exception ignored) {}
        return ".mp4"; // 默认扩展名
    }

    // 拼接完整URL（处理相对路径和绝对路径）
    private String getFullUrl(String baseUrl, String path) {
        try {
            // The base is parsed only to read its scheme, host and port; a malformed base returns
            // the path unchanged.
            URL base = new URL(baseUrl);
            if (path.startsWith("http://") || path.startsWith("https://")) {
                return path;
            } else if (path.startsWith("/")) {
                return base.getProtocol() + "://" + base.getHost() +
                        (base.getPort() != -1 ? ":" + base.getPort() : "") + path;
            } else {
                String basePath = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
                return basePath + path;
            }
        } catch (MalformedURLException e) {
            return path;
        }
    }

    // 获取基础域名（用于Referer请求头）
    private String getBaseDomain(String url) {
        try {
            URL uri = new URL(url);
            // The path and query are dropped and the port appears only when the URL names one.
            return uri.getProtocol() + "://" + uri.getHost() +
                    (uri.getPort() != -1 ? ":" + uri.getPort() : "");
        } catch (MalformedURLException e) {
            return url;
        }
    }

    // 删除文件
    private boolean deleteFile(File file) {
        // Reports true when the file is already absent.
        if (file.exists()) {
            boolean success = file.delete();
            Log.d(TAG, "删除文件: " + file.getPath() + (success ? "成功" : "失败"));
            return success;
        }
        return true;
    }

    // 递归删除目录（包括所有子文件和子目录）
    private boolean deleteDir(File dir) {
        // Deletes depth-first, because a directory can only be removed once it is empty; a plain
        // file skips straight to delete.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child); // 递归删除子项
                }
            }
        }
        // A child that fails to delete leaves this directory non-empty, so this delete fails too;
        // the result reflects only this directory.
        boolean success = dir.delete();
        Log.d(TAG, "删除目录: " + dir.getPath() + (success ? "成功" : "失败"));
        return success;
    }

    // 暂停下载任务
    public void pauseDownload(String url) {
        // Acts only on a registered task, so a download still in type detection is not paused.
        BaseDownloadTask task = downloadTasks.get(url);
        if (task != null) {
            task.pause(); // 标记为暂停
            DownloadInfo info = getDownloadInfoByUrl(url);
            if (info != null) {
                // Setting PAUSED here means the plain-file task built by a later resume sees
                // PAUSED and continues from the file's length.
                info.status = STATUS_PAUSED;
                notifyProgressChanged(info);
            }
        }
    }

    // 恢复下载任务
    public void resumeDownload(String url) {
        // Restarts without checking the current status; only the plain-file task depends on
        // PAUSED, while the playlist task skips the segments on disk either way.
        DownloadInfo info = getDownloadInfoByUrl(url);
        if (info != null) {
            startDownload(info); // 重新启动任务（断点续传）
        }
    }

    // 删除下载任务（包括文件）
    public void deleteDownload(String url) {
        // Pausing first stops the read loops from writing further before the folder is removed.
        pauseDownload(url); // 先暂停任务
        downloadTasks.remove(url); // 从任务缓存移除
        DownloadInfo info = getDownloadInfoByUrl(url);
        if (info != null) {
            synchronized (downloadList) {
                downloadList.remove(info); // 从下载列表移除
            }
            // 删除文件夹
            if (info.folderPath != null) {
                deleteDir(new File(info.folderPath));
            }
        }
    }

    // 获取下载列表（返回副本）
    public List<DownloadInfo> getDownloadList() {
        // The list is copied, but its elements are the same live DownloadInfo objects the tasks
        // update.
        synchronized (downloadList) {
            return new ArrayList<>(downloadList);
        }
    }

    // 根据URL查找下载信息
    private DownloadInfo getDownloadInfoByUrl(String url) {
        // Returns the first info with a matching URL; adding the same URL twice leaves two
        // entries, and lookups always find the earlier one.
        synchronized (downloadList) {
            for (DownloadInfo info : downloadList) {
                if (info.url.equals(url)) {
                    return info;
                }
            }
            return null;
        }
    }
}
