/*
 * Looks up two framework resources by name in the android package at run time, and falls back to
 * false or 0 on devices that do not define them.
 */
package com.obridor.pro.tool;

import android.content.Context;
import android.content.res.Resources;

/**
 * 系统导航栏工具类
 */
public class NavigationBarHelper {

    //系统是否有导航栏：取系统资源 config_showNavigationBar
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 for an unknown name, and getBoolean(0) would throw
        // Resources.NotFoundException, so the id is checked first.
        return id > 0 && resources.getBoolean(id);
    }

    //导航栏高度 (px)：取系统资源 navigation_bar_height，没有时为 0
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // The value is already converted to whole pixels for the current display density.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
