/*
 * Posted by FileDownloadThread after each chunk is written. Only a progress value of exactly 100
 * does anything: it sends the downloader's url and the saved file's path to the downloader's
 * callback.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;

public final class DownloadProgressTask implements Runnable {
   public final File file;
   public final int progress;
   public final FileDownloadThread downloader;

   public DownloadProgressTask(FileDownloadThread fileDownloadThread, int progress, File file) {
      this.downloader=fileDownloadThread;
      this.progress=progress;
      this.file=file;
   }

   @Override
   public final void run() {
      // Intermediate percentages are dropped, so the JS side hears only about completion. A
      // download of unknown length gets its 100 from the extra post after the read loop.
      if (progress == 100) {
         JSONObject data = new JSONObject();
         try {
            data.put("url", this.downloader.url);
            data.put("filePath", this.file.toString());
            JSCallback callback = this.downloader.callback;
            if (callback != null) {
               callback.invokeAndKeepAlive(data);
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }
}
