/*
 * Runs the app's download stack end to end against the ApiServer and small HttpServers built
 * inside single tests. It covers VideoDownloadManager (shared through index.downloadManager),
 * DownloadManager, M3U8DownloadManager, the downs and down_player screens, the history and likes
 * lists read from stored files, and the StringSorter and TabTextSizeAnimator helpers. Completion
 * is seen through the finished listener, which adds each completed task's output file to done;
 * tests waitFor that file and then compare its bytes. The screens expose their lists and players
 * as static fields, so assertions read those fields after setup.
 */
package com.obridor.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import com.obridor.pro.activity.down_player;
import com.obridor.pro.activity.downs;
import com.obridor.pro.activity.histroy;
import com.obridor.pro.activity.index;
import com.obridor.pro.activity.like;
import com.obridor.pro.activity.main;
import com.obridor.pro.activity.player;
import com.obridor.pro.tool.DownloadManager;
import com.obridor.pro.tool.M3U8DownloadManager;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.tool.StringSorter;
import com.obridor.pro.tool.TabTextSizeAnimator;
import com.obridor.pro.tool.VideoDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import stub.api.Media;

/** Downloads, the downloads screen, the offline player, history and likes, the download tools. */
public class DownloadTest extends ApiTestBase {
    /**
     * The Robolectric application. Its external files dir is the root StorageUtils uses, so file()
     * and storage resolve the same paths.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final StorageUtils storage = new StorageUtils(app);
    /**
     * Output files of tasks the manager reported as completed; waitFor conditions poll it.
     */
    private final List<File> done = new ArrayList<>();
    /**
     * Only onCompleted records anything; tests watch errors and pauses through the task status
     * instead.
     */
    private final VideoDownloadManager.DownloadListener finished = new VideoDownloadManager.DownloadListener() {
        public void onProgress(VideoDownloadManager.DownloadTask task) {}
        public void onCompleted(VideoDownloadManager.DownloadTask task) { done.add(task.getOutputFile()); }
        public void onError(VideoDownloadManager.DownloadTask task, String error) {}
        public void onPaused(VideoDownloadManager.DownloadTask task) {}
    };

    @Before
    public void setUp() {
        main.AD_SWITCH = "no";
        // The manager is a singleton that keeps tasks across tests. The listener is added here and
        // removed in tearDown, so a listener from an earlier test never fills a later test's done
        // list.
        index.downloadManager = VideoDownloadManager.getInstance(app);
        index.downloadManager.addDownloadListener(finished);
    }

    @After
    public void tearDown() {
        index.downloadManager.removeDownloadListener(finished);
    }

    /**
     * Drives a download from the player's panel: the chosen episode is queued, and the file that
     * lands is compared with the served bytes.
     */
    @Test
    public void playerPanelDownloadsMp4ToItsFile() throws Exception {
        // The path follows Downloads/<series>/<episode>.mp4, the layout the download code writes
        // to.
        File out = file("Downloads/城市猎手/第2集.mp4");
        // Registered before the download starts because the metadata is keyed by absolute path,
        // which does not need the file to exist yet.
        playable(out);
        // A static field of player, reset so a value left by an earlier test does not carry over.
        player.bfyposition = 0;
        ActivityController<player> c = Robolectric.buildActivity(player.class, new Intent(app, player.class)
                .putExtra("vod_id", "2").putExtra("vod_name", "城市猎手")).setup();
        c.get().findViewById(R.id.huancunvod).performClick();
        // Row 1 of player.hcvodlist is the second episode, which matches the 第2集 name and the
        // media/2/0/1.mp4 path expected below.
        row(player.hcvodlist, 1).findViewById(R.id.xjclick).performClick();
        assertEquals("已加入下载：第2集", ShadowToast.getTextOfLatestToast());
        waitFor(() -> done.contains(out));
        // The saved file must equal, byte for byte, the body Media.plain gives for that media
        // path.
        assertArrayEquals(Media.plain("media/2/0/1.mp4"), Files.readAllBytes(out.toPath()));
        c.destroy();
    }

    /**
     * Three VideoDownloadManager downloads: resuming a half file from a server that ignores Range,
     * a fresh download, and downloading again a file that is already complete.
     */
    @Test
    public void videoDownloadManagerRestartsAnIgnoredRangeAndKeepsAWholeFile() throws Exception {
        byte[] body = Media.plain("media/4/0/1.mp4");
        // This server answers 200 with the whole body even when Range is sent.
        HttpServer own = serve(Map.of("v.mp4", body), new ArrayList<>(), null, null);
        File out = file("Downloads/续传剧/第1集.mp4"), whole = file("Downloads/续传剧/第2集.mp4");
        playable(out);
        playable(whole);
        out.getParentFile().mkdirs();
        // With half the body already on disk, the manager asks for a range. Because the reply is
        // the whole body, the manager must start over rather than append, or out would end up 1.5
        // times the body's length.
        Files.write(out.toPath(), Arrays.copyOf(body, body.length / 2));
        VideoDownloadManager m = index.downloadManager;
        m.startDownload(m.addDownload(base(own) + "v.mp4", "第1集", "续传剧").getId()); // the server ignores Range
        m.startDownload(m.addDownload(api.base() + "media/4/0/1.mp4", "第2集", "续传剧").getId());
        waitFor(() -> done.contains(out) && done.contains(whole));
        // A second task for the same file, which is complete by now.
        VideoDownloadManager.DownloadTask again = m.addDownload(api.base() + "media/4/0/1.mp4", "第2集", "续传剧");
        m.startDownload(again.getId()); // the file is already whole: the stand-in answers 416
        // Waits for either end state, so an error fails the assertion below instead of running the
        // wait into its timeout.
        waitFor(() -> again.getStatus() == VideoDownloadManager.DownloadTask.Status.COMPLETED
                || again.getStatus() == VideoDownloadManager.DownloadTask.Status.ERROR);
        own.stop(0);
        assertEquals(VideoDownloadManager.DownloadTask.Status.COMPLETED, again.getStatus());
        assertArrayEquals(body, Files.readAllBytes(out.toPath()));
        assertArrayEquals(body, Files.readAllBytes(whole.toPath()));
    }

    /**
     * Downloads one encrypted and one plain m3u8 through player.downvod, checks that the merged
     * file equals the concatenated plain segments, and then plays both series offline.
     */
    @Test
    public void m3u8DownloadsEqualThePlainSegmentsAndPlayOffline() throws Exception {
        File out = file("Downloads/星海迷航/第1集.mp4"), plainOut = file("Downloads/城市猎手/第1集.mp4");
        playable(out);
        playable(plainOut);
        // Goes through the shared manager, which is why its completions reach the finished
        // listener and done.
        player.downvod("星海迷航", "第1集", api.base() + "media/1/1/0.m3u8", app);
        player.downvod("城市猎手", "第1集", api.base() + "media/2/1/0.m3u8", app);
        waitFor(() -> done.contains(out) && done.contains(plainOut));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // The expected output is every segment, 0 through SEGMENTS - 1, in plain form and in
        // playlist order.
        for (int k = 0; k < Media.SEGMENTS; k++) plain.write(Media.plain("media/1/1/0-" + k + ".ts"));
        assertArrayEquals(plain.toByteArray(), Files.readAllBytes(out.toPath()));
        // Exactly one entry remains in the series folder, so segment files must not be left next
        // to the merged mp4.
        assertEquals(1, file("Downloads/星海迷航").list().length);
        for (String series : new String[] {"星海迷航", "城市猎手"}) { // AES-128 and plain m3u8, merged
            ActivityController<down_player> c = Robolectric.buildActivity(down_player.class,
                    new Intent(app, down_player.class).putExtra("vod_name", series)).setup();
            // Playing past 5000 ms requires that the merged file can be read beyond its first
            // segment.
            waitFor(() -> down_player.exoPlayer.isPlaying() && down_player.exoPlayer.getCurrentPosition() >= 5000);
            c.destroy();
        }
    }

    @Test
    public void videoDownloadManagerDecryptsBySequenceAndFailsOnAMissingSegment() throws Exception {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        HttpServer own = serve(files, new ArrayList<>(), null, null);
        String aes = api.base() + "media/1/1/0", plain = api.base() + "media/2/1/0";
        // MEDIA-SEQUENCE is 1 and the key line gives no IV, so the IV comes from each segment's
        // sequence number under the HLS rules. The two listed segments are the server's 1 and 2
        // and decrypt with IVs 1 and 2, not 0 and 1.
        files.put("seq.m3u8", ("#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:1\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + aes + ".key\"\n"
                + "#EXTINF:4,\n" + aes + "-1.ts\n#EXTINF:4,\n" + aes + "-2.ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8"));
        // missing.ts resolves against own's base and is not in files, so serve answers 404.
        files.put("gap.m3u8", ("#EXTM3U\n#EXTINF:4,\n" + plain + "-0.ts\n#EXTINF:4,\nmissing.ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8"));
        File seq = file("Downloads/序列剧/第1集.mp4"), gap = file("Downloads/序列剧/第2集.mp4");
        playable(seq);
        playable(gap);
        VideoDownloadManager m = index.downloadManager;
        m.startDownload(m.addDownload(base(own) + "seq.m3u8", "第1集", "序列剧").getId());
        VideoDownloadManager.DownloadTask broken = m.addDownload(base(own) + "gap.m3u8", "第2集", "序列剧");
        m.startDownload(broken.getId());
        // Also waits until no thread is inside M3U8Downloader.run, so the failed task's worker has
        // finished before the server stops.
        waitFor(() -> done.contains(seq) && broken.getStatus() != VideoDownloadManager.DownloadTask.Status.DOWNLOADING
                && !running("M3U8Downloader.run"));
        own.stop(0);
        ByteArrayOutputStream expected = new ByteArrayOutputStream(); // segments 1 and 2: IVs 1 and 2
        // k starts at 1 because segment 0 is not in this playlist.
        for (int k = 1; k < Media.SEGMENTS; k++) expected.write(Media.plain("media/1/1/0-" + k + ".ts"));
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(seq.toPath()));
        assertEquals(VideoDownloadManager.DownloadTask.Status.ERROR, broken.getStatus());
        assertEquals("Segment download failed: Failed to download segment: 404", broken.getErrorMessage());
        // The failed episode must never be reported as completed.
        assertFalse(done.contains(gap));
    }

    /**
     * Pauses a playlist while segment 0 is held half-sent and the other segments are still queued,
     * and requires that the task ends PAUSED.
     */
    @Test
    public void videoDownloadManagerPauseEndsAPlaylistWithQueuedSegments() throws Exception {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch release = new CountDownLatch(1);
        StringBuilder list = new StringBuilder("#EXTM3U\n");
        for (int k = 0; k < Media.SEGMENTS; k++) {
            // Segment names are relative, so they resolve against own's base URL.
            list.append("#EXTINF:4,\n").append(k).append(".ts\n");
            files.put(k + ".ts", Media.plain("media/2/1/0-" + k + ".ts"));
        }
        files.put("slow.m3u8", list.toString().getBytes("UTF-8"));
        // 0.ts is the held path: its first half goes out, and the rest waits until release counts
        // down.
        HttpServer own = serve(files, asked, "0.ts", release);
        VideoDownloadManager m = index.downloadManager;
        m.setMaxConcurrentDownloads(1); // segment 0 runs, the others wait in the queue
        String id = m.addDownload(base(own) + "slow.m3u8", "第1集", "暂停剧").getId();
        m.startDownload(id);
        // "0.ts null" is how serve records a request for 0.ts with no Range header, so the single
        // worker is now inside segment 0.
        waitFor(() -> asked.contains("0.ts null"));
        // The pause lands while the other segments are still queued; releasing afterwards lets
        // segment 0 finish so the worker can reach the pause.
        m.pauseDownload(id);
        release.countDown();
        waitFor(() -> !running("M3U8Downloader.run"));
        // Restored because later tests use the same singleton manager.
        m.setMaxConcurrentDownloads(4);
        own.stop(0);
        // Neither the queued segments nor the finishing segment 0 may turn the task into COMPLETED
        // or ERROR.
        assertEquals(VideoDownloadManager.DownloadTask.Status.PAUSED, m.getTask(id).getStatus());
    }

    /**
     * Lists two unstarted tasks on downs, runs one from its row until it completes, and deletes
     * the other.
     */
    @Test
    public void downsListsTasksAndRunsOrDeletesThem() throws Exception {
        VideoDownloadManager m = index.downloadManager;
        File out = file("Downloads/开心假期/第1集.mp4");
        playable(out);
        // Both tasks are only added, not started; downs lists them along with any tasks earlier
        // tests left in the singleton.
        String run = m.addDownload(api.base() + "media/3/0/0.mp4", "第1集", "开心假期").getId();
        String drop = m.addDownload(api.base() + "media/3/0/1.mp4", "第2集", "开心假期").getId();
        downs d = Robolectric.buildActivity(downs.class).setup().get();
        d.findViewById(R.id.wbb).performClick();
        // n includes leftover tasks from other tests, so the final check compares against n
        // instead of a fixed number.
        int n = downs.progresslist.getAdapter().getItemCount();
        View dropRow = taskRow(drop), runRow = taskRow(run);
        assertEquals("开心假期-第1集", text(runRow, R.id.down_title));
        // An unstarted task shows 0.0%.
        assertEquals("0.0%", text(runRow, R.id.down_progress));
        runRow.findViewById(R.id.down_start).performClick();
        // A completed task's row hides its rootlayout; the count at the end shows the task also
        // leaves the list.
        waitFor(() -> runRow.findViewById(R.id.rootlayout).getVisibility() == View.GONE);
        assertEquals("开心假期-第1集下载完成！", ShadowToast.getTextOfLatestToast());
        assertTrue(out.isFile());
        dropRow.findViewById(R.id.down_del).performClick();
        // Deleting drops the task from the manager entirely, so getTask returns null.
        assertEquals(null, m.getTask(drop));
        // n - 2: one row for the finished task and one for the deleted task.
        assertEquals(n - 2, downs.progresslist.getAdapter().getItemCount());
    }

    /**
     * Rebinds a single holder between two tasks, as happens when the list scrolls, and requires
     * that the row shows only the task it is bound to now.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void downsRowBoundToAnotherTaskShowsOnlyThatTask() throws Exception {
        VideoDownloadManager m = index.downloadManager;
        File out = file("Downloads/团圆饭/第1集.mp4");
        playable(out);
        String first = m.addDownload(api.base() + "media/5/0/0.mp4", "第1集", "团圆饭").getId();
        String second = m.addDownload(api.base() + "media/5/0/1.mp4", "第2集", "团圆饭").getId();
        Robolectric.buildActivity(downs.class).setup();
        // Positions of the two tasks in downs' static task list, which the adapter binds by.
        int one = downs.downloadTaskList.indexOf(m.getTask(first)), two = downs.downloadTaskList.indexOf(m.getTask(second));
        RecyclerView.Adapter a = downs.progresslist.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(downs.progresslist, 0); // one holder, rebound as on scrolling
        View shown = h.itemView.findViewById(R.id.rootlayout);
        a.bindViewHolder(h, one);
        // first starts while the holder shows it, and the holder is rebound to second before first
        // can finish.
        m.startDownload(first);
        a.bindViewHolder(h, two);
        waitFor(() -> done.contains(out));
        // Two more seconds of looper time, enough for any update loop still tied to first to run
        // if it had survived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, shown.getVisibility()); // the first task's loop ended when the holder was rebound
        // Still second's own 0.0%, not the finished first task's progress.
        assertEquals("0.0%", text(h.itemView, R.id.down_progress));
        a.bindViewHolder(h, one); // finished, so the manager has dropped it: the row stays hidden
        assertEquals(View.GONE, shown.getVisibility());
        a.bindViewHolder(h, two);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("团圆饭-第2集", text(h.itemView, R.id.down_title));
        // Deleted so this test's unstarted task does not stay in the shared manager for later
        // tests.
        m.deleteDownload(second);
    }

    /**
     * Lists downloaded series newest first with their episode counts, opens one in down_player,
     * and deletes the other after confirmation.
     */
    @Test
    public void downsListsSeriesNewestFirstOpensAndDeletes() throws Exception {
        // Age is in minutes above a fixed base time, so 旧剧 (age 0) is older than 新剧 (age 1) and is
        // listed after it.
        episodes("旧剧", 0, "第1集.mp4", "第2集.mp4");
        episodes("新剧", 1, "第1集.mp4");
        Activity d = Robolectric.buildActivity(downs.class).setup().get();
        assertEquals("新剧", text(row(downs.hcvodlist, 0), R.id.title));
        // js shows the episode file count: one for 新剧 and two for 旧剧.
        assertEquals("1集", text(row(downs.hcvodlist, 0), R.id.js));
        assertEquals("2集", text(row(downs.hcvodlist, 1), R.id.js));
        row(downs.hcvodlist, 0).findViewById(R.id.click).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(down_player.class.getName(), next.getComponent().getClassName());
        assertEquals("新剧", next.getStringExtra("vod_name"));
        // A long click asks for confirmation, and its positive button deletes the whole series
        // folder.
        row(downs.hcvodlist, 1).findViewById(R.id.click).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(file("Downloads/旧剧").exists());
        assertEquals(1, downs.hcvodlist.getAdapter().getItemCount());
        assertEquals("新剧", text(row(downs.hcvodlist, 0), R.id.title));
    }

    /**
     * Plays a series whose file names sort wrongly as plain text, steps to the next episode, lets
     * playback advance on its own, and jumps back from the list.
     */
    @Test
    public void downPlayerPlaysSortedFilesAndMovesOn() throws Exception {
        // Sorted as plain text, 第10集 would come before 第2集 because '1' sorts before '2'; the list
        // must order by episode number instead.
        episodes("离线剧", 0, "第10集.mp4", "第2集.mp4", "第1集.mp4");
        ActivityController<down_player> c = Robolectric.buildActivity(down_player.class,
                new Intent(app, down_player.class).putExtra("vod_name", "离线剧")).setup();
        assertEquals("第1集", text(row(down_player.vodlist, 0), R.id.xjtitle));
        assertEquals("第10集", text(row(down_player.vodlist, 2), R.id.xjtitle));
        // Playback starts on the first file in sorted order.
        assertTrue(playing().endsWith("/Downloads/离线剧/第1集.mp4"));
        c.get().findViewById(R.id.vodxyj).performClick();
        assertTrue(playing().endsWith("/第2集.mp4"));
        // Each file plays to its end, and playback moves on to the next file by itself.
        waitFor(() -> playing().endsWith("/第10集.mp4"));
        // After the last file, the end-of-list toast appears and playback stays on 第10集.
        waitFor(() -> "没有下一集了哦！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(playing().endsWith("/第10集.mp4"));
        // Tapping row 0 jumps straight back to the first file.
        row(down_player.vodlist, 0).findViewById(R.id.xxbjclick).performClick();
        assertTrue(playing().endsWith("/第1集.mp4"));
        c.destroy();
    }

    @Test
    public void episodeNamesSortByTheirChineseOrLongNumbers() {
        // Chinese numerals are compared by value: 九 is 9, 十一 is 11, 二十 is 20 and 一百零五 is 105.
        assertEquals(List.of("第九集", "第十一集", "第二十集", "第一百零五集"),
                StringSorter.sortAsc(List.of("第二十集", "第一百零五集", "第十一集", "第九集")));
        // Bare units still compare by value: 十 (10) sorts before 百 (100).
        assertEquals(List.of("第十集", "第百集"), StringSorter.sortAsc(List.of("第百集", "第十集")));
        // A 20-digit number is beyond the range of long, yet it still sorts after 9.
        assertEquals(List.of("9.mp4", "12345678901234567890.mp4"), StringSorter.sortAsc(List.of("12345678901234567890.mp4", "9.mp4")));
    }

    /**
     * Covers speed selection, the press-and-hold speed-up, and the order in which back undoes the
     * speed panel, then landscape, and then finishes the activity.
     */
    @Test
    public void downPlayerSpeedFullscreenAndBackOrder() throws Exception {
        episodes("倍速剧", 0, "第1集.mp4");
        ActivityController<down_player> c = Robolectric.buildActivity(down_player.class,
                new Intent(app, down_player.class).putExtra("vod_name", "倍速剧")).setup();
        down_player d = c.get();
        d.findViewById(R.id.vodqp).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
        down_player.vodbeisu.performClick();
        // clickbeisuc sets 1.5x, as the assertion that follows shows.
        d.findViewById(R.id.clickbeisuc).performClick();
        assertEquals(1.5f, down_player.exoPlayer.getPlaybackParameters().speed, 0);
        // A long press on the player plays at 3.0x, and lifting the finger (ACTION_UP) returns to
        // the chosen 1.5x.
        d.findViewById(R.id.clickbeisue).performLongClick();
        down_player.player.performLongClick();
        assertEquals(3.0f, down_player.exoPlayer.getPlaybackParameters().speed, 0);
        down_player.player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1.5f, down_player.exoPlayer.getPlaybackParameters().speed, 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back closes the speed panel only, the second leaves landscape for portrait,
        // and only the third finishes the activity.
        d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(down_player.showbeisu);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
        d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
        assertFalse(d.isFinishing());
        d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(d.isFinishing());
        c.destroy();
    }

    /**
     * Pauses playback, moves to the next episode, pauses again, and requires that destroying the
     * activity releases the player and stops the progress loop.
     */
    @Test
    public void downPlayerPausesAfterAnEpisodeChangeAndLetsGoWhenClosed() throws Exception {
        episodes("暂停剧", 0, "第1集.mp4", "第2集.mp4");
        ActivityController<down_player> c = Robolectric.buildActivity(down_player.class,
                new Intent(app, down_player.class).putExtra("vod_name", "暂停剧")).setup();
        waitFor(() -> down_player.exoPlayer.isPlaying());
        // vodstopa toggles pause; playWhenReady false is the paused state.
        c.get().findViewById(R.id.vodstopa).performClick();
        assertFalse(down_player.exoPlayer.getPlayWhenReady());
        c.get().findViewById(R.id.vodxyj).performClick(); // the next episode plays...
        waitFor(() -> down_player.exoPlayer.isPlaying());
        c.get().findViewById(R.id.vodstopa).performClick(); // ...and the next tap pauses it
        assertFalse(down_player.exoPlayer.getPlayWhenReady());
        // Captured before destroy so both can still be checked after the activity is gone.
        Thread playback = down_player.exoPlayer.getPlaybackLooper().getThread();
        Handler progress = down_player.handler;
        c.destroy();
        // Waits up to 5 seconds; a released player's playback thread ends.
        playback.join(5000);
        assertFalse("player released", playback.isAlive());
        // Messages with what 0 drive the progress loop, and none may remain after destroy.
        assertFalse("progress loop removed", progress.hasMessages(0));
    }

    /**
     * Lists two history records newest first, opens the player from one with its saved episode and
     * time, and clears the history.
     */
    @Test
    public void historyListsNewestFirstOpensPlayerAndClears() throws Exception {
        // Records are name(value) fields, and 5.txt gets the later time so it is listed first.
        record("ls/5.txt", "img(p5)name(长安夜话)jname(第2集)vod_id(5)position(1)playertime(61000)", 1);
        record("ls/3.txt", "img(p3)name(开心假期)jname(第1集)vod_id(3)position(0)playertime(0)", 0);
        Activity h = Robolectric.buildActivity(histroy.class).setup().get();
        assertEquals("长安夜话", text(row(histroy.histroyList, 0), R.id.list_vod_vodtitle));
        assertEquals("看到:第2集", text(row(histroy.histroyList, 0), R.id.list_vod_blurb));
        assertEquals("开心假期", text(row(histroy.histroyList, 1), R.id.list_vod_vodtitle));
        row(histroy.histroyList, 0).findViewById(R.id.list_vod_cardvoiew).performClick();
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(player.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("vod_id"));
        assertEquals(1, next.getIntExtra("position", -1));
        // playertime from the record arrives as the extra named "playetime", spelled as the player
        // reads it.
        assertEquals(61000L, next.getLongExtra("playetime", -1));
        h.findViewById(R.id.clear).performClick();
        assertEquals(0, histroy.histroyList.getAdapter().getItemCount());
        // Clearing removes the whole ls folder, not just the files in it.
        assertFalse(storage.isFileExists("ls"));
    }

    @Test
    public void historySkipsEntriesWithoutPositionOrTime() throws Exception {
        // Both an empty record and a record without position and playertime are left out, so only
        // 5.txt's entry shows.
        record("ls/8.txt", "", 2);
        record("ls/6.txt", "img(p6)name(猫咪咖啡馆)jname(第1集)vod_id(6)", 1);
        record("ls/5.txt", "img(p5)name(长安夜话)jname(第2集)vod_id(5)position(1)playertime(61000)", 0);
        Robolectric.buildActivity(histroy.class).setup();
        assertEquals(1, histroy.histroyList.getAdapter().getItemCount());
        assertEquals("长安夜话", text(row(histroy.histroyList, 0), R.id.list_vod_vodtitle));
    }

    @Test
    public void likesListOpensPlayerAndClears() throws Exception {
        // Likes use other field names than history: title and id instead of name and vod_id.
        record("like/7.txt", "img(p7)title(写字楼的春天)jname(第1集)id(7)", 0);
        Activity l = Robolectric.buildActivity(like.class).setup().get();
        assertEquals("写字楼的春天", text(row(like.histroyList, 0), R.id.list_vod_vodtitle));
        row(like.histroyList, 0).findViewById(R.id.list_vod_cardvoiew).performClick();
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals(player.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("vod_id"));
        l.findViewById(R.id.clear).performClick();
        assertEquals(0, like.histroyList.getAdapter().getItemCount());
        // As with history, clearing removes the like folder itself.
        assertFalse(storage.isFileExists("like"));
    }

    @Test
    public void tabTextSizeAnimatorStylesOnlyTheSelectedTab() {
        // TabLayout needs a Material theme, so the app theme is wrapped around the application
        // context.
        TabLayout tabs = new TabLayout(new ContextThemeWrapper(app, R.style.Theme_ObriDor));
        tabs.addTab(tabs.newTab().setText("一"));
        tabs.addTab(tabs.newTab().setText("二"));
        // Going by the check below, 14 is the size an unselected tab ends at.
        new TabTextSizeAnimator(18, 14, true).applyTo(tabs);
        // Tab 1 is selected and then deselected, so it must return to normal style and the smaller
        // size.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        ViewGroup view = tabs.getTabAt(1).view;
        TextView second = null;
        for (int i = 0; i < view.getChildCount(); i++)
            if (view.getChildAt(i) instanceof TextView) second = (TextView) view.getChildAt(i);
        assertEquals(Typeface.NORMAL, second.getTypeface().getStyle());
        // The size is in pixels: 14 sp times scaledDensity.
        assertEquals(14 * app.getResources().getDisplayMetrics().scaledDensity, second.getTextSize(), 0.01);
    }

    /**
     * DownloadManager is a separate singleton that reports by url. A download paused at once and
     * then resumed must deliver the whole file exactly once.
     */
    @Test
    public void downloadManagerFetchesAFileOnceThroughPauseAndResume() throws Exception {
        List<File> got = new ArrayList<>();
        // Holds the last downloaded and total byte counts reported through onProgress.
        long[] seen = new long[2];
        boolean[] paused = new boolean[1];
        DownloadManager m = DownloadManager.getInstance(app);
        String url = api.base() + "media/4/0/0.mp4";
        m.addDownload(url, "dm.mp4", new DownloadManager.DownloadListener() {
            public void onProgress(String url, long downloaded, long total) { seen[0] = downloaded; seen[1] = total; }
            public void onPaused(String url) { paused[0] = true; }
            public void onComplete(String url, File file) { got.add(file); }
            public void onError(String url, String error) {}
            public void onCanceled(String url) {}
        });
        // Paused right after being added; the test waits for onPaused before resuming.
        m.pauseDownload(url);
        waitFor(() -> paused[0]);
        m.resumeDownload(url);
        // A finished download leaves the manager's list, which marks the end.
        waitFor(() -> m.getDownloadList().isEmpty());
        // The file lands in down/<name> under the external files dir, and onComplete fired only
        // once despite the pause.
        assertEquals(List.of(file("down/dm.mp4")), got);
        // The last progress report covers the full total.
        assertEquals(seen[1], seen[0]);
        assertArrayEquals(Media.plain("media/4/0/0.mp4"), Files.readAllBytes(got.get(0).toPath()));
    }

    /**
     * Runs a DownloadManager download to completion, repeats it on the already-complete file,
     * resumes a half file from a server that ignores Range, and retries a url that first answered
     * 404.
     */
    @Test
    public void downloadManagerFinishesAWholeFileRestartsAnIgnoredRangeAndTakesARetry() throws Exception {
        List<String> events = new ArrayList<>();
        DownloadManager.DownloadListener log = new DownloadManager.DownloadListener() {
            public void onProgress(String url, long downloaded, long total) {}
            public void onPaused(String url) {}
            public void onComplete(String url, File file) { events.add("done " + file.getName()); }
            public void onError(String url, String error) { events.add("error " + error); }
            public void onCanceled(String url) {}
        };
        DownloadManager m = DownloadManager.getInstance(app);
        byte[] body = Media.plain("media/4/0/1.mp4");
        Map<String, byte[]> files = new ConcurrentHashMap<>(Map.of("v.mp4", body));
        HttpServer own = serve(files, new ArrayList<>(), null, null);
        m.addDownload(api.base() + "media/4/0/1.mp4", "whole.mp4", log);
        // Waits for both the callback and the emptied list before the same name is added again.
        waitFor(() -> events.size() == 1);
        waitFor(() -> m.getDownloadList().isEmpty());
        m.addDownload(api.base() + "media/4/0/1.mp4", "whole.mp4", log); // already whole: the stand-in answers 416
        file("down").mkdirs();
        // Half the body already on disk, so the manager asks own for a range, which own ignores.
        Files.write(file("down/half.mp4").toPath(), Arrays.copyOf(body, body.length / 2));
        m.addDownload(base(own) + "v.mp4", "half.mp4", log); // the server ignores Range
        m.addDownload(base(own) + "later.mp4", "later.mp4", log); // not there yet: 404
        // Four events: the first whole download, the repeat on the complete file, half.mp4, and
        // the 404 error.
        waitFor(() -> events.size() == 4);
        files.put("later.mp4", body);
        // The same url is added again once the file exists, and it must run again despite the
        // earlier failure.
        m.addDownload(base(own) + "later.mp4", "later.mp4", log);
        waitFor(() -> events.size() == 5);
        own.stop(0);
        // Sorted because the concurrent downloads may report in any order.
        Collections.sort(events);
        // "done whole.mp4" appears twice because the 416 answer for a complete file also counts as
        // completion.
        assertEquals(List.of("done half.mp4", "done later.mp4", "done whole.mp4", "done whole.mp4", "error 服务器错误: 404"), events);
        assertArrayEquals(body, Files.readAllBytes(file("down/half.mp4").toPath()));
        assertArrayEquals(body, Files.readAllBytes(file("down/whole.mp4").toPath()));
    }

    /**
     * M3U8DownloadManager saves each segment under a numbered name and writes a playlist that
     * points at those local files.
     */
    @Test
    public void m3u8DownloadManagerFetchesSegmentsAndALocalPlaylist() throws Exception {
        M3U8DownloadManager.DownloadInfo info = M3U8DownloadManager.getInstance(app)
                .addDownload(api.base() + "media/2/1/0.m3u8", "ep0", file("m3u8").getPath());
        waitFor(() -> info.status == M3U8DownloadManager.STATUS_COMPLETED);
        assertEquals(100, info.progress);
        String playlist = new String(Files.readAllBytes(new File(info.m3u8Path).toPath()), "UTF-8");
        for (int k = 0; k < Media.SEGMENTS; k++) {
            // Segments are saved under five-digit zero-padded indices, for example 00003.ts.
            File ts = new File(info.tsFolder, String.format("%05d.ts", k));
            assertTrue(playlist.contains("file://" + ts.getAbsolutePath()));
            assertArrayEquals(Media.plain("media/2/1/0-" + k + ".ts"), Files.readAllBytes(ts.toPath()));
        }
    }

    /**
     * One playlist lists absolute URLs on the ApiServer, and the other lists relative URLs with a
     * query string; each download must get its own folder and the right bytes.
     */
    @Test
    public void m3u8DownloadManagerTakesAbsoluteAndQueryUrlsIntoFoldersOfTheirNames() throws Exception {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        HttpServer own = serve(files, new ArrayList<>(), null, null);
        StringBuilder absolute = new StringBuilder("#EXTM3U\n"), query = new StringBuilder("#EXTM3U\n");
        for (int k = 0; k < Media.SEGMENTS; k++) {
            // Absolute segment URLs point at the ApiServer, not at own.
            absolute.append("#EXTINF:4,\n").append(api.base()).append("media/2/1/0-").append(k).append(".ts\n");
            // Relative segment names with a query string resolve against own's base URL.
            query.append("#EXTINF:4,\n").append(k).append(".ts?t=1\n");
            // Stored under names without the query, because serve looks up only the request path.
            files.put(k + ".ts", Media.plain("q-" + k + ".ts"));
        }
        files.put("a.m3u8", absolute.toString().getBytes("UTF-8"));
        files.put("q.m3u8", query.toString().getBytes("UTF-8"));
        M3U8DownloadManager m = M3U8DownloadManager.getInstance(app);
        M3U8DownloadManager.DownloadInfo a = m.addDownload(base(own) + "a.m3u8", "绝对", file("m3u8").getPath());
        M3U8DownloadManager.DownloadInfo q = m.addDownload(base(own) + "q.m3u8", "查询", file("m3u8").getPath());
        // Different names give different folders, so the two concurrent downloads do not write
        // into each other's files.
        assertFalse(a.folderPath.equals(q.folderPath));
        // Compared with >=, so the wait also ends on any status ranked above COMPLETED; the
        // assertions then require exactly COMPLETED.
        waitFor(() -> a.status >= M3U8DownloadManager.STATUS_COMPLETED && q.status >= M3U8DownloadManager.STATUS_COMPLETED);
        own.stop(0);
        assertEquals(M3U8DownloadManager.STATUS_COMPLETED, a.status);
        assertEquals(M3U8DownloadManager.STATUS_COMPLETED, q.status);
        for (int k = 0; k < Media.SEGMENTS; k++) {
            String ts = String.format("%05d.ts", k);
            assertArrayEquals(Media.plain("media/2/1/0-" + k + ".ts"), Files.readAllBytes(new File(a.tsFolder, ts).toPath()));
            assertArrayEquals(Media.plain("q-" + k + ".ts"), Files.readAllBytes(new File(q.tsFolder, ts).toPath()));
        }
        // The query strings do not carry over into the local playlist.
        assertFalse(new String(Files.readAllBytes(new File(q.m3u8Path).toPath()), "UTF-8").contains("?t=1"));
    }

    /**
     * Pauses a plain file download at its midpoint and resumes it; the resume must ask for the
     * remaining range.
     */
    @Test
    public void m3u8DownloadManagerResumesAPausedFileFromItsEnd() throws Exception {
        byte[] body = Media.plain("media/4/0/1.mp4");
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch release = new CountDownLatch(1);
        // v.mp4 is held at half its length until release counts down.
        HttpServer own = serve(Map.of("v.mp4", body), asked, "v.mp4", release);
        String url = base(own) + "v.mp4";
        M3U8DownloadManager m = M3U8DownloadManager.getInstance(app);
        M3U8DownloadManager.DownloadInfo info = m.addDownload(url, "plain", file("m3u8").getPath());
        // Waits until exactly the first half has arrived.
        waitFor(() -> info.downloadedSize == body.length / 2);
        m.pauseDownload(url);
        release.countDown();
        // Waits for the paused run to leave NormalDownloadTask.run, so the resumed run does not
        // overlap it.
        waitFor(() -> !running("NormalDownloadTask.run"));
        m.resumeDownload(url);
        waitFor(() -> info.status >= M3U8DownloadManager.STATUS_COMPLETED);
        own.stop(0);
        // The resumed request asked for bytes from body.length / 2 onward.
        assertTrue(asked.toString(), asked.contains("v.mp4 bytes=" + body.length / 2 + "-"));
        // The server ignores Range, so its whole answer is written from the start.
        assertArrayEquals(body, Files.readAllBytes(new File(info.folderPath, "plain.mp4").toPath()));
    }

    /**
     * A server of the test's own, for what the stand-in does not do: it answers each path of files
     * with 200 and the whole body whatever Range asks, as some servers do (404 for others), notes
     * each request as "path Range", and sends the held path's second half only once release opens.
     */
    private static HttpServer serve(Map<String, byte[]> files, List<String> asked, String held, CountDownLatch release) throws Exception {
        // Bound to loopback on a free port.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets a held request block only its own thread; daemon threads keep a
        // handler still waiting on release from holding the JVM open.
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", ex -> {
            // The path without its leading slash is the key into files; the query string is not
            // part of it.
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = files.get(path);
            // getFirst returns null when no Range was sent, which gives entries such as "0.ts
            // null".
            asked.add(path + " " + ex.getRequestHeaders().getFirst("Range"));
            if (body == null || ex.getRequestMethod().equals("HEAD")) {
                if (body != null) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                // -1 means no body follows. A HEAD answer for a known path still carries
                // Content-Length, so a client learns the size.
                ex.sendResponseHeaders(body == null ? 404 : 200, -1);
            } else {
                // For the held path, half is body.length / 2; for any other path the whole body
                // goes in the first write, and the second write is zero bytes long.
                int half = path.equals(held) ? body.length / 2 : body.length;
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body, 0, half);
                ex.getResponseBody().flush();
                try {
                    // Content-Length already promised the full length, so the client keeps reading
                    // until the second half arrives.
                    if (half < body.length) release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, then sends the rest anyway.
                    Thread.currentThread().interrupt();
                }
                ex.getResponseBody().write(body, half, body.length - half);
            }
            ex.close();
        });
        s.start();
        return s;
    }

    private static String base(HttpServer s) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    /** Whether some thread is inside the named method ("M3U8Downloader.run"...). */
    private static boolean running(String method) {
        // Scans every live thread's stack. Nested classes also match, because
        // "...$M3U8Downloader.run" ends with "M3U8Downloader.run".
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack) if ((e.getClassName() + "." + e.getMethodName()).endsWith(method)) return true;
        return false;
    }

    private File file(String path) {
        return new File(app.getExternalFilesDir(null), path);
    }

    /** The device's media framework reads a duration from the finished file (Robolectric: registered here). */
    private static void playable(File f) {
        // Keyed by absolute path, so it can be registered before the file exists.
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
    }

    private void episodes(String series, long age, String... names) throws Exception {
        for (String n : names) {
            file("Downloads/" + series).mkdirs();
            // Every episode gets the same small media file.
            Files.write(file("Downloads/" + series + "/" + n).toPath(), Media.plain("media/1/0/0.mp4"));
        }
        // The folder's time is set after its files are written, because writing a file into a
        // folder updates the folder's time. A larger age means a newer folder.
        file("Downloads/" + series).setLastModified(1_000_000_000_000L + age * 60_000);
    }

    private void record(String path, String text, long age) {
        storage.writeFile(path, text);
        // Set after writing, because the write itself would update the time.
        file(path).setLastModified(1_000_000_000_000L + age * 60_000);
    }

    private static View row(RecyclerView list, int i) {
        // Idles the looper until the adapter is attached and row i has been laid out.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static View taskRow(String id) {
        RecyclerView list = downs.progresslist;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            // Matched by title suffix: the title reads series-episode, and the task's file name is
            // the episode part.
            if (text(v, R.id.down_title).endsWith(index.downloadManager.getTask(id).getFileName())) return v;
        }
        throw new AssertionError(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String playing() {
        // The URI of the item the player holds now, which for downloads is a path under Downloads.
        return down_player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
