package com.obridor.pro.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class BrowserUtils {
    /**
     * 使用系统默认浏览器打开链接
     * @param context 上下文
     * @param url 要打开的URL
     * @return 如果成功启动了浏览器，返回true；否则返回false
     */
    public static boolean openBrowser(Context context, String url) {
        // A null url throws NullPointerException at startsWith. The catch below handles it, so the
        // method shows a Toast and returns false.
        try {
            // 检查URL是否包含协议，如果不包含则添加https://
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }
            
            // 创建打开URL的Intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets this start an activity from any context, not only an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // 检查是否有应用可以处理该Intent
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            } else {
                Toast.makeText(context, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(context, "打开浏览器失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
