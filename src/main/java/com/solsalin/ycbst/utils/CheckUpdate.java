/*
 * Reads an integer from a remote resource on a new thread and calls the callback when it is larger
 * than the installed version code.
 */
package com.solsalin.ycbst.utils;

import android.content.Context;

import java.net.URL;
import java.util.Scanner;

public class CheckUpdate {

    public interface MyUpdateCallback {
        void onUpdate();
    }

    Context context;
    MyUpdateCallback callback;

    public CheckUpdate(Context context, MyUpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Scanner version = new Scanner(new URL("http://www.shop.example/app/version").openStream());
                    // Takes the first whitespace-separated token; an empty or non-numeric body
                    // throws and ends in the catch.
                    int newest = version.nextInt();
                    version.close();
                    if (newest > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                        // This runs on the background thread, not the UI thread.
                        callback.onUpdate();
                    }
                } catch (Exception e) {
                    // Network and parse failures are only logged, so no callback runs.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
