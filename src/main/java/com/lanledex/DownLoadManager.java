/*
 * Downloads a file over HTTP into the app's external cache while reporting progress on a
 * ProgressDialog, and returns the saved file. The dialog's max is set from the response length,
 * and its progress is set to the running byte count after each 1024-byte read.
 */
package com.lanledex;

import android.app.ProgressDialog;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本APK
 */
public class DownLoadManager {

    public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        // Any status other than 200 throws before a file is created. The response code is read a
        // second time for the message.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        //获取到文件的大小
        pd.setMax(conn.getContentLength());
        // The name is the URL's last path segment, so a URL ending in /apk/update.apk writes
        // update.apk and replaces any earlier file with that name.
        File file = new File(pd.getContext().getExternalCacheDir(), Uri.parse(path).getLastPathSegment());
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                //获取当前下载量
                pd.setProgress(total);
            }
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }
}
