/*
 * The constructor stores a Window in a public static field, and the static addLayoutFlag adds one
 * of two layout flags to whichever Window was stored last.
 */
package com.obridor.pro.tool;

import android.view.Window;
import android.view.WindowManager;

/**
 * Holds one Window in a static field, shared by all callers.
 */
public class WindowLayoutFlags {

    /**
     * Public and static, so each constructor call replaces it for every caller, and other code can
     * read or overwrite it directly.
     */
    public static Window window;

    /**
     * Must run before addLayoutFlag(boolean), because that method uses the static window.
     */
    public WindowLayoutFlags(Window window){
        WindowLayoutFlags.window= window;
    }


    //true 添加 FLAG_LAYOUT_IN_SCREEN，false 添加 FLAG_LAYOUT_NO_LIMITS
    public static void addLayoutFlag(boolean inScreen) {
        // Flags are only added, never cleared. Calls with both values leave both flags set.
        if (inScreen){
            // FLAG_LAYOUT_IN_SCREEN lays the window out within the entire screen area, while
            // FLAG_LAYOUT_NO_LIMITS below lets it extend past the screen edges.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }else {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
