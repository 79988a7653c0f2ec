/*
 * Plays one online video in an activity: it fetches the details for vod_id from an HTTP API,
 * splits them into play sources and episodes, and plays the chosen episode in ExoPlayer, with
 * danmaku, comments, favourites and play history alongside. Nearly all views and playback indexes
 * are static fields, so static methods such as setJXplayer, nextVod and getComment can run from
 * outside this instance, and onDestroy resets them for the next video. Control runs from onCreate
 * (bind views, create handler, client and player, wire listeners) into initVodinfo, then api,
 * setVodinfo, setXjlist, setJXplayer and getDanmu. Every server reply is handed back on the main
 * thread. A tick every second on progressHandler moves the seek bar, shows the danmaku that have
 * come due and writes history.
 */
package com.obridor.pro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obridor.pro.R;
import com.obridor.pro.adapter.bfqadapter;
import com.obridor.pro.adapter.coloradapter;
import com.obridor.pro.adapter.commentadapter;
import com.obridor.pro.adapter.downxjadapter;
import com.obridor.pro.adapter.tjvodadapter;
import com.obridor.pro.adapter.vodxjadapter;
import com.obridor.pro.list.list_bfy;
import com.obridor.pro.list.list_comment;
import com.obridor.pro.list.list_dmcolor;
import com.obridor.pro.list.list_downxj;
import com.obridor.pro.list.list_vod;
import com.obridor.pro.list.list_vodxj;
import com.obridor.pro.tool.AnimationUtils;
import com.obridor.pro.tool.DanmuMasterView;
import com.obridor.pro.tool.ShareUtils;
import com.obridor.pro.tool.StorageUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online player: details, sources and episodes of vod_id from getVodInfo, comments and danmaku.
 * The offline twin is down_player; the views and playback state are static here too, because the
 * adapters (bfqadapter, vodxjadapter, tjvodadapter, commentadapter, coloradapter, downxjadapter)
 * read and write them.
 */
public class player extends AppCompatActivity {
    /**
     * True while a long press has switched playback to changanbeisu; the touch listener restores
     * ybs on ACTION_UP only when this is set, so ordinary taps never change the speed.
     */
    private boolean ischangan;
    /**
     * Whether the overlay controls are shown; it starts true and each tap on the player flips it.
     */
    private boolean playercontrol = true;
    /**
     * showhy, showdm and showpl are instance fields, unlike the other show flags, so they start
     * false with every new activity without being reset in onDestroy.
     */
    private boolean showhy;
    private boolean showdm;
    private boolean showpl;
    /**
     * True while the user drags the seek bar; the tick then skips its setProgress so the thumb is
     * not pulled back under the finger.
     */
    private boolean okkuaijin;
    /**
     * True means the episode panel lists episodes in normal order; the sort button flips it.
     */
    private boolean ispx = true;
    private Runnable progressRunnable;
    /**
     * Bound to the main looper, so the tick runs on the UI thread; onDestroy removes
     * progressRunnable from it.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in onCreate. handler and client must exist before api is first called, because every
     * request goes out through client and comes back through handler.
     */
    public static StorageUtils storageUtils;
    public static Handler handler;
    public static OkHttpClient client;

    /**
     * A null vod_id makes initVodinfo show an error and finish the activity.
     */
    public static String vod_id;
    public static String vod_name;
    public static String vod_pic;
    /**
     * Title of the current episode. While it is null saveHistory writes nothing, which keeps a
     * half-loaded video out of the history.
     */
    public static String jname;
    /**
     * Start offset in ms for the first episode only; setVodinfo hands it to setJXplayer once and
     * then sets it to 0.
     */
    public static long playetime = 0;//历史记录的播放时间

    /**
     * Holds one raw string per source in the form name$url#name$url, in the same order as vod_lx.
     */
    public static List<String> vod_xj = new ArrayList<>();//每个播放源的选集文本
    /**
     * Holds the URLs of the source at bfyposition; xjposition indexes this list.
     */
    public static List<String> vod_player_xj = new ArrayList<>();//当前播放源的选集地址
    public static List<String> vod_lx = new ArrayList<>();//播放源名称
    /**
     * Mirrors the last request from setplayercode, so the play/pause buttons toggle from it rather
     * than from the player's own state.
     */
    public static boolean vodplayercode;
    public static boolean showhfpl = false;
    /**
     * An empty string means sendComment posts a new comment; any other value is sent as the cid of
     * the comment being replied to.
     */
    public static String CommentID = "";
    /**
     * Both arrays are rebuilt at the comment count on every getComment, so whatever per-comment
     * values they hold start empty after each reload.
     */
    public static String[] shouqipl = new String[0];
    public static String[] subms = new String[0];
    public static boolean vod_qp = false;
    public static boolean showbeisu = false;
    public static boolean showxjlayout = false;
    public static boolean showjianjie = false;
    public static boolean showhclayout = false;
    public static boolean showxuanji = false;
    public static boolean dmkg = true;
    /**
     * Null until getDanmu returns for the current episode; the tick shows nothing while it is
     * null.
     */
    public static JSONArray dmlist;//本集弹幕
    /**
     * Playback time in ms up to which danmaku have already been shown; the tick shows only entries
     * from this mark up to the current position.
     */
    public static long dmtime = 0;//上次显示弹幕的播放时间
    /**
     * The value -1 matches no source index, so the next setJXplayer always rebuilds the episode
     * lists.
     */
    public static int xjsbfy = -1;//xjsvodlist 对应的播放源

    public static PlayerView player;
    public static ExoPlayer exoPlayer;
    public static DanmuMasterView danmview;
    public static LinearLayout xjlayout, jxlayout, dmlayouta, huanchonglayout, hclayout, jianjielayout, xuanjilayout, voddesclayout, controla, controla_header, controlbottomlayout, qplayout, beisulayout, bfylayout, kjcard, commentlayoutt, sendcommentlayoutsub, antlayout;
    public static RelativeLayout controlb;
    public static RecyclerView vod_xjlist, bfylist, recxgtjlist, xuanjilist, colorlist, xjsvodlist, hcvodlist, commentlist;
    public static ImageView vodstopa, vodstopb, vodqp, jxloading, loadimg, kjimg, descImg, likeimg, dmkgb;
    public static TextView vodtime, vodbeisu, vodxuanji, kjtext, seektext, buffertext, vod_desc_title, vod_title, vodplayerlx, pxtext, jianjie, biaoti, yanyuan, zhuangtai, yuyan, fenlei, liketext, dmkgtextb, hftatext, commentcountView, anttext;
    public static View shadowa, shadowb;
    public static SeekBar vodprogress;
    public static SmartRefreshLayout smartcomment;
    public static TextInputEditText sendcommentedit, sendcommenteditsub;
    public static EditText dmtextedit;
    public static MaterialCardView[] beisucards, dmcards;
    public static TextView[] dmtexts;
    public static ImageView[] dmzts;

    /**
     * changanbeisu is applied while a press is held, and ybs is the speed restored on release;
     * both are changed from the speed cards.
     */
    public static Float changanbeisu = 2.0f;//长按设定倍数
    public static Float ybs = 1.0f;//原本设定倍数
    public static String checkColor = "#ffffff";
    public static String dmposition = "auto";//弹幕位置
    /**
     * xjposition indexes vod_player_xj and bfyposition indexes vod_lx and vod_xj; both can arrive
     * out of range from history and are clamped in setVodinfo.
     */
    public static int xjposition = 0;//选集默认位置
    public static int bfyposition = 0;//播放源默认位置
    public static int colorposition = 0;//默认弹幕颜色位置
    public static int colorsize = 18;//弹幕大小

    /**
     * Each array lines up by index with its views: beisus with beisucards, dmpositions with
     * dmcards and dmtexts, dmsizes with dmzts. Changing a length here without matching the views
     * overruns the loops in setTool or setDm.
     */
    public static final float[] beisus = {1.0f, 1.25f, 1.5f, 2.0f, 3.0f};
    public static final String[] dmpositions = {"auto", "top", "center", "bottom"};
    public static final int[] dmsizes = {14, 18, 22};
    /**
     * Shown as the colour row in setDm; the first entry matches checkColor's starting value.
     */
    public static final String[] dmcolors = {"#ffffff", "#ff0000", "#ff7f00", "#ffff00", "#00ff00", "#00ffff", "#2196f3", "#9c27b0", "#ff69b4"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the system bars, so the video area
        // can reach the top edge.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.player);

        storageUtils = new StorageUtils(this);
        vod_name = getIntent().getStringExtra("vod_name");
        vod_id = getIntent().getStringExtra("vod_id");
        vod_pic = getIntent().getStringExtra("vod_pic");
        //历史记录进入：集数和播放时间
        xjposition = getIntent().getIntExtra("position", 0);
        playetime = getIntent().getLongExtra("playetime", 0L);

        // Must run before anything below, because every static view field is null until it is
        // bound here.
        setID();//设置id

        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        exoPlayer = new ExoPlayer.Builder(this).build();
        // Here player is the static PlayerView field, not the class: in Java a variable of the
        // same name obscures the type.
        player.setPlayer(exoPlayer);
        player.setUseController(false);//取消默认控制器

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // onDestroy sets exoPlayer to null, so a state change delivered after that is
                // ignored.
                if (exoPlayer == null) {
                    return;
                }
                // Ready hides both loading overlays; the danmaku view resumes only while the
                // danmaku switch is on.
                if (playbackState == Player.STATE_READY) {//播放状态
                    jxlayout.setVisibility(View.GONE);
                    huanchonglayout.setVisibility(View.GONE);
                    if (dmkg) {
                        danmview.start();
                    }
                } else if (playbackState == Player.STATE_BUFFERING) {//缓冲状态
                    huanchonglayout.setVisibility(View.VISIBLE);
                    danmview.pause();
                } else if (playbackState == Player.STATE_ENDED) {//结束状态，自动下一集
                    // At the last episode nextVod only shows a toast, so playback just stops.
                    nextVod(player.this);
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                // Without this a seek would break the tick. Seeking back from 300000 ms to 10000
                // ms leaves currentPosition below the old mark, so nothing shows until 300000 ms.
                // Seeking forward from 10000 ms to 300000 ms would dump every entry in between at
                // once.
                dmtime = newPosition.positionMs;//跳转后从新位置显示弹幕
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Failure only hides the overlays and logs; nothing retries or moves to the next
                // episode.
                jxlayout.setVisibility(View.GONE);
                huanchonglayout.setVisibility(View.GONE);
                Toasty.error(player.this, "视频播放失败！", Toast.LENGTH_SHORT, true).show();
                index.log("播放失败" + error.getMessage());
            }
        });

        // These run after the player exists, because they attach listeners that call exoPlayer.
        // The tick starts at once and tolerates a null dmlist until danmaku arrive.
        setExplayers();//设置播放器
        updateprogressText();//进度条运行函数
        setTool();//设置工具
        setDm();//设置弹幕
        setComment();//设置评论
        setColors();//设置颜色

        //播放器公告
        if (index.ANT_PLAYER_SWITCH != null && index.ANT_PLAYER_SWITCH.contains("ok")) {
            antlayout.setVisibility(View.VISIBLE);
            anttext.setText(index.ANT_PLAYER_TEXT);
        }

        // Comes last because it needs the bound views, the client and the handler.
        initVodinfo(player.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost panel first, then leaves fullscreen, then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exactly one thing closes per press, taken in this order of priority. The reply box
            // is checked before the comment panel, so the first Back closes the reply and the
            // second closes the panel.
            if (showbeisu) {
                AnimationUtils.fadeOut(beisulayout, 400, true);
                showbeisu = false;
            } else if (showxuanji) {
                AnimationUtils.fadeOut(xuanjilayout, 400, true);
                showxuanji = false;
            } else if (showhfpl) {
                closeSub();
            } else if (showpl) {
                AnimationUtils.fadeOutSlideDown(commentlayoutt, 300, true);
                showpl = false;
            } else if (showxjlayout) {
                AnimationUtils.fadeOutSlideDown(xjlayout, 300, true);
                showxjlayout = false;
            } else if (showhclayout) {
                AnimationUtils.fadeOutSlideDown(hclayout, 300, true);
                showhclayout = false;
            } else if (showjianjie) {
                AnimationUtils.fadeOutSlideDown(jianjielayout, 200, true);
                showjianjie = false;
            } else if (showhy) {
                AnimationUtils.fadeOutSlideDown(bfylayout, 200, true);
                showhy = false;
            } else if (showdm) {
                AnimationUtils.fadeOutSlideDown(dmlayouta, 300, true);
                showdm = false;
            } else if (vod_qp) {
                setScreenMode(player.this, false);
                vod_qp = false;
            } else {
                player.this.finish();
            }
            // Returning true keeps the default Back handling from also finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the position and pauses but keeps the player, so coming back shows the paused
        // episode ready for the play button.
        if (exoPlayer != null) {
            saveHistory(exoPlayer.getCurrentPosition());
            setplayercode(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick before the player is released.
        progressHandler.removeCallbacks(progressRunnable);
        if (exoPlayer != null) {
            // The position is read before release, because the player can no longer be asked once
            // it has been released.
            saveHistory(exoPlayer.getCurrentPosition());
            exoPlayer.release();
            exoPlayer = null;
        }
        danmview.stop();
        //清空数据
        vod_xj = new ArrayList<>();
        vod_player_xj = new ArrayList<>();
        vod_lx = new ArrayList<>();
        dmlist = null;
        jname = null;
        playetime = 0;
        xjposition = 0;
        bfyposition = 0;
        xjsbfy = -1;
        colorsize = 18;
        checkColor = "#ffffff";
        dmposition = "auto";
        colorposition = 0;
        CommentID = "";
        showhfpl = false;
        vod_qp = false;
        showbeisu = showxuanji = showxjlayout = showhclayout = showjianjie = false;
        dmkg = true;
    }

    /**
     * Static and taking a Context so it can run without the instance once vod_id and vod_name are
     * set; context must be an Activity for the finish call below.
     */
    public static void initVodinfo(Context context) {
        if (vod_id == null) {
            Toasty.error(context, "视频信息有误！无法获取！", Toast.LENGTH_SHORT, true).show();
            ((Activity) context).finish();
            return;
        }
        // Clearing dmlist drops the last video's danmaku, and setting xjsbfy to -1 forces
        // setJXplayer to rebuild the episode lists.
        jname = null;//新视频的选集加载前不写历史
        dmlist = null;
        xjsbfy = -1;
        vod_desc_title.setText(vod_name);
        vod_title.setText(vod_name);
        jxlayout.setVisibility(View.VISIBLE);
        // The favourite state and the comment list load alongside the info request and do not wait
        // for it.
        refLike();
        getComment(context);
        // The reply is parsed on the main thread; a body that is not a JSON object raises
        // JSONException, which api turns into an error toast.
        api(context, r_json -> setVodinfo(new JSONObject(r_json), context), "type", "getVodInfo", "vod_id", vod_id);
    }

    //填充视频信息、播放源和选集，然后播放
    private static void setVodinfo(JSONObject json, Context context) {
        // A reply that arrives after onDestroy finds exoPlayer null and is dropped.
        if (exoPlayer == null) {
            return;
        }
        // If the reply has no vod_name, the name from the intent is kept.
        vod_name = json.optString("vod_name", vod_name);
        vod_desc_title.setText(vod_name);
        vod_title.setText(vod_name);
        biaoti.setText(vod_name);
        yanyuan.setText("演员：" + json.optString("vod_actor"));
        zhuangtai.setText("状态：" + json.optString("vod_remarks"));
        yuyan.setText("语言：" + json.optString("vod_lang"));
        fenlei.setText("分类：" + json.optString("type_name"));
        jianjie.setText(json.optString("vod_blurb"));
        Glide.with(context).load(vod_pic).apply(new RequestOptions()).centerCrop().error(R.mipmap.icon).into(descImg);

        //播放源: vod_play_from 与 vod_play_url 都以 $$$ 分隔
        String[] froms = json.optString("vod_play_from").split("\\$\\$\\$");
        // Froms "A$$$B" with urls "u1$$$u2" give two sources. The loop stops at the shorter array,
        // so three names with two URL groups give two sources.
        String[] urls = json.optString("vod_play_url").split("\\$\\$\\$");
        vod_lx = new ArrayList<>();
        vod_xj = new ArrayList<>();
        List<list_bfy> bfyList = new ArrayList<>();
        for (int i = 0; i < urls.length && i < froms.length; i++) {
            vod_lx.add(froms[i]);
            vod_xj.add(urls[i]);
            bfyList.add(new list_bfy(froms[i], i));
        }
        // A source index left from an earlier video may not exist here, so it falls back to the
        // first source.
        if (bfyposition >= vod_xj.size()) {
            bfyposition = 0;
        }
        bfylist.setAdapter(new bfqadapter(bfyList, context));
        bfylist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Fills vod_player_xj, which the size check below depends on.
        setXjlist(context);

        getTjvod(context, json.optString("type_id"));

        // A history episode past the end starts over: position 12 with 10 episodes plays episode 0
        // from the history time.
        if (vod_player_xj.size() > 0) {
            if (xjposition >= vod_player_xj.size()) {
                xjposition = 0;
            }
            setJXplayer(vod_player_xj.get(xjposition), context, playetime, true);
            // Cleared after one use, so later episode switches start at 0.
            playetime = 0;//历史时间只用一次
        } else {
            jxlayout.setVisibility(View.GONE);
            Toasty.error(context, "暂无播放地址！", Toast.LENGTH_SHORT, true).show();
        }
    }

    //当前播放源的选集列表，与 bfqadapter 换源时的写法相同
    private static void setXjlist(Context context) {
        // The existing list object is cleared and refilled rather than replaced.
        vod_player_xj.clear();
        List<list_vodxj> vodxjList = new ArrayList<>();
        List<list_downxj> hcxjList = new ArrayList<>();
        if (bfyposition < vod_xj.size()) {
            // "E1$u1#E2$u2" gives names E1 and E2 and URLs u1 and u2; each item's index is the
            // list size before the add, so 0 and then 1. A chunk with no $ has no xjjx[1].
            String[] xjs = vod_xj.get(bfyposition).split("#");
            for (String xj : xjs) {
                String[] xjjx = xj.split("\\$");
                vodxjList.add(new list_vodxj(xjjx[0], xjjx[1], vod_player_xj.size()));
                hcxjList.add(new list_downxj(xjjx[0], xjjx[1], vod_player_xj.size()));
                vod_player_xj.add(xjjx[1]);
            }
            // For example, a source named S with 2 episodes shows "S(2集)".
            vodplayerlx.setText(vod_lx.get(bfyposition) + "(" + vod_player_xj.size() + "集)");
        }
        // Records which source the lists now show, even when bfyposition is out of range and the
        // lists are empty.
        xjsbfy = bfyposition;
        // vodxjList is shared by three adapters that differ only in colours, mode string and
        // layout; the cache grid uses its own list of list_downxj.
        vod_xjlist.setAdapter(new vodxjadapter(vodxjList, context, Color.parseColor("#f5f5f5"), Color.parseColor("#2c2c2c"), "auto"));
        vod_xjlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        xuanjilist.setAdapter(new vodxjadapter(vodxjList, context, Color.parseColor("#424242"), Color.parseColor("#ffffff"), "max"));
        xuanjilist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        xjsvodlist.setAdapter(new vodxjadapter(vodxjList, context, Color.parseColor("#f5f5f5"), Color.parseColor("#2c2c2c"), "max"));
        xjsvodlist.setLayoutManager(new GridLayoutManager(context, 3));
        hcvodlist.setAdapter(new downxjadapter(hcxjList, context, Color.parseColor("#f5f5f5"), Color.parseColor("#2c2c2c"), "max"));
        hcvodlist.setLayoutManager(new GridLayoutManager(context, 3));
    }

    //相关推荐：同类型第一页
    private static void getTjvod(Context context, String type_id) {
        // Asks for the first page of videos of the same type_id with tag and year set to 全部; the
        // grid is rebuilt on every call.
        api(context, r_json -> {
            List<list_vod> vodList = new ArrayList<>();
            JSONArray list = new JSONObject(r_json).optJSONArray("list");
            // A reply with no list array gives an empty grid instead of an error.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject vod = list.getJSONObject(i);
                vodList.add(new list_vod(vod.optString("vod_name"), vod.optString("vod_pic"), vod.optString("vod_remarks"), vod.optString("vod_id")));
            }
            recxgtjlist.setAdapter(new tjvodadapter(context, vodList, -1, -2));
            recxgtjlist.setLayoutManager(new GridLayoutManager(context, 3));
        }, "type", "getvod", "type_id", type_id, "tag", "全部", "year", "全部", "page", "1");
    }

    //视频播放设置
    public static void setJXplayer(String url, Context context, long position, boolean showjx) {
        // Public and static so code outside the activity can start an episode after setting
        // xjposition, and bfyposition for a new source.
        if (exoPlayer == null) {
            return;
        }
        if (showjx) {
            jxlayout.setVisibility(View.VISIBLE);
        }
        // Source switches come through bfqadapter, which refills vod_player_xj first; the full
        // episode grid follows the source here.
        if (xjsbfy != bfyposition) {
            setXjlist(context);
        }
        // The title comes from the raw source string, because vod_player_xj keeps only URLs; an
        // index past the end gives an empty title.
        String[] xjs = vod_xj.get(bfyposition).split("#");
        jname = xjposition < xjs.length ? xjs[xjposition].split("\\$")[0] : "";
        // Redraws the highlight and scrolls the three episode lists to the new episode; lists with
        // no adapter yet are skipped.
        for (RecyclerView list : new RecyclerView[]{vod_xjlist, xuanjilist, xjsvodlist}) {
            if (list.getAdapter() != null) {
                list.getAdapter().notifyDataSetChanged();
                list.smoothScrollToPosition(xjposition);
            }
        }
        // Clears the previous episode's danmaku before the new media loads; getDanmu refills
        // dmlist later.
        danmview.clear();
        dmlist = null;
        // seekTo comes before prepare, so loading begins at the history offset; 0 starts the
        // episode from the top.
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
        exoPlayer.seekTo(position);
        exoPlayer.prepare();
        setplayercode(true);
        // Writes history at once with the new jname, so leaving before the first tick still
        // records this episode.
        saveHistory(position);
        // Passes the episode index, so getDanmu can drop a reply that arrives after the user has
        // moved on.
        getDanmu(context, xjposition);
    }

    //下一集
    public static void nextVod(Context context) {
        // With 10 episodes, index 9 is the last, so the toast shows. With no episodes, size - 1 is
        // -1, so index 0 also gets the toast.
        if (xjposition >= vod_player_xj.size() - 1) {
            Toasty.error(context, "没有下一集了哦！", Toast.LENGTH_SHORT, true).show();
        } else {
            xjposition++;
            setJXplayer(vod_player_xj.get(xjposition), context, 0L, true);
        }
    }

    //下载选集
    public static void downvod(String vod_name, String jname, String url, Context context) {
        // Queues the download through index.DownVod and confirms with the episode title.
        index.DownVod(vod_name, jname, url);
        Toasty.success(context, "已加入下载：" + jname, Toast.LENGTH_SHORT, true).show();
    }

    //播放记录 ls/<vod_id>.txt
    public static void saveHistory(long time) {
        if (jname == null || vod_id == null) {
            return;
        }
        storageUtils.writeFile("ls/" + vod_id + ".txt", "img(" + vod_pic + ")name(" + vod_name + ")jname(" + jname + ")vod_id(" + vod_id + ")position(" + xjposition + ")playertime(" + time + ")");
    }

    //收藏状态
    public static void refLike() {
        // The favourite flag is just whether the file exists; its content is not read here.
        if (storageUtils.isFileExists("like/" + vod_id + ".txt")) {
            likeimg.setColorFilter(Color.parseColor(main.Appcolor));
            liketext.setText("已收藏");
        } else {
            likeimg.setColorFilter(Color.parseColor("#9e9e9e"));
            liketext.setText("收藏");
        }
    }

    /**
     * The callback may throw JSONException, so callers parse replies without their own try blocks;
     * api catches it and shows a toast.
     */
    private interface ApiResult {
        void ok(String result) throws JSONException;
    }

    //请求接口：参数按 名,值 成对传入；结果在主线程交给 ok
    private static void api(Context context, ApiResult ok, String... params) {
        // Parameters come as name, value pairs: ("type", "getVodInfo", "vod_id", "42") adds
        // type=getVodInfo&vod_id=42 to api.php. An odd last name is dropped, and addQueryParameter
        // encodes the values.
        HttpUrl.Builder url = HttpUrl.get(main.API + "api.php").newBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        // enqueue runs off the main thread, so both callbacks post their view work through
        // handler.
        client.newCall(new Request.Builder().get().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any failed request ends the comment pull-to-refresh, because the spinner may
                // belong to a getComment call.
                handler.post(() -> {
                    smartcomment.finishRefresh();
                    Toasty.error(context, "网络连接失败！", Toast.LENGTH_SHORT, true).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread. Any HTTP status reaches this point, so
                // an error page goes to the callback as text.
                String result = response.body().string();
                handler.post(() -> {
                    try {
                        ok.ok(result);
                    } catch (JSONException e) {
                        Toasty.error(context, "数据有误！", Toast.LENGTH_SHORT, true).show();
                        index.log("接口数据有误" + result);
                    }
                });
            }
        });
    }

    //获取评论
    public static void getComment(Context context) {
        // The spinner stops before parsing, so a bad reply still ends the refresh.
        api(context, r_json -> {
            smartcomment.finishRefresh();
            JSONObject json = new JSONObject(r_json);
            JSONArray list = json.optJSONArray("list");
            List<list_comment> comments = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject comment = list.getJSONObject(i);
                // getJSONObject throws when user_info is missing, which fails the whole load with
                // the data error toast.
                JSONObject user = comment.getJSONObject("user_info");
                comments.add(new list_comment(user.optString("icon"), user.optString("name"), comment.optString("text"),
                        comment.optString("addtime"), comment.optString("id"), comment.optJSONArray("sub")));
            }
            shouqipl = new String[comments.size()];
            subms = new String[comments.size()];
            // Falls back to the number of loaded comments when the reply has no count.
            commentcountView.setText("评论（" + json.optInt("count", comments.size()) + "）");
            commentlist.setAdapter(new commentadapter(context, comments));
            commentlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }, "type", "getComment", "vod_id", vod_id);
    }

    //发表评论，cid 为空是新评论，否则回复该评论
    public static void sendComment(Context context, EditText edit, String cid) {
        // Blank or whitespace-only text is rejected before any request.
        String text = edit.getText().toString().trim();
        if (text.isEmpty()) {
            Toasty.warning(context, "请输入评论内容！", Toast.LENGTH_SHORT, true).show();
            return;
        }
        api(context, result -> {
            // Success means the body contains 成功; any other body is shown as the error message.
            if (result.contains("成功")) {
                Toasty.success(context, "评论成功！", Toast.LENGTH_SHORT, true).show();
                edit.setText("");
                // After a reply the reply box closes and CommentID resets; in both cases the list
                // reloads to show the new comment.
                if (!cid.isEmpty()) {
                    closeSub();
                }
                getComment(context);
            } else {
                Toasty.error(context, result, Toast.LENGTH_SHORT, true).show();
            }
        }, "type", "setComment", "user", main.getUserIdC(context), "pass", main.getUserPass(context), "vod_id", vod_id, "text", text, "cid", cid);
    }

    //获取本集弹幕
    public static void getDanmu(Context context, int jid) {
        api(context, r_json -> {
            // Drops a stale reply: a request for episode 3 that returns after the user moved to
            // episode 4 is ignored.
            if (jid == xjposition) {
                dmlist = new JSONObject(r_json).optJSONArray("list");
            }
        }, "type", "getDanmu", "vod_id", vod_id, "jid", String.valueOf(jid));
    }

    //显示一条弹幕
    public static void addDm(String text, String color, int size, String position) {
        // "auto", and any unknown position string, gives a random row that scrolls; top, center
        // and bottom are fixed in place.
        int pos = DanmuMasterView.POSITION_RANDOM;
        int type = DanmuMasterView.TYPE_SCROLL;
        if (position.equals("top")) {
            pos = DanmuMasterView.POSITION_TOP;
            type = DanmuMasterView.TYPE_TOP;
        } else if (position.equals("center")) {
            pos = DanmuMasterView.POSITION_CENTER;
            type = DanmuMasterView.TYPE_CENTER;
        } else if (position.equals("bottom")) {
            pos = DanmuMasterView.POSITION_BOTTOM;
            type = DanmuMasterView.TYPE_BOTTOM;
        }
        // color must be a string Color.parseColor accepts, or it throws IllegalArgumentException;
        // the tick passes server values straight through.
        danmview.addDanmu(text, size, Color.parseColor(color), pos, type, 0);
    }

    //发送弹幕
    private void sendDm() {
        String text = dmtextedit.getText().toString().trim();
        if (text.isEmpty()) {
            Toasty.warning(player.this, "请输入弹幕内容！", Toast.LENGTH_SHORT, true).show();
            return;
        }
        // Shows the danmaku locally before the request, so the sender sees it even if sending
        // fails.
        addDm(text, checkColor, colorsize, dmposition);
        // The playback time is captured before the request, so the danmaku is stamped where the
        // user typed it.
        long time = exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
        api(this, result -> {
            if (result.contains("成功")) {
                Toasty.success(player.this, "弹幕发送成功！", Toast.LENGTH_SHORT, true).show();
                dmtextedit.setText("");
            } else {
                Toasty.error(player.this, result, Toast.LENGTH_SHORT, true).show();
            }
        }, "type", "setDanmu", "user", main.getUserIdC(this), "pass", main.getUserPass(this), "vod_id", vod_id, "jid", String.valueOf(xjposition),
                "text", text, "color", checkColor, "size", String.valueOf(colorsize), "position", dmposition, "time", String.valueOf(time));
    }

    //设置页面id
    private void setID() {
        // Binds every static view field; this must finish before any static method touches a view.
        player = findViewById(R.id.player);
        danmview = findViewById(R.id.danmview);
        qplayout = findViewById(R.id.qplayout);
        jxlayout = findViewById(R.id.jxlayout);//解析加载页面
        jxloading = findViewById(R.id.jxloading);
        huanchonglayout = findViewById(R.id.huanchonglayout);//缓冲页面布局
        loadimg = findViewById(R.id.loadimg);
        buffertext = findViewById(R.id.buffertext);
        kjcard = findViewById(R.id.kjcard);//长按显示
        kjimg = findViewById(R.id.kjimg);
        kjtext = findViewById(R.id.kjtext);
        seektext = findViewById(R.id.seektext);
        controlb = findViewById(R.id.controlb);
        shadowa = findViewById(R.id.shadowa);
        shadowb = findViewById(R.id.shadowb);
        vodstopb = findViewById(R.id.vodstopb);
        controla = findViewById(R.id.controla);
        controla_header = findViewById(R.id.controla_header);
        vod_title = findViewById(R.id.vod_title);
        controlbottomlayout = findViewById(R.id.controlbottomlayout);
        vodstopa = findViewById(R.id.vodstopa);
        vodtime = findViewById(R.id.vodtime);
        vodprogress = findViewById(R.id.vodprogress);
        vodbeisu = findViewById(R.id.vodbeisu);
        vodxuanji = findViewById(R.id.vodxuanji);
        vodqp = findViewById(R.id.vodqp);
        beisulayout = findViewById(R.id.beisulayout);
        // Card order a to e must match beisus, since the speed loop pairs them by index.
        beisucards = new MaterialCardView[]{findViewById(R.id.clickbeisua), findViewById(R.id.clickbeisub), findViewById(R.id.clickbeisuc), findViewById(R.id.clickbeisud), findViewById(R.id.clickbeisue)};
        xuanjilayout = findViewById(R.id.xuanjilayout);
        xuanjilist = findViewById(R.id.xuanjilist);
        pxtext = findViewById(R.id.pxtext);

        voddesclayout = findViewById(R.id.voddesclayout);
        antlayout = findViewById(R.id.antlayout);
        anttext = findViewById(R.id.anttext);
        vod_desc_title = findViewById(R.id.vod_desc_title);
        likeimg = findViewById(R.id.likeimg);
        liketext = findViewById(R.id.liketext);
        dmkgb = findViewById(R.id.dmkgb);
        dmkgtextb = findViewById(R.id.dmkgtextb);
        vodplayerlx = findViewById(R.id.vodplayerlx);
        vod_xjlist = findViewById(R.id.vod_xjlist);
        recxgtjlist = findViewById(R.id.recxgtjlist);

        xjlayout = findViewById(R.id.xjlayout);
        xjsvodlist = findViewById(R.id.xjsvodlist);
        hclayout = findViewById(R.id.hclayout);
        hcvodlist = findViewById(R.id.hcvodlist);
        jianjielayout = findViewById(R.id.jianjielayout);
        descImg = findViewById(R.id.descImg);
        biaoti = findViewById(R.id.biaoti);
        yanyuan = findViewById(R.id.yanyuan);
        zhuangtai = findViewById(R.id.zhuangtai);
        yuyan = findViewById(R.id.yuyan);
        fenlei = findViewById(R.id.fenlei);
        jianjie = findViewById(R.id.jianjie);
        bfylayout = findViewById(R.id.bfylayout);
        bfylist = findViewById(R.id.bfylist);

        dmlayouta = findViewById(R.id.dmlayouta);
        dmtextedit = findViewById(R.id.dmtextedit);
        colorlist = findViewById(R.id.colorlist);
        // Four position cards and texts match dmpositions, and three size icons match dmsizes.
        dmcards = new MaterialCardView[]{findViewById(R.id.dmpositiona), findViewById(R.id.dmpositionb), findViewById(R.id.dmpositionc), findViewById(R.id.dmpositiond)};
        dmtexts = new TextView[]{findViewById(R.id.dmpositiontexta), findViewById(R.id.dmpositiontextb), findViewById(R.id.dmpositiontextc), findViewById(R.id.dmpositiontextd)};
        dmzts = new ImageView[]{findViewById(R.id.dmzta), findViewById(R.id.dmztb), findViewById(R.id.dmztc)};

        commentlayoutt = findViewById(R.id.commentlayoutt);
        commentcountView = findViewById(R.id.commentcountView);
        smartcomment = findViewById(R.id.smartcomment);
        commentlist = findViewById(R.id.commentlist);
        sendcommentedit = findViewById(R.id.sendcommentedit);
        sendcommentlayoutsub = findViewById(R.id.sendcommentlayoutsub);
        hftatext = findViewById(R.id.hftatextview);
        sendcommenteditsub = findViewById(R.id.sendcommenteditsub);
    }

    //设置颜色
    private void setColors() {
        // Tints the long-press card, seek text and buffering overlay with the app colour.
        kjcard.setAlpha(0.65f);
        kjimg.setColorFilter(Color.parseColor(main.Appcolor));
        kjtext.setTextColor(Color.parseColor(main.Appcolor));
        seektext.setTextColor(Color.parseColor(main.Appcolor));
        loadimg.setColorFilter(Color.parseColor(main.Appcolor));
        buffertext.setTextColor(Color.parseColor(main.Appcolor));
    }

    //暂停播放串方法
    private static void setplayercode(boolean a) {
        // Does nothing once the player is released, so vodplayercode keeps its last value.
        if (exoPlayer != null) {
            if (a) {
                exoPlayer.play();
                vodstopa.setImageResource(R.mipmap.vod_stop);
                vodstopb.setImageResource(R.mipmap.vod_stop);
            } else {
                exoPlayer.pause();
                vodstopa.setImageResource(R.mipmap.vod_start);
                vodstopb.setImageResource(R.mipmap.vod_start);
            }
            vodplayercode = a;
        }
    }

    //打开或关闭面板，Back 按 show 标记关闭
    private void setPanel(int clickid, View panel, boolean open) {
        // Only registers the click; clickid may be the panel itself, so a tap on its backdrop
        // closes it. The show flags keep Back's closing order correct.
        findViewById(clickid).setOnClickListener(v -> {
            if (open) {
                AnimationUtils.fadeInSlideUp(panel, 300, true);
            } else {
                AnimationUtils.fadeOutSlideDown(panel, 300, true);
            }
            if (panel == xjlayout) showxjlayout = open;
            if (panel == hclayout) showhclayout = open;
            if (panel == jianjielayout) showjianjie = open;
            if (panel == bfylayout) showhy = open;
            if (panel == dmlayouta) showdm = open;
            if (panel == commentlayoutt) showpl = open;
        });
    }

    //功能设置
    private void setTool() {
        // Each panel gets an opener and one or two closers; panel identity picks the flag that
        // changes.
        setPanel(R.id.showxjlay, xjlayout, true);
        setPanel(R.id.xjlayout, xjlayout, false);
        setPanel(R.id.closexjlayout, xjlayout, false);
        setPanel(R.id.huancunvod, hclayout, true);
        setPanel(R.id.hclayout, hclayout, false);
        setPanel(R.id.closehclayout, hclayout, false);
        setPanel(R.id.jianjiel, jianjielayout, true);
        setPanel(R.id.jianjielayout, jianjielayout, false);
        setPanel(R.id.huanyuanclick, bfylayout, true);
        setPanel(R.id.bfylayout, bfylayout, false);
        setPanel(R.id.closebfy, bfylayout, false);
        setPanel(R.id.dmbcard, dmlayouta, true);
        setPanel(R.id.dmlayouta, dmlayouta, false);
        setPanel(R.id.showcomment, commentlayoutt, true);
        setPanel(R.id.closecommentlayout, commentlayoutt, false);

        // The share icon and label share one listener that sends index.FX_TEXT.
        View.OnClickListener fx = v -> ShareUtils.shareText(player.this, index.FX_TEXT, "选择分享应用");
        findViewById(R.id.player_fx_img).setOnClickListener(fx);
        findViewById(R.id.player_fx_text).setOnClickListener(fx);

        //收藏
        findViewById(R.id.setlike).setOnClickListener(v -> {
            String path = "like/" + vod_id + ".txt";
            if (storageUtils.isFileExists(path)) {
                storageUtils.delete(path);
                Toasty.success(player.this, "已取消收藏！", Toast.LENGTH_SHORT, true).show();
            } else {
                // A null jname, before the episode is known, is written as an empty title.
                storageUtils.writeFile(path, "img(" + vod_pic + ")title(" + vod_name + ")jname(" + (jname == null ? "" : jname) + ")id(" + vod_id + ")");
                Toasty.success(player.this, "收藏成功！", Toast.LENGTH_SHORT, true).show();
            }
            refLike();
        });

        //下一集
        findViewById(R.id.vodxyj).setOnClickListener(v -> nextVod(player.this));

        //排序点击
        pxtext.setOnClickListener(v -> {
            // Reverse layout and stack-from-end flip only the display, so adapter positions stay
            // the same and scrolling to xjposition still finds the current episode.
            ispx = !ispx;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(player.this, RecyclerView.VERTICAL, !ispx);
            linearLayoutManager.setStackFromEnd(!ispx);
            xuanjilist.setLayoutManager(linearLayoutManager);
            xuanjilist.smoothScrollToPosition(xjposition);
            pxtext.setText(ispx ? "正序" : "反转");
        });

        // The button, the panel backdrop and the collapse control share this toggle, so showxuanji
        // stays in step with the panel.
        View.OnClickListener xuanji = v -> {
            if (showxuanji) {
                AnimationUtils.fadeOut(xuanjilayout, 400, true);
            } else {
                AnimationUtils.fadeIn(xuanjilayout, 400, true);
            }
            showxuanji = !showxuanji;
        };
        vodxuanji.setOnClickListener(xuanji);
        xuanjilayout.setOnClickListener(xuanji);
        findViewById(R.id.shouqixuanji).setOnClickListener(xuanji);

        // The speed panel uses the same toggle pattern as the episode panel.
        View.OnClickListener beisu = v -> {
            if (showbeisu) {
                AnimationUtils.fadeOut(beisulayout, 400, true);
            } else {
                AnimationUtils.fadeIn(beisulayout, 400, true);
            }
            showbeisu = !showbeisu;
        };
        vodbeisu.setOnClickListener(beisu);
        beisulayout.setOnClickListener(beisu);
        findViewById(R.id.shouqibeisu).setOnClickListener(beisu);

        //暂停开始
        View.OnClickListener stop = v -> setplayercode(!vodplayercode);
        vodstopa.setOnClickListener(stop);
        vodstopb.setOnClickListener(stop);

        // In fullscreen the close button returns to portrait; otherwise it leaves the page.
        findViewById(R.id.player_end).setOnClickListener(v -> {
            if (vod_qp) {
                setScreenMode(player.this, false);
                vod_qp = false;
            } else {
                player.this.finish();
            }
        });

        //倍速：单击设定播放倍速，长按设定长按倍速
        for (int i = 0; i < beisucards.length; i++) {
            // Captured per card: index 3 gives 2.0f. A tap sets the normal speed, and a long press
            // sets the held-press speed.
            final float speed = beisus[i];
            final MaterialCardView card = beisucards[i];
            card.setOnClickListener(v -> {
                // Stored so a held press can restore this speed on release.
                ybs = speed;
                exoPlayer.setPlaybackSpeed(speed);
                for (MaterialCardView c : beisucards) {
                    // The 1dp stroke marks the selected card; all others go to 0.
                    c.setStrokeWidth(down_player.dpToPx(c == card ? 1 : 0, player.this));
                }
            });
            card.setOnLongClickListener(v -> {
                changanbeisu = speed;
                Toasty.success(player.this, "已设置长按" + speed + "倍速", Toast.LENGTH_SHORT, true).show();
                return true;
            });
        }

        //加载动画
        Glide.with(player.this).asGif().load(R.mipmap.jxloading).centerCrop().apply(new RequestOptions()).into(jxloading);
        Glide.with(player.this).asGif().load(R.mipmap.loading).centerCrop().apply(new RequestOptions()).into(loadimg);

        vodprogress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seektext.setText(down_player.formatMillisToHHMMSS(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seektext.setVisibility(View.VISIBLE);
                exoPlayer.pause();
                // Pauses and sets okkuaijin so the tick cannot move the thumb while the user drags
                // it.
                okkuaijin = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seektext.setVisibility(View.GONE);
                // Progress is in ms, because the tick sets max to the duration in ms; the seek
                // also moves dmtime through onPositionDiscontinuity.
                exoPlayer.seekTo(seekBar.getProgress());
                setplayercode(true);
                okkuaijin = false;
            }
        });
    }

    //弹幕设置
    private void setDm() {
        // Each colour is paired with its index for coloradapter.
        List<list_dmcolor> colors = new ArrayList<>();
        for (int i = 0; i < dmcolors.length; i++) {
            colors.add(new list_dmcolor(dmcolors[i], i));
        }
        colorlist.setAdapter(new coloradapter(colors, this));
        colorlist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        for (int i = 0; i < dmcards.length; i++) {
            final String position = dmpositions[i];
            // Position and size choices only update the settings and redraw the highlights; they
            // apply to the next danmaku sent.
            dmcards[i].setOnClickListener(v -> {
                dmposition = position;
                setDmCheck();
            });
        }
        for (int i = 0; i < dmzts.length; i++) {
            final int size = dmsizes[i];
            dmzts[i].setOnClickListener(v -> {
                colorsize = size;
                setDmCheck();
            });
        }
        // Draws the starting highlight from the current dmposition and colorsize.
        setDmCheck();

        findViewById(R.id.senDm).setOnClickListener(v -> {
            sendDm();
            down_player.hideKeyboard(player.this);
        });

        //弹幕开关
        findViewById(R.id.dmkg).setOnClickListener(v -> {
            // Stopping also hides the view; turning it back on restarts it even when paused, until
            // the next buffering state pauses it again.
            dmkg = !dmkg;
            if (dmkg) {
                danmview.setVisibility(View.VISIBLE);
                danmview.start();
                dmkgb.setImageResource(R.mipmap.dmk);
                dmkgtextb.setText("弹幕开");
            } else {
                danmview.stop();
                danmview.setVisibility(View.GONE);
                dmkgb.setImageResource(R.mipmap.dmg);
                dmkgtextb.setText("弹幕关");
            }
        });
    }

    //标出选中的弹幕位置和大小
    private void setDmCheck() {
        // Compares with the current settings, so only a value present in dmpositions or dmsizes
        // gets a highlight.
        for (int i = 0; i < dmcards.length; i++) {
            boolean check = dmpositions[i].equals(dmposition);
            dmcards[i].setStrokeWidth(down_player.dpToPx(check ? 1 : 0, this));
            dmtexts[i].setTextColor(Color.parseColor(check ? main.Appcolor : "#2c2c2c"));
        }
        for (int i = 0; i < dmzts.length; i++) {
            dmzts[i].setColorFilter(Color.parseColor(dmsizes[i] == colorsize ? main.Appcolor : "#9e9e9e"));
        }
    }

    //评论设置
    private void setComment() {
        // A pull reloads the comments, and the api callbacks end the refresh.
        smartcomment.setOnRefreshListener(refreshLayout -> getComment(player.this));
        findViewById(R.id.sendcommentbtn).setOnClickListener(v -> {
            sendComment(player.this, sendcommentedit, "");
            down_player.hideKeyboard(player.this);
        });
        findViewById(R.id.sendcommentbtnsub).setOnClickListener(v -> {
            // Replies go to CommentID, set when the reply box is opened.
            sendComment(player.this, sendcommenteditsub, CommentID);
            down_player.hideKeyboard(player.this);
        });
        findViewById(R.id.closesendimgsub).setOnClickListener(v -> closeSub());
    }

    //关闭回复，回到普通评论
    public static void closeSub() {
        // Resetting CommentID makes the next send a new comment.
        AnimationUtils.fadeOutSlideDown(sendcommentlayoutsub, 300, true);
        showhfpl = false;
        CommentID = "";
    }

    //设置播放器点击
    @SuppressLint("ClickableViewAccessibility")
    private void setExplayers() {
        // The ischangan guard applies the held-press speed once per press, and returning true
        // consumes the long press so no tap follows it.
        player.setOnLongClickListener(view -> {
            if (!ischangan) {
                kjcard.setVisibility(View.VISIBLE);
                ischangan = true;
                exoPlayer.setPlaybackSpeed(changanbeisu);
            }
            return true;
        });

        // A tap shows or hides the overlay shadows, the centre play button and the top controls
        // together.
        player.setOnClickListener(view -> {
            playercontrol = !playercontrol;
            int visible = playercontrol ? View.VISIBLE : View.GONE;
            shadowb.setVisibility(visible);
            shadowa.setVisibility(visible);
            vodstopb.setVisibility(visible);
            controla.setVisibility(visible);
        });

        // Returning false lets the click and long-click listeners still see the event; this only
        // watches for the release.
        player.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && ischangan) {
                kjcard.setVisibility(View.GONE);
                exoPlayer.setPlaybackSpeed(ybs);
                ischangan = false;
            }
            return false;
        });

        // vod_qp changes before setScreenMode, so Back and the close button know the mode.
        vodqp.setOnClickListener(view -> {
            vod_qp = !vod_qp;
            setScreenMode(player.this, vod_qp);
        });
    }

    //全屏与竖屏，与 down_player.setScreenMode 相同，作用于本页面的控件
    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    public static void setScreenMode(Activity activity, boolean isLandscape) {
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        // Fullscreen fills the screen; portrait uses a fixed 230dp video area, applied to the
        // player frame, the controls and the loading overlay.
        int height = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : down_player.dpToPx(230, activity);
        for (View view : new View[]{qplayout, controla, controlb, jxlayout}) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
        voddesclayout.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        vodqp.setImageResource(isLandscape ? R.mipmap.xp : R.mipmap.qp);
        // Speed and episode buttons exist only in fullscreen.
        vodbeisu.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        vodxuanji.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        int p10 = down_player.dpToPx(10, activity);
        if (isLandscape) {
            controla_header.setPadding(p10, p10, p10, p10);
            controlbottomlayout.setPadding(p10, 0, p10, down_player.dpToPx(30, activity));
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // Immersive sticky hides the status and navigation bars and lets a swipe show them
            // briefly.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // Their buttons vanish in portrait, so open speed or episode panels are closed and
            // their flags cleared to keep Back in step.
            showxuanji = false;
            showbeisu = false;
            xuanjilayout.setVisibility(View.GONE);
            beisulayout.setVisibility(View.GONE);
            controla_header.setPadding(p10, down_player.dpToPx(35, activity), p10, 0);
            controlbottomlayout.setPadding(p10, 0, p10, p10);
            // Portrait lays out behind the bars but shows them again.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    //实时获取进度条，显示到时的弹幕，更新播放记录
    private void updateprogressText() {
        // Runs every second for the life of the activity; it skips its work while the player is
        // gone or the bar is being dragged.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null && !okkuaijin) {
                    long currentPosition = exoPlayer.getCurrentPosition();
                    // getDuration is negative (C.TIME_UNSET) until the duration is known, so it is
                    // clamped to 0 for the bar and the label.
                    long duration = Math.max(exoPlayer.getDuration(), 0);
                    vodprogress.setMax((int) duration);
                    vodprogress.setProgress((int) currentPosition);
                    vodtime.setText(down_player.formatMillisToHHMMSS(currentPosition) + "/" + down_player.formatMillisToHHMMSS(duration));
                    // Danmaku and history advance only during playback, so pausing freezes both.
                    if (exoPlayer.isPlaying()) {
                        // Danmaku whose time falls between the last tick and now; a seek only
                        // moves the mark (onPositionDiscontinuity).
                        if (dmlist != null) {
                            if (dmkg && currentPosition >= dmtime) {
                                for (int i = 0; i < dmlist.length(); i++) {
                                    JSONObject dm = dmlist.optJSONObject(i);
                                    long time = dm == null ? -1 : dm.optLong("time");
                                    // With dmtime 5000 and the current position 6000, entries
                                    // timed 5000 to 5999 are shown; the next tick starts from
                                    // 6000. Entries that are not objects get time -1 and are
                                    // skipped.
                                    if (time >= dmtime && time < currentPosition) {
                                        addDm(dm.optString("text"), dm.optString("color", "#ffffff"), dm.optInt("size", 18), dm.optString("position", "auto"));
                                    }
                                }
                            }
                            // The mark advances even with danmaku switched off, so turning them
                            // back on does not dump the ones missed.
                            dmtime = currentPosition;
                        }
                        // Rewrites history every second of playback, so the saved time lags by at
                        // most about a second.
                        saveHistory(currentPosition);
                    }
                }
                // Reschedules itself on every run; only removeCallbacks in onDestroy stops it.
                progressHandler.postDelayed(this, 1000);
            }
        };
        progressHandler.post(progressRunnable);
    }
}
