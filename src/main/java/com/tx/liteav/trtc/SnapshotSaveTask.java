/*
 * Writes a snapshot bitmap to a new PNG file in the app's external files directory and reports the
 * outcome to a script callback. It is a Runnable, so the disk work happens on whichever thread
 * runs it. Each normal path ends with one callback call: success sends msg plus the file's
 * absolute path, and failure sends msg alone.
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

public final class SnapshotSaveTask implements Runnable {
    public final Context context;
    public final Bitmap bitmap;
    public final JSCallback callback;

    public SnapshotSaveTask(Context context, Bitmap bitmap, JSCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A random UUID name gives each snapshot its own file, so earlier snapshots are not
        // overwritten.
        String name = UUID.randomUUID().toString();
        File dirFile = context.getExternalFilesDir(null);
        // If external storage is unavailable, the task answers the failure.
        if (dirFile != null) {
            // Concatenating the File uses its path string, so the result has the form
            // <dir>/<uuid>.png.
            String imagePath = dirFile + File.separator + name + ".png";
            File snapshotFile = new File(imagePath);
            FileOutputStream outputStream = null;
            try {
                snapshotFile.getParentFile().mkdirs();
                if (!snapshotFile.exists()) {
                    snapshotFile.createNewFile();
                }
                outputStream = new FileOutputStream(snapshotFile);
                // PNG is lossless, so Android ignores the quality value 100 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Flush and close sit in finally so the stream is released even when compress
                // throws after the stream was opened.
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Success is judged from the file on disk, not from the return value of compress.
            // createNewFile leaves a zero-length file, so when nothing gets written the length is
            // 0 and the failure answer is sent.
            boolean savedFailed = !snapshotFile.exists() || snapshotFile.length() <= 0;
            if (!savedFailed) {
                JSONObject result = JsonUtils.buildObject("msg", "截图成功");
                result.put("path", snapshotFile.getAbsolutePath());
                callback.invokeAndKeepAlive(result);
            } else {
                JSONObject result = JsonUtils.buildObject("msg", "截图失败");
                callback.invokeAndKeepAlive(result);
            }
        } else {
            callback.invokeAndKeepAlive(JsonUtils.buildObject("msg", "截图失败"));
        }
    }
}
