/*
 * Drives the online player activity through Robolectric against the API at api.base(), with a user
 * written to storage and registered with the server before each test. Each test calls open to
 * start player with video 1's extras, then waits until the episode name, the related list and the
 * comment list are all set. Assertions read player's static fields (exoPlayer, lists, text views)
 * and the ls/ and like/ files the activity writes through StorageUtils. Helpers bind RecyclerView
 * rows by hand in order to click them, send the back key, and capture danmaku text through a
 * Canvas that records drawText. The After hook tears down whatever controller is still open.
 */
package com.obridor.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obridor.pro.activity.player;
import com.obridor.pro.tool.StorageUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The online player against the API stand-in (video 1 星海迷航: 2 sources of 3 episodes). */
public class PlayerTest extends ApiTestBase {
    /**
     * Built on the same application context the activity runs in, so the files read here are the
     * ones the activity wrote.
     */
    private final StorageUtils storage = new StorageUtils(RuntimeEnvironment.getApplication());
    /**
     * Null until open runs. A test that destroys the activity itself sets it back to null so that
     * leave does not destroy it a second time.
     */
    private ActivityController<player> controller;
    private player activity;

    /**
     * Writes the stored credentials and registers the same user with the server, so the local
     * account and the server's account match before any screen starts.
     */
    @Before
    public void signedIn() throws Exception {
        storage.writeFile("user/user.x", "user(u1)pass(p1)");
        get("reguser&user=u1&pass=p1");
    }

    @After
    public void leave() {
        // Runs pause, stop and destroy in lifecycle order, so each test's activity has finished
        // before the next test builds its own.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Returns the whole reply body of api.php?type=query. The \A delimiter matches only at the
     * start of input, so next() yields the entire body as one token; on an empty body next()
     * throws NoSuchElementException.
     */
    private static String get(String query) throws Exception {
        try (Scanner s = new Scanner(new URL(api.base() + "api.php?type=" + query).openStream(), StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * The cover URL sent as vod_pic. It is also the img(...) value expected in the history and
     * like entries.
     */
    private static String pic() {
        return api.base() + "cover/1.png";
    }

    /** Starts player with the extras a video card puts (history cards add position and playetime) and waits for the page. */
    private void open(Intent extras) {
        // setClass keeps any extras already on the caller's intent, such as position and
        // playetime, and then adds the three extras every card puts.
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), player.class)
                .putExtra("vod_name", "星海迷航").putExtra("vod_id", "1").putExtra("vod_pic", pic());
        // setup takes the activity through create, start and resume, so its loading begins before
        // the wait below.
        controller = Robolectric.buildActivity(player.class, intent).setup();
        activity = controller.get();
        // The three fields are filled separately as their data arrives. Assertions on title, lists
        // or playback are only reliable once all three are non-null.
        waitFor(() -> player.jname != null && player.recxgtjlist.getAdapter() != null && player.commentlist.getAdapter() != null);
    }

    private static String playing() {
        // The URI handed to ExoPlayer, in the form base + "media/<vod>/<source>/<episode>", for
        // example media/1/0/0.mp4 for source 0, episode 0. Tests read it right after a click,
        // without waiting.
        return player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Binds row pos of a list the way the RecyclerView does and clicks the view the adapter listens on. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, int pos) {
        // Creates a new holder on every call instead of reusing one. Two calls for the same
        // position therefore give two independent views, which the comment test relies on to check
        // what a fresh bind shows.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(pos));
        adapter.onBindViewHolder(holder, pos);
        return holder.itemView;
    }

    private static void click(RecyclerView list, int pos, int id) {
        row(list, pos).findViewById(id).performClick();
    }

    private void back() {
        // Sends only an ACTION_DOWN event straight to onKeyDown. Each call is one back press, and
        // the test checks its effect step by step.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void playsFirstEpisodeThenSwitchesSourceEpisodeAndWritesHistory() {
        // With no extra intent data, the player starts at source 0, episode 0, and the label shows
        // source name and episode count.
        open(new Intent());
        assertEquals("星海迷航", player.biaoti.getText().toString());
        assertEquals(2, player.bfylist.getAdapter().getItemCount());
        assertEquals(3, player.vod_xjlist.getAdapter().getItemCount());
        assertEquals("高清(3集)", player.vodplayerlx.getText().toString());
        assertEquals(api.base() + "media/1/0/0.mp4", playing());
        // Waits for 2.5 s of playback, so the history entry holds a nonzero playertime. The regex
        // only accepts four digits with a leading 1-9, that is 1000 to 9999 ms.
        waitFor(() -> player.exoPlayer.getCurrentPosition() >= 2500);
        assertEquals(View.GONE, player.jxlayout.getVisibility());
        String ls = storage.readFile("ls/1.txt");
        // The history line lists img, name, jname, vod_id, position (the episode index, here 0)
        // and playertime in milliseconds, with no separators.
        assertTrue(ls, ls.matches("img\\(" + pic() + "\\)name\\(星海迷航\\)jname\\(第1集\\)vod_id\\(1\\)position\\(0\\)playertime\\([1-9][0-9]{3}\\)"));

        // Choosing source row 1 relabels the source and restarts at episode 0 of that source,
        // which is an m3u8 stream instead of mp4.
        click(player.bfylist, 1, R.id.bfyclick);
        assertEquals("极速(3集)", player.vodplayerlx.getText().toString());
        assertEquals(api.base() + "media/1/1/0.m3u8", playing());
        // Checking the URI only proves the item was set. Waiting for real playback past 5 s proves
        // the encrypted segments were fetched and decrypted.
        waitFor(() -> player.exoPlayer.isPlaying() && player.exoPlayer.getCurrentPosition() >= 5000); // AES-128 m3u8
        click(player.vod_xjlist, 1, R.id.xjclick);
        assertEquals(api.base() + "media/1/1/1.m3u8", playing());
        // Compared exactly: switching the episode rewrites the history at once with position 1 and
        // playertime 0.
        assertEquals("img(" + pic() + ")name(星海迷航)jname(第2集)vod_id(1)position(1)playertime(0)", storage.readFile("ls/1.txt"));
        // Each vodxyj click steps xjposition by one: 1 to 2 plays media/1/1/2.m3u8.
        activity.findViewById(R.id.vodxyj).performClick();
        assertEquals(api.base() + "media/1/1/2.m3u8", playing());
        // On the last episode (index 2 of 3), the next click only shows a toast and xjposition
        // stays at 2.
        activity.findViewById(R.id.vodxyj).performClick();
        assertEquals("没有下一集了哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, player.xjposition);
    }

    @Test
    public void historyEntryResumesAtItsEpisodeAndTime() {
        // The history card's extras are "position" (episode index) and "playetime" (milliseconds),
        // spelled exactly so.
        open(new Intent().putExtra("position", 1).putExtra("playetime", 2000L));
        assertEquals(1, player.xjposition);
        assertEquals(api.base() + "media/1/0/1.mp4", playing());
        waitFor(() -> player.exoPlayer.isPlaying());
        // Once playing, the position is at or past the resume point of 2000 ms.
        assertTrue(player.exoPlayer.getCurrentPosition() >= 2000);
        waitFor(() -> player.exoPlayer.getCurrentPosition() >= 3000);
        // Destroying the activity writes the final history entry. Nulling controller keeps leave
        // from destroying it again.
        controller.pause().stop().destroy();
        controller = null;
        String ls = storage.readFile("ls/1.txt");
        // Playback reached 3000 ms before destroy, and the regex accepts 3000 to 3999 ms for the
        // stored playertime.
        assertTrue(ls, ls.matches(".*jname\\(第2集\\)vod_id\\(1\\)position\\(1\\)playertime\\(3[0-9]{3}\\)"));
    }

    @Test
    public void speedSeekFullscreenAndBackWorkAsInDownPlayer() {
        open(new Intent());
        waitFor(() -> player.exoPlayer.getDuration() > 0);
        // clickbeisuc sets 1.5x. The long presses below raise it to 3x only while held.
        activity.findViewById(R.id.clickbeisuc).performClick();
        assertEquals(1.5f, player.exoPlayer.getPlaybackParameters().speed, 0);
        activity.findViewById(R.id.clickbeisue).performLongClick();
        player.player.performLongClick();
        assertEquals(3.0f, player.exoPlayer.getPlaybackParameters().speed, 0);
        // A bare ACTION_UP on the player view ends the hold and restores the speed chosen before
        // it, 1.5x, not 1.0x.
        player.player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1.5f, player.exoPlayer.getPlaybackParameters().speed, 0);

        waitFor(() -> player.vodprogress.getMax() > 0);
        // Replays a user drag through the listener the shadow captured: start tracking, set
        // progress, stop tracking. The exact 3000 position shows that progress units map one to
        // one onto milliseconds.
        shadowOf(player.vodprogress).getOnSeekBarChangeListener().onStartTrackingTouch(player.vodprogress);
        player.vodprogress.setProgress(3000);
        shadowOf(player.vodprogress).getOnSeekBarChangeListener().onStopTrackingTouch(player.vodprogress);
        assertEquals(3000, player.exoPlayer.getCurrentPosition());

        // Fullscreen switches to landscape and hides the description block.
        player.vodqp.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, player.voddesclayout.getVisibility());
        // Opens the episode panel so the three presses below can show the order. The first press
        // closes the panel and stays fullscreen, the second returns to portrait, and only the
        // third finishes the activity.
        activity.findViewById(R.id.showxjlay).performClick();
        back();
        assertFalse(player.showxjlayout);
        assertTrue(player.vod_qp);
        back();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, player.voddesclayout.getVisibility());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relatedVideoReloadsThePlayerInPlace() {
        open(new Intent());
        // Skips related rows titled like the current video, so the click loads a different one.
        int pos = 0;
        while (text(row(player.recxgtjlist, pos), R.id.list_vod_vodtitle).equals("星海迷航")) pos++;
        String title = text(row(player.recxgtjlist, pos), R.id.list_vod_vodtitle);
        click(player.recxgtjlist, pos, R.id.list_vod_cardvoiew);
        waitFor(() -> player.jname != null);
        assertEquals(title, player.biaoti.getText().toString());
        // vod_id now holds the related video's id, so the expected URLs are built from it.
        assertEquals(api.base() + "media/" + player.vod_id + "/0/0.mp4", playing());
        click(player.bfylist, 1, R.id.bfyclick);
        assertEquals(api.base() + "media/" + player.vod_id + "/1/0.m3u8", playing());
        waitFor(() -> player.exoPlayer.isPlaying() && player.exoPlayer.getCurrentPosition() >= 5000); // plain m3u8
        // No new activity was started: the same player reloaded in place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // History is keyed by the new video's id and holds its title.
        assertTrue(storage.readFile("ls/" + player.vod_id + ".txt").contains("name(" + title + ")"));
    }

    @Test
    public void likeButtonWritesAndRemovesTheLikeEntry() {
        open(new Intent());
        // A first click writes like/1.txt, with title and id in place of the history file's name
        // and vod_id. A second click deletes the file and restores the label.
        activity.findViewById(R.id.setlike).performClick();
        assertEquals("img(" + pic() + ")title(星海迷航)jname(第1集)id(1)", storage.readFile("like/1.txt"));
        assertEquals("已收藏", player.liketext.getText().toString());
        activity.findViewById(R.id.setlike).performClick();
        assertFalse(storage.isFileExists("like/1.txt"));
        assertEquals("收藏", player.liketext.getText().toString());
    }

    @Test
    public void commentsPostReplyExpandAndRefuseEmptyText() throws Exception {
        open(new Intent());
        // With empty text, only a toast appears. The later wait for exactly one comment shows that
        // nothing was posted.
        activity.findViewById(R.id.sendcommentbtn).performClick();
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        player.sendcommentedit.setText("好看");
        activity.findViewById(R.id.sendcommentbtn).performClick();
        waitFor(() -> player.commentlist.getAdapter().getItemCount() == 1);
        assertEquals("评论（1）", player.commentcountView.getText().toString());
        assertEquals("好看", text(row(player.commentlist, 0), R.id.commentText));

        // Clicking a comment row opens the reply panel (showhfpl) with a prompt that starts with
        // the reply prefix.
        click(player.commentlist, 0, R.id.click);
        assertTrue(player.showhfpl);
        assertTrue(player.hftatext.getText().toString().startsWith("回复："));
        activity.findViewById(R.id.sendcommentbtnsub).performClick();
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        player.sendcommenteditsub.setText("同意");
        activity.findViewById(R.id.sendcommentbtnsub).performClick();
        // A successful reply closes the panel. A fresh bind of row 0 then shows the collapsed
        // label with a reply count of 1.
        waitFor(() -> !player.showhfpl && text(row(player.commentlist, 0), R.id.zktext).equals("展开1条回复"));
        // On the server, the reply sits in the first comment's sub array, and count still counts
        // only top-level comments: 1.
        JSONObject listed = new JSONObject(get("getComment&vod_id=1"));
        assertEquals(1, listed.getInt("count"));
        assertEquals("同意", listed.getJSONArray("list").getJSONObject(0).getJSONArray("sub").getJSONObject(0).getString("text"));

        // The same holder is kept here, so the expand click and the checks below act on the same
        // views.
        View row = row(player.commentlist, 0);
        RecyclerView replies = row.findViewById(R.id.subents);
        row.findViewById(R.id.sublayout).performClick();
        assertEquals(View.VISIBLE, replies.getVisibility());
        assertEquals("收起1条回复", text(row, R.id.zktext));
        assertEquals("同意", text(row(replies, 0), R.id.commentText));
        // A fresh holder also shows the expanded state. So the state must live where binding reads
        // it, not only in the clicked holder's views.
        View rebound = row(player.commentlist, 0); // another holder bound to the expanded comment
        assertEquals("收起1条回复", text(rebound, R.id.zktext));
        assertEquals(View.VISIBLE, rebound.findViewById(R.id.subents).getVisibility());
        row.findViewById(R.id.sublayout).performClick();
        assertEquals(View.GONE, replies.getVisibility());
    }

    @Test
    public void danmakuSendsWithChosenStyleShowsLoadsAndSwitchesOff() throws Exception {
        open(new Intent());
        // Waits until the episode is playing before sending.
        waitFor(() -> player.exoPlayer.isPlaying());
        activity.findViewById(R.id.senDm).performClick();
        assertEquals("请输入弹幕内容！", ShadowToast.getTextOfLatestToast());

        // Three style choices are checked through the server's stored record: colour dmcolors[1],
        // size 22 and position top.
        click(player.colorlist, 1, R.id.colorcard);
        activity.findViewById(R.id.dmztc).performClick();
        activity.findViewById(R.id.dmpositionb).performClick();
        player.dmtextedit.setText("前方高能");
        activity.findViewById(R.id.senDm).performClick();
        waitFor(() -> "弹幕发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the danmaku the server stored for video 1, episode jid 0.
        JSONObject dm = new JSONObject(get("getDanmu&vod_id=1&jid=0")).getJSONArray("list").getJSONObject(0);
        assertEquals("前方高能", dm.getString("text"));
        assertEquals(player.dmcolors[1], dm.getString("color"));
        assertEquals(22, dm.getInt("size"));
        assertEquals("top", dm.getString("position"));
        waitFor(() -> drawn().contains("前方高能"));

        // Back at the start of the episode, its stored danmaku come from getDanmu and show at their time.
        click(player.vod_xjlist, 0, R.id.xjclick);
        // Selecting the episode clears what is drawn, so the text can only come back from the
        // reload.
        assertFalse(drawn().contains("前方高能"));
        waitFor(() -> drawn().contains("前方高能"));

        // The switch hides the view, relabels itself and stops all drawing. A second click shows
        // the view again.
        activity.findViewById(R.id.dmkg).performClick();
        assertEquals(View.GONE, player.danmview.getVisibility());
        assertEquals("弹幕关", player.dmkgtextb.getText().toString());
        assertTrue(drawn().isEmpty());
        activity.findViewById(R.id.dmkg).performClick();
        assertEquals(View.VISIBLE, player.danmview.getVisibility());
    }

    /** The texts the danmaku view draws now. */
    private static List<String> drawn() {
        // Draws into a Canvas with no bitmap whose drawText override records each string, in
        // drawing order.
        List<String> texts = new ArrayList<>();
        player.danmview.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
