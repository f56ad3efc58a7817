/*
 * Background thread that downloads a URL over HTTP into the Download folder of external storage,
 * naming the file after the last path segment of the URL. Progress and completion are posted as
 * DownloadProgressTask runnables through the cloud's mainHandler, so callbacks run on that
 * handler's thread and not on this one. Any exception is posted as a DownloadFailedTask instead.
 * When external storage is not mounted, nothing is downloaded and nothing is reported.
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

public final class FileDownloadThread extends Thread{
   public final JSCallback callback;
   public final TXTRTCCloud cloud;
   public final String url;

   public FileDownloadThread(TXTRTCCloud txtrtcCloud, String url, JSCallback callback){
      this.cloud = txtrtcCloud;
      this.url=url;
      this.callback=callback;
   }

   @Override
   public final void run() {
      try {
         String state = Environment.getExternalStorageState();
         if (state.equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(500000);
            Log.e("TAG", "conn" + conn.getInputStream());
            InputStream inputStream = conn.getInputStream();
            this.cloud.createSDDir("/Download");
            // Example: a url ending in /files/a.mp4 is saved as Download/a.mp4 under the canonical
            // external storage directory.
            String fileName = Environment.getExternalStorageDirectory().getCanonicalFile() + "/Download/" + this.url.substring(this.url.lastIndexOf("/") + 1);
            File file = new File(fileName);
            FileOutputStream out = new FileOutputStream(file);
            BufferedInputStream bin = new BufferedInputStream(inputStream);
            int len = 0;
            byte[] buf = new byte[1024];
            long inSum = 0;
            // getContentLength returns -1 when the server sends no length.
            long size = conn.getContentLength();
            try {
               while ((len = inputStream.read(buf)) != -1) {
                  out.write(buf, 0, len);
                  inSum += len;
                  // Percentage example: with size 2048 and two full 1024-byte reads, the posts
                  // carry 50 and then 100. Shorter reads give more posts with smaller steps.
                  cloud.mainHandler.post(new DownloadProgressTask(this,(int)(inSum * 100.0 / size), file));
               }
            } finally {
               out.close();
               bin.close();
               inputStream.close();
            }
            // With size -1 or 0 the loop's percentages are never exactly 100, so completion is
            // posted here once the stream ends.
            if (size <= 0) {
               cloud.mainHandler.post(new DownloadProgressTask(this, 100, file));
            }
         }
      } catch (Exception e) {
         // Failures anywhere, including opening the connection or creating the file, end up here
         // and reach the callback as a failure message.
         cloud.mainHandler.post(new DownloadFailedTask(this.url, callback));
         e.printStackTrace();
      }
   }
}
