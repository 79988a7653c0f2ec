package com.yinli.sspad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;

/**
 * Stand-in for the ad SDK (com.yinli.sspad.sdk), which no registry serves; no ad service here.
 * init does nothing, and every load answers listener.onError on the main looper, later, the way a
 * failed network answer would arrive, so the app's own flows go on.
 */
public class YLAdSdk {
    public static final int ERROR_NO_AD = -1;
    private static final String NO_AD_MESSAGE = "无广告服务";

    public static void init(Context context, String appId, boolean debug) {
    }

    //开屏广告
    public static void loadSplashAd(Context context, View container, String adId, YLAdLoadAdapter listener) {
        noAd(listener);
    }

    //插屏广告
    public static void loadInteractionAd(Context context, String adId, YLAdLoadAdapter listener) {
        noAd(listener);
    }

    //信息流广告
    public static void loadExpressAd(Context context, ViewGroup container, String adId, YLAdLoadAdapter listener) {
        noAd(listener);
    }

    private static void noAd(YLAdLoadAdapter listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERROR_NO_AD, NO_AD_MESSAGE));
    }
}
