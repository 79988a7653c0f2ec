/*
 * Acts as the startup screen: it shows the app name and version, asks the server at main.API for
 * the latest version code, and then fetches the ad settings to decide whether a splash ad runs
 * before index opens. The steps form one chain. onCreate posts getAppver, whose reply calls
 * getAppadset, whose reply either posts gotoIndex after 1.5 s or shows the splash ad, and every
 * splash callback ends in gotoIndex. Any network or JSON failure sends the user to downs instead.
 * The static fields serve as process-wide settings that other screens read; the ad switches, appzl
 * and AdUnLock are filled here.
 */
package com.obridor.pro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obridor.pro.R;
import com.obridor.pro.tool.BrowserUtils;
import com.obridor.pro.tool.MaterialDialog;
import com.obridor.pro.tool.StorageUtils;
import com.obridor.pro.tool.StringExtractor;
import com.yinli.sspad.sdk.YLAdSdk;
import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class main extends AppCompatActivity {
    /**
     * Holds "no" until getAppadset copies the server's "zl" value into it.
     */
    public static String appzl = "no";
    public static OkHttpClient client;
    /**
     * Assigned in onCreate before getAppver runs, because getAppver posts through it.
     */
    public static Handler handler;
    private StorageUtils storageUtils;
    /**
     * Only contains("ok") is ever tested on the switches, so any value holding "ok" counts as on.
     * AD_KP is passed to loadSplashAd as the splash slot.
     */
    public static String AD_SWITCH,CP_SWITCH,KP_SWITCH,JL_SWITCH,XXL_SWITCH,HF_SWITCH,AD_CP,AD_KP,AD_JL,AD_XXL,AD_HF,AD_CS;

    public static String AppName,Appcolor,API,ImgColor,TextColor;
    /**
     * Static ints start at 0, and the date parts stay 0 below API 26 because they are set only
     * inside version checks.
     */
    public static int AppVer,year,month,day;

    /**
     * AdUnLock is "ok" when today's Ymd file already exists, which lets getAppadset skip the
     * splash ad.
     */
    public static String navImageColor,navunImageColor,navTextColor,navIndicatorColor,YmdFile,AdUnLock;

    public static String backtextcolor,tabcolor,tabuncolor,tagcolor,taguncolor,loadimgcolor,loadimgtextcolor,jbcolor,imgbackcolor,cardcolor;

    public static int sort_carousel_margin,sort_carousel_height,home_carousel_margin,home_carousel_height;
    public TextView appnameview,appverview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.main);
        storageUtils = new StorageUtils(this);
        appnameview = findViewById(R.id.appnameview);
        appverview = findViewById(R.id.appverview);
        appnameview.setText(main.AppName);
        appverview.setText("AppVer : "+ main.AppVer +" © "+main.AppName);
        // handler and client must exist before getAppver, which posts through one and enqueues on
        // the other.
        handler=new Handler(Looper.getMainLooper());
        client = new OkHttpClient();
        getAppver(this,this);
        // LocalDate needs API 26. Below that, now stays null and every guarded read is skipped, so
        // now is never dereferenced.
        LocalDate now = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            now = LocalDate.now();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            year = now.getYear();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            month = now.getMonthValue();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            day = now.getDayOfMonth();
        }
        // The parts are not zero-padded, so month 3 and day 5 add "35" to the year.
        YmdFile="Ymd/"+String.valueOf(year)+String.valueOf(month)+String.valueOf(day)+".txt";
        index.log("adFile"+YmdFile);
        // This is set synchronously in onCreate, while getAppver's work is only posted, so
        // AdUnLock is always set before getAppadset reads it.
        if(!storageUtils.isFileExists(YmdFile)){
            AdUnLock="no";
        }else{
            AdUnLock="ok";
        }
    }


    private void getAppver(Context context, Activity activity){
        // The request is built in a main-looper post that runs after onCreate returns. enqueue
        // then runs the call on OkHttp's dispatcher, so both callbacks run off the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API+"api.php?type=getver")
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {handler.post(() -> {
                        Toasty.error(context, "服务器未响应，只能观看离线缓存视频！", Toast.LENGTH_LONG, true).show();
                        Intent intent = new Intent(main.this, downs.class);
                        startActivity(intent);
                        finish();});}

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // optInt gives 0 for a missing "ver", so that reply falls through to
                            // getAppadset whenever AppVer is positive.
                            int ver = jsonObject.optInt("ver");
                            // For example, server ver 12 with AppVer 10 shows the dialog and
                            // stops. Neither getAppadset nor gotoIndex is called, so the user
                            // stays on this screen.
                            if(ver > main.AppVer){
                                runOnUiThread(() -> new MaterialDialog(context)
                                        .setMessage(jsonObject.optString("text"))
                                        .setButton1("更新",view -> BrowserUtils.openBrowser(context,jsonObject.optString("link")) )
                                        .show());
                            }else{
                                getAppadset(context,activity);
                            }
                        } catch (JSONException e) {
                            // Unparseable JSON reuses the failure path, giving the same toast and
                            // redirect to downs.
                            onFailure(call, new IOException(e));
                        }
                    }
                });
            }
        });

    }

    private void getAppadset(Context context, Activity activity){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .get()
                        .url(main.API+"api.php?type=getAppadset")
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {handler.post(() -> {
                        Toasty.error(context, "服务器未响应，只能观看离线缓存视频！", Toast.LENGTH_LONG, true).show();
                        Intent intent = new Intent(main.this, downs.class);
                        startActivity(intent);
                        finish();});}

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // optString gives "" for missing keys, so an absent switch fails every
                            // contains("ok") below and counts as off.
                            AD_SWITCH = jsonObject.optString("switch");
                            CP_SWITCH = jsonObject.optString("cp");
                            KP_SWITCH = jsonObject.optString("kp");
                            JL_SWITCH = jsonObject.optString("jl");
                            XXL_SWITCH = jsonObject.optString("xxl");
                            HF_SWITCH = jsonObject.optString("hf");
                            AD_CS = jsonObject.optString("adcs");
                            appzl = jsonObject.optString("zl");

                            // The splash ad runs only when the master switch and splash switch
                            // hold "ok" and AdUnLock does not. Every other combination goes to
                            // index after 1500 ms.
                            if(AD_SWITCH.contains("ok")) {
                                if(KP_SWITCH.contains("ok")){
                                    if (AdUnLock.contains("ok")){
                                        handler.postDelayed(() -> gotoIndex(), 1500);
                                    }
                                    else{
                                        // Posted to the main thread because loadSplashAd works on
                                        // views.
                                        handler.post(() -> showKP(activity));
                                }}else{
                                    handler.postDelayed(() -> gotoIndex(), 1500);
                                }}else {
                                handler.postDelayed(() -> gotoIndex(), 1500);
                            }

                        } catch (JSONException e) {
                            onFailure(call, new IOException(e));
                        }
                    }
                });
            }
        });

    }

    private void gotoIndex(){
        // gotoIndex can be reached from several callbacks. After the first call, finish() marks
        // the activity finishing, so later calls return without opening index again.
        if (isFinishing()) return;
        Intent intent = new Intent(this, index.class);
        startActivity(intent);
        finish();
    }

    private void showKP(Activity activity){
        // The ad renders into kpview. Error, close and click all lead to gotoIndex, so every
        // outcome leaves this screen.
        YLAdSdk.loadSplashAd(activity, findViewById(R.id.kpview), AD_KP, new YLAdLoadAdapter() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                index.log("开屏加载失败！"+message);gotoIndex();
            }

            @Override
            public void onAdClose(AdInfo adInfo) {
                super.onAdClose(adInfo);
                gotoIndex();
            }

            @Override
            public void onAdClick(AdInfo adInfo) {
                super.onAdClick(adInfo);
                gotoIndex();
            }
        });
    }

    /**
     * Returns the Settings.Secure ANDROID_ID string for this device.
     */
    public static String getUserId(Context context){
        Random random = new Random();
        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Reads user/user.x and returns whatever StringExtractor.extract yields between the markers
     * "user(" and ")".
     */
    public static String getUserIdC(Context context){
        StorageUtils storageUtils = new StorageUtils(context);
        String userinfo = storageUtils.readFile("user/user.x");
        return StringExtractor.extract(userinfo,"user(",")");
    }

    /**
     * Reads the same file as getUserIdC, using the markers "pass(" and ")".
     */
    public static String getUserPass(Context context){
        StorageUtils storageUtils = new StorageUtils(context);
        String userinfo = storageUtils.readFile("user/user.x");
        return StringExtractor.extract(userinfo,"pass(",")");
    }

}
