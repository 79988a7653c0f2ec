/*
 * Puts the text into a plain-text ACTION_SEND intent, wraps it in a system chooser titled title,
 * and starts the chooser from the given context.
 */
package com.obridor.pro.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 分享工具类：通过系统分享面板发送文字
 */
public class ShareUtils {

    public static void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
