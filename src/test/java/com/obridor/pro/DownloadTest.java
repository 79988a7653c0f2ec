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
import com.obridor.pro.tool.TabTextSizeAnimator;
import com.obridor.pro.tool.VideoDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

/** Issue 5 (jobs 15-18, 20): downloads, the downloads screen, the offline player, history and likes, the download tools. */
public class DownloadTest extends ApiTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final StorageUtils storage = new StorageUtils(app);
    private final List<File> done = new ArrayList<>();
    private final VideoDownloadManager.DownloadListener finished = new VideoDownloadManager.DownloadListener() {
        public void onProgress(VideoDownloadManager.DownloadTask task) {}
        public void onCompleted(VideoDownloadManager.DownloadTask task) { done.add(task.getOutputFile()); }
        public void onError(VideoDownloadManager.DownloadTask task, String error) {}
        public void onPaused(VideoDownloadManager.DownloadTask task) {}
    };

    @Before
    public void setUp() {
        main.AD_SWITCH = "no";
        index.downloadManager = VideoDownloadManager.getInstance(app);
        index.downloadManager.addDownloadListener(finished);
    }

    @After
    public void tearDown() {
        index.downloadManager.removeDownloadListener(finished);
    }

    @Test
    public void playerPanelDownloadsMp4ToItsFile() throws Exception {
        File out = file("Downloads/城市猎手/第2集.mp4");
        playable(out);
        player.bfyposition = 0;
        ActivityController<player> c = Robolectric.buildActivity(player.class, new Intent(app, player.class)
                .putExtra("vod_id", "2").putExtra("vod_name", "城市猎手")).setup();
        c.get().findViewById(R.id.huancunvod).performClick();
        row(player.hcvodlist, 1).findViewById(R.id.xjclick).performClick();
        assertEquals("已加入下载：第2集", ShadowToast.getTextOfLatestToast());
        waitFor(() -> done.contains(out));
        assertArrayEquals(Media.plain("media/2/0/1.mp4"), Files.readAllBytes(out.toPath()));
        c.destroy();
    }

    @Test
    public void m3u8DownloadsEqualThePlainSegmentsAndPlayOffline() throws Exception {
        File out = file("Downloads/星海迷航/第1集.mp4"), plainOut = file("Downloads/城市猎手/第1集.mp4");
        playable(out);
        playable(plainOut);
        player.downvod("星海迷航", "第1集", api.base() + "media/1/1/0.m3u8", app);
        player.downvod("城市猎手", "第1集", api.base() + "media/2/1/0.m3u8", app);
        waitFor(() -> done.contains(out) && done.contains(plainOut));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int k = 0; k < Media.SEGMENTS; k++) plain.write(Media.plain("media/1/1/0-" + k + ".ts"));
        assertArrayEquals(plain.toByteArray(), Files.readAllBytes(out.toPath()));
        assertEquals(1, file("Downloads/星海迷航").list().length);
        for (String series : new String[] {"星海迷航", "城市猎手"}) { // AES-128 and plain m3u8, merged
            ActivityController<down_player> c = Robolectric.buildActivity(down_player.class,
                    new Intent(app, down_player.class).putExtra("vod_name", series)).setup();
            waitFor(() -> down_player.exoPlayer.isPlaying() && down_player.exoPlayer.getCurrentPosition() >= 5000);
            c.destroy();
        }
    }

    @Test
    public void downsListsTasksAndRunsOrDeletesThem() throws Exception {
        VideoDownloadManager m = index.downloadManager;
        File out = file("Downloads/开心假期/第1集.mp4");
        playable(out);
        String run = m.addDownload(api.base() + "media/3/0/0.mp4", "第1集", "开心假期").getId();
        String drop = m.addDownload(api.base() + "media/3/0/1.mp4", "第2集", "开心假期").getId();
        downs d = Robolectric.buildActivity(downs.class).setup().get();
        d.findViewById(R.id.wbb).performClick();
        int n = downs.progresslist.getAdapter().getItemCount();
        View dropRow = taskRow(drop), runRow = taskRow(run);
        assertEquals("开心假期-第1集", text(runRow, R.id.down_title));
        assertEquals("0.0%", text(runRow, R.id.down_progress));
        runRow.findViewById(R.id.down_start).performClick();
        waitFor(() -> runRow.findViewById(R.id.rootlayout).getVisibility() == View.GONE);
        assertEquals("开心假期-第1集下载完成！", ShadowToast.getTextOfLatestToast());
        assertTrue(out.isFile());
        dropRow.findViewById(R.id.down_del).performClick();
        assertEquals(null, m.getTask(drop));
        assertEquals(n - 2, downs.progresslist.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void downsRowBoundToAnotherTaskShowsOnlyThatTask() throws Exception {
        VideoDownloadManager m = index.downloadManager;
        File out = file("Downloads/团圆饭/第1集.mp4");
        playable(out);
        String first = m.addDownload(api.base() + "media/5/0/0.mp4", "第1集", "团圆饭").getId();
        String second = m.addDownload(api.base() + "media/5/0/1.mp4", "第2集", "团圆饭").getId();
        Robolectric.buildActivity(downs.class).setup();
        int one = downs.downloadTaskList.indexOf(m.getTask(first)), two = downs.downloadTaskList.indexOf(m.getTask(second));
        RecyclerView.Adapter a = downs.progresslist.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(downs.progresslist, 0); // one holder, rebound as on scrolling
        View shown = h.itemView.findViewById(R.id.rootlayout);
        a.bindViewHolder(h, one);
        m.startDownload(first);
        a.bindViewHolder(h, two);
        waitFor(() -> done.contains(out));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, shown.getVisibility()); // the first task's loop ended when the holder was rebound
        assertEquals("0.0%", text(h.itemView, R.id.down_progress));
        a.bindViewHolder(h, one); // finished, so the manager has dropped it: the row stays hidden
        assertEquals(View.GONE, shown.getVisibility());
        a.bindViewHolder(h, two);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("团圆饭-第2集", text(h.itemView, R.id.down_title));
        m.deleteDownload(second);
    }

    @Test
    public void downsListsSeriesNewestFirstOpensAndDeletes() throws Exception {
        episodes("旧剧", 0, "第1集.mp4", "第2集.mp4");
        episodes("新剧", 1, "第1集.mp4");
        Activity d = Robolectric.buildActivity(downs.class).setup().get();
        assertEquals("新剧", text(row(downs.hcvodlist, 0), R.id.title));
        assertEquals("1集", text(row(downs.hcvodlist, 0), R.id.js));
        assertEquals("2集", text(row(downs.hcvodlist, 1), R.id.js));
        row(downs.hcvodlist, 0).findViewById(R.id.click).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(down_player.class.getName(), next.getComponent().getClassName());
        assertEquals("新剧", next.getStringExtra("vod_name"));
        row(downs.hcvodlist, 1).findViewById(R.id.click).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(file("Downloads/旧剧").exists());
        assertEquals(1, downs.hcvodlist.getAdapter().getItemCount());
        assertEquals("新剧", text(row(downs.hcvodlist, 0), R.id.title));
    }

    @Test
    public void downPlayerPlaysSortedFilesAndMovesOn() throws Exception {
        episodes("离线剧", 0, "第10集.mp4", "第2集.mp4", "第1集.mp4");
        ActivityController<down_player> c = Robolectric.buildActivity(down_player.class,
                new Intent(app, down_player.class).putExtra("vod_name", "离线剧")).setup();
        assertEquals("第1集", text(row(down_player.vodlist, 0), R.id.xjtitle));
        assertEquals("第10集", text(row(down_player.vodlist, 2), R.id.xjtitle));
        assertTrue(playing().endsWith("/Downloads/离线剧/第1集.mp4"));
        c.get().findViewById(R.id.vodxyj).performClick();
        assertTrue(playing().endsWith("/第2集.mp4"));
        waitFor(() -> playing().endsWith("/第10集.mp4"));
        waitFor(() -> "没有下一集了哦！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(playing().endsWith("/第10集.mp4"));
        row(down_player.vodlist, 0).findViewById(R.id.xxbjclick).performClick();
        assertTrue(playing().endsWith("/第1集.mp4"));
        c.destroy();
    }

    @Test
    public void downPlayerSpeedFullscreenAndBackOrder() throws Exception {
        episodes("倍速剧", 0, "第1集.mp4");
        ActivityController<down_player> c = Robolectric.buildActivity(down_player.class,
                new Intent(app, down_player.class).putExtra("vod_name", "倍速剧")).setup();
        down_player d = c.get();
        d.findViewById(R.id.vodqp).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
        down_player.vodbeisu.performClick();
        d.findViewById(R.id.clickbeisuc).performClick();
        assertEquals(1.5f, down_player.exoPlayer.getPlaybackParameters().speed, 0);
        d.findViewById(R.id.clickbeisue).performLongClick();
        down_player.player.performLongClick();
        assertEquals(3.0f, down_player.exoPlayer.getPlaybackParameters().speed, 0);
        down_player.player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1.5f, down_player.exoPlayer.getPlaybackParameters().speed, 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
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

    @Test
    public void downPlayerPausesAfterAnEpisodeChangeAndLetsGoWhenClosed() throws Exception {
        episodes("暂停剧", 0, "第1集.mp4", "第2集.mp4");
        ActivityController<down_player> c = Robolectric.buildActivity(down_player.class,
                new Intent(app, down_player.class).putExtra("vod_name", "暂停剧")).setup();
        waitFor(() -> down_player.exoPlayer.isPlaying());
        c.get().findViewById(R.id.vodstopa).performClick();
        assertFalse(down_player.exoPlayer.getPlayWhenReady());
        c.get().findViewById(R.id.vodxyj).performClick(); // the next episode plays...
        waitFor(() -> down_player.exoPlayer.isPlaying());
        c.get().findViewById(R.id.vodstopa).performClick(); // ...and the next tap pauses it
        assertFalse(down_player.exoPlayer.getPlayWhenReady());
        Thread playback = down_player.exoPlayer.getPlaybackLooper().getThread();
        Handler progress = down_player.handler;
        c.destroy();
        playback.join(5000);
        assertFalse("player released", playback.isAlive());
        assertFalse("progress loop removed", progress.hasMessages(0));
    }

    @Test
    public void historyListsNewestFirstOpensPlayerAndClears() throws Exception {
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
        assertEquals(61000L, next.getLongExtra("playetime", -1));
        h.findViewById(R.id.clear).performClick();
        assertEquals(0, histroy.histroyList.getAdapter().getItemCount());
        assertFalse(storage.isFileExists("ls"));
    }

    @Test
    public void historySkipsEntriesWithoutPositionOrTime() throws Exception {
        record("ls/8.txt", "", 2);
        record("ls/6.txt", "img(p6)name(猫咪咖啡馆)jname(第1集)vod_id(6)", 1);
        record("ls/5.txt", "img(p5)name(长安夜话)jname(第2集)vod_id(5)position(1)playertime(61000)", 0);
        Robolectric.buildActivity(histroy.class).setup();
        assertEquals(1, histroy.histroyList.getAdapter().getItemCount());
        assertEquals("长安夜话", text(row(histroy.histroyList, 0), R.id.list_vod_vodtitle));
    }

    @Test
    public void likesListOpensPlayerAndClears() throws Exception {
        record("like/7.txt", "img(p7)title(写字楼的春天)jname(第1集)id(7)", 0);
        Activity l = Robolectric.buildActivity(like.class).setup().get();
        assertEquals("写字楼的春天", text(row(like.histroyList, 0), R.id.list_vod_vodtitle));
        row(like.histroyList, 0).findViewById(R.id.list_vod_cardvoiew).performClick();
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals(player.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("vod_id"));
        l.findViewById(R.id.clear).performClick();
        assertEquals(0, like.histroyList.getAdapter().getItemCount());
        assertFalse(storage.isFileExists("like"));
    }

    @Test
    public void tabTextSizeAnimatorStylesOnlyTheSelectedTab() {
        TabLayout tabs = new TabLayout(new ContextThemeWrapper(app, R.style.Theme_ObriDor));
        tabs.addTab(tabs.newTab().setText("一"));
        tabs.addTab(tabs.newTab().setText("二"));
        new TabTextSizeAnimator(18, 14, true).applyTo(tabs);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        ViewGroup view = tabs.getTabAt(1).view;
        TextView second = null;
        for (int i = 0; i < view.getChildCount(); i++)
            if (view.getChildAt(i) instanceof TextView) second = (TextView) view.getChildAt(i);
        assertEquals(Typeface.NORMAL, second.getTypeface().getStyle());
        assertEquals(14 * app.getResources().getDisplayMetrics().scaledDensity, second.getTextSize(), 0.01);
    }

    @Test
    public void downloadManagerFetchesAFileOnceThroughPauseAndResume() throws Exception {
        List<File> got = new ArrayList<>();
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
        m.pauseDownload(url);
        waitFor(() -> paused[0]);
        m.resumeDownload(url);
        waitFor(() -> m.getDownloadList().isEmpty());
        assertEquals(List.of(file("down/dm.mp4")), got);
        assertEquals(seen[1], seen[0]);
        assertArrayEquals(Media.plain("media/4/0/0.mp4"), Files.readAllBytes(got.get(0).toPath()));
    }

    @Test
    public void m3u8DownloadManagerFetchesSegmentsAndALocalPlaylist() throws Exception {
        M3U8DownloadManager.DownloadInfo info = M3U8DownloadManager.getInstance(app)
                .addDownload(api.base() + "media/2/1/0.m3u8", "ep0", file("m3u8").getPath());
        waitFor(() -> info.status == M3U8DownloadManager.STATUS_COMPLETED);
        assertEquals(100, info.progress);
        String playlist = new String(Files.readAllBytes(new File(info.m3u8Path).toPath()), "UTF-8");
        for (int k = 0; k < Media.SEGMENTS; k++) {
            File ts = new File(info.tsFolder, String.format("%05d.ts", k));
            assertTrue(playlist.contains("file://" + ts.getAbsolutePath()));
            assertArrayEquals(Media.plain("media/2/1/0-" + k + ".ts"), Files.readAllBytes(ts.toPath()));
        }
    }

    private File file(String path) {
        return new File(app.getExternalFilesDir(null), path);
    }

    /** The device's media framework reads a duration from the finished file (Robolectric: registered here). */
    private static void playable(File f) {
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
    }

    private void episodes(String series, long age, String... names) throws Exception {
        for (String n : names) {
            file("Downloads/" + series).mkdirs();
            Files.write(file("Downloads/" + series + "/" + n).toPath(), Media.plain("media/1/0/0.mp4"));
        }
        file("Downloads/" + series).setLastModified(1_000_000_000_000L + age * 60_000);
    }

    private void record(String path, String text, long age) {
        storage.writeFile(path, text);
        file(path).setLastModified(1_000_000_000_000L + age * 60_000);
    }

    private static View row(RecyclerView list, int i) {
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static View taskRow(String id) {
        RecyclerView list = downs.progresslist;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            if (text(v, R.id.down_title).endsWith(index.downloadManager.getTask(id).getFileName())) return v;
        }
        throw new AssertionError(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String playing() {
        return down_player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
