/*
 * Builds a WebViewClient that passes resource load errors to an optional callback. It also stops
 * the WebView from loading links whose scheme is intent, market, whatsapp, tel, mailto or sms, and
 * hands those links to another app. When the context is an Activity the user confirms in a dialog
 * first; otherwise the app is launched at once with FLAG_ACTIVITY_NEW_TASK. Launch failures end in
 * a short Toast rather than an exception. The callback field is read at event time, so it may be
 * set before or after createWebViewClient.
 */
package com.obridor.pro.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class BrowserMonitor {
    
    /**
     * Receives the request and error of each failed load. The WebView reports these for
     * subresources as well as for the main page.
     */
    public interface LoadFailureCallback {
        void onLoadFailure(WebResourceRequest request, WebResourceError error);
    }
    
    private final Context context;
    /**
     * Null until set. While it is null, errors only reach the default WebViewClient handling.
     */
    private LoadFailureCallback loadFailureCallback;
    
    /**
     * 构造函数
     * @param context 用于启动外部应用的上下文
     */
    public BrowserMonitor(Context context) {
        this.context = context;
    }
    
    /**
     * 设置页面加载失败时的回调
     * @param callback 回调接口
     */
    public void setLoadFailureCallback(LoadFailureCallback callback) {
        this.loadFailureCallback = callback;
    }
    
    /**
     * 创建并返回一个带有页面监控和拦截功能的WebViewClient
     * @return 自定义的WebViewClient
     */
    public WebViewClient createWebViewClient() {
        // Each call returns a new client that shares this monitor's context and callback.
        return new CustomWebViewClient();
    }
    
    /**
     * 显示打开外部应用的对话框
     * @param uri 要处理的URI
     */
    private void showAppLaunchDialog(Uri uri) {
        // A dialog needs an Activity window, so any other kind of context skips the confirmation.
        if (!(context instanceof Activity)) {
            // 如果context不是Activity，则直接尝试启动应用
            launchExternalApp(uri);
            return;
        }
        
        // 获取Activity以显示对话框
        Activity activity = (Activity) context;
        // The URI is launched only from the positive button; cancel or dismissal drops it. The
        // WebView has already skipped the load either way.
        new AlertDialog.Builder(activity)
                .setTitle("打开外部应用")
                .setMessage("是否要打开外部应用处理此内容？")
                .setPositiveButton("打开", (dialog, which) -> launchExternalApp(uri))
                .setNegativeButton("取消", null)
                .show();
    }
    
    /**
     * 尝试启动外部应用处理URI
     * @param uri 要处理的URI
     */
    private void launchExternalApp(Uri uri) {
        try {
            // The plain ACTION_VIEW intent serves every matched scheme except intent; a tel: link,
            // for example, opens whichever app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if ("intent".equals(uri.getScheme())) {
                // An intent: link carries a whole intent. As a web page chose it, it may only reach
                // browsable activities, and no explicit component or selector is kept.
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            // Starting an activity from a non-Activity context needs a new task, or startActivity
            // throws.
            if (!(context instanceof Activity)) {
                // 如果context不是Activity，则添加FLAG_ACTIVITY_NEW_TASK标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Any failure lands in the catch below and shows its message in a Toast. This includes
            // ActivityNotFoundException when no app handles the URI and URISyntaxException from
            // parseUri.
            context.startActivity(intent);
        } catch (Exception e) {
            // 无法启动应用（可能未安装）
            Toast.makeText(context, "无法打开应用: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 自定义WebViewClient，监听页面加载失败事件
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The superclass default runs first, then the callback. Both run on the WebView's UI
            // thread, so the callback can touch views but should not block.
            super.onReceivedError(view, request, error);
            
            if (loadFailureCallback != null) {
                loadFailureCallback.onLoadFailure(request, error);
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            
            // 检查URI是否需要用外部应用处理
            if (isExternalAppUri(uri)) {
                showAppLaunchDialog(uri);
                return true; // 表示我们已经处理了这个URL
            }
            
            // 继续WebView的默认行为
            return super.shouldOverrideUrlLoading(view, request);
        }
        
        /**
         * 检查URI是否需要用外部应用处理
         * @param uri URI
         * @return 如果需要外部应用处理，返回true；否则返回false
         */
        private boolean isExternalAppUri(Uri uri) {
            // String equals is case-sensitive, and a null scheme yields false.
            String scheme = uri.getScheme();
            
            // 检查是否是特殊协议
            return scheme != null && (
                    scheme.equals("intent") || 
                    scheme.equals("market") ||
                    scheme.equals("whatsapp") ||
                    scheme.equals("tel") ||
                    scheme.equals("mailto") ||
                    scheme.equals("sms")
            );
        }
    }
}
