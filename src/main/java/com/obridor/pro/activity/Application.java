/*
 * At process start, reads the JSON text of the asset app.txt and copies its keys into static
 * fields of main: colours, the appUrl value, ad slot ids, version, app name and carousel sizes. It
 * then starts YLAdSdk with the file's appid. Screens such as downs, histroy and like read these
 * statics in their own onCreate, so they depend on this running first.
 */
package com.obridor.pro.activity;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.obridor.pro.tool.FileUtils;
import com.yinli.sspad.sdk.YLAdSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {
    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached before MultiDex.install can use this Application as
        // a Context.
        super.attachBaseContext(base);
        // 启用分包支持，防止64k限制报错
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        new FileUtils();
        String hptxet = FileUtils.readFileFromAssets(this, "app.txt");
        // Missing keys don't throw, because optString gives an empty string and optInt gives 0.
        // Only text that isn't a JSON object fails here, and that failure is rethrown unchecked,
        // which stops start-up.
        try {
            JSONObject jsonObject = new JSONObject(hptxet);
            main.imgbackcolor = jsonObject.optString("imgbackcolor");
            main.backtextcolor = jsonObject.optString("backtextcolor");
            main.loadimgcolor = jsonObject.optString("LoadImgColor");
            main.loadimgtextcolor = jsonObject.optString("LoadImgTextColor");
            main.Appcolor = jsonObject.optString("color");
            main.API = jsonObject.optString("appUrl");
            main.tabcolor = jsonObject.optString("tabcolor");
            main.tabuncolor = jsonObject.optString("tabuncolor");
            main.tagcolor = jsonObject.optString("tagcolor");
            main.taguncolor = jsonObject.optString("taguncolor");
            main.cardcolor = jsonObject.optString("cardcolor");
            // Comma-separated colour list that each screen splits on commas to build its gradient
            // header.
            main.jbcolor = jsonObject.optString("colorarr");
            main.navTextColor = jsonObject.optString("navTextColor");
            main.navIndicatorColor = jsonObject.optString("navIndicatorColor");
            main.navImageColor = jsonObject.optString("navImageColor");
            main.navunImageColor = jsonObject.optString("navunImageColor");
            main.AD_KP = jsonObject.optString("kp");
            main.AD_CP = jsonObject.optString("cp");
            main.AD_JL = jsonObject.optString("jl");
            main.AD_XXL = jsonObject.optString("xxl");
            main.AD_HF = jsonObject.optString("hf");
            main.AppVer = jsonObject.optInt("appver");
            main.AppName = jsonObject.optString("appname");
            main.home_carousel_height = jsonObject.optInt("home_carousel_height");
            main.sort_carousel_height = jsonObject.optInt("sort_carousel_height");
            main.sort_carousel_margin = jsonObject.optInt("sort_carousel_margin");
            main.home_carousel_margin = jsonObject.optInt("home_carousel_margin");
            main.TextColor = jsonObject.optString("textColor");
            main.ImgColor = jsonObject.optString("imgcolor");
            // Runs after every field above is set, so the ad slot ids are in place before any
            // screen asks for an ad.
            YLAdSdk.init(this, jsonObject.optString("appid"), true);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Logs the raw config text, and only after parsing has succeeded.
        index.log(hptxet);
        super.onCreate();
    }
}
