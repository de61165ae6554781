/*
 * Connects a WebView to a callback. The constructor turns on JavaScript and exposes this object to
 * page scripts as "android", so a page calling wechatPay reaches the callback on the main thread.
 * Page-start and load-error events are forwarded directly.
 */
package com.solsalin.ycbst.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

    public interface MyWebViewCallback {
        void onStartLoading();

        void onNetworkDisable(String url);

        void onWechatPay(String payInfo);
    }

    MyWebViewCallback callback;
    Handler handler;

    public MyWebViewClient(MyWebViewCallback callback, WebView webView, Context context) {
        this.callback = callback;
        // Bound to the main looper so that work posted from the JavaScript bridge runs on the UI
        // thread.
        handler = new Handler(context.getMainLooper());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "android");
    }

    @JavascriptInterface
    public void wechatPay(final String payInfo) {
        // Bridge methods are not called on the UI thread, so posting delays the callback until the
        // main looper handles it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onWechatPay(payInfo);
            }
        });
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        callback.onStartLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the failing URL is passed on; the error code and description are dropped.
        callback.onNetworkDisable(failingUrl);
    }
}
