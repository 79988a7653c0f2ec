/*
 * Exercises the home screen's tabs (weekly schedule, ranking, discover), the share row, search and
 * profile through Robolectric, against the API at api.base(). openIndex starts the launcher
 * activity, takes the intent it starts, builds index from it and waits until the bottom bar has
 * five items. follow clicks a view and builds the activity that click asked for. Checks read the
 * activities' static fields and walk view trees: texts collects TextView text by id depth-first,
 * page reaches a ViewPager2 page through its inner RecyclerView, and Canvas subclasses capture
 * drawn rectangles. Expected values come from the server's own replies or from its Catalog.
 */
package com.obridor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obridor.pro.activity.index;
import com.obridor.pro.activity.main;
import com.obridor.pro.activity.mycontent;
import com.obridor.pro.activity.search;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.widget.EditTextView;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.api.Catalog;

/** Weekly schedule, ranking, discover and share, search, profile, against the API stand-in. */
public class ScreensTest extends ApiTestBase {
    @Test
    public void weeklyScheduleSelectsTodayAndListsEachWeekday() {
        index home = openIndex().get();
        // Clicking the bottom item shows the schedule, whose tabs run Monday to Sunday.
        home.findViewById(R.id.index_zqb).performClick();
        assertEquals("周期表", index.index_bnav.getMenu().findItem(R.id.index_zqb).getTitle());
        TabLayout tabs = home.findViewById(R.id.zqbtab);
        ViewPager2 pager = home.findViewById(R.id.zqbpager);
        // getValue is 1 for Monday through 7 for Sunday, so today is a 0-based tab index. On a
        // Sunday, today = 6 and other = (6 + 1) % 7 = 0, Monday. The date is taken in the
        // Asia/Shanghai zone, not the system one.
        int today = LocalDate.now(ZoneId.of("Asia/Shanghai")).getDayOfWeek().getValue() - 1, other = (today + 1) % 7;
        // Tab positions are 0-based but weekday takes 1 = Monday, hence today + 1.
        waitFor(() -> tabs.getSelectedTabPosition() == today && texts(page(pager, today), R.id.list_vod_vodtitle).equals(weekday(today + 1)));
        tabs.getTabAt(other).select();
        waitFor(() -> texts(page(pager, other), R.id.list_vod_vodtitle).equals(weekday(other + 1)));
        // Selecting tab 4 and then 0 takes the selection off today and other as well. The style
        // check then covers tabs that were selected and later released.
        tabs.getTabAt(4).select();
        tabs.getTabAt(0).select();
        waitFor(() -> labelsShownOnce(tabs, "周一", "周二", "周三", "周四", "周五", "周六", "周日"));
    }

    @Test
    public void rankingHasOnePagePerTypeByHits() {
        index home = openIndex().get();
        home.findViewById(R.id.index_phb).performClick();
        assertEquals("排行榜", index.index_bnav.getMenu().findItem(R.id.index_phb).getTitle());
        TabLayout tabs = home.findViewById(R.id.phbtab);
        ViewPager2 pager = home.findViewById(R.id.phbpager);
        // Three types give three tabs, each page ranked by hits in descending order: 9800 before
        // 7600.
        assertEquals(3, tabs.getTabCount());
        waitFor(() -> texts(page(pager, 0), R.id.title).size() > 1);
        assertEquals(Arrays.asList("星海迷航", "城市猎手"), texts(page(pager, 0), R.id.title).subList(0, 2));
        assertEquals(Arrays.asList("9800", "7600"), texts(page(pager, 0), R.id.hottext).subList(0, 2));
        // The tab label is the tab's custom TextView, not TabLayout's default text.
        assertEquals("动漫", ((TextView) tabs.getTabAt(2).getCustomView()).getText());
        tabs.getTabAt(2).select();
        waitFor(() -> texts(page(pager, 2), R.id.hottext).size() > 1);
        assertEquals(Arrays.asList("少年剑客", "机甲少女"), texts(page(pager, 2), R.id.title).subList(0, 2));
        assertEquals(Arrays.asList("9100", "6900"), texts(page(pager, 2), R.id.hottext).subList(0, 2));
        // Selecting 1 and then 0 leaves both 1 and 2 deselected after being selected, before
        // styles are compared.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        waitFor(() -> labelsShownOnce(tabs, "电影", "电视剧", "动漫"));
    }

    @Test
    public void discoverTabLoadsItsLinkAndShareRowSendsTheText() throws Exception {
        // FX_TEXT is static and may hold an earlier test's value. Clearing it makes the wait below
        // prove a fresh fetch.
        index.FX_TEXT = null;
        index home = openIndex().get();
        home.findViewById(R.id.index_fx).performClick();
        assertEquals("发现", index.index_bnav.getMenu().findItem(R.id.index_fx).getTitle());
        assertTrue(home.findViewById(R.id.fx_layout).isShown());
        assertEquals(api.base() + "fx.html", shadowOf((WebView) home.findViewById(R.id.fxwebview)).getLastLoadedUrl());
        waitFor(() -> index.FX_TEXT != null);
        // The share row is shown on the profile tab, so that tab is opened first.
        home.findViewById(R.id.index_my).performClick();
        home.findViewById(R.id.fxtext).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        byte[] text = new URL(api.base() + "api.php?type=getFxText").openStream().readAllBytes();
        // The shared text must equal the getFxText reply byte for byte, decoded as UTF-8.
        assertEquals(new String(text, StandardCharsets.UTF_8), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void discoverPageIntentLinkOpensTheAppItNames() {
        index home = openIndex().get();
        WebView web = home.findViewById(R.id.fxwebview);
        Uri link = Uri.parse("intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end");
        // The proxy answers getUrl with the link and null for every other method. Any other method
        // that returns a primitive would throw NullPointerException when the client calls it.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? link : null);
        // true means the WebView itself does not load the link. A confirmation dialog appears
        // instead, and its positive button is pressed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals("zxing://scan/", open[0].getDataString());
        assertEquals("com.google.zxing.client.android", open[0].getPackage());
    }

    @Test
    public void searchShowsHotListResultsAndAHistoryToRepeatOrDelete() {
        search screen = follow(openIndex().get(), R.id.intentsearch, search.class);
        waitFor(() -> texts(screen.findViewById(R.id.hotlist), R.id.title).contains("星海迷航"));
        // Each search adds a history entry, stored as search/<keyword>.txt.
        searchFor(screen, "城市", "城市猎手");
        searchFor(screen, "星海", "星海迷航");
        assertTrue(new StorageUtils(screen).isFileExists("search/城市.txt"));
        // Clicking the field brings up the history list, one card per stored keyword.
        screen.findViewById(R.id.editsearch).performClick();
        View history = screen.findViewById(R.id.lslist);
        waitFor(() -> texts(history, R.id.soutitle).size() == 2);
        // A click on a card repeats that search and puts its keyword in the field. A long click
        // deletes the card and its file.
        chip(history, "城市").performClick();
        waitFor(() -> texts(screen.findViewById(R.id.soulist), R.id.list_vod_vodtitle).equals(Arrays.asList("城市猎手")));
        assertEquals("城市", search.editsearch.getText().toString());
        screen.findViewById(R.id.editsearch).performClick();
        waitFor(() -> history.isShown() && texts(history, R.id.soutitle).size() == 2);
        chip(history, "城市").performLongClick();
        waitFor(() -> texts(history, R.id.soutitle).equals(Arrays.asList("星海")));
        assertFalse(new StorageUtils(screen).isFileExists("search/城市.txt"));

        // Back closes the busy dialog; a keyword with no hits closes it too and brings back the history panel.
        search.editsearch.setText("恐龙星球");
        screen.findViewById(R.id.soutext).performClick();
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy.isShowing());
        busy.onBackPressed();
        assertFalse(busy.isShowing());
        // A keyword with no hits needs no back press. The dialog closes by itself and the history
        // panel comes back.
        screen.findViewById(R.id.soutext).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        waitFor(() -> !again.isShowing() && history.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longKeywordScrolledToItsEndStillShowsTheCaret() {
        follow(openIndex().get(), R.id.intentsearch, search.class);
        EditTextView field = search.editsearch;
        field.requestFocus();
        field.setText("星海迷航城市猎手少年剑客长安夜话写字楼的春天");
        // Putting the selection after the last character makes the field scroll to it. The wait
        // needs both a nonzero scroll and the caret drawn inside the view.
        field.setSelection(field.length());
        waitFor(() -> field.getScrollX() > 0 && caretShown(field));
    }

    @Test
    public void profileChangesNicknameAndAvatarThatLoginThenReturns() {
        ActivityController<index> home = openIndex();
        // Waits until index shows a user id, so the profile has an account to change.
        waitFor(() -> index.useridwb.getText().length() > 0);
        mycontent profile = follow(home.get(), R.id.uigomycontent, mycontent.class);
        ((TextView) profile.findViewById(R.id.nametext)).setText("夜猫子");
        profile.findViewById(R.id.subedit).performClick();
        waitFor(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        profile.findViewById(R.id.uptxlayuot).performClick();
        RecyclerView icons = profile.findViewById(R.id.recicons);
        waitFor(() -> icons.getChildCount() > 2);
        // Child 2 is the third icon. The expected portrait is icon/3.png.
        icons.getChildAt(2).performClick();
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        profile.findViewById(R.id.end).performClick();
        // Restarting and resuming index makes it show the new nickname and portrait.
        home.pause().stop().restart().resume();
        waitFor(() -> index.usernamewb.getText().toString().equals("夜猫子"));
        assertEquals(api.base() + "icon/3.png", index.USER_PORTRAIT);
    }

    @Test
    public void profileClosedWhileRenamingStillReportsTheAnswer() {
        openIndex();
        waitFor(() -> index.useridwb.getText().length() > 0);
        ActivityController<mycontent> profile = Robolectric.buildActivity(mycontent.class).setup();
        // Waits until the icon list has loaded and no call is running. The only call counted after
        // that is the rename.
        waitFor(() -> mycontent.recicons.getAdapter() != null && mycontent.client.dispatcher().runningCallsCount() == 0);
        ((TextView) profile.get().findViewById(R.id.nametext)).setText("夜归人");
        synchronized (api) { // the stand-in answers once this is left, so the screen closes first
            profile.get().findViewById(R.id.subedit).performClick();
            while (mycontent.client.dispatcher().runningCallsCount() == 0) shadowOf(Looper.getMainLooper()).runOneTask();
            profile.pause().stop().destroy();
        }
        // The success toast must still appear after the screen that sent the request was
        // destroyed.
        waitFor(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyKeywordAndEmptyNicknameOnlyWarn() {
        search screen = Robolectric.buildActivity(search.class).setup().get();
        screen.findViewById(R.id.soutext).performClick();
        assertEquals("请输入搜索关键词！", ShadowToast.getTextOfLatestToast());
        // An empty keyword stores no history file.
        assertTrue(new StorageUtils(screen).getFileList("search").isEmpty());
        mycontent profile = Robolectric.buildActivity(mycontent.class).setup().get();
        profile.findViewById(R.id.subedit).performClick();
        assertEquals("请输入新昵称！", ShadowToast.getTextOfLatestToast());
        // ShadowDialog starts each test empty, so null here means no dialog was ever shown.
        assertNull("no progress dialog: nothing was sent", ShadowDialog.getLatestDialog());
    }

    /** The app from its launcher activity up to index, with all the bottom tabs added. */
    private static ActivityController<index> openIndex() {
        // main starts index itself, possibly after a delay, so the intent it started is polled
        // from the application's shadow.
        Robolectric.buildActivity(main.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<index> home = Robolectric.buildActivity(index.class, next[0]).setup();
        // Five menu items means all the bottom tabs have been added.
        waitFor(() -> index.index_bnav.getMenu().size() == 5);
        return home;
    }

    /** Clicks the view and starts the activity it asks for, which must be of the given type. */
    private static <T extends Activity> T follow(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // If the click started nothing, intent is null and the next line throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void searchFor(search screen, String keyword, String... found) {
        search.editsearch.setText(keyword);
        screen.findViewById(R.id.soutext).performClick();
        waitFor(() -> texts(screen.findViewById(R.id.soulist), R.id.list_vod_vodtitle).equals(Arrays.asList(found)));
    }

    private static View page(ViewPager2 pager, int position) {
        // ViewPager2's first child is its internal RecyclerView. findViewByPosition returns null
        // for a page that is not laid out, and texts treats null as empty.
        return ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(position);
    }

    /** Whether the field draws its caret after its last character, inside the part of its line scrolled into view. */
    private static boolean caretShown(EditTextView field) {
        boolean[] shown = new boolean[1];
        // end is where a caret after the last character should sit, in the coordinates the cursor
        // rectangle arrives in: layout offset plus left padding.
        float end = field.getLayout().getPrimaryHorizontal(field.length()) + field.getPaddingLeft();
        field.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // The visible span moves with the scroll. For example, scrollX 300, left padding
                // 10, width 200 and right padding 10 give 310 to 490.
                int from = field.getScrollX() + field.getPaddingLeft(), to = field.getScrollX() + field.getWidth() - field.getPaddingRight();
                // Only rectangles painted in the cursor colour count as the caret, and the last
                // one drawn decides the result.
                if (paint.getColor() == field.getCursorColor()) shown[0] = left == end && left >= from && left <= to;
            }
        });
        return shown[0];
    }

    /** The card of the history row whose text is the keyword. */
    private static View chip(View history, String keyword) {
        // Looks only at direct children of the history view, which must be a ViewGroup. Otherwise
        // the cast throws.
        for (int i = 0; i < ((ViewGroup) history).getChildCount(); i++) {
            View card = ((ViewGroup) history).getChildAt(i);
            if (texts(card, R.id.soutitle).contains(keyword)) return card;
        }
        throw new AssertionError("no history entry " + keyword);
    }

    /** The texts of the views with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // A null root, such as a page not laid out, yields an empty list.
        if (root == null) return out;
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** Whether each tab shows its label once, the selected one in the selected colour and size. */
    private static boolean labelsShownOnce(TabLayout tabs, String... labels) {
        for (int i = 0; i < labels.length; i++) {
            List<String> shown = new ArrayList<>();
            // Counts every shown TextView under the tab's view. Requiring exactly [label] fails if
            // the default label is also shown or the custom one is hidden.
            TabLayout.TabView view = tabs.getTabAt(i).view;
            for (int c = 0; c < view.getChildCount(); c++) {
                if (view.getChildAt(c) instanceof TextView && view.getChildAt(c).isShown()) shown.add(((TextView) view.getChildAt(c)).getText().toString());
            }
            TextView label = (TextView) tabs.getTabAt(i).getCustomView();
            boolean on = i == tabs.getSelectedTabPosition();
            // Converts the expected sp size to pixels with the label's display metrics and
            // compares it exactly with getTextSize.
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, on ? index.SELECTED_TEXT_SIZE : index.UNSELECTED_TEXT_SIZE, label.getResources().getDisplayMetrics());
            if (!shown.equals(Arrays.asList(labels[i])) || label.getCurrentTextColor() != Color.parseColor(on ? main.tabcolor : main.tabuncolor) || label.getTextSize() != size) return false;
        }
        return true;
    }

    /** The names of the catalogue's videos on weekday n (1 = Monday), as getWeekVod lists them. */
    private static List<String> weekday(int n) {
        List<String> names = new ArrayList<>();
        // Keeps catalogue order, which is the order the weekly list is expected to show.
        for (Catalog.Video v : new Catalog().videos) if (v.weekday == n) names.add(v.name);
        return names;
    }
}
