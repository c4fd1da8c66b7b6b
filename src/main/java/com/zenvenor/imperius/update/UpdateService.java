/*
 * A started service that reads a VerisonBean from the start intent's "verisonBean" extra,
 * downloads the file at its URL on a background thread, and then opens the package installer on
 * it. The bytes stream into a .tmp file that is renamed only after the whole body has been read.
 * The thread calls stopSelf once download returns, whether or not the download succeeded.
 */
package com.zenvenor.imperius.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zenvenor.imperius.bean.VerisonBean;
import com.zenvenor.imperius.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本安装包到 Util.getSdPath()/apk/1_<文件名>, 下载完成后打开安装界面
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VerisonBean verisonBean = intent.getParcelableExtra("verisonBean");
        // Network I/O is not allowed on the main thread, so each start command gets its own
        // thread, and two starts run two downloads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(verisonBean.getUrl());
                stopSelf();
            }
        }).start();
        // With START_NOT_STICKY, a killed process does not get the service recreated, so an
        // unfinished download is not resumed.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        File dir = new File(Util.getSdPath() + "/apk");
        dir.mkdirs();
        // The name is everything after the last '/', prefixed with 1_; a URL ending in /app.apk
        // gives 1_app.apk.
        File file = new File(dir, "1_" + url.substring(url.lastIndexOf("/") + 1));
        // 先写临时文件, 下载完整后再改名, 调用方只在文件存在时直接安装
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial file, and the return skips the installer.
            tmp.delete();
            return;
        }
        Intent inten = new Intent(Intent.ACTION_VIEW);
        // A Service has no task of its own, so starting an Activity from it needs NEW_TASK.
        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file: URI to the finished file, with the APK MIME type, lets the package installer
        // take it.
        inten.setDataAndType(Uri.parse("file:" + file.getAbsolutePath()), "application/vnd.android.package-archive");
        startActivity(inten);
    }
}
