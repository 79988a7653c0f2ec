/*
 * Plays the video files saved under the app's external files folder "Downloads/<vod_name>" with
 * ExoPlayer, and offers custom controls for pause, seek, speed, full screen and picking an entry.
 * onCreate reads vod_name from the intent, binds every view into static fields through setID,
 * builds the player and its state listener, starts the once-a-second progress loop, wires the
 * controls, and finally calls initVodinfo. initVodinfo turns the sorted file list into
 * listXjdowns, which three RecyclerViews share, and starts the first file. setPlayerVod then
 * switches files, driven by xjposition, which playback end and the next button advance. Almost all
 * state is public static, so setID must run before the static helpers, and onDestroy resets the
 * list and the selection defaults.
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
import android.view.inputmethod.InputMethodManager;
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
import com.obridor.pro.adapter.xjdownadapter;
import com.obridor.pro.list.list_xjdown;
import com.obridor.pro.tool.AnimationUtils;
import com.obridor.pro.tool.DanmuMasterView;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.tool.StringSorter;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.card.MaterialCardView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Static fields outlive any one instance of this activity. The view fields keep pointing at the
 * last bound views until setID runs again, and onDestroy resets only the list and the selection
 * values.
 */
public class down_player extends AppCompatActivity {
    /**
     * Drives the pause toggle: true means the next tap pauses. It is set true on STATE_READY and
     * on resume, and set false on pause and in onStop.
     */
    private boolean playercode = true;
    private MaterialCardView clickbeisua;
    private MaterialCardView clickbeisub;
    private MaterialCardView clickbeisuc;
    private MaterialCardView clickbeisud;
    private MaterialCardView clickbeisue;
    private SeekBar vodprogress;
    /**
     * True while a long press holds the boosted speed. The long click sets it, and ACTION_UP in
     * the touch listener clears it, so each press applies the boost once.
     */
    private boolean ischangan;
    /**
     * Whether the overlay controls are shown; each tap on the player flips it.
     */
    private boolean playercontrol = true;
    /**
     * showhy and showdm are checked and cleared by the back key handler, which uses them to close
     * bfylayout and dmlayouta.
     */
    private boolean showhy;
    private boolean showdm;
    /**
     * True while the user drags the seek bar. The progress loop skips its update meanwhile, so the
     * thumb does not jump back to the playing position.
     */
    private boolean okkuaijin;

    //Data reading and writing
    public static StorageUtils storageUtils;

    /**
     * Filled from the intent's "vod_name" extra. It names the folder under Downloads and gives the
     * title text; if it is null, initVodinfo closes the activity.
     */
    public static String vod_id;
    public static String vod_name;
    public static String vod_pic;
    /**
     * Whether the speed panel is showing. Leaving landscape in setScreenMode resets it to false.
     */
    public static boolean showbeisu = false;

    public static TextView player_hy_text, player_cg_text, player_hc_text, player_fx_text;
    public static ImageView player_hy_img, player_cg_img, player_hc_img, player_fx_img;
    public static PlayerView player;
    public static ExoPlayer exoPlayer;
    public static Handler handler;
    public static OkHttpClient client;
    public static Call call;
    public static List<String> vod_xj;
    public static List<String> vod_player_xj;
    /**
     * True in landscape full screen. The vodqp button, player_end and the back key flip it
     * together with setScreenMode.
     */
    public static boolean vod_qp = false;
    public static boolean showxjlayout = false;
    public static boolean showjianjie = false;
    public static boolean showhclayout = false;
    public static boolean showxuanji = false;
    /**
     * Set true whenever the player reaches STATE_READY.
     */
    public static boolean vodplayercode;

    //page id
    public static LinearLayout xjlayout, jxlayout, dmlayouta, dmlayoutb, huanchonglayout, hclayout, huancunvod, jianjiel, jianjielayout, xuanjilayout, voddesclayout, controla, controla_header, controlbottomlayout, qplayout, beisulayout, bfylayout, cuigeng, huanyuanclick;
    public static RelativeLayout controlb;
    public static LinearLayout kjcard , showxjlay;
    public static RecyclerView vod_xjlist, vodlist, bfylist,recxgtjlist,xuanjilist,colorlist,xjsvodlist,hcvodlist;
    public static ImageView vodstopa, vodstopb, vodqp, loadimg, jxloading, dmkgb, dmzta, dmztb, dmztc,kjimg,closebfy,vodxyj,senDm,closexjlayout,descImg,dmkgimg;
    public static TextView vodtime,vodbeisu,vodxuanji, kjtext, seektext, buffertext, vod_desc_title, vod_title, vodplayerlx,jxtext,pxtext,jianjie,biaoti,yanyuan,zhuangtai,yuyan,fenlei,dmkgtextb,dmkgtext,dmpositiontexta,dmpositiontextb,dmpositiontextc,dmpositiontextd;
    public static View shadowa,shadowb;
    public static MaterialCardView dmpositiona,dmpositionb,dmpositionc,dmpositiond,dmbcard;
    public static DanmuMasterView danmview;
    public static RealtimeBlurView realtimeblurview;

    /**
     * Speed applied while the player is long pressed. A long press on a speed card replaces it
     * (1.0 to 3.0); it defaults to 2.0.
     */
    public static Float changanbeisu = 2.0f;//长按设定倍数

    /**
     * Speed restored when a long press ends. Each speed card click sets it, so releasing after a
     * boost returns to the last chosen speed: with 1.25 chosen, a press plays at 2.0 and release
     * goes back to 1.25.
     */
    public static Float ybs = 1.0f;//原本设定倍数
    public static String checkColor = "#ffffff";
    public static String dmposition = "auto";//弹幕位置

    /**
     * One entry per downloaded file in sorted order, each carrying its own index. initVodinfo
     * rebuilds it, and onDestroy empties it.
     */
    public static List<list_xjdown> listXjdowns;
    /**
     * Index into listXjdowns of the file playing now. setPlayerVod does not change it; the
     * end-of-playback branch and the next button advance it, and onDestroy resets it to 0.
     */
    public static int xjposition = 0;//选集默认位置
    public static int bfyposition = 0;//播放源默认位置
    public static int colorposition = 0;//默认弹幕颜色位置
    public static int colorsize = 18;//弹幕大小位置
    public static List<String> vod_lx;

    private boolean ispx = true;

    private boolean dmkg = true;

    public static String packageName; //获取包名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window draw beyond the system bar limits, which the full screen layout relies
        // on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.down_player);

        // storageUtils and packageName are set first because initVodinfo, called last, reads the
        // file list through storageUtils.
        storageUtils = new StorageUtils(this);
        packageName = getPackageName();

        vod_name = getIntent().getStringExtra("vod_name");

        // Must come before anything else that touches the static view fields. The state listener,
        // setExplayers, setTool, setColors and initVodinfo all use views that only setID binds.
        setID();//设置id

        handler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        player = findViewById(R.id.player);
        // The player is built here once and shown through the PlayerView. setPlayerVod builds
        // another only after onDestroy has nulled exoPlayer.
        exoPlayer = new ExoPlayer.Builder(this).build();
        player.setPlayer(exoPlayer);

        player.setUseController(false);//取消默认控制器

        // No media item is set at this point; initVodinfo sets the first file and calls prepare
        // again.
        exoPlayer.prepare();

        // Reacts to state changes. BUFFERING shows huanchonglayout and pauses the danmu view,
        // READY hides it and resumes, and ENDED moves on to the next entry if there is one.
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // Every transition to READY calls play(), including after a seek or a rebuffer. It
                // also resets both pause icons, playercode and vodplayercode and restarts the danmu
                // view.
                if (playbackState == Player.STATE_READY) {//播放状态
                    if(exoPlayer!=null){
                        exoPlayer.play();
                        huanchonglayout.setVisibility(View.GONE);
                        vodstopb.setImageResource(R.mipmap.vod_stop);
                        vodstopa.setImageResource(R.mipmap.vod_stop);
                        vodplayercode = true;
                        playercode = true;
                        if(danmview!=null){
                            danmview.start();
                        }
                    }
                } else if (playbackState == Player.STATE_BUFFERING) {//缓冲状态
                    if(exoPlayer!=null){
                        huanchonglayout.setVisibility(View.VISIBLE);
                        if(danmview!=null){
                            danmview.pause();
                        }
                    }
                } else {
                    // On ENDED, if the last entry is playing, only the toast shows. Otherwise
                    // xjposition is advanced before setPlayerVod runs. With 3 files, ending at
                    // index 2 (size-1) toasts, while ending at index 0 plays index 1.
                    if (playbackState == Player.STATE_ENDED) {//结束状态
                        if(exoPlayer!=null){
                            if(xjposition == listXjdowns.size()-1){
                                Toasty.error(down_player.this, "没有下一集了哦！", Toast.LENGTH_SHORT,true).show();
                            }else{
                                xjposition++;
                                setPlayerVod(xjposition,down_player.this);
                            }
                        }
                    }
                }
                // Runs after the branch for every state change, whatever the state was.
                index.log("error : 10");
            }
        });

        // Order matters here: setExplayers and setTool need bound views, updateprogressText starts
        // the repeating loop, and initVodinfo comes last because it fills the lists and starts
        // playback.
        setExplayers();//设置播放器

        updateprogressText();//进度条运行函数

        setTool();//设置工具

        setColors();//设置颜色

        initVodinfo(down_player.this);
    }

    //dpi转像素pix
    public static int  dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(showbeisu){
                AnimationUtils.fadeOut(beisulayout, 400, true);
                showbeisu = false;
            }else if(showxuanji){
                AnimationUtils.fadeOut(xuanjilayout, 400, true);
                showxuanji = false;
            }else if(showxjlayout){
                AnimationUtils.fadeOutSlideDown(xjlayout, 300, true);
                showxjlayout = false;
            }else if(showhclayout){
                AnimationUtils.fadeOutSlideDown(hclayout, 300, true);
                showhclayout = false;
            }else if(showjianjie){
                showjianjie = false;
                AnimationUtils.fadeOutSlideDown(jianjielayout, 200, true);
            }else if(showhy){
                showhy = false;
                AnimationUtils.fadeOutSlideDown(bfylayout, 200, true);
            }else if(showdm){
                AnimationUtils.fadeOutSlideDown(dmlayouta, 300, true);
                showdm = false;
            }else if(vod_qp){
                setScreenMode(down_player.this, false);
                vod_qp = false;
            }else{
                down_player.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(exoPlayer!=null){
            exoPlayer.pause();
            vodstopb.setImageResource(R.mipmap.vod_start);
            vodstopa.setImageResource(R.mipmap.vod_start);
            playercode = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.pause();
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        // A null token removes every callback posted to the shared handler, which ends the
        // progress loop in updateprogressText.
        handler.removeCallbacksAndMessages(null);
        //清空数据
        listXjdowns = new ArrayList<>();
        xjposition = 0;
        bfyposition = 0;
        colorsize = 18;
        checkColor = "#ffffff";
        dmposition = "auto";
        colorposition = 0;
    }

    /**
     * If nothing has focus, a new View stands in so there is an object to take a window token from
     * before asking the input method manager to hide the keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Cast to Activity when vod_name is null, so callers must pass an Activity. Otherwise it lists
     * the folder, builds listXjdowns, attaches three adapters that share that one list, wires the
     * next button and plays the first file.
     */
    public static void initVodinfo(Context context){
        // The blur view fades in first, on both the error path and the normal path.
        AnimationUtils.fadeIn(realtimeblurview, 500, true);

        String selectedFormat = vod_name;
        if (selectedFormat == null) {
            Toasty.error(context, "视频信息有误！无法获取！", Toast.LENGTH_SHORT,true).show();
            ((Activity) context).finish();
        } else {
            vod_desc_title.setText(selectedFormat);

            // A path relative to storage; the absolute path for playback is built per file below.
            List<String> fileList = storageUtils.getFileList("Downloads/"+vod_name);
            // Sorting fixes both the playback order and each entry's index, because num is
            // assigned after sorting. For example, files sorted as "01.mp4", "02.mp4" give entry
            // "01" at index 0 with path <external files>/Downloads/<vod_name>/01.mp4.
            fileList =  StringSorter.sortAsc(fileList);
            int num = 0;
            listXjdowns = new ArrayList<>();
            for(String file:fileList){
                // replace removes every ".mp4" in the file name, not only a suffix; names with
                // other extensions are kept whole.
                String xjname = file.replace(".mp4","");
                String xjurl = context.getExternalFilesDir(null)+"/Downloads/"+vod_name+"/"+file;
                listXjdowns.add(new list_xjdown(xjname,xjurl,num));
                num++;
            }

            // All three adapters get the same list instance; "auto" and "max" are passed through
            // as xjdownadapter's mode argument.
            xjdownadapter vodAdapter = new xjdownadapter(context,listXjdowns,"auto");
            vodlist.setAdapter(vodAdapter);
            vodlist.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));

            xjdownadapter xuanjiAdapter = new xjdownadapter(context,listXjdowns,"max");
            xuanjilist.setAdapter(xuanjiAdapter);
            xuanjilist.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));

            xjdownadapter xjsAdapter = new xjdownadapter(context,listXjdowns,"max");
            xjsvodlist.setAdapter(xjsAdapter);
            xjsvodlist.setLayoutManager(new GridLayoutManager(context,3));

            // For an empty folder no media is set, so the player stays idle and the count label is
            // left unchanged.
            if(listXjdowns.size() > 0){
                vodplayerlx.setText(String.valueOf(listXjdowns.size())+"集");
                // Set media source
                MediaItem mediaItem = MediaItem.fromUri(listXjdowns.get(0).getVodurl());
                exoPlayer.setMediaItem(mediaItem);
                // Prepare the exoPlayer
                exoPlayer.prepare();
                exoPlayer.play();
            }

            // Set click listener for next episode
            vodxyj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the last episode setPlayerVod only shows its toast, and xjposition stays.
                    setPlayerVod(xjposition + 1,context);
                    if (xjposition < listXjdowns.size() - 1) xjposition++;
                }
            });
        }
    }

    //视频播放设置
    public static void setPlayerVod(int position,Context context){
        if(position > listXjdowns.size()-1){
            Toasty.error(context,"没有下一集了哦！").show();
        }else{
            //vodlist刷新
            if(vodlist.getAdapter()!=null){
                // Each list is rebound and then scrolled to the new entry; a list without an
                // adapter is skipped.
                vodlist.getAdapter().notifyDataSetChanged();
                vodlist.smoothScrollToPosition(position);
            }

            //选集列表刷新
            if(xuanjilist.getAdapter()!=null){
                xuanjilist.getAdapter().notifyDataSetChanged();
                xuanjilist.smoothScrollToPosition(position);
            }

            //选集视频列表刷新
            if(xjsvodlist.getAdapter()!=null){
                xjsvodlist.getAdapter().notifyDataSetChanged();
                xjsvodlist.smoothScrollToPosition(position);
            }

            // setMediaItem replaces the current item, so only one file is queued at a time. Moving
            // to the next file always goes through this method.
            MediaItem mediaItem = MediaItem.fromUri(listXjdowns.get(position).getVodurl());
            if (exoPlayer != null) {
                exoPlayer.setMediaItem(mediaItem);
                exoPlayer.prepare();
                exoPlayer.play();
            } else {
                // Only reached after onDestroy has nulled exoPlayer; this branch builds a player
                // from the passed context.
                exoPlayer = new ExoPlayer.Builder(context).build();
                // Set the media item to be played.
                exoPlayer.setMediaItem(mediaItem);
                // Prepare the exoPlayer.
                exoPlayer.prepare();
                exoPlayer.play();
            }
        }
    }

    //设置页面id
    private void setID(){
        vodlist = findViewById(R.id.vodlist);
        showxjlay = findViewById(R.id.showxjlay);
        xjlayout = findViewById(R.id.xjlayout);
        closexjlayout = findViewById(R.id.closexjlayout);

        xjsvodlist = findViewById(R.id.xjsvodlist);
        hclayout = findViewById(R.id.hclayout);
        hcvodlist = findViewById(R.id.hcvodlist);
        huancunvod = findViewById(R.id.huancunvod);
        jianjiel = findViewById(R.id.jianjiel);
        jianjielayout = findViewById(R.id.jianjielayout);
        jianjie = findViewById(R.id.jianjie);
        descImg = findViewById(R.id.descImg);

        biaoti = findViewById(R.id.biaoti);
        yanyuan = findViewById(R.id.yanyuan);
        zhuangtai = findViewById(R.id.zhuangtai);
        yuyan = findViewById(R.id.yuyan);
        fenlei = findViewById(R.id.fenlei);
        jianjie = findViewById(R.id.jianjie);

        cuigeng = findViewById(R.id.cuigeng);
        dmkgb = findViewById(R.id.dmkgb);
        dmkgtextb = findViewById(R.id.dmkgtextb);
        dmbcard = findViewById(R.id.dmbcard);
        dmkgtext = findViewById(R.id.dmkgtext);
        dmlayouta = findViewById(R.id.dmlayouta);
        dmlayoutb = findViewById(R.id.dmlayoutb);

        dmpositiontexta = findViewById(R.id.dmpositiontexta);
        dmpositiontextb = findViewById(R.id.dmpositiontextb);
        dmpositiontextc = findViewById(R.id.dmpositiontextc);
        dmpositiontextd = findViewById(R.id.dmpositiontextd);

        dmpositiona = findViewById(R.id.dmpositiona);
        dmpositionb = findViewById(R.id.dmpositionb);
        dmpositionc = findViewById(R.id.dmpositionc);
        dmpositiond = findViewById(R.id.dmpositiond);

        dmzta = findViewById(R.id.dmzta);
        dmztb = findViewById(R.id.dmztb);
        dmztc = findViewById(R.id.dmztc);
        colorlist = findViewById(R.id.colorlist);//颜色列表初始化
        senDm = findViewById(R.id.senDm);//弹幕发送

        shadowb = findViewById(R.id.shadowb);
        shadowa = findViewById(R.id.shadowa);
        controlbottomlayout = findViewById(R.id.controlbottomlayout);

        danmview = findViewById(R.id.danmview);

        realtimeblurview = findViewById(R.id.realtimeblurview);//模糊初始

        recxgtjlist = findViewById(R.id.recxgtjlist);
        huanyuanclick = findViewById(R.id.huanyuanclick);//换源点击
        closebfy = findViewById(R.id.closebfy);
        bfylayout = findViewById(R.id.bfylayout);//换源修改
        bfylist = findViewById(R.id.bfylist);//播放源列表

        pxtext = findViewById(R.id.pxtext);//设置排序

        vodxyj = findViewById(R.id.vodxyj);
        xuanjilayout = findViewById(R.id.xuanjilayout);
        xuanjilist = findViewById(R.id.xuanjilist);
        clickbeisua = findViewById(R.id.clickbeisua);
        clickbeisub = findViewById(R.id.clickbeisub);
        clickbeisuc = findViewById(R.id.clickbeisuc);
        clickbeisud = findViewById(R.id.clickbeisud);
        clickbeisue = findViewById(R.id.clickbeisue);
        beisulayout = findViewById(R.id.beisulayout);

        //暂停开始复合
        vodstopb = findViewById(R.id.vodstopb);
        vodstopa = findViewById(R.id.vodstopa);

        jxlayout = findViewById(R.id.jxlayout);//解析加载页面
        jxtext = findViewById(R.id.jxtext);//解析加载文字
        jxloading = findViewById(R.id.jxloading);//解析加载图标

        vodplayerlx = findViewById(R.id.vodplayerlx);
        vod_xjlist = findViewById(R.id.vod_xjlist);
        voddesclayout = findViewById(R.id.voddesclayout);

        vod_desc_title = findViewById(R.id.vod_desc_title);

        player_hy_text = findViewById(R.id.player_hy_text);
        player_cg_text = findViewById(R.id.player_cg_text);
        player_hc_text = findViewById(R.id.player_hc_text);
        player_fx_text = findViewById(R.id.player_fx_text);

        player_hy_img = findViewById(R.id.player_hy_img);
        player_cg_img = findViewById(R.id.player_cg_img);
        player_hc_img = findViewById(R.id.player_hc_img);
        player_fx_img = findViewById(R.id.player_fx_img);

        vod_title = findViewById(R.id.vod_title);


        controlb = findViewById(R.id.controlb);
        vodqp = findViewById(R.id.vodqp);

        kjcard = findViewById(R.id.kjcard);//长按显示
        kjtext = findViewById(R.id.kjtext);//长按文字
        kjimg = findViewById(R.id.kjimg);//长按图片

        seektext = findViewById(R.id.seektext);
        huanchonglayout = findViewById(R.id.huanchonglayout);//缓冲页面布局
        buffertext = findViewById(R.id.buffertext);//缓冲文字
        loadimg = findViewById(R.id.loadimg);//缓冲gif

        controla_header = findViewById(R.id.controla_header);
        controla = findViewById(R.id.controla);
        qplayout = findViewById(R.id.qplayout);
        vodprogress = findViewById(R.id.vodprogress);
        vodtime = findViewById(R.id.vodtime);

        vodbeisu = findViewById(R.id.vodbeisu);//点击倍速
        vodxuanji = findViewById(R.id.vodxuanji);
    }


    //设置颜色
    private void setColors(){
        // The speed-boost card is drawn partly see-through at 65% opacity.
        kjcard.setAlpha(0.65f);
        // main.Appcolor goes through Color.parseColor, which throws IllegalArgumentException for a
        // string it cannot parse, so a bad value fails onCreate here.
        closexjlayout.setColorFilter(Color.parseColor(main.Appcolor));
        kjimg.setColorFilter(Color.parseColor(main.Appcolor));
        kjtext.setTextColor(Color.parseColor(main.Appcolor));
        seektext.setTextColor(Color.parseColor(main.Appcolor));
        loadimg.setColorFilter(Color.parseColor(main.Appcolor));
        buffertext.setTextColor(Color.parseColor(main.Appcolor));
    }

    //暂停播放串方法
    private void setplayercode(boolean a){
        if (exoPlayer != null) {
            if(a){
                exoPlayer.play();
                vodstopa.setImageResource(R.mipmap.vod_stop);
                vodstopb.setImageResource(R.mipmap.vod_stop);
            }else{
                exoPlayer.pause();
                vodstopa.setImageResource(R.mipmap.vod_start);
                vodstopb.setImageResource(R.mipmap.vod_start);
            }
        }
    }

    //设置播放器点击
    private void setExplayers(){
        // Returning true consumes the long click, so the tap handler does not also fire when the
        // finger lifts.
        player.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!ischangan){
                    kjcard.setVisibility(View.VISIBLE);
                    ischangan = true;
                    exoPlayer.setPlaybackSpeed(changanbeisu);
                }
                return true;
            }
        });

        // Hides or shows the shadows, vodstopb and controla as a group; vodstopa is not part of
        // this toggle.
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playercontrol){//隐藏
                    shadowb.setVisibility(View.GONE);
                    shadowa.setVisibility(View.GONE);
                    vodstopb.setVisibility(View.GONE);
                    controla.setVisibility(View.GONE);
                    playercontrol = false;
                }else{//显示
                    shadowb.setVisibility(View.VISIBLE);
                    shadowa.setVisibility(View.VISIBLE);
                    vodstopb.setVisibility(View.VISIBLE);
                    controla.setVisibility(View.VISIBLE);
                    playercontrol = true;
                }
            }
        });

        // Returns false so the view still gets events for its own click and long click detection.
        // On ACTION_UP it ends an active boost and restores ybs.
        player.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Check if the touch event is related to releasing a long press
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // 处理长按后的逻辑
                    if (ischangan) {
                        kjcard.setVisibility(View.GONE);
                        exoPlayer.setPlaybackSpeed(ybs);
                        ischangan = false;
                    }
                }
                // 返回 false 以允许其他触摸事件继续传播
                return false;
            }
        });

        // Switches between full screen and portrait and keeps vod_qp in step, just as player_end
        // and the back key do.
        vodqp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vod_qp){
                    setScreenMode(down_player.this, false);
                    vod_qp = false;
                }else{
                    setScreenMode(down_player.this, true);
                    vod_qp = true;
                }
            }
        });
    }

    //设置适应功能
    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    public static void setScreenMode(Activity activity, boolean isLandscape) {
        final ViewGroup.LayoutParams layoutParams1 = qplayout.getLayoutParams();
        final ViewGroup.LayoutParams layoutParams2 = controla.getLayoutParams();
        final ViewGroup.LayoutParams layoutParams3 = controlb.getLayoutParams();
        final ViewGroup.LayoutParams layoutParams4 = jxlayout.getLayoutParams();
        controlbottomlayout.getLayoutParams();
        if(activity == null){
            return;
        }
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();

        if (isLandscape) {
            voddesclayout.setVisibility(View.GONE);
            vodqp.setImageResource(R.mipmap.xp);
            vodbeisu.setVisibility(View.VISIBLE);
            vodxuanji.setVisibility(View.VISIBLE);

            controla_header.setPadding(
                    dpToPx(10, activity),
                    dpToPx(10, activity),
                    dpToPx(10, activity),
                    dpToPx(10, activity)
            );
            controla.setPadding(0, 0, 0, 0);

            controlbottomlayout.setPadding(dpToPx(10, activity), 0, dpToPx(10, activity), dpToPx(30, activity));//设置底部进度条
            // The layout params objects are changed in place rather than replaced.
            layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams4.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams3.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Forces the orientation to landscape instead of following the sensor.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //全屏 隐藏状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else {
            voddesclayout.setVisibility(View.VISIBLE);
            // In portrait the speed and xuanji buttons are hidden, so both open flags are cleared;
            // this method does not animate those panels out.
            showxuanji = false;
            showbeisu = false;
            vodqp.setImageResource(R.mipmap.qp);
            vodbeisu.setVisibility(View.GONE);
            vodxuanji.setVisibility(View.GONE);

            controla_header.setPadding(
                    dpToPx(10, activity),
                    dpToPx(35, activity),
                    dpToPx(10, activity),
                    0
            );
            controlbottomlayout.setPadding(dpToPx(10, activity), 0, dpToPx(10, activity), dpToPx(10, activity));//设置底部进度条

            // For example, 230 dp at density 3.0 gives 690 px for each of the four views.
            layoutParams1.height = dpToPx(230, activity);
            layoutParams2.height = dpToPx(230, activity);
            layoutParams3.height = dpToPx(230, activity);
            layoutParams4.height = dpToPx(230, activity);
            controla.setPadding(0, 0, 0, 0);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //退出全屏
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // Keeps the layout stable and drawn under the system bars while they are visible
            // again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    //功能设置
    private void setTool(){
        //显示选集
        showxjlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.fadeInSlideUp(xjlayout, 300, true);
                showxjlayout = true;
            }
        });

        // Tapping the xjlayout backdrop closes it, just as its close button does.
        xjlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.fadeOutSlideDown(xjlayout, 300, true);
                showxjlayout = false;
            }
        });

        closexjlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.fadeOutSlideDown(xjlayout, 300, true);
                showxjlayout = false;
            }
        });

        //排序点击
        pxtext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(ispx){//反转
                    // 创建一个新的 LinearLayoutManager 并应用到 xuanjilist
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(down_player.this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    linearLayoutManager.setReverseLayout(true);
                    linearLayoutManager.setStackFromEnd(true);

                    xuanjilist.setLayoutManager(linearLayoutManager);
                    xuanjilist.smoothScrollToPosition(xjposition);
                    pxtext.setText("反转");
                    ispx = false;
                }else{//正序
                    // 创建一个新的 LinearLayoutManager 并应用到 xuanjilist
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(down_player.this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    linearLayoutManager.setReverseLayout(false);
                    linearLayoutManager.setStackFromEnd(false);

                    xuanjilist.setLayoutManager(linearLayoutManager);
                    xuanjilist.smoothScrollToPosition(xjposition);
                    pxtext.setText("正序");
                    ispx = true;
                }
            }});

        // Tapping the panel backdrop closes it and clears showxuanji.
        xuanjilayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils.fadeOut(xuanjilayout, 400, true);
                showxuanji = false;
            }
        });
        //点击选集
        vodxuanji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showxuanji){
                    AnimationUtils.fadeOut(xuanjilayout, 400, true);
                    showxuanji = false;
                }else{
                    AnimationUtils.fadeIn(xuanjilayout, 400, true);
                    showxuanji = true;
                }

            }
        });

        //点击倍速
        vodbeisu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showbeisu){
                    AnimationUtils.fadeOut(beisulayout, 400, true);
                    showbeisu = false;
                }else{
                    AnimationUtils.fadeIn(beisulayout, 400, true);
                    showbeisu = true;
                }
            }
        });

        //暂停开始
        vodstopa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playercode){
                    setplayercode(false);
                    playercode = false;
                }else{
                    setplayercode(true);
                    playercode = true;
                }
            }
        });

        vodstopb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playercode){
                    setplayercode(false);
                    playercode = false;
                }else{
                    setplayercode(true);
                    playercode = true;
                }
            }
        });

        //收起倍速
        findViewById(R.id.shouqibeisu).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AnimationUtils.fadeOut(beisulayout, 400, true);
                showbeisu = false;
            }
        });

        beisulayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils.fadeOut(beisulayout, 400, true);
                showbeisu = false;
            }
        });

        // player_end first leaves full screen and finishes only from portrait, matching the last
        // two steps of the back key.
        findViewById(R.id.player_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vod_qp){
                    setScreenMode(down_player.this, false);
                    vod_qp = false;
                }else {
                    down_player.this.finish();
                }
            }
        });

        //单击a倍速
        clickbeisua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exoPlayer.setPlaybackSpeed(1.0f);
                ybs = 1.0f;
                clickbeisua.setStrokeWidth(dpToPx(1,down_player.this));
                clickbeisub.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisuc.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisud.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisue.setStrokeWidth(dpToPx(0,down_player.this));
            }
        });
        clickbeisub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ybs = 1.25f;
                exoPlayer.setPlaybackSpeed(1.25f);
                clickbeisub.setStrokeWidth(dpToPx(1,down_player.this));
                clickbeisua.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisuc.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisud.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisue.setStrokeWidth(dpToPx(0,down_player.this));
            }
        });
        clickbeisuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ybs = 1.5f;
                exoPlayer.setPlaybackSpeed(1.5f);
                clickbeisuc.setStrokeWidth(dpToPx(1,down_player.this));
                clickbeisua.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisub.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisud.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisue.setStrokeWidth(dpToPx(0,down_player.this));
            }
        });
        clickbeisud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ybs = 2.0f;
                exoPlayer.setPlaybackSpeed(2.0f);
                clickbeisud.setStrokeWidth(dpToPx(1,down_player.this));
                clickbeisua.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisuc.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisub.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisue.setStrokeWidth(dpToPx(0,down_player.this));
            }
        });
        clickbeisue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ybs = 3.0f;
                exoPlayer.setPlaybackSpeed(3.0f);
                clickbeisue.setStrokeWidth(dpToPx(1,down_player.this));
                clickbeisua.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisuc.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisub.setStrokeWidth(dpToPx(0,down_player.this));
                clickbeisud.setStrokeWidth(dpToPx(0,down_player.this));
            }
        });

        //长按倍速设定
        clickbeisua.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                changanbeisu = 1.0f;
                Toasty.success(down_player.this, "已设置长按1.0倍速", Toast.LENGTH_SHORT,true).show();
                return true;
            }
        });
        clickbeisub.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                changanbeisu = 1.25f;
                Toasty.success(down_player.this, "已设置长按1.25倍速", Toast.LENGTH_SHORT,true).show();
                return true;
            }
        });
        clickbeisuc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                changanbeisu = 1.5f;
                Toasty.success(down_player.this, "已设置长按1.5倍速", Toast.LENGTH_SHORT,true).show();
                return true;
            }
        });
        clickbeisud.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                changanbeisu = 2.0f;
                Toasty.success(down_player.this, "已设置长按2.0倍速", Toast.LENGTH_SHORT,true).show();
                return true;
            }
        });
        clickbeisue.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                changanbeisu = 3.0f;
                Toasty.success(down_player.this, "已设置长按3.0倍速", Toast.LENGTH_SHORT,true).show();
                return true;
            }
        });

        //加载动画
        Glide.with(down_player.this)
                .asGif()
                .load(R.mipmap.jxloading)
                .centerCrop()
                .apply(new RequestOptions())
                .into(jxloading);
        Glide.with(down_player.this)
                .asGif()
                .load(R.mipmap.loading)
                .centerCrop()
                .apply(new RequestOptions())
                .into(loadimg);

        // Progress is in milliseconds, and the progress loop sets the max to the duration.
        // onProgressChanged also fires on the loop's programmatic updates, so seektext stays
        // current even while hidden. Dragging to 90500 shows "01:30", and release calls
        // seekTo(90500) and then play.
        vodprogress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seektext.setText(formatMillisToHHMMSS(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seektext.setVisibility(View.VISIBLE);
                // Pauses and sets okkuaijin, so the loop stops moving the thumb while the user
                // drags it.
                exoPlayer.pause();
                okkuaijin = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seektext.setVisibility(View.GONE);
                exoPlayer.seekTo(seekBar.getProgress());
                exoPlayer.play();
                okkuaijin = false;
            }
        });
    }

    //实时获取进度条
    private void updateprogressText(){
        Runnable updateTextRunnable = new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null && !okkuaijin) {//当手指不控制点就运行
                    long currentPosition = exoPlayer.getCurrentPosition();
                    // getDuration is negative while the length is unknown; max clamps that to 0.
                    // Casting to int holds up to Integer.MAX_VALUE ms, about 24.8 days.
                    long duration = Math.max(exoPlayer.getDuration(), 0);//未知时长为0
                    vodprogress.setMax((int)duration);//设置进度条最大值
                    vodprogress.setProgress((int)currentPosition);//设置进度条进度
                    vodtime.setText(formatMillisToHHMMSS(currentPosition) + "/" + formatMillisToHHMMSS(duration));
                }
                // Reposts itself every 1000 ms on the main looper. The loop keeps running after
                // playback ends; onDestroy removes it, and the null check keeps it from touching
                // a nulled player.
                handler.postDelayed(this, 1000); // Update every second
            }
        };
        handler.post(updateTextRunnable);
    }
    //转换时间的方法
    public static String formatMillisToHHMMSS(long millis) {
        long seconds = millis / 1000; // Convert milliseconds to seconds
        long hours = seconds / 3600; // Calculate hours
        long minutes = (seconds % 3600) / 60; // Calculate remaining minutes
        seconds = seconds % 60; // Calculate remaining seconds

        // Format the time string
        if (hours > 0) {
            // Hours appear only when nonzero, so the format changes from mm:ss to hh:mm:ss at
            // exactly 3600000 ms.
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
