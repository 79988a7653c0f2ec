/*
 * Runs the app's main screen: a bottom navigation bar switches between a home/category pager, a
 * weekly schedule, a ranking list, an optional share page and a profile page by toggling which
 * layout is visible. Nearly every setup step posts a Runnable to the main-thread handler, which
 * enqueues an asynchronous OkHttp GET against main.API. The callbacks parse JSON on OkHttp's
 * thread and return to the main thread before touching views. The schedule, ranking and share
 * items join the menu only when the server marks them visible. Per-category pager state (page
 * numbers, tag and year filters, type ids) lives in static arrays indexed by pager position.
 * Static methods read and write those same arrays, and onCreate either registers a new account or
 * logs in with stored credentials.
 */
package com.obridor.pro.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.adapter.banneradapter;
import com.obridor.pro.adapter.phbadapter;
import com.obridor.pro.adapter.phbvodadapter;
import com.obridor.pro.adapter.sortadapter;
import com.obridor.pro.adapter.tagadapter;
import com.obridor.pro.adapter.vodadapter;
import com.obridor.pro.adapter.yearadapter;
import com.obridor.pro.adapter.zqbadapter;
import com.obridor.pro.fragment.homebanner;
import com.obridor.pro.fragment.phb;
import com.obridor.pro.fragment.sort;
import com.obridor.pro.fragment.zqb;
import com.obridor.pro.list.list_phbvod;
import com.obridor.pro.list.list_tag;
import com.obridor.pro.list.list_vod;
import com.obridor.pro.list.list_year;
import com.obridor.pro.tool.AnimationUtils;
import com.obridor.pro.tool.BrowserMonitor;
import com.obridor.pro.tool.GradientUtils;
import com.obridor.pro.tool.MaterialDialog;
import com.obridor.pro.tool.NavigationBarHelper;
import com.obridor.pro.tool.ShareUtils;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.tool.VideoDownloadManager;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.ScaleInTransformer;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadListener so that the registration in onCreate routes download events to the
 * four callbacks below. The public static fields hold this screen's views and state, and static
 * methods such as LoginUser and refTagAdapter use them without an instance. A second instance of
 * the activity would therefore overwrite the views and lists the first one relies on.
 */
public class index extends AppCompatActivity implements VideoDownloadManager.DownloadListener {
    /**
     * Duration in milliseconds shared by both text-size animations, animateTextSize and
     * animateTabTextSize.
     */
    public static final int ANIMATION_DURATION = 150;
    /**
     * Holds, for each category pager position, the index of the chosen tag or year in its filter
     * row. setsortpager resets an entry to 0, the "全部" entry, when that category first loads.
     * Every per-position array here has 999 slots, so a pager position of 999 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] tagposition = new int[999];
    public static int[] yearposition = new int[999];
    /**
     * Holds the filter text sent as the tag and year query parameters for each category position.
     * setsortpager seeds both with "全部", and refTagAdapter and refYearAdapter overwrite them when
     * the user picks another filter.
     */
    public static String[] checkTagText = new String[999];
    public static String[] checkYearText = new String[999];
    /**
     * Holds the raw JSON object of each category from the getsort response. It is filled from
     * index 1 upward so that the index matches the pager position, because position 0 is the home
     * page and has no entry here.
     */
    private JSONObject[] type_info = new JSONObject[999];
    /**
     * Tab titles in the same order as sortList. Index 0 is the home title from getHome, followed
     * by each category's type_name.
     */
    private List<String> sortnames;
    private List<homebanner> banners;
    private Banner banner;
    private ViewPager2 sortpager;
    private TabLayout sorttab;
    private JSONObject sorthome;
    private LinearLayout jianbianlayout;
    private RealtimeBlurView realtimeblurview;
    /**
     * setID assigns these profile-page views. LoginUser writes the user id, the name and the
     * portrait into the second and third groups after a successful login.
     */
    public static TextView fxwb, downwb, bflswb, likewb;
    public static ImageView fximg, downimg, bflsimg, likeimg;
    public static TextView useridwb, usernamewb;
    public static ImageView usericon;
    /**
     * Marks the sort tab currently shown as enlarged, with -1 meaning none yet. It becomes 0 once
     * the category tabs are attached, and onTabSelected uses it to shrink the previous tab.
     */
    private int currentSelectedPosition = -1;
    /**
     * Tab text sizes in sp. getSort overwrites both with the server's tabset values (falling back
     * to 19 and 16) before building the category tabs. Tabs built earlier by setZqb or setPhb use
     * whatever value is current when their callback runs.
     */
    public static float SELECTED_TEXT_SIZE = 19f;
    public static float UNSELECTED_TEXT_SIZE = 16f;
    /**
     * Parsed once, when the instance is created. Color.parseColor throws IllegalArgumentException
     * on a malformed string, so a bad main.tabcolor or main.tabuncolor stops the activity before
     * onCreate runs.
     */
    private int selectedColor = Color.parseColor(main.tabcolor);    // 选中状态的颜色
    private int unselectedColor = Color.parseColor(main.tabuncolor); // 非选中状态的颜色
    /**
     * Both are created in onCreate. Every request in this class goes through this single client,
     * and every hop back to the main thread goes through this handler, so any static method called
     * before onCreate would find them null.
     */
    public static OkHttpClient client;
    public static Handler handler;
    /**
     * One-shot markers per pager position, set to "ok" once that page's content has been built.
     * onPageSelected checks them so that swiping back to a page does not rebuild it. weekview and
     * phbview play the same role for the schedule and ranking pagers.
     */
    private String[] loadview = new String[999];
    public static BottomNavigationView index_bnav;
    private String[] weekview = new String[999];
    public static Toast toast;
    public static StorageUtils storageUtils;
    private String[] phbview = new String[999];
    /**
     * Holds today's weekday as DayOfWeek.getValue() % 7, so Sunday becomes 0 and Monday to
     * Saturday stay 1 to 6. It stays 0 when the API level is below 26.
     */
    private int weekdayNumberCustom;
    /**
     * Maps schedule tab position 0 to 6 (Monday to Sunday) to the wekid value sent to getWeekVod.
     * For example, position 2 sends "3".
     */
    private String[] weekids = {"1", "2", "3", "4", "5", "6", "7"};
    public static String USER_ID;
    public static List<sort> sortList;
    public static String USER_PASS;
    public static String USER_DID;
    public static String USER_NAME;
    public static String USER_QQ;
    public static String USER_EMAIL;
    public static String USER_PORTRAIT;
    /**
     * Current page number per category position. init() sets every slot to 1, and the refresh and
     * filter methods reset it to 1, while sortLoadBottomVod advances it.
     */
    public static int[] page = new int[999];
    /**
     * Index of the schedule tab to select for today, from 0 for Monday to 6 for Sunday. setZqb
     * derives it from weekdayNumberCustom.
     */
    private int seltab;
    private LinearLayout fxtext;
    /**
     * Category type_id per pager position, filled from index 1 by getSort and sent as the type_id
     * parameter of every getvod request.
     */
    public static String[] type_ids = new String[999];
    public static VideoDownloadManager downloadManager;
    private LinearLayout uigomycontent;
    private LinearLayout lxxz;
    public static List<zqb> zqbList;
    /**
     * Announcement texts and on/off switches from the getAnt response. The home switch controls
     * the dialog in showAnt, and the player pair is stored here for other screens to read.
     */
    public static String ANT_HOME_TEXT;
    public static String ANT_PLAYER_TEXT;
    public static String ANT_HOME_SWITCH;
    public static String ANT_PLAYER_SWITCH;
    /**
     * Text shared by the share button. It stays null until the getFxText response has been stored.
     */
    public static String FX_TEXT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the system bars. For that reason the end of onCreate pads
        // the bottom navigation by the navigation bar height when a navigation bar is present.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.index);

        //设置下载管理器。
        downloadManager = VideoDownloadManager.getInstance(this);
        // Paired with removeDownloadListener in onDestroy, so the manager stops calling this
        // activity once it is gone.
        downloadManager.addDownloadListener(this);

        //初始化存储工具
        storageUtils = new StorageUtils(this);
        sortList = new ArrayList();
        sortnames = new ArrayList();
        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        this.setUI(this);
        this.setUiColor();
        this.setID();
        this.getSort();
        this.init();
        this.setZqb();
        this.setBottomNavClick();
        this.setPhb();
        this.setFx();
        this.setFxText();
        this.setClick(this);
        //判断账号存不存在系统判断
        if (!storageUtils.isFileExists("user/user.x")) {
            log("账号不存在！");
            reguser(this);
        } else {
            log("账号存在！");
            USER_ID = main.getUserIdC(this);
            USER_PASS = main.getUserPass(this);
            //开始登录账号
            this.LoginUser(this);
        }
        //搜索页面
        this.findViewById(R.id.intentsearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(index.this, search.class);
                startActivity(intent);
            }
        });
        //将我的关于显示在导航
        index_bnav.getMenu().add(0, R.id.index_my, 4, "我的").setIcon(R.mipmap.my);
        index_bnav.invalidate();
        //显示插屏广告
        this.showAD(this);
        //显示系统通告
        this.showAnt(this);
        //适配系统导航栏的高度
        if (NavigationBarHelper.hasNavigationBar(this)) {
            //有返回导航分辨率
            int navigationBarHeight = NavigationBarHelper.getNavigationBarHeight(this);
            //获取底部导航控件
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) index_bnav.getLayoutParams();
            //动态设置底部内边距
            index_bnav.setPadding(0, 0, 0, navigationBarHeight);
        }
    }
    //开始获取系统公告
    private void showAnt(Context context) {
        // Fetches the announcement and shows a dialog when the home switch is on. A failed request
        // or malformed JSON is ignored, so no dialog appears.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getAnt")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // optString returns an empty string for a missing key, so an absent
                            // home_switch fails the contains("ok") test and no dialog is shown.
                            ANT_HOME_SWITCH = jsonObject.optString("home_switch");
                            ANT_PLAYER_SWITCH = jsonObject.optString("player_switch");
                            ANT_HOME_TEXT = jsonObject.optString("home");
                            ANT_PLAYER_TEXT = jsonObject.optString("player");
                            //判断首页公告开关，开启则显示
                            if (ANT_HOME_SWITCH.contains("ok")) {
                                // The dialog is built on the UI thread because onResponse runs on
                                // an OkHttp worker thread. Its close button is the only action and
                                // simply dismisses it.
                                runOnUiThread(()->{
                                    MaterialDialog dialog = new MaterialDialog(context);
                                    dialog.setMessage(ANT_HOME_TEXT)
                                            .setButton1("关闭", v -> dialog.dismiss())
                                            .show();
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }
    //开始显示全局广告
    private void showAD(Activity activity) {
        //判断开始是否有广告
        if (main.AD_SWITCH.contains("ok")) {
            //判断存不存在插屏广告
            if (main.CP_SWITCH.contains("ok")) {
                //判断是否有超级vip
                if (!main.AdUnLock.contains("ok")) {
                    //开始插屏广告显示
                    YLAdSdk.loadInteractionAd(activity, main.AD_CP, new YLAdLoadAdapter() {
                        @Override
                        public void onError(int errCode, String msg) {
                            super.onError(errCode, msg);
                            // A failed interstitial load is only logged. All three switches must
                            // allow ads (ads on, interstitial on, no ad unlock) before a load is
                            // even attempted.
                            log("插屏广告加载失败！" + msg);
                        }
                    });
                }
            }
        }
    }
    //开始重新登录账号
    @Override
    protected void onStart() {
        //回到主页刷新账户数据
        super.onStart();
        // Runs on every return to this screen, such as coming back from search or history, so the
        // profile name, id and portrait are refreshed from the server.
        this.LoginUser(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the download manager, undoing the addDownloadListener
        // call in onCreate.
        downloadManager.removeDownloadListener(this);
    }
    //登录用户代码。
    public static void LoginUser(Context context) {
        // Logs in with the static USER_ID and USER_PASS, which must be set beforehand from storage
        // or by reguser. A reply containing any of the three failure words sends the flow into
        // reguser, which creates a new account and calls back into this method. On success the
        // profile fields are parsed, then stored and shown on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //拼接请求体
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=login&user=" + USER_ID + "&pass=" + USER_PASS)
                        .build();
                //请求接口并且数据
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read into a string once and then used both for the
                        // failure-word check and for JSON parsing, because an OkHttp response body
                        // can only be consumed once.
                        String r_json = response.body().string();
                        //一系列判断是否登录成功
                        if (!r_json.contains("错误") && !r_json.contains("不存在") && !r_json.contains("失败")) {
                        } else {
                            // reguser runs on the main thread through the handler, because this
                            // callback is on an OkHttp worker thread. The return skips the JSON
                            // parsing of the failure reply.
                            handler.post(()->{
                                reguser(context);
                            });
                            return;
                        }
                        //如果登录成功，拿去数据
                        try {
                            JSONObject jsonObject = new JSONObject(r_json);
                            // The static user fields are assigned inside the posted block.
                            // Main-thread readers therefore see the new values only once this
                            // block has run, together with the view updates.
                            handler.post(() -> {
                                USER_DID = jsonObject.optString("id");
                                USER_NAME = jsonObject.optString("name");
                                USER_QQ = jsonObject.optString("user_qq");
                                USER_EMAIL = jsonObject.optString("user_email");
                                USER_PORTRAIT = jsonObject.optString("user_portrait");
                                log(r_json);
                                // Shows R.mipmap.icon when the portrait URL is empty or fails to
                                // load, and cross-fades the image in when it succeeds.
                                Glide.with(context)
                                        .load(USER_PORTRAIT)
                                        .error(R.mipmap.icon)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(new RequestOptions())
                                        .into(usericon);
                                useridwb.setText("ID : " + USER_DID);
                                usernamewb.setText(USER_NAME);
                            });
                        } catch (JSONException e) {
                        }
                    }
                });

            }
        });
    }
    //设置全局点击事件，比如说我的分享等等事件
    private void setClick(Activity activity) {
        // Wires fixed navigation buttons to other activities. Both index_downlog and lxxz open
        // downs, and both index_playerlog and bflssj open histroy.
        this.findViewById(R.id.uigolike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(index.this, like.class);
                startActivity(intent);
            }
        });
        // Shares whatever FX_TEXT holds at the time of the click. That value comes from the
        // getFxText response.
        fxtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示推荐分享页面
                ShareUtils.shareText(activity, FX_TEXT, "选择分享应用");
            }
        });
        uigomycontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示我的内容
                Intent intent = new Intent(index.this, mycontent.class);
                startActivity(intent);
            }
        });
        lxxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(index.this, downs.class);
                startActivity(intent);
            }
        });
        this.findViewById(R.id.index_downlog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(index.this, downs.class);
                startActivity(intent);
            }
        });
        this.findViewById(R.id.index_playerlog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(index.this, histroy.class);
                startActivity(intent);
            }
        });
        this.findViewById(R.id.bflssj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(index.this, histroy.class);
                startActivity(intent);
            }
        });
    }

    //下载视频代码
    public static void DownVod(String vod_name, String vod_pic, String vod_url) {
        // Called statically with the video's name, cover and URL. It relies on the downloadManager
        // field set in onCreate. addDownload may return null, in which case nothing is started,
        // and the concurrency limit is set to 10 again on every call.
        VideoDownloadManager.DownloadTask task = downloadManager.addDownload(vod_url, vod_pic, vod_name);
        //设置最大下载，实现最大同时全部下载。
        downloadManager.setMaxConcurrentDownloads(10);
        //开始下载视频
        if (task != null) {
            downloadManager.startDownload(task.getId());
        }
    }

    //下载进度
    @Override
    public void onProgress(VideoDownloadManager.DownloadTask task) {
        // Progress is only logged, after a hop to the main thread. No view in this class shows
        // download state.
        runOnUiThread(() -> {
            log("进度" + task.getProgress());
        });
    }

    //下载完成、错误和暂停
    @Override
    public void onCompleted(VideoDownloadManager.DownloadTask task) {
        runOnUiThread(() -> {
            log("下载完成");
        });
    }

    @Override
    public void onError(VideoDownloadManager.DownloadTask task, String error) {
        runOnUiThread(() -> {
            log("下载失败");
        });
    }

    /**
     * Pausing needs no action on this screen.
     */
    @Override
    public void onPaused(VideoDownloadManager.DownloadTask task) {
    }


    //获取分享文案
    private void setFxText() {
        // Stores the whole getFxText response body, untrimmed, as the share text. A failed request
        // leaves FX_TEXT unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getFxText")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        // The assignment happens on the main thread, the same thread that reads
                        // FX_TEXT in the share click handler.
                        handler.post(()->{
                            FX_TEXT = string;
                        });
                    }
                });

            }
        });


    }

    //注册用户方法
    public static void reguser(Context context) {
        // Creates an account from main.getUserId and a random UUID password, sending qq=123456
        // with it. The request is built inside a posted Runnable, but enqueue performs the network
        // work off the main thread. A failed request does nothing, so the account stays unset
        // until the next attempt.
        handler.post(() -> {
            String user = main.getUserId(context);
            String pass = UUID.randomUUID().toString();
            Request request = new Request.Builder()
                    .get()
                    .url(main.API + "api.php?type=reguser&user=" + user + "&pass=" + pass + "&qq=123456")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String r_json = response.body().string().trim();
                    log(r_json);
                    // Only a reply containing "成功" is treated as success. Any other reply is
                    // logged and dropped, and no account file is written.
                    if (r_json.contains("成功")) {
                        handler.post(() -> {
                            // Persists the credentials as user(<id>)pass(<password>). USER_ID is
                            // then read back through main.getUserIdC, the same call onCreate uses
                            // for a stored file, before LoginUser runs with the new pair.
                            storageUtils.writeFile("user/user.x", "user(" + user + ")pass(" + pass + ")");
                            USER_ID = main.getUserIdC(context);
                            USER_PASS = pass;
                            LoginUser(context);
                        });
                    }
                }
            });
        });
    }

    //page分页循环初始化
    private void init() {
        // Walks all 999 slots so that every category position starts at page 1 before any
        // load-more call increments it.
        for (int i = 0; i < page.length; i++) {
            page[i] = 1;
        }
    }

    //获取分享接口
    private void setFx() {
        // When the server marks sharing visible, this loads the returned link into the share
        // WebView with JavaScript enabled and a WebViewClient from BrowserMonitor. It also adds a
        // nav item at order 3 titled with the server's title. With visible off, the share item
        // never appears.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getFx")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.optString("visible").trim().contains("ok")) {
                                runOnUiThread(() -> {
                                    WebView viewById = index.this.findViewById(R.id.fxwebview);
                                    BrowserMonitor browserMonitor = new BrowserMonitor(index.this);
                                    WebSettings settings = viewById.getSettings();
                                    settings.setJavaScriptEnabled(true);
                                    viewById.setWebViewClient(browserMonitor.createWebViewClient());
                                    viewById.loadUrl(jsonObject.optString("link"));
                                    // Order 3 places this item after ranking (2) and before
                                    // profile (4), whichever response arrives first.
                                    index_bnav.getMenu().add(0, R.id.index_fx, 3, jsonObject.optString("title")).setIcon(R.mipmap.fx);
                                    index_bnav.invalidate();
                                });
                            }

                        } catch (JSONException e) {
                        }
                    }
                });

            }
        });
    }

    //排行榜设置有api接口。
    private void setPhb() {
        // Builds the ranking pager from one getPhb response. Each data entry supplies a tab name
        // and a list of videos kept as a raw string, and gets one phb fragment. Each page parses
        // its own list the first time it is selected, so no further requests are made.
        TabLayout phbtab = this.findViewById(R.id.phbtab);
        ViewPager2 phbpager = this.findViewById(R.id.phbpager);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getPhb")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String visible = jsonObject.optString("visible").trim();
                            // trim() never returns null, so the null test always passes and
                            // visibility depends only on "ok" being present.
                            if ((visible != null) && visible.contains("ok")) {
                                List<phb> phbList = new ArrayList<>();
                                List<String> phbnames = new ArrayList<>();
                                List<String> phblists = new ArrayList<>();
                                // Names, list strings and fragments are appended in the same loop,
                                // so index i in all three lists refers to the same ranking.
                                JSONArray phbdata = jsonObject.optJSONArray("data");
                                for (int i = 0; i < phbdata.length(); i++) {
                                    JSONObject parsephb = new JSONObject(phbdata.optString(i));
                                    phbnames.add(parsephb.optString("type_name"));
                                    phblists.add(parsephb.optString("list"));
                                    phbList.add(new phb());
                                }
                                runOnUiThread(() -> {
                                    //添加排行榜按钮在底部导航
                                    index_bnav.getMenu().add(0, R.id.index_phb, 2, "排行榜").setIcon(R.mipmap.phb);
                                    index_bnav.invalidate();

                                    //放入viewpager2中
                                    phbadapter phbadapter = new phbadapter(index.this, phbList);
                                    phbpager.setAdapter(phbadapter);
                                    // ViewPager2 rejects an offscreen limit below 1 with
                                    // IllegalArgumentException, so an empty data array keeps the
                                    // default. Otherwise all pages are kept alive, which lets
                                    // onPageSelected look up each fragment's view.
                                    if (phbdata.length() > 0) {
                                        phbpager.setOffscreenPageLimit(phbList.size());
                                    }
                                    //绑定标签与页面
                                    TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(phbtab, phbpager, new TabLayoutMediator.TabConfigurationStrategy() {
                                        @Override
                                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                                            // Tab 0 starts in the selected style because TabLayout
                                            // selects the first tab by default. No selection event
                                            // fires for it, so it is styled here.
                                            if (position == 0) {
                                                TextView textView = new TextView(index.this);
                                                textView.setText(phbnames.get(position));
                                                textView.setTextSize(SELECTED_TEXT_SIZE);
                                                textView.setTextColor(selectedColor);
                                                tab.setCustomView(textView);
                                            } else {
                                                TextView textView = new TextView(index.this);
                                                textView.setText(phbnames.get(position));
                                                textView.setTextSize(UNSELECTED_TEXT_SIZE);
                                                textView.setTextColor(unselectedColor);
                                                tab.setCustomView(textView);
                                            }
                                        }
                                    });

                                    tabLayoutMediator.attach();
                                    // Each selection change builds a fresh TextView instead of
                                    // restyling the existing one. The selected tab then animates
                                    // from the unselected size up to the selected size, and the
                                    // deselected tab animates the other way.
                                    phbtab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                                        @Override
                                        public void onTabSelected(TabLayout.Tab tab) {
                                            TextView textView = new TextView(index.this);
                                            textView.setText(phbnames.get(tab.getPosition()));
                                            textView.setTextSize(SELECTED_TEXT_SIZE);
                                            textView.setTextColor(selectedColor);
                                            tab.setCustomView(textView);
                                            animateTextSize(textView, UNSELECTED_TEXT_SIZE, SELECTED_TEXT_SIZE);

                                        }

                                        @Override
                                        public void onTabUnselected(TabLayout.Tab tab) {
                                            TextView textView = new TextView(index.this);
                                            textView.setText(phbnames.get(tab.getPosition()));
                                            textView.setTextSize(UNSELECTED_TEXT_SIZE);
                                            textView.setTextColor(unselectedColor);
                                            tab.setCustomView(textView);
                                            animateTextSize(textView, SELECTED_TEXT_SIZE, UNSELECTED_TEXT_SIZE);
                                        }

                                        @Override
                                        public void onTabReselected(TabLayout.Tab tab) {
                                        }
                                    });
                                    phbpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                                        @Override
                                        public void onPageSelected(int position) {
                                            super.onPageSelected(position);
                                            // The page is set up only on its first selection, and
                                            // the marker is set first so that reentry during setup
                                            // cannot repeat it.
                                            if ((phbview[position]) == null) {
                                                phbview[position] = "ok";
                                                SmartRefreshLayout smartlayout = phbList.get(position).getView().findViewById(R.id.zqbsmart);
                                                // A pull-to-refresh here only stops the spinner
                                                // after 1.5 s. The ranking data is never fetched
                                                // again, because it comes from the single getPhb
                                                // response already held in phblists.
                                                smartlayout.autoRefresh();
                                                smartlayout.setOnRefreshListener(new OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                                                        //延迟结束刷新动画
                                                        handler.postDelayed(() -> {
                                                            smartlayout.finishRefresh();
                                                        }, 1500);
                                                    }
                                                });
                                                try {
                                                    // Parses this ranking's stored list string. An empty
                                                    // array leaves the RecyclerView without an adapter,
                                                    // and malformed JSON is ignored.
                                                    JSONArray jsonArray = new JSONArray(phblists.get(position));
                                                    if (jsonArray.length() > 0) {
                                                        RecyclerView phbrec = phbList.get(position).getView().findViewById(R.id.zqbrec);
                                                        List<list_phbvod> phbvods = new ArrayList<>();
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject phbjson = new JSONObject(jsonArray.optString(i));
                                                            String vod_id = phbjson.optString("vod_id");
                                                            String vod_pic = phbjson.optString("vod_pic");
                                                            String vod_name = phbjson.optString("vod_name");
                                                            String vod_hits = phbjson.optString("vod_hits");
                                                            String vod_remarks = phbjson.optString("vod_remarks");
                                                            String vod_blurb = phbjson.optString("vod_blurb");
                                                            phbvods.add(new list_phbvod(vod_id, vod_pic, vod_name, vod_hits, vod_remarks, vod_blurb));
                                                        }
                                                        // Ranking entries are shown in a vertical list,
                                                        // unlike the three-column grids used elsewhere.
                                                        phbvodadapter vodadapter = new phbvodadapter(phbvods, index.this);
                                                        phbrec.setAdapter(vodadapter);
                                                        phbrec.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.VERTICAL, false));
                                                    }
                                                } catch (JSONException e) {
                                                }
                                            }
                                        }
                                    });
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });

    }

    //周期表设置
    private void setZqb() {
        // The first request uses wekid=1 only to read the visible flag. When visible, the schedule
        // UI is built and each day's videos are fetched again through getWeekVods when that day's
        // tab is first selected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getWeekVod&wekid=1")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.optString("visible").contains("ok")) {
                                runOnUiThread(() -> {
                                    // Get current date
                                    LocalDate now = null;
                                    // java.time needs API 26. On older devices now, dayOfWeek and
                                    // weekdayNumberCustom stay at their defaults, so seltab falls
                                    // to 6 and the Sunday tab is preselected.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        now = LocalDate.now(ZoneId.of("Asia/Shanghai"));
                                    }
                                    // Get the day of the week as a DayOfWeek enum
                                    DayOfWeek dayOfWeek = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        dayOfWeek = now.getDayOfWeek();
                                    }

                                    // Get the day of the week as a number
                                    int dayOfWeekNumber = 0;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        dayOfWeekNumber = dayOfWeek.getValue();
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // getValue runs from 1 (Monday) to 7 (Sunday), and % 7
                                        // turns Sunday into 0. For example, Sunday gives 7 % 7 =
                                        // 0, while Wednesday gives 3.
                                        weekdayNumberCustom = dayOfWeek.getValue() % 7;
                                    }
                                    //添加周期表导航栏。
                                    index_bnav.getMenu().add(0, R.id.index_zqb, 1, "周期表").setIcon(R.mipmap.zq);
                                    index_bnav.invalidate();
                                    //初始化周期列表
                                    TabLayout zqbtab = index.this.findViewById(R.id.zqbtab);
                                    ViewPager2 zqbpager = index.this.findViewById(R.id.zqbpager);
                                    String[] zqbs = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
                                    // Seven fragments, one per weekday, in the same order as zqbs
                                    // and weekids. zqbList is static so that getWeekVods and the
                                    // selection poller can reach each page's view.
                                    zqbList = new ArrayList<>();
                                    for (int i = 0; i < 7; i++) {
                                        zqbList.add(new zqb());
                                    }
                                    zqbpager.setAdapter(new zqbadapter(index.this, zqbList));
                                    // Keeping all seven pages alive means each fragment's view
                                    // exists for the getView() lookups in onPageSelected and in
                                    // the poller.
                                    zqbpager.setOffscreenPageLimit(7);
                                    // Converts back to tab index 0 to 6. For example, Sunday (0)
                                    // gives seltab 6 and Wednesday (3) gives 3 - 1 = 2, the "周三"
                                    // tab.
                                    if (weekdayNumberCustom == 0) {
                                        seltab = 6;
                                    } else {
                                        seltab = weekdayNumberCustom - 1;
                                    }
                                    TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(zqbtab, zqbpager, new TabLayoutMediator.TabConfigurationStrategy() {
                                        @Override
                                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                                            if (position == 0) {
                                                TextView textView = new TextView(index.this);
                                                textView.setText(zqbs[position]);
                                                textView.setTextSize(SELECTED_TEXT_SIZE);
                                                textView.setTextColor(selectedColor);
                                                tab.setCustomView(textView);
                                            } else {
                                                TextView textView = new TextView(index.this);
                                                textView.setText(zqbs[position]);
                                                textView.setTextSize(UNSELECTED_TEXT_SIZE);
                                                textView.setTextColor(unselectedColor);
                                                tab.setCustomView(textView);
                                            }
                                        }
                                    });
                                    //viewpager2开始点击周几就自动加载。
                                    tabLayoutMediator.attach();
                                    // On the first selection of a day, this tints its icon and
                                    // text, wires the retry button and the pull-to-refresh, and
                                    // fetches that day's videos. Later selections reuse the loaded
                                    // page because weekview is then set.
                                    zqbpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                                        @Override
                                        public void onPageSelected(int position) {
                                            super.onPageSelected(position);
                                            if (weekview[position] == null) {
                                                SmartRefreshLayout smartlayout = zqbList.get(position).getView().findViewById(R.id.zqbsmart);
                                                ImageView img = zqbList.get(position).getView().findViewById(R.id.zqbimg);
                                                TextView zqbtext = zqbList.get(position).getView().findViewById(R.id.zqbtext);
                                                LinearLayout refweekvod = zqbList.get(position).getView().findViewById(R.id.refweekvod);
                                                //给图标和文字赋予主题色
                                                img.setColorFilter(Color.parseColor(main.Appcolor));
                                                zqbtext.setTextColor(Color.parseColor(main.Appcolor));
                                                // getWeekVods hides the refresh layout on failure or
                                                // on an empty list. The retry button makes the
                                                // layout visible again before fetching.
                                                refweekvod.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        smartlayout.setVisibility(View.VISIBLE);
                                                        getWeekVods(position, weekids[position], smartlayout);
                                                    }
                                                });
                                                smartlayout.autoRefresh();
                                                smartlayout.setOnRefreshListener(new OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                                                        getWeekVods(position, weekids[position], smartlayout);
                                                    }
                                                });
                                                //进行刷新视频！
                                                getWeekVods(position, weekids[position], smartlayout);
                                                // The marker is set after the listeners and the
                                                // first fetch are in place. A failed fetch still
                                                // counts as loaded, and further attempts go through
                                                // refresh or retry.
                                                weekview[position] = "ok";
                                            }
                                        }
                                    });
                                    zqbtab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                        @Override
                                        public void onTabSelected(TabLayout.Tab tab) {
                                            TextView textView = new TextView(index.this);
                                            textView.setText(zqbs[tab.getPosition()]);
                                            textView.setTextSize(SELECTED_TEXT_SIZE);
                                            textView.setTextColor(selectedColor);
                                            tab.setCustomView(textView);
                                            animateTextSize(textView, UNSELECTED_TEXT_SIZE, SELECTED_TEXT_SIZE);
                                        }

                                        @Override
                                        public void onTabUnselected(TabLayout.Tab tab) {
                                            TextView textView = new TextView(index.this);
                                            textView.setText(zqbs[tab.getPosition()]);
                                            textView.setTextSize(UNSELECTED_TEXT_SIZE);
                                            textView.setTextColor(unselectedColor);
                                            tab.setCustomView(textView);
                                            animateTextSize(textView, SELECTED_TEXT_SIZE, UNSELECTED_TEXT_SIZE);
                                        }

                                        @Override
                                        public void onTabReselected(TabLayout.Tab tab) {
                                        }
                                    });

                                    // Waits for today's fragment view to exist before selecting
                                    // its tab, checking again every 500 ms. Selecting the tab
                                    // fires onPageSelected, which loads that day. Selecting too
                                    // early would make getView() return null in that callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            View view = zqbList.get(seltab).getView();
                                            if (view != null) {
                                                // Clears any pending repost of this runnable so that
                                                // the poll ends once the tab is selected.
                                                handler.removeCallbacksAndMessages(this);
                                                handler.removeCallbacks(this);
                                                zqbtab.getTabAt(seltab).select();
                                            } else {
                                                handler.postDelayed(this, 500); // 每500毫秒重新检查
                                            }
                                            log(String.valueOf(view));
                                        }
                                    });


                                });
                            }

                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }

    //刷新视频列表！
    private void getWeekVods(int position, String weekid, SmartRefreshLayout smartlayout) {
        // The RecyclerView is looked up before the request, so the page's fragment view must
        // already exist when this is called. On success the list is replaced with a three-column
        // grid. An empty list hides the refresh layout after one second, and a failed request
        // hides it at once.
        RecyclerView rec = zqbList.get(position).getView().findViewById(R.id.zqbrec);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getWeekVod&wekid=" + weekid)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure the error toast appears, the spinner stops and the layout is
                        // hidden. The retry button is what brings the layout back.
                        runOnUiThread(() -> {
                            Toasty.error(index.this, "加载失败！", Toast.LENGTH_SHORT, true).show();
                            smartlayout.finishRefresh();
                            smartlayout.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray array = jsonObject.optJSONArray("list");
                            if (array.length() > 0) {
                                List<list_vod> lists = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject vodobj = new JSONObject(array.optString(i));
                                    String vod_name = vodobj.optString("vod_name");
                                    String vod_pic = vodobj.optString("vod_pic");
                                    String vod_remarks = vodobj.optString("vod_remarks");
                                    String vod_id = vodobj.optString("vod_id");
                                    lists.add(new list_vod(vod_name, vod_pic, vod_remarks, vod_id));
                                }
                                runOnUiThread(() -> {

                                    // Uses the same -1, -2 arguments as the other grid lists in
                                    // this class.
                                    vodadapter vodadapter = new vodadapter(index.this, lists, -1, -2);
                                    rec.setAdapter(vodadapter);
                                    rec.setLayoutManager(new GridLayoutManager(index.this, 3));
                                    smartlayout.finishRefresh();
                                });
                            } else {
                                runOnUiThread(() -> {
                                    // The one-second delay lets the refresh animation show before
                                    // the empty day's layout is hidden.
                                    handler.postDelayed(() -> {
                                        smartlayout.setVisibility(View.GONE);
                                    }, 1000);
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });

            }
        });
    }

    private void setBottomNavClick() {
        LinearLayout home_layout = findViewById(R.id.home_layout);
        LinearLayout zqb_layout = findViewById(R.id.zqb_layout);
        LinearLayout phb_layout = findViewById(R.id.phb_layout);
        LinearLayout fx_layout = findViewById(R.id.fx_layout);
        LinearLayout mylayout = findViewById(R.id.mylayout);
        // Each menu id shows exactly one of the five layouts and hides the other four, so the
        // panes never overlap. Any other id changes nothing but still reports the item as
        // selected.
        index_bnav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.index_home) {
                    home_layout.setVisibility(View.VISIBLE);
                    zqb_layout.setVisibility(View.GONE);
                    phb_layout.setVisibility(View.GONE);
                    fx_layout.setVisibility(View.GONE);
                    mylayout.setVisibility(View.GONE);
                } else if (item.getItemId() == R.id.index_zqb) {
                    home_layout.setVisibility(View.GONE);
                    zqb_layout.setVisibility(View.VISIBLE);
                    phb_layout.setVisibility(View.GONE);
                    fx_layout.setVisibility(View.GONE);
                    mylayout.setVisibility(View.GONE);
                } else if (item.getItemId() == R.id.index_phb) {
                    home_layout.setVisibility(View.GONE);
                    zqb_layout.setVisibility(View.GONE);
                    phb_layout.setVisibility(View.VISIBLE);
                    fx_layout.setVisibility(View.GONE);
                    mylayout.setVisibility(View.GONE);
                } else if (item.getItemId() == R.id.index_fx) {
                    fx_layout.setVisibility(View.VISIBLE);
                    home_layout.setVisibility(View.GONE);
                    zqb_layout.setVisibility(View.GONE);
                    phb_layout.setVisibility(View.GONE);
                    mylayout.setVisibility(View.GONE);
                } else if (item.getItemId() == R.id.index_my) {
                    fx_layout.setVisibility(View.GONE);
                    home_layout.setVisibility(View.GONE);
                    zqb_layout.setVisibility(View.GONE);
                    phb_layout.setVisibility(View.GONE);
                    mylayout.setVisibility(View.VISIBLE);

                    //展示信息流广告
                    if (main.AD_SWITCH.contains("ok")){
                        if (main.XXL_SWITCH.contains("ok")){
                            if (!main.AdUnLock.contains("ok")){
                                // The feed ad is loaded into xxlLayout each time the profile item
                                // is selected. The three switches must allow it (ads on, feed ads
                                // on, no ad unlock).
                                ViewGroup xxLayout = index.this.findViewById(R.id.xxlLayout);
                                YLAdSdk.loadExpressAd(index.this, xxLayout, main.AD_XXL, new YLAdLoadAdapter(){
                                    @Override
                                    public void onError(int errCode, String msg) {
                                        super.onError(errCode, msg);
                                        log("信息流广告加载失败！" + msg);
                                    }
                                });
                            }
                        }
                    }
                }
                // Returning true tells NavigationBarView to show the tapped item as selected.
                return true;
            }


        });
    }

    /**
     * Animates a tab label between two sizes in sp over ANIMATION_DURATION, with each frame
     * setting the interpolated size. For example, 16 to 19 passes through about 17.5 sp halfway.
     */
    public static void animateTextSize(TextView textView, float startSize, float endSize) {
        ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, animatedValue);
        });
        animator.start();
    }

    /**
     * Binds the views that other methods use and applies the configured icon, text and
     * navigation-bar colors. It must run before any method that touches index_bnav, sorttab or
     * sortpager.
     */
    private void setID() {
        fxtext = findViewById(R.id.fxtext);
        uigomycontent = findViewById(R.id.uigomycontent);
        lxxz = findViewById(R.id.lxxz);
        useridwb = findViewById(R.id.useridwb);
        usernamewb = findViewById(R.id.usernamewb);
        usericon = findViewById(R.id.usericon);
        likeimg = findViewById(R.id.likeimg);
        bflsimg = findViewById(R.id.bflsimg);
        downimg = findViewById(R.id.downimg);
        fximg = findViewById(R.id.fximg);
        likewb = findViewById(R.id.likewb);
        bflswb = findViewById(R.id.bflswb);
        downwb = findViewById(R.id.downwb);
        fxwb = findViewById(R.id.fxwb);
        likeimg.setColorFilter(Color.parseColor(main.ImgColor));
        bflsimg.setColorFilter(Color.parseColor(main.ImgColor));
        downimg.setColorFilter(Color.parseColor(main.ImgColor));
        fximg.setColorFilter(Color.parseColor(main.ImgColor));
        likewb.setTextColor(Color.parseColor(main.TextColor));
        bflswb.setTextColor(Color.parseColor(main.TextColor));
        downwb.setTextColor(Color.parseColor(main.TextColor));
        fxwb.setTextColor(Color.parseColor(main.TextColor));
        this.realtimeblurview = this.findViewById(R.id.realtimeblurview);
        index_bnav = this.findViewById(R.id.index_bnav);
        this.sorttab = this.findViewById(R.id.sorttab);
        this.sortpager = this.findViewById(R.id.sortpager);
        // 获取BottomNavigationView
        BottomNavigationView bnv = findViewById(R.id.index_bnav);

        // 设置底部导航栏的文字颜色（包括选中和未选中状态）
        bnv.setItemTextColor(ColorStateList.valueOf(Color.parseColor(main.navTextColor)));

        // 设置菜单项被选中时项目图标背后的大椭圆的颜色
        bnv.setItemActiveIndicatorColor(ColorStateList.valueOf(Color.parseColor(main.navIndicatorColor)));

        // 设置底部导航栏项目图标的颜色
        // 创建一个ColorStateList来设置选中和默认状态下的颜色
        int[] colors = new int[]{
                Color.parseColor(main.navImageColor), // 选中状态颜色
                Color.parseColor(main.navunImageColor)  // 默认（未选中）状态颜色
        };
        // ColorStateList takes the first state set that matches, so the checked entry must come
        // before the empty set, which matches every state. In the reverse order, every item would
        // get the unchecked color.
        int[][] states = new int[][]{
                {android.R.attr.state_checked}, // 选中状态
                new int[]{} // 默认状态
        };
        bnv.setItemIconTintList(new ColorStateList(states, colors));
    }

    /**
     * Two chained requests. getHome supplies the home page data, the tab text sizes and the home
     * tab at index 0. getsort then appends one category per entry from index 1. The second request
     * runs only after the first has parsed. If the first request fails, the blur overlay fades out
     * and the offline message is shown.
     */
    private void getSort() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getHome")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> {
                            AnimationUtils.fadeOut(realtimeblurview, 300, true);
                            Toasty.error(index.this, "获取分类失败！离线下载视频可正常观看", 0, true).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Kept in a field so that setsortpager can read the banner and the
                            // three recommendation blocks when the home page is first selected.
                            sorthome = new JSONObject(response.body().string());
                            JSONObject tabset = new JSONObject(sorthome.optString("tabset"));
                            // Missing tabset keys fall back to 19 and 16, the same defaults the
                            // fields start with.
                            SELECTED_TEXT_SIZE = tabset.optInt("checked", 19);
                            UNSELECTED_TEXT_SIZE = tabset.optInt("untab", 16);
                            // Index 0 of both lists is the home page. This keeps them aligned with
                            // type_info and type_ids, which start at 1.
                            sortList.add(new sort());
                            sortnames.add(sorthome.optString("home_title"));

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Request request = new Request.Builder()
                                            .get()
                                            .url(main.API + "api.php?type=getsort")
                                            .build();
                                    client.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            runOnUiThread(() -> {
                                                showToast(index.this, 2, 2, "接口请求失败，请退出App重试！");
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            //开始请求接口数据
                                            try {
                                                JSONObject jsonObject = new JSONObject(response.body().string());
                                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    // a starts at 1 so that each category lands at its
                                                    // pager position. For example, three categories fill
                                                    // slots 1 to 3 and leave sortList with four pages.
                                                    int a = 1;
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject jsonObject1 = new JSONObject(jsonArray.optString(i));

                                                        //将JSONObject数据丢进type_info
                                                        type_info[a] = jsonObject1;

                                                        type_ids[a] = jsonObject1.optString("type_id");

                                                        String type_name = jsonObject1.optString("type_name");

                                                        sortList.add(new sort());

                                                        sortnames.add(type_name);
                                                        a++;
                                                    }
                                                    runOnUiThread(() -> {
                                                        sortadapter sortadapter = new sortadapter(index.this, sortList);
                                                        // Keeps every category fragment alive, which
                                                        // setsortpager and the static filter methods rely on
                                                        // when they look up views through getView().
                                                        sortpager.setOffscreenPageLimit(sortList.size());
                                                        sortpager.setAdapter(sortadapter);
                                                        // The page-change callback is registered before the
                                                        // mediator is attached, so it already receives
                                                        // selections made while the tabs are being built.
                                                        setsortpager();
                                                        //绑定标签与页面
                                                        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(sorttab, sortpager, new TabLayoutMediator.TabConfigurationStrategy() {
                                                            @Override
                                                            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                                                                TextView textView = new TextView(index.this);

                                                                textView.setText(sortnames.get(position));

                                                                // Every tab starts at the unselected size and color.
                                                                // The animateTabTextSize call after attach then
                                                                // grows tab 0, which starts out selected.
                                                                textView.setTextSize(UNSELECTED_TEXT_SIZE);
                                                                textView.setGravity(Gravity.CENTER);
                                                                textView.setTextColor(unselectedColor);
                                                                tab.setCustomView(textView); // make sure to set the custom view to the tab
                                                            }
                                                        });
                                                        tabLayoutMediator.attach();
                                                        currentSelectedPosition = 0;
                                                        animateTabTextSize(currentSelectedPosition, true);
                                                        // The previous tab is shrunk here, using
                                                        // currentSelectedPosition, rather than in
                                                        // onTabUnselected. Both size changes therefore
                                                        // happen inside one callback.
                                                        sorttab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                                            @Override
                                                            public void onTabSelected(TabLayout.Tab tab) {
                                                                if (currentSelectedPosition != -1) {
                                                                    animateTabTextSize(currentSelectedPosition, false);
                                                                }
                                                                currentSelectedPosition = tab.getPosition();
                                                                animateTabTextSize(currentSelectedPosition, true);
                                                            }

                                                            @Override
                                                            public void onTabUnselected(TabLayout.Tab tab) {
                                                            }

                                                            @Override
                                                            public void onTabReselected(TabLayout.Tab tab) {
                                                            }
                                                        });


                                                    });

                                                }
                                            } catch (JSONException e) {
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (JSONException e) {
                            // A malformed getHome response shows the parser's message in a toast,
                            // and getsort is never requested.
                            runOnUiThread(() -> {
                                Toasty.error(index.this, e.getMessage(), 0, true).show();
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds each category page lazily, on its first selection. Position 0 becomes the home page
     * with a banner and three recommendation blocks from sorthome. Other positions become a filter
     * page built from type_info, with a paged grid from getvod and pull-to-refresh and load-more
     * wired in.
     */
    private void setsortpager() {
        sortpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // These lookups run on every selection, before the loadview check, so the fragment
                // view must exist even for pages that are already loaded.
                LinearLayout lun_layout = sortList.get(position).getView().findViewById(R.id.sort_homelayout);
                SmartRefreshLayout smartlayout = sortList.get(position).getView().findViewById(R.id.smartlayout);
                if (loadview[position] == null) {
                    if (position == 0) {
                        smartlayout.setVisibility(View.GONE);
                        lun_layout.setVisibility(View.VISIBLE);
                        //开始分类0，并且开始滑动
                        //开始解析home_lun数据，从轮播图上获取
                        try {
                            // home_lun is stored as a nested JSON string, so it is parsed again
                            // here. With the switch off or an empty list, no banner is configured.
                            JSONObject lunobj = new JSONObject(sorthome.optString("home_lun"));
                            //判断有没有轮播图数据
                            if (lunobj.optString("switch").trim().contains("ok")) {
                                //开始拿数据数组
                                JSONArray lunlist = lunobj.optJSONArray("list");
                                List<homebanner> homebanners = new ArrayList<>();
                                if (lunlist != null && lunlist.length() > 0) {
                                    for (int i = 0; i < lunlist.length(); i++) {
                                        JSONObject insidejson = new JSONObject(lunlist.optString(i));
                                        homebanners.add(new homebanner(insidejson.optString("vod_pic"), insidejson.optString("vod_id"), insidejson.optString("vod_name")));
                                    }
                                    // Stores the banner list through the static
                                    // homebanner.setBanners before the adapter is created from the
                                    // same list.
                                    homebanner.setBanners(homebanners);
                                    banners = new ArrayList<>();
                                    banner = sortList.get(position).getView().findViewById(R.id.sort_home_banner);//获取banner
                                    banneradapter myBannerViewAdapter = new banneradapter(homebanners, index.this);
                                    int carmargin = sorthome.optInt("carmargin");
                                    banner.setAdapter(myBannerViewAdapter)
                                            .addBannerLifecycleObserver(index.this)//添加生命周期观察者
                                            .setIndicator(new CircleIndicator(index.this))
                                            .setPageTransformer(new ScaleInTransformer())
                                            .setBannerGalleryEffect(carmargin, 3, 0.7f);
                                    banner.setIndicatorSelectedColor(Color.parseColor(main.Appcolor));
                                    banner.addBannerLifecycleObserver(index.this);
                                    banner.start();
                                    //获取轮播图的高度
                                    int carheight = sorthome.optInt("carheight");
                                    // Converts the server height from dp to pixels. For example,
                                    // 180 dp at density 2.75 gives 495 px. A missing carheight
                                    // reads as 0.
                                    banner.getLayoutParams().height = dpToPx(carheight, index.this);
                                }
                            }
                            //开始获取推荐数据，共三个推荐区
                            JSONObject homegettja = new JSONObject(sorthome.optString("home_tja"));
                            JSONObject homegettjb = new JSONObject(sorthome.optString("home_tjb"));
                            JSONObject homegettjc = new JSONObject(sorthome.optString("home_tjc"));
                            RecyclerView homerectja = sortList.get(position).getView().findViewById(R.id.sort_home_rectja);
                            ImageView imgtja = sortList.get(position).getView().findViewById(R.id.sort_home_icontja);
                            TextView texttja = sortList.get(position).getView().findViewById(R.id.sort_home_texttja);

                            RecyclerView homerectjb = sortList.get(position).getView().findViewById(R.id.sort_home_rectjb);
                            ImageView imgtjb = sortList.get(position).getView().findViewById(R.id.sort_home_icontjb);
                            TextView texttjb = sortList.get(position).getView().findViewById(R.id.sort_home_texttjb);

                            RecyclerView homerectjc = sortList.get(position).getView().findViewById(R.id.sort_home_rectjc);
                            ImageView imgtjc = sortList.get(position).getView().findViewById(R.id.sort_home_icontjc);
                            TextView texttjc = sortList.get(position).getView().findViewById(R.id.sort_home_texttjc);


                            //判断第一个推荐是否开启
                            if (homegettja.optString("switch").trim().contains("ok")) {
                                sortList.get(position).getView().findViewById(R.id.sort_tja_layout).setVisibility(View.VISIBLE);
                                //推荐1,根据title,icon展示图标。
                                texttja.setText(homegettja.optString("title"));
                                Glide.with(index.this)
                                        .load(homegettja.optString("icon"))
                                        .centerCrop()
                                        .apply(new RequestOptions())
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(imgtja);
                                JSONArray tja_list = homegettja.optJSONArray("list");
                                if (tja_list != null && tja_list.length() > 0) {
                                    List<list_vod> vodList = new ArrayList<>();
                                    int tjalayout = homegettja.optInt("layout");
                                    // optInt returns 0 for a missing key, so a block without
                                    // layout gets the horizontal row with the 150, 130 adapter
                                    // arguments. Any other value gives a grid with gridnum columns
                                    // and a 7 dp top margin.
                                    if (tjalayout == 0) {
                                        for (int i = 0; i < tja_list.length(); i++) {
                                            JSONObject doublejson = new JSONObject(tja_list.optString(i));
                                            vodList.add(new list_vod(doublejson.optString("vod_name"), doublejson.optString("vod_pic"), doublejson.optString("vod_remarks"), doublejson.optString("vod_id")));
                                        }
                                        vodadapter vodadapter = new vodadapter(index.this, vodList, 150, 130);
                                        homerectja.setAdapter(vodadapter);
                                        homerectja.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
                                    } else {
                                        for (int i = 0; i < tja_list.length(); i++) {
                                            JSONObject doublejson = new JSONObject(tja_list.optString(i));
                                            vodList.add(new list_vod(doublejson.optString("vod_name"), doublejson.optString("vod_pic"), doublejson.optString("vod_remarks"), doublejson.optString("vod_id")));
                                        }
                                        vodadapter vodadapter = new vodadapter(index.this, vodList, -1, -2);
                                        homerectja.setAdapter(vodadapter);
                                        homerectja.setLayoutManager(new GridLayoutManager(index.this, homegettja.optInt("gridnum")));
                                        // The cast requires the list's parent to be a
                                        // LinearLayout. Otherwise setting the margin throws
                                        // ClassCastException.
                                        int topMargin =  dpToPx(7,index.this);
                                        ((LinearLayout.LayoutParams) homerectja.getLayoutParams()).setMargins(0, topMargin, 0, 0);
                                    }
                                }
                            } else {
                                sortList.get(position).getView().findViewById(R.id.sort_tja_layout).setVisibility(View.GONE);
                            }

                            if (homegettjb.optString("switch").trim().contains("ok")) {
                                sortList.get(position).getView().findViewById(R.id.sort_tjb_layout).setVisibility(View.VISIBLE);
                                //推荐2,根据title,icon展示图标。
                                texttjb.setText(homegettjb.optString("title"));
                                Glide.with(index.this)
                                        .load(homegettjb.optString("icon"))
                                        .centerCrop()
                                        .apply(new RequestOptions())
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(imgtjb);
                                JSONArray tjb_list = homegettjb.optJSONArray("list");
                                if (tjb_list != null && tjb_list.length() > 0) {
                                    List<list_vod> vodList = new ArrayList<>();
                                    int tjb_layout = homegettjb.optInt("layout");
                                    if (tjb_layout == 0) {
                                        for (int i = 0; i < tjb_list.length(); i++) {
                                            JSONObject doublejson = new JSONObject(tjb_list.optString(i));
                                            vodList.add(new list_vod(doublejson.optString("vod_name"), doublejson.optString("vod_pic"), doublejson.optString("vod_remarks"), doublejson.optString("vod_id")));
                                        }
                                        vodadapter vodadapter = new vodadapter(index.this, vodList, 150, 130);
                                        homerectjb.setAdapter(vodadapter);
                                        homerectjb.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
                                    } else {
                                        for (int i = 0; i < tjb_list.length(); i++) {
                                            JSONObject doublejson = new JSONObject(tjb_list.optString(i));
                                            vodList.add(new list_vod(doublejson.optString("vod_name"), doublejson.optString("vod_pic"), doublejson.optString("vod_remarks"), doublejson.optString("vod_id")));
                                        }
                                        vodadapter vodadapter = new vodadapter(index.this, vodList, -1, -2);
                                        homerectjb.setAdapter(vodadapter);
                                        homerectjb.setLayoutManager(new GridLayoutManager(index.this, homegettjb.optInt("gridnum")));
                                        int topMargin = dpToPx(7,index.this);
                                        ((LinearLayout.LayoutParams) homerectjb.getLayoutParams()).setMargins(0, topMargin, 0, 0);
                                    }
                                }
                            } else {
                                sortList.get(position).getView().findViewById(R.id.sort_tjb_layout).setVisibility(View.GONE);
                            }
                            if (homegettjc.optString("switch").trim().contains("ok")) {
                                sortList.get(position).getView().findViewById(R.id.sort_tjc_layout).setVisibility(View.VISIBLE);
                                //推荐3,根据title,icon展示图标。
                                texttjc.setText(homegettjc.optString("title"));
                                Glide.with(index.this)
                                        .load(homegettjc.optString("icon"))
                                        .centerCrop()
                                        .apply(new RequestOptions())
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(imgtjc);
                                JSONArray tjc_list = homegettjc.optJSONArray("list");
                                if (tjc_list != null && tjc_list.length() > 0) {
                                    List<list_vod> vodList = new ArrayList<>();
                                    int tjc_layout = homegettjc.optInt("layout");
                                    if (tjc_layout == 0) {
                                        for (int i = 0; i < tjc_list.length(); i++) {
                                            JSONObject doublejson = new JSONObject(tjc_list.optString(i));
                                            vodList.add(new list_vod(doublejson.optString("vod_name"), doublejson.optString("vod_pic"), doublejson.optString("vod_remarks"), doublejson.optString("vod_id")));
                                        }
                                        vodadapter vodadapter = new vodadapter(index.this, vodList, 150, 130);
                                        homerectjc.setAdapter(vodadapter);
                                        homerectjc.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
                                    } else {
                                        for (int i = 0; i < tjc_list.length(); i++) {
                                            JSONObject doublejson = new JSONObject(tjc_list.optString(i));
                                            vodList.add(new list_vod(doublejson.optString("vod_name"), doublejson.optString("vod_pic"), doublejson.optString("vod_remarks"), doublejson.optString("vod_id")));
                                        }
                                        vodadapter vodadapter = new vodadapter(index.this, vodList, -1, -2);
                                        homerectjc.setAdapter(vodadapter);
                                        homerectjc.setLayoutManager(new GridLayoutManager(index.this, homegettjc.optInt("gridnum")));
                                        int topMargin = dpToPx(7,index.this);
                                        ((LinearLayout.LayoutParams) homerectjc.getLayoutParams()).setMargins(0, topMargin, 0, 0);
                                    }
                                }
                            } else {
                                sortList.get(position).getView().findViewById(R.id.sort_tjc_layout).setVisibility(View.GONE);
                            }
                            // The blur overlay is removed only after the home page has been built.
                            // A JSON error above skips this call, so the overlay stays visible.
                            AnimationUtils.fadeOut(realtimeblurview, 300, true);
                        } catch (JSONException e) {
                        }
                    } else {
                        //分类1的布局，对接其他分类
                        //先解析type_info的数据，方便
                        checkTagText[position] = "全部";
                        checkYearText[position] = "全部";
                        tagposition[position] = 0;
                        yearposition[position] = 0;
                        lun_layout.setVisibility(View.GONE);
                        //开始获取筛选布局id
                        RecyclerView taglist = sortList.get(position).getView().findViewById(R.id.sort_list_tag);
                        RecyclerView yearlist = sortList.get(position).getView().findViewById(R.id.sort_list_year);
                        RecyclerView shaixuanvod = sortList.get(position).getView().findViewById(R.id.sort_shaixuan_vodlist);
                        Banner carbanner = sortList.get(position).getView().findViewById(R.id.sort_banner);
                        RecyclerView tjvod = sortList.get(position).getView().findViewById(R.id.sort_tjvod);
                        ImageView recimg = sortList.get(position).getView().findViewById(R.id.sort_tj_icon);
                        TextView rectext = sortList.get(position).getView().findViewById(R.id.sort_tj_title);
                        LinearLayout tjvodlayout = sortList.get(position).getView().findViewById(R.id.tjvodlayout);
                        smartlayout.setVisibility(View.VISIBLE);
                        smartlayout.autoRefresh();
                        // Load-more asks for the next page and appends it to the list. Refresh
                        // reloads page 1 and replaces the list. Both keep the tag and year filters
                        // chosen for this position.
                        smartlayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                                sortLoadBottomVod(position, smartlayout);
                            }
                        });
                        smartlayout.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                                sortRefVod(position, smartlayout);
                            }
                        });
                        try {
                            // type_info is filled only for positions from 1 upward, so this branch
                            // must never run for position 0.
                            JSONObject typeinfo = type_info[position];

                            //判断是否有轮播图
                            if (!typeinfo.optString("lun").contains("no")) {
                                //开始解析lun
                                carbanner.setVisibility(View.VISIBLE);
                                // Any lun value that does not contain "no" is read as an array. A
                                // non-array value gives null and leaves the banner visible but
                                // unconfigured.
                                JSONArray lunlist = typeinfo.optJSONArray("lun");
                                if (lunlist != null && lunlist.length() > 0) {
                                    List<homebanner> homebanners = new ArrayList<>();
                                    for (int i = 0; i < lunlist.length(); i++) {
                                        JSONObject insidelun = new JSONObject(lunlist.optString(i));
                                        homebanners.add(new homebanner(insidelun.optString("vod_pic"), insidelun.optString("vod_id"), insidelun.optString("vod_name")));
                                    }
                                    // Same banner setup as on the home page, but the margin and
                                    // height come from this category's own carmargin and
                                    // carheight.
                                    int carmargin = typeinfo.optInt("carmargin");
                                    carbanner.setAdapter(new banneradapter(homebanners, index.this))
                                            .addBannerLifecycleObserver(index.this)//添加生命周期观察者
                                            .setIndicator(new CircleIndicator(index.this))
                                            .setPageTransformer(new ScaleInTransformer())
                                            .setBannerGalleryEffect(carmargin, 3, 0.7f);
                                    carbanner.setIndicatorSelectedColor(Color.parseColor(main.Appcolor));
                                    carbanner.addBannerLifecycleObserver(index.this);
                                    carbanner.start();
                                    //获取轮播图的高度
                                    int carheight = typeinfo.optInt("carheight");
                                    carbanner.getLayoutParams().height = dpToPx(carheight, index.this);
                                }
                            } else {
                                carbanner.setVisibility(View.GONE);
                            }
                            //获取是否有推荐视频
                            if (!typeinfo.optString("tj_list").contains("no")) {
                                // The tj_list test works like lun: any text containing "no" hides
                                // the row, and otherwise the value is read as an array for a
                                // horizontal list.
                                tjvodlayout.setVisibility(View.VISIBLE);
                                tjvod.setVisibility(View.VISIBLE);
                                String tj_title = typeinfo.optString("tj_title");
                                String tj_icon = typeinfo.optString("tj_icon").trim();
                                rectext.setText(tj_title);
                                Glide.with(index.this)
                                        .load(tj_icon)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .centerCrop()
                                        .apply(new RequestOptions())
                                        .into(recimg);
                                JSONArray rectuijian = typeinfo.optJSONArray("tj_list");
                                if (rectuijian != null && rectuijian.length() > 0) {
                                    List<list_vod> vodList1 = new ArrayList<>();
                                    for (int i = 0; i < rectuijian.length(); i++) {
                                        JSONObject insidetj = new JSONObject(rectuijian.optString(i));
                                        vodList1.add(new list_vod(insidetj.optString("vod_name"), insidetj.optString("vod_pic"), insidetj.optString("vod_remarks"), insidetj.optString("vod_id")));
                                    }
                                    tjvod.setAdapter(new vodadapter(index.this, vodList1,150,130));
                                    tjvod.setLayoutManager(new LinearLayoutManager(index.this,RecyclerView.HORIZONTAL,false));
                                }
                            } else {
                                tjvodlayout.setVisibility(View.GONE);
                                tjvod.setVisibility(View.GONE);
                            }

                            //解析全部的数据
                            JSONObject type_extend = new JSONObject(typeinfo.optString("type_extend"));
                            // Tag rows start with "全部" at index 0, and each comma-separated tag
                            // follows at 1, 2 and so on. For example, "A,B" gives [全部 0, A 1, B
                            // 2]. An empty class string splits into one empty element, which adds
                            // one blank tag.
                            String[] class_tags = type_extend.optString("class").split(",");
                            List<list_tag> list_tags = new ArrayList<>();
                            list_tags.add(new list_tag("全部", 0, position));
                            if (class_tags.length > 0) {
                                int aa = 1;
                                for (int i = 0; i < class_tags.length; i++) {
                                    list_tags.add(new list_tag(class_tags[i], aa, position));
                                    aa++;
                                }
                            }
                            taglist.setAdapter(new tagadapter(index.this, list_tags));
                            taglist.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));
                            //开始获取年份数据
                            String[] years = type_extend.optString("year").split(",");
                            // Year filters are built the same way as the tags, from the
                            // comma-separated year field, with "全部" at index 0.
                            List<list_year> list_years = new ArrayList<>();
                            list_years.add(new list_year("全部", 0, position));
                            if (years.length > 0) {
                                int bb = 1;
                                for (int i = 0; i < years.length; i++) {
                                    list_years.add(new list_year(years[i], bb, position));
                                    bb++;
                                }
                            }
                            yearlist.setAdapter(new yearadapter(index.this, list_years));
                            yearlist.setLayoutManager(new LinearLayoutManager(index.this, RecyclerView.HORIZONTAL, false));

                        } catch (JSONException e) {
                        }
                        //开始获取视频数据
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Always requests page 1 with the current filters. The response
                                // replaces the grid and stops the refresh spinner that autoRefresh
                                // started.
                                Request request = new Request.Builder()
                                        .get()
                                        .url(main.API + "api.php?type=getvod&type_id=" + type_ids[position] + "&tag=" + checkTagText[position] + "&year=" + checkYearText[position] + "&page=" + 1)
                                        .build();
                                client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        runOnUiThread(() -> {
                                            smartlayout.finishRefresh();
                                            Toasty.error(index.this, "当前分类视频加载失败！", Toast.LENGTH_SHORT, true).show();
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body().string());
                                            JSONArray array = jsonObject.optJSONArray("list");
                                            // A missing list array leaves the spinner running. An
                                            // empty array sets an empty grid.
                                            if (array != null) {
                                                List<list_vod> vodList = new ArrayList<>();
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject vodjson = new JSONObject(array.optString(i));
                                                    String vod_name = vodjson.optString("vod_name");
                                                    String vod_pic = vodjson.optString("vod_pic");
                                                    String vod_remarks = vodjson.optString("vod_remarks");
                                                    String vod_id = vodjson.optString("vod_id");
                                                    vodList.add(new list_vod(vod_name, vod_pic, vod_remarks, vod_id));
                                                }
                                                runOnUiThread(() -> {
                                                    smartlayout.finishRefresh();
                                                    vodadapter vodadapter = new vodadapter(index.this, vodList, -1, -2);
                                                    shaixuanvod.setAdapter(vodadapter);
                                                    shaixuanvod.setLayoutManager(new GridLayoutManager(index.this, 3));
                                                    shaixuanvod.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                        @Override
                                                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                                            super.onScrollStateChanged(recyclerView, newState);
                                                        }
                                                    });
                                                });
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                });
                            }
                        });
                    }

                    // The page counts as loaded even if parsing failed above. It is not rebuilt on
                    // later selections, so refresh is the only way to try again.
                    loadview[position] = "ok";
                }

            }
        });
    }

    /**
     * Returns true only when the list can no longer scroll down and the last completely visible
     * item is the final one. For example, with 12 items the last visible position must be 11 or
     * more. The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager.
     */
    private boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // Check if the adapter and layoutManager are set
        if (layoutManager == null || adapter == null) {
            return false;
        }

        // Determine if scrolling is possible
        boolean canScroll = recyclerView.canScrollVertically(1);

        // If scrolling is possible, it means we are not at the bottom yet
        if (canScroll) {
            return false;
        }

        // Check if the last visible item is the last item in the dataset
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        // Get the position of the last completely visible item
        int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

        // Check if the last visible item is the last item in the adapter
        return lastVisibleItemPosition >= layoutManager.getItemCount() - 1;
    }

    /**
     * Pull-to-refresh for a category. It resets paging to 1 so that the next load-more asks for
     * page 2, then replaces the adapter with the first page under the current filters.
     */
    private void sortRefVod(int position, SmartRefreshLayout smartlayout) {
        page[position] = 1;
        RecyclerView shaixuanvod = sortList.get(position).getView().findViewById(R.id.sort_shaixuan_vodlist);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getvod&type_id=" + type_ids[position] + "&tag=" + checkTagText[position] + "&year=" + checkYearText[position] + "&page=" + 1)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> {
                            smartlayout.finishRefresh();
                            Toasty.error(index.this, "当前分类视频加载失败！", Toast.LENGTH_SHORT, true).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray array = jsonObject.optJSONArray("list");
                            if (array != null) {
                                List<list_vod> vodList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject vodjson = new JSONObject(array.optString(i));
                                    String vod_name = vodjson.optString("vod_name");
                                    String vod_pic = vodjson.optString("vod_pic");
                                    String vod_remarks = vodjson.optString("vod_remarks");
                                    String vod_id = vodjson.optString("vod_id");
                                    vodList.add(new list_vod(vod_name, vod_pic, vod_remarks, vod_id));
                                }
                                // A new adapter replaces the old one instead of clearing it, so
                                // rows appended by earlier load-more calls are dropped.
                                runOnUiThread(() -> {
                                    vodadapter vodadapter = new vodadapter(index.this, vodList, -1, -2);
                                    shaixuanvod.setAdapter(vodadapter);
                                    shaixuanvod.setLayoutManager(new GridLayoutManager(index.this, 3));
                                    smartlayout.finishRefresh();
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });

    }

    /**
     * Asks for the next page and appends it to the existing adapter's list. The page number is
     * advanced before the request and moved back on network failure. For example, page 3 asks for
     * 4, and a failure restores 3.
     */
    private void sortLoadBottomVod(int position, SmartRefreshLayout smartlayout) {
        page[position] = page[position] + 1;
        RecyclerView shaixuanvod = sortList.get(position).getView().findViewById(R.id.sort_shaixuan_vodlist);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getvod&type_id=" + type_ids[position] + "&tag=" + checkTagText[position] + "&year=" + checkYearText[position] + "&page=" + page[position])
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> {
                            // The rollback runs on the main thread, so it cannot race with the
                            // increment that the load-more callback made on the same thread.
                            page[position] = page[position] - 1;
                            smartlayout.finishLoadMore();
                            Toasty.error(index.this, "当前分类视频加载失败！", Toast.LENGTH_SHORT, true).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray array = jsonObject.optJSONArray("list");
                            if (array != null) {
                                List<list_vod> vodList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject vodjson = new JSONObject(array.optString(i));
                                    String vod_name = vodjson.optString("vod_name");
                                    String vod_pic = vodjson.optString("vod_pic");
                                    String vod_remarks = vodjson.optString("vod_remarks");
                                    String vod_id = vodjson.optString("vod_id");
                                    vodList.add(new list_vod(vod_name, vod_pic, vod_remarks, vod_id));
                                }
                                runOnUiThread(() -> {
                                    // Appends to the adapter set by the first load or a refresh.
                                    // The adapter must already exist, or the cast returns null and
                                    // addAll fails.
                                    vodadapter vodadapter = (com.obridor.pro.adapter.vodadapter) shaixuanvod.getAdapter();
                                    vodadapter.getListVods().addAll(vodList);
                                    vodadapter.notifyDataSetChanged();
                                    smartlayout.finishLoadMore();
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies a tag filter to one category page. It resets paging, stores the tag text, redraws
     * the tag row so that its selection updates, starts the refresh spinner and reloads page 1.
     * Being static, it relies on sortList, handler and client already being set.
     */
    public static void refTagAdapter(int pageposition, String tagnum, Context context) {
        page[pageposition] = 1;
        checkTagText[pageposition] = tagnum;
        RecyclerView alltag = sortList.get(pageposition).getView().findViewById(R.id.sort_list_tag);
        SmartRefreshLayout smartlayout = sortList.get(pageposition).getView().findViewById(R.id.smartlayout);
        smartlayout.autoRefresh();
        // notifyDataSetChanged redraws the tag row. Its items can then compare themselves with the
        // newly stored selection.
        alltag.getAdapter().notifyDataSetChanged();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getvod&type_id=" + type_ids[pageposition] + "&tag=" + checkTagText[pageposition] + "&year=" + checkYearText[pageposition] + "&page=" + 1)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(() -> {
                            Toasty.error(context, "视频获取失败！请重试！", Toast.LENGTH_SHORT, true).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray array = jsonObject.optJSONArray("list");
                            if (array != null) {
                                List<list_vod> vodList = new ArrayList<>();
                                RecyclerView shaixuanvod;
                                shaixuanvod = sortList.get(pageposition).getView().findViewById(R.id.sort_shaixuan_vodlist);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject vodjson = new JSONObject(array.optString(i));
                                    String vod_name = vodjson.optString("vod_name");
                                    String vod_pic = vodjson.optString("vod_pic");
                                    String vod_remarks = vodjson.optString("vod_remarks");
                                    String vod_id = vodjson.optString("vod_id");
                                    vodList.add(new list_vod(vod_name, vod_pic, vod_remarks, vod_id));
                                }
                                vodadapter vodadapter = new vodadapter(context, vodList, -1, -2);
                                // The adapter is built on the network thread, but it is attached
                                // through View.post so that setAdapter and the spinner stop run on
                                // the main thread.
                                shaixuanvod.post(() -> {
                                    shaixuanvod.setAdapter(vodadapter);
                                    shaixuanvod.setLayoutManager(new GridLayoutManager(context, 3));
                                    smartlayout.finishRefresh();
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as refTagAdapter, but for the year filter. The tag stored for the position stays
     * in the request, so both filters apply together.
     */
    public static void refYearAdapter(int pageposition, String yearnum, Context context) {
        page[pageposition] = 1;
        checkYearText[pageposition] = yearnum;
        RecyclerView alltag = sortList.get(pageposition).getView().findViewById(R.id.sort_list_year);
        alltag.getAdapter().notifyDataSetChanged();
        SmartRefreshLayout smartlayout = sortList.get(pageposition).getView().findViewById(R.id.smartlayout);
        smartlayout.autoRefresh();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API + "api.php?type=getvod&type_id=" + type_ids[pageposition] + "&tag=" + checkTagText[pageposition] + "&year=" + checkYearText[pageposition] + "&page=" + 1)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(() -> {
                            Toasty.error(context, "视频获取失败！请重试！", Toast.LENGTH_SHORT, true).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            JSONArray array = jsonObject.optJSONArray("list");
                            if (array != null) {
                                List<list_vod> vodList = new ArrayList<>();
                                RecyclerView shaixuanvod;
                                shaixuanvod = index.sortList.get(pageposition).getView().findViewById(R.id.sort_shaixuan_vodlist);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject vodjson = new JSONObject(array.optString(i));
                                    String vod_name = vodjson.optString("vod_name");
                                    String vod_pic = vodjson.optString("vod_pic");
                                    String vod_remarks = vodjson.optString("vod_remarks");
                                    String vod_id = vodjson.optString("vod_id");
                                    vodList.add(new list_vod(vod_name, vod_pic, vod_remarks, vod_id));
                                }
                                vodadapter vodadapter = new vodadapter(context, vodList, -1, -2);
                                shaixuanvod.post(() -> {
                                    shaixuanvod.setAdapter(vodadapter);
                                    shaixuanvod.setLayoutManager(new GridLayoutManager(context, 3));
                                    smartlayout.finishRefresh();
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });


    }


    /**
     * Every message from this screen goes to logcat under the indexLog tag.
     */
    public static void log(String logtext) {
        Log.d("indexLog", logtext);
    }

    /**
     * Resizes a sort tab's label towards the selected or unselected size and sets its color. Any
     * animator still running for that label is cancelled first, so fast tab switches cannot leave
     * two animations fighting over one TextView.
     */
    private void animateTabTextSize(int tabPosition, boolean isSelected) {
        TabLayout.Tab tab = sorttab.getTabAt(tabPosition);
        if (tab != null && tab.getCustomView() instanceof TextView) {
            final TextView tabText = (TextView) tab.getCustomView();
            if (tabText.getTag() instanceof ValueAnimator) {
                ((ValueAnimator) tabText.getTag()).cancel();
            }

            if (isSelected) {
                tabText.setTextColor(selectedColor);
            } else {
                tabText.setTextColor(unselectedColor);
            }

            Log.d("indexLog", "Position: " + tabPosition + ", Selected: " + isSelected);

            // getTextSize returns pixels, so dividing by scaledDensity converts back to sp for the
            // animation's start value. For example, 48 px at a scaledDensity of 3 starts at 16 sp.
            ValueAnimator animator = ValueAnimator.ofFloat(tabText.getTextSize() / getResources().getDisplayMetrics().scaledDensity,
                    isSelected ? SELECTED_TEXT_SIZE : UNSELECTED_TEXT_SIZE);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    tabText.setTextSize(value);
                }
            });

            // Stores the animator on the label so that the next call for this tab can find and
            // cancel it.
            tabText.setTag(animator);
            animator.start();
        }
    }

    /**
     * Multiplies dp by the screen density and truncates. For example, 7 dp at density 2.625 gives
     * 18.375, returned as 18.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Makes the search card partly transparent and paints a gradient from the comma-separated
     * colors in main.jbcolor. For example, two entries give a two-color gradient. Each entry must
     * parse as a color, or parseColor throws.
     */
    private void setUI(Context context) {
        MaterialCardView searchinputcard = this.findViewById(R.id.searchinputcard);
        searchinputcard.setAlpha(0.78f);
        jianbianlayout = findViewById(R.id.jianbianlayout);
        String jbcolor = main.jbcolor;
        String[] colorStrings = jbcolor.split(",");
        int[] colors = new int[colorStrings.length];

        // 转换颜色值字符串为int数组
        for (int i = 0; i < colorStrings.length; i++) {
            colors[i] = Color.parseColor(colorStrings[i]);
        }
        // 设置渐变背景
        GradientUtils.setGradientBackground(jianbianlayout, colors, 0); // 使用angle = 0表示从左到右的渐变
    }

    /**
     * Tints the download, search and history icons in the top bar with main.ImgColor.
     */
    private void setUiColor() {
        ImageView downimg = this.findViewById(R.id.index_downlog);
        downimg.setColorFilter(Color.parseColor(main.ImgColor));
        ImageView searchimg = this.findViewById(R.id.index_search);
        searchimg.setColorFilter(Color.parseColor(main.ImgColor));
        ImageView logimg = this.findViewById(R.id.index_playerlog);
        logimg.setColorFilter(Color.parseColor(main.ImgColor));
    }

    /**
     * SetType 1 makes a long success toast and 2 a short error toast. Any other value reuses
     * whatever toast the static field last held, which is null before the first call. SetGravity
     * 1, 2 and 3 place it at top, bottom or center, and other values keep the default position.
     */
    public static void showToast(Context context, int SetGravity, int SetType, String text) {
        if (SetType == 1) {
            toast = Toasty.success(context, text, Toast.LENGTH_LONG, true);
        } else if (SetType == 2) {
            toast = Toasty.error(context, text, Toast.LENGTH_SHORT, true);
        }
        if (SetGravity == 1) {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0); // 顶部居中
        } else if (SetGravity == 2) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 底部居中
        } else if (SetGravity == 3) {
            toast.setGravity(Gravity.CENTER, 0, 0); // 中央居中
        }
        toast.show();
    }
}
