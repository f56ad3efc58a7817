/*
 * Runs on the main thread as a task posted from the download loop, carrying one progress
 * percentage. Only a value of exactly 100 reaches JS, as an object with the source url and the
 * saved file path.
 */
package com.tx.liteav.trtc;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;

public final class DownloadProgressNotifier implements Runnable{
    public final  DownloadThread thread;
    public final  int progress;
    public final File file;

    public DownloadProgressNotifier(DownloadThread thread, int progress, File file){
        this.thread = thread;
        this.progress = progress;
        this.file = file;
    }
    @Override
    public void run() {
        if (progress==100){
            JSONObject obj = new JSONObject();
            try {
                obj.put("url",thread.url);
                obj.put("filePath",file.toString());
                JSCallback callback = thread.callback;
                // A null callback on the thread means completion is silently dropped.
                if(callback != null){
                    callback.invokeAndKeepAlive(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
