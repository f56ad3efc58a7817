/*
 * Drives the TRTCCloud module of a Host through its recording, snapshot, download and permission
 * calls, and checks two things: the JSON each call answers through Answers, and the arguments the
 * shared TRTCCloud recorded in its calls map under the method's name. setUp destroys the shared
 * instance first, so each test reads an empty map. It then takes the module from a new Host and
 * fetches the shared cloud for that host's activity. Tests whose work crosses threads wait for it
 * before they read the last answer: they join download threads, idle the main looper and queue
 * behind the AsyncTask executor.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

/** J10, J13, J14 and J16: module "TRTCCloud" with files, the network and permission prompts. */
@RunWith(RobolectricTestRunner.class)
public class NativeTRTCCloudFilesTest {
    private Host host;
    private NativeTRTCCloud module;
    private TRTCCloud cloud;
    /**
     * A single Answers collects every callback result of a test: last() is the newest one and
     * received holds them all, so its size counts the answers.
     */
    private final Host.Answers answers = new Host.Answers();

    @Before
    public void setUp() throws Exception {
        // Without this reset, cloud.calls could still hold arguments recorded by an earlier test.
        TRTCCloud.destroySharedInstance();
        host = new Host();
        module = (NativeTRTCCloud) host.module("TRTCCloud");
        // This is fetched for the same activity the module was made with, so the checks read the
        // map of the instance the module calls into.
        cloud = TRTCCloud.sharedInstance(host.activity);
    }

    /**
     * Casts the newest answer to a JSONObject, so list answers such as the permission results must
     * not be read through this helper.
     */
    private JSONObject last() {
        return (JSONObject) answers.last();
    }

    /** J10: the audio file goes to <external>/TRTCAudioDir/<millis>.wav unless "path" names one. */
    @Test
    public void recording() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The request has no path key, so the module builds the default file name from the current
        // time in millis.
        module.startAudioRecording(new JSONObject(), answers);
        String path = last().getString("path");
        // The path doubles as the assert message, so a mismatch prints the actual file.
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/TRTCAudioDir/\\d+\\.wav"));
        assertEquals(0, last().getIntValue("code"));
        // The answered path is also the one the SDK got inside TRTCAudioRecordingParams, its first
        // recorded argument.
        assertEquals(path, ((TRTCCloudDef.TRTCAudioRecordingParams) cloud.calls.get("startAudioRecording")[0]).filePath);
        String mine = new File(host.activity.getCacheDir(), "mine.wav").getPath();
        // A given path passes through unchanged; here it is a file under the app cache dir.
        module.startAudioRecording(JsonUtils.buildObject("path", mine), answers);
        assertEquals(mine, last().getString("path"));
        module.stopAudioRecording(new JSONObject(), answers);
        assertEquals("stopAudioRecording", last().getString("type"));

        module.startLocalRecording(JSON.parseObject("{'path':'/v.mp4','recordType':2}"), answers);
        TRTCCloudDef.TRTCLocalRecordingParams local = (TRTCCloudDef.TRTCLocalRecordingParams) cloud.calls.get("startLocalRecording")[0];
        // Both arrays pair the path with recordType 2 from the request, so one assert checks both
        // fields.
        assertArrayEquals(new Object[]{"/v.mp4", 2}, new Object[]{local.filePath, local.recordType});
        assertEquals("/v.mp4", last().getString("path"));
        module.stopLocalRecording(new JSONObject(), answers);
        assertEquals("stopLocalRecording", last().getString("type"));
    }

    /** getCacheAudioPath gives "" when storage is not mounted: no default file, and the SDK refuses it. */
    @Test
    public void audioRecordingWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        module.startAudioRecording(new JSONObject(), answers);
        // The whole answer is compared as text, so it may hold nothing but the empty path and the
        // code -2.
        assertEquals("{\"path\":\"\",\"code\":-2}", JSON.toJSONString(answers.last()));
    }

    /** J13: the picture of a shown stream is saved as PNG; a stream no view shows answers the failure. */
    @Test
    public void snapshot() throws Exception {
        // Making component "v" and starting the preview in it gives the snapshot a shown stream;
        // the null callback means the preview's own answer is not collected.
        new TXPlayView(host.instance, null, new BasicComponentData("v", "TXPlayView", null)).createView();
        module.startLocalPreview(JsonUtils.buildObject("view", "v"), null);
        // No userId, so the local preview started above is the stream captured.
        module.snapshotVideo(new JSONObject(), answers);
        Host.idle();
        // AsyncTask.execute feeds the serial default executor, so get() returns only after the
        // file write queued ahead of this empty task has run.
        FutureTask<Void> saved = new FutureTask<>(() -> null);
        AsyncTask.execute(saved);
        saved.get();
        assertEquals("截图成功", last().getString("msg"));
        byte[] png = Files.readAllBytes(new File(last().getString("path")).toPath());
        // The file must start with the first four bytes of the PNG signature, 0x89 followed by
        // "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        module.snapshotVideo(JsonUtils.buildObject("userId", "nobody"), answers);
        Host.idle();
        // The failure answer carries only msg, with no path key.
        assertEquals("{\"msg\":\"截图失败\"}", JSON.toJSONString(answers.last()));
        // Two answers in total, one for each snapshotVideo; the preview start, given a null
        // callback, added none.
        assertEquals(2, answers.received.size());
    }

    /** J14: "a,,b,c,gone" fetches a, b and c (sent without its length) into <external>/Download and answers once for each;
     *  the empty and the missing one answer their failure. */
    @Test
    public void downloads() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the OS choose a free port, which is read back through getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.getBytes(StandardCharsets.UTF_8);
            boolean gone = path.equals("/gone.txt");
            // Each body is the request path, so content can be checked against the name. gone.txt
            // gets 404 with length -1, meaning no body; c.txt gets length 0, which makes
            // HttpServer send it chunked, without a Content-Length.
            exchange.sendResponseHeaders(gone ? 404 : 200, gone ? -1 : path.equals("/c.txt") ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(gone ? new byte[0] : body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The empty entry between a and b makes five entries, and each one answers once.
            module.downloadUrls(base + "/a.txt,," + base + "/b.txt," + base + "/c.txt," + base + "/gone.txt", answers);
            // Joins every DownloadThread still alive; one that has already finished is not in the
            // set, and its work is done anyway.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof DownloadThread) {
                    thread.join();
                }
            }
            // Runs main-looper work left over by the threads before the answers are read.
            Host.idle();
        } finally {
            // The server stops even if a join throws.
            server.stop(0);
        }
        assertEquals(5, answers.received.size());
        List<String> failed = new ArrayList<>();
        for (Object answer : answers.received) {
            JSONObject file = (JSONObject) answer;
            if ("下载失败".equals(file.getString("msg"))) {
                failed.add(file.getString("url"));
                continue;
            }
            // Stripping the base leaves the path, for example "/a.txt", which is both the file
            // name under Download and the expected body.
            String name = file.getString("url").substring(base.length());
            assertEquals(Environment.getExternalStorageDirectory() + "/Download" + name, file.getString("filePath"));
            assertEquals(name, new String(Files.readAllBytes(new File(file.getString("filePath")).toPath()), StandardCharsets.UTF_8));
        }
        // Sorting removes any dependence on the order in which the threads finished; "" sorts
        // before the gone url.
        Collections.sort(failed);
        assertEquals(Arrays.asList("", base + "/gone.txt"), failed);
    }

    /** J16: PERMISSION_AUDIO / PERMISSION_VIDEO are asked with code 123; only that code's results are answered. */
    @Test
    public void permissions() {
        module.checkPermission(1);
        // checkPermission(1) asks for five permissions in one request; only the count is checked.
        assertEquals(5, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions.length);

        // "OTHER" names no known permission and is dropped, so only two are asked.
        module.requestPermission(JSON.parseObject("{'permission':['PERMISSION_AUDIO','PERMISSION_VIDEO','OTHER']}"), answers);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        assertArrayEquals(asked, request.requestedPermissions);
        assertEquals(123, request.requestCode);
        // 0 and -1 are PackageManager's granted and denied values, and the answer pairs each
        // permission with its result in the order asked.
        module.onRequestPermissionsResult(123, asked, new int[]{0, -1});
        assertEquals("[{\"grantResult\":0,\"permission\":\"android.permission.RECORD_AUDIO\"},{\"grantResult\":-1,\"permission\":\"android.permission.CAMERA\"}]",
                JSON.toJSONString(answers.last()));
        // A request code other than 123 answers an empty list rather than the results.
        module.onRequestPermissionsResult(7, asked, new int[]{0, 0});
        assertTrue(((List<?>) answers.last()).isEmpty());
    }
}
