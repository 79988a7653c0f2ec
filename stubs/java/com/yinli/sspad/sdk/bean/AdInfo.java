package com.yinli.sspad.sdk.bean;

/**
 * Stand-in for the ad SDK's AdInfo (com.yinli.sspad.sdk), which no registry serves; no ad service
 * here. The app only receives it in callbacks and reads nothing from it.
 */
public class AdInfo {
}
