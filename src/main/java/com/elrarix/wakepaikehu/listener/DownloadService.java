/*
 * Downloads an installer file from a URL on a background thread, then opens the system package
 * installer on it. A client binds to get DownloadBinder and calls startDownload with its own
 * dialog, progress bar and label. The worker thread runs download, which streams the file to
 * update.apk and posts percentage updates to the main-thread handler. On success it posts the
 * dialog dismissal and install. A failure at any step dismisses the dialog and shows a toast
 * instead of installing.
 */
package com.elrarix.wakepaikehu.listener;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrarix.wakepaikehu.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后打开安装界面
 */
public class DownloadService extends Service {

    private DownloadBinder mBinder = new DownloadBinder();
    /**
     * Handler bound to the main looper, so background code can update the caller's views and start
     * the install activity on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DownloadBinder extends Binder {

        /**
         * 显示进度对话框并在后台下载 url，进度写到 pb 和 tv
         */
        public void startDownload(final String url, final AlertDialog dialog, final ProgressBar pb, final TextView tv) {
            // Progress is reset before the thread starts, so a reused dialog does not show the
            // previous run's value.
            dialog.show();
            pb.setMax(100);
            pb.setProgress(0);
            tv.setText("0%");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // download blocks; file is only used after it returns without throwing.
                        final File file = download(url, pb, tv);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                install(file);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception lands here, including the one download throws for a
                        // non-200 status.
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtil.showToast("下载失败，请稍后重试", DownloadService.this);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private File download(String url, final ProgressBar pb, final TextView tv) throws Exception {
        // Uses the app-specific external downloads directory when it is available, otherwise the
        // internal cache. The file name is fixed, so each download overwrites the previous
        // update.apk.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, "update.apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // A non-200 status is thrown as an exception, so startDownload shows the failure toast
            // instead of installing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            // The content length is -1 when the server does not send it; progress then stays at 0
            // for the whole download.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // The percentage is computed in long before dividing. For example, 3,000,000
                    // of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. An update is queued
                    // only when the value changes from the last one posted, so there is about one
                    // post per percent rather than one per 8 KB chunk.
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != last) {
                        last = progress;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pb.setProgress(progress);
                                tv.setText(progress + "%");
                            }
                        });
                    }
                }
            } finally {
                // The streams close before the connection is dropped. The outer finally
                // disconnects even when the status check throws.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }

    /**
     * 打开系统安装界面；7.0 起通过 FileProvider 给出文件
     */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the activity is started from a Service context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
