package com.yinli.sspad.sdk.listener;

import com.yinli.sspad.sdk.bean.AdInfo;

/**
 * Stand-in for the ad SDK's load listener (com.yinli.sspad.sdk), which no registry serves; no ad
 * service here. Holds the callbacks the app overrides, each doing nothing by default.
 */
public class YLAdLoadAdapter {

    public void onError(int code, String message) {
    }

    public void onAdClose(AdInfo adInfo) {
    }

    public void onAdClick(AdInfo adInfo) {
    }
}
