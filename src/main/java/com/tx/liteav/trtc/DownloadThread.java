/*
 * Downloads a URL on a background thread into a Download folder on external storage, naming the
 * file after the last path segment of the URL. Each chunk read posts a progress task to the
 * cloud's main handler, so JS callbacks run on the main thread. Completion is reported by the
 * chunk whose percent reaches 100, or by an extra post when the server sends no length. Any
 * exception posts a failure task instead, and nothing at all happens when external storage is not
 * mounted.
 */
package com.tx.liteav.trtc;

import android.os.Environment;
import android.util.Log;

import com.taobao.weex.bridge.JSCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DownloadThread extends Thread {

    public final NativeTRTCCloud cloud;
    public final String url;
    public final JSCallback callback;


    public DownloadThread(NativeTRTCCloud cloud, String url,  JSCallback callback) {
        this.cloud = cloud;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            //先下载，后保存
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                URL url = new URL(this.url);
                URLConnection conn = (HttpURLConnection) url.openConnection();
                //设置连接超时时间
                conn.setConnectTimeout(500000);
                //打印输入流
                Log.e("TAG", "conn" + conn.getInputStream());
                //获取输入流
                InputStream is = conn.getInputStream();
                //创建文件夹 视频
                String downloadDir = "Download";
                cloud.createSDDir("/" + downloadDir);
                // Example: for a URL ending in /media/clip.mp4 the saved name is clip.mp4; only
                // the text after the final slash is kept.
                String videoName = this.url.substring(this.url.lastIndexOf("/") + 1);
                //新的文件路径
                File mediaFile = new File(Environment.getExternalStorageDirectory().getCanonicalFile() + "/"+ downloadDir +"/" + videoName);
                //将输入流写入文件
                FileOutputStream fos = new FileOutputStream(mediaFile);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                long total = 0;
                long totalLength = conn.getContentLength();
                try {
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        total += len;
                        // Percent is taken against the full length and truncated, e.g. 512000 of
                        // 1024000 bytes gives 50 and 1023999 gives 99, so only a chunk that
                        // reaches the full length yields 100.
                        final int percent = (int) (total * 100d / totalLength);
                        //下载中让主线程更新ui
                        cloud.mainHandler.post(new DownloadProgressNotifier(this, percent, mediaFile));
                    }
                } finally {
                    //关闭资源
                    fos.close();
                    bis.close();
                    is.close();
                }
                // Without a content length no chunk reaches 100, so the end of the file does.
                if (totalLength <= 0) {
                    cloud.mainHandler.post(new DownloadProgressNotifier(this, 100, mediaFile));
                }
            }
        } catch (Exception e) {
            // Any failure answers JS with the url and a failure message.
            cloud.mainHandler.post(new DownloadFailedTask(this.url, callback));
            e.printStackTrace();
        }
    }

}
