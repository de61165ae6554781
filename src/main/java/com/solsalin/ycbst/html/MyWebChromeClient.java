/*
 * Forwards each WebView progress value to the callback, and also calls onLoadedHalf on every
 * update above 50.
 */
package com.solsalin.ycbst.html;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

    public interface MyWebChromeCallBack {
        void onProgressChanged(int p);

        void onLoadedHalf();
    }

    MyWebChromeCallBack callBack;

    public MyWebChromeClient(MyWebChromeCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        callBack.onProgressChanged(newProgress);
        // The check is strictly above 50, so 51 is the first value that fires it, and it can fire
        // several times for one page.
        if (newProgress > 50) {
            callBack.onLoadedHalf();
        }
    }
}
