/*
 * Downloads the URL in an AsyncTask into app-specific external storage as Ycbst.apk, reports
 * percent progress, then opens the saved file with a package-archive view intent. The progress and
 * finish callbacks run on the UI thread through AsyncTask. onFinished fires whether or not the
 * download worked, and the install intent starts only when a file came back.
 */
package com.solsalin.ycbst.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadFile {

    public interface DownloadCallback {
        void onProgressChange(int p);

        void onFinished();
    }

    Context context;
    String url;
    DownloadCallback callback;

    public DownLoadFile(Context context, String url, DownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    public void download() {
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... params) {
                try {
                    // The name is fixed, so each download overwrites the previous file.
                    File file = new File(context.getExternalFilesDir(null), "Ycbst.apk");
                    URLConnection connection = new URL(url).openConnection();
                    // getContentLength gives -1 when the server sends no length.
                    long length = connection.getContentLength(), total = 0;
                    InputStream in = connection.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        total += n;
                        // Percent of bytes received: 4096 of 8192 gives 409600 / 8192 = 50. With a
                        // length of -1 the value is negative, and with 0 the long division throws,
                        // which the catch turns into a null result.
                        publishProgress((int) (total * 100 / length));
                    }
                    out.close();
                    in.close();
                    return file;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result makes onPostExecute skip the install step.
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                callback.onProgressChange(values[0]);
            }

            @Override
            protected void onPostExecute(File apk) {
                // This is called before the null check, so callers hear about the end whether or
                // not the download succeeded.
                callback.onFinished();
                if (apk != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            }
        }.execute();
    }
}
