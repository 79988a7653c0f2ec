/*
 * Drives the splash and home activities under Robolectric against the HTTP API that api serves,
 * checking version gating, account registration and login, the announcement dialog, the home tab
 * and a category page. Most tests go from main to index: startMain builds main, waits for it to
 * finish and takes the Intent it started, then openIndex builds index from that Intent and waits
 * for four category tabs. The activities expose views and data through static fields such as
 * index.useridwb, index.sortList and main.API, so tests read those directly. A test that points
 * main.API elsewhere must restore it before it expects data again. Checks wait on conditions
 * because the screens fill in asynchronously.
 */
package com.obridor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obridor.pro.activity.index;
import com.obridor.pro.activity.main;
import com.obridor.pro.tool.StorageUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Against the API stand-in: splash, account, announcement, home tab, category pages. */
public class HomeTest extends ApiTestBase {
    /**
     * The Robolectric application, so its shadow records started activities and StorageUtils reads
     * the same files the app writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StorageUtils storage = new StorageUtils(app);

    /**
     * Every test starts with the server reporting main.AppVer, so the splash goes straight on to
     * index unless a test raises the version.
     */
    @Before
    public void sameVersion() {
        api.setVersion(main.AppVer);
    }

    @Test
    public void splashOpensIndexOrAsksForUpdate() {
        // With equal versions the activity main starts must be index.
        assertEquals(index.class.getName(), startMain().getComponent().getClassName());

        // One above AppVer makes the splash show the update dialog instead of moving on.
        api.setVersion(main.AppVer + 1);
        main splash = Robolectric.buildActivity(main.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("发现新版本"));
        // Running the main looper three seconds ahead shows that no delayed step finishes the
        // splash or starts index while the dialog is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newUserIsRegisteredAndMyTabShowsTheAccount() throws Exception {
        openIndex();
        // The ID label getting text marks the end of registration.
        waitFor(() -> index.useridwb.getText().length() > 0);
        String pass = main.getUserPass(app);
        // Stored credentials take the form user(<id>)pass(<password>), for example
        // user(42)pass(abc), and must match what main reports.
        assertEquals("user(" + main.getUserId(app) + ")pass(" + pass + ")", storage.readFile("user/user.x"));
        assertFalse("each install has its own password", pass.isEmpty() || pass.equals("123456"));
        // Selecting the My tab puts its account views on screen.
        index.index_bnav.setSelectedItemId(R.id.index_my);
        assertTrue(index.useridwb.isShown());
        // The label reads "ID : <id>", so stripping the prefix gives the id that the default name
        // must end with.
        String id = index.useridwb.getText().toString().replace("ID : ", "");
        assertEquals("用户" + id, index.usernamewb.getText().toString());
        assertEquals(api.base() + "icon/1.png", index.USER_PORTRAIT);
        // Decoding the served image directly and comparing pixel (5,5) with what usericon shows
        // proves the portrait came from that URL.
        Bitmap served = BitmapFactory.decodeStream(new URL(index.USER_PORTRAIT).openStream());
        waitFor(() -> shownPixel(index.usericon) == served.getPixel(5, 5));
    }

    @Test
    public void wrongLoginRegistersAgain() {
        // Credentials the server rejects; the app must register again and overwrite the file with
        // the device's real ID.
        storage.writeFile("user/user.x", "user(ghost)pass(wrong)");
        openIndex();
        waitFor(() -> storage.readFile("user/user.x").startsWith("user(" + main.getUserId(app) + ")pass(")
                && index.usernamewb.getText().length() > 0);
    }

    @Test
    public void accountTakenWithAnotherPasswordDoesNotLoop() throws Exception {
        // Registers the device ID with a different password straight on the server first, so the
        // app's own registration is refused as an existing account.
        new URL(api.base() + "api.php?type=reguser&user=" + main.getUserId(app) + "&pass=other&qq=1").openStream().close();
        openIndex();
        // At least one refusal in the log proves the app tried to register.
        waitFor(() -> registrationsRefused() > 0);
        // Two seconds let any retries settle before counting.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        // Refusals stop: a late answer to an earlier test's calls may add one, a loop keeps adding.
        long refused = registrationsRefused();
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        // An unchanged count over one more second means retries have stopped.
        assertEquals(refused, registrationsRefused());
        // A refused registration must leave no credentials saved.
        assertFalse(storage.isFileExists("user/user.x"));
    }

    @Test
    public void announcementShowsInADialog() {
        openIndex();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).startsWith("欢迎使用！本站现有12部影片"));
        // button2 is the dialog's negative button, which must dismiss it.
        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeTabShowsCarouselAndThreeRows() {
        index activity = openIndex();
        TabLayout tabs = activity.findViewById(R.id.sorttab);
        List<String> names = new ArrayList<>();
        // Tabs use custom TextViews, so names are read from those in tab order.
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        assertEquals(Arrays.asList("推荐", "电影", "电视剧", "动漫"), names);
        // sortList entry 0 is the fragment behind the first tab; getView is its root.
        View home = index.sortList.get(0).getView();
        // The third row filling in marks the home data as loaded.
        waitFor(() -> titles(home.findViewById(R.id.sort_home_rectjc)).size() > 0);
        assertEquals(4, ((Banner) home.findViewById(R.id.sort_home_banner)).getRealCount());
        // Each pair is a row's title TextView and its RecyclerView.
        int[][] rows = {{R.id.sort_home_texttja, R.id.sort_home_rectja}, {R.id.sort_home_texttjb, R.id.sort_home_rectjb},
                {R.id.sort_home_texttjc, R.id.sort_home_rectjc}};
        String[] titles = {"热播推荐", "最新上线", "动漫精选"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) home.findViewById(rows[i][0])).getText().toString());
            RecyclerView row = home.findViewById(rows[i][1]);
            // Rows 0 and 1 hold 6 cards and row 2 holds 4; row 1 is a three-column grid, the
            // others horizontal lists.
            assertEquals(i == 2 ? 4 : 6, row.getAdapter().getItemCount());
            if (i == 1) assertEquals(3, ((GridLayoutManager) row.getLayoutManager()).getSpanCount());
            else assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) row.getLayoutManager()).getOrientation());
        }
        assertEquals("星海迷航", titles(home.findViewById(R.id.sort_home_rectja)).get(0));
    }

    @Test
    public void categoryPageFiltersRefreshesAndLoadsMore() {
        index activity = openIndex();
        ((TabLayout) activity.findViewById(R.id.sorttab)).getTabAt(1).select();
        View page = index.sortList.get(1).getView();
        RecyclerView list = page.findViewById(R.id.sort_shaixuan_vodlist);
        SmartRefreshLayout smart = page.findViewById(R.id.smartlayout);
        // The unfiltered first page holds 3 videos.
        waitFor(() -> titles(list).size() == 3);
        assertEquals(Arrays.asList("星海迷航", "城市猎手", "开心假期"), titles(list));
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, ((Banner) page.findViewById(R.id.sort_banner)).getRealCount());
        assertEquals("电影新片", ((TextView) page.findViewById(R.id.sort_tj_title)).getText().toString());
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.sort_tjvod)).getAdapter().getItemCount());

        // Load-more appends the fourth video; refresh goes back to the first page of 3.
        smart.autoLoadMore();
        waitFor(() -> titles(list).size() == 4);
        assertEquals("乌龙侦探", titles(list).get(3));
        // Waiting for the idle state keeps the refresh from starting while load-more is still
        // finishing.
        waitFor(() -> smart.getState() == RefreshState.None);
        smart.autoRefresh();
        waitFor(() -> titles(list).size() == 3);

        RecyclerView tags = page.findViewById(R.id.sort_list_tag);
        // Child 0 of the tag list is 全部 (see the check below), so child 1 is the first real tag;
        // the year filter then narrows the same list further, so filters combine.
        tags.getChildAt(1).findViewById(R.id.list_tag_click).performClick();
        waitFor(() -> titles(list).equals(Arrays.asList("星海迷航", "城市猎手")));
        RecyclerView years = page.findViewById(R.id.sort_list_year);
        years.getChildAt(1).findViewById(R.id.list_tag_click).performClick();
        waitFor(() -> titles(list).equals(Arrays.asList("星海迷航")));

        // Opened again in the same process, the page lists all videos with 全部 highlighted.
        ((TabLayout) openIndex().findViewById(R.id.sorttab)).getTabAt(1).select();
        View again = index.sortList.get(1).getView();
        waitFor(() -> titles(again.findViewById(R.id.sort_shaixuan_vodlist)).size() == 3);
        TextView all = ((RecyclerView) again.findViewById(R.id.sort_list_tag)).getChildAt(0).findViewById(R.id.list_tag_title);
        assertEquals(Color.parseColor(main.tagcolor), all.getCurrentTextColor());
    }

    @Test
    public void failedCategoryRefreshOrLoadMoreStopsAndKeepsThePage() {
        index activity = openIndex();
        ((TabLayout) activity.findViewById(R.id.sorttab)).getTabAt(1).select();
        View page = index.sortList.get(1).getView();
        RecyclerView list = page.findViewById(R.id.sort_shaixuan_vodlist);
        SmartRefreshLayout smart = page.findViewById(R.id.smartlayout);
        waitFor(() -> titles(list).size() == 3);
        // Nothing answers on that port, so every request fails.
        main.API = "http://127.0.0.1:1/";
        // Baseline count; each failed request must add one toast.
        int toasts = ShadowToast.shownToastCount();
        smart.autoRefresh();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The layout must leave its refreshing state even though the request failed.
        waitFor(() -> smart.getState() == RefreshState.None);
        smart.autoLoadMore();
        waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        waitFor(() -> smart.getState() == RefreshState.None);
        assertEquals("当前分类视频加载失败！", ShadowToast.getTextOfLatestToast());
        // With the API restored, load-more appends a fourth video to the three still shown,
        // proving the failed calls kept the page.
        main.API = api.base();
        smart.autoLoadMore();
        waitFor(() -> titles(list).size() == 4);
        assertEquals("乌龙侦探", titles(list).get(3));
    }

    @Test
    public void apiDownOnTheHomeScreenSaysSo() {
        // main runs against the working API; the API breaks only before index opens.
        Intent next = startMain();
        main.API = "http://127.0.0.1:1/";
        index activity = Robolectric.buildActivity(index.class, next).setup().get();
        waitFor(() -> "获取分类失败！离线下载视频可正常观看".equals(ShadowToast.getTextOfLatestToast()));
        // The blur view hides and no tabs are added when the categories fail to load.
        waitFor(() -> activity.findViewById(R.id.realtimeblurview).getVisibility() == View.GONE);
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.sorttab)).getTabCount());
    }

    /** Runs main until it finishes and returns the activity it started. */
    private Intent startMain() {
        main splash = Robolectric.buildActivity(main.class).setup().get();
        // main finishes once it has handed over to the next activity.
        waitFor(splash::isFinishing);
        // Each call takes the intent off Robolectric's record of started activities, so a later
        // check sees only newer starts.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens index the way main does and waits for its category tabs. */
    private index openIndex() {
        index activity = Robolectric.buildActivity(index.class, startMain()).setup().get();
        TabLayout tabs = activity.findViewById(R.id.sorttab);
        // Four tabs mean the category request has been answered and the pages built.
        waitFor(() -> tabs.getTabCount() == 4);
        return activity;
    }

    /** How many registrations the app has been told are for an account already there. */
    private static long registrationsRefused() {
        // Counts the indexLog entries containing 已存在 recorded so far.
        return ShadowLog.getLogsForTag("indexLog").stream().filter(log -> log.msg.contains("已存在")).count();
    }

    /** The titles of the video cards a list shows. */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only attached children count, so this lists the cards currently laid out, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.list_vod_vodtitle)).getText().toString());
        return out;
    }

    /** A pixel of the image an ImageView shows (the loaded layer while Glide cross-fades), or 0. */
    private static int shownPixel(ImageView view) {
        Drawable shown = view.getDrawable();
        // Layer 1 of a TransitionDrawable is the image being faded in.
        if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1);
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(5, 5) : 0;
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view where an AlertDialog shows its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
