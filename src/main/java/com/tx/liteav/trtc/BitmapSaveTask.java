/*
 * Writes a bitmap to a PNG file in the app's external files directory and reports the result to a
 * JS callback that is kept alive for later calls. Success is decided only after the stream is
 * closed, by checking the file on disk. So an exception while writing still ends in a callback,
 * which then carries the failure message.
 */
package com.tx.liteav.trtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class BitmapSaveTask implements Runnable{
    public final Context context;
    public final Bitmap bitmap;
    public final JSCallback callback;

    public BitmapSaveTask(Context context, Bitmap bitmap, JSCallback callback ){
        this.context = context;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A random UUID names each file, so repeated snapshots never reuse a path.
        String fileName = UUID.randomUUID().toString();
        File file = context.getExternalFilesDir(null);
        // With no external files directory, the task answers the failure and returns.
        if(file == null){
            callback.invokeAndKeepAlive(JsonUtils.buildObject("msg", "截图失败"));
            return;
        }
        String picPath = file + File.separator + fileName +".png";
        File picFile = new File(picPath);
        FileOutputStream fileOutputStream = null;
        try {
            // The parent directory and an empty file are created before writing; if compress then
            // writes nothing, the zero-length check below still reports failure.
            picFile.getParentFile().mkdirs();
            if (!picFile.exists()) {
                picFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(picFile);

            // 将图片转换为质量100的png格式的字节数据，并存入fileOutputStream中。
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing in finally happens whether or not compress threw, so the length
            // check below sees every byte that was written.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Success requires both that the file exists and that its length is nonzero; only then
        // does the reply carry the absolute file path under the key path.
        if (picFile.exists() && picFile.length() > 0) {
            JSONObject obj = JsonUtils.buildObject("msg", "截图成功");
            obj.put("path", picFile.getAbsolutePath());
            callback.invokeAndKeepAlive(obj);
        } else {
            JSONObject obj = JsonUtils.buildObject("msg", "截图失败");
            callback.invokeAndKeepAlive(obj);
        }
    }
}
