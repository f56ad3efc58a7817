/*
 * Checks that the TRTCCloud module enters and leaves rooms and forwards SDK events as JSON. Each
 * test makes its own Host. The first test reads the arguments the shared TRTCCloud recorded; the
 * other two catch events in an Answers handed to addListener. The last test calls the bridge the
 * module gave setListener directly, with data it builds, to see the payloads it produces.
 */
package com.tx.liteav.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NativeTRTCCloudRoomTest {

    /** J1: enterRoom with a userSig and without one (generated), exitRoom, switchRole, the other room, destroy. */
    @Test
    public void entersAndExitsRoom() throws Exception {
        Host host = new Host();
        NativeTRTCCloud module = (NativeTRTCCloud) host.module("TRTCCloud");
        TRTCCloud cloud = TRTCCloud.sharedInstance(host.activity);
        Host.Answers answers = new Host.Answers();

        // No role in the request, so the SDK gets role 20.
        module.enterRoom(JSONObject.parseObject("{\"appId\":1400000001,\"userId\":\"alice\",\"userSig\":\"sig\",\"roomId\":42}"), answers);
        TRTCCloudDef.TRTCParams given = (TRTCCloudDef.TRTCParams) cloud.calls.get("enterRoom")[0];
        assertEquals("sig", given.userSig);
        assertEquals(42, given.roomId);
        assertEquals(20, given.role);
        assertEquals("enterRoom", ((JSONObject) answers.last()).getString("type"));

        // An appKey replaces userSig, and the module builds a non-empty userSig for bob itself.
        module.enterRoom(JSONObject.parseObject("{\"appId\":1400000001,\"appKey\":\"secret\",\"userId\":\"bob\",\"roomId\":7}"), answers);
        TRTCCloudDef.TRTCParams generated = (TRTCCloudDef.TRTCParams) cloud.calls.get("enterRoom")[0];
        assertEquals("bob", generated.userId);
        assertNotNull(generated.userSig);
        assertFalse(generated.userSig.isEmpty());

        module.exitRoom(new JSONObject(), answers);
        assertTrue(cloud.calls.containsKey("exitRoom"));
        assertEquals("exitRoom", ((JSONObject) answers.last()).getString("type"));

        module.switchRole(JSON.parseObject("{'role':21}"), answers);
        assertEquals(21, cloud.calls.get("switchRole")[0]);
        module.connectOtherRoom(JsonUtils.buildObject("param", "{\"roomId\":5}"), answers);
        // The param string reaches the SDK unchanged, recorded under the capitalised method name
        // ConnectOtherRoom.
        assertEquals("{\"roomId\":5}", cloud.calls.get("ConnectOtherRoom")[0]);
        module.disconnectOtherRoom(new JSONObject(), answers);
        assertTrue(cloud.calls.containsKey("DisconnectOtherRoom"));
        assertEquals("disconnectOtherRoom", ((JSONObject) answers.last()).getString("type"));
        module.destroySharedInstance(new JSONObject(), answers);
        // After destroy, sharedInstance builds a new object, so the old cloud is no longer the
        // shared one.
        assertNotSame(cloud, TRTCCloud.sharedInstance(host.activity));
        assertEquals("destroySharedInstance", ((JSONObject) answers.last()).getString("type"));
    }

    /** J2: addListener puts the bridge on the SDK; room, screen and recording events reach JS until removeListener. */
    @Test
    public void eventsReachListenerUntilRemoved() throws Exception {
        NativeTRTCCloud module = (NativeTRTCCloud) new Host().module("TRTCCloud");
        Host.Answers events = new Host.Answers();
        // Events go to the first callback, which the module passes through the bridge it sets on
        // the SDK.
        module.addListener(events, new Host.Answers());
        // Null answers, so only the listener receives anything in this test.
        module.enterRoom(JSON.parseObject("{'appId':1,'userId':'a','userSig':'s','roomId':2}"), null);
        module.switchRole(new JSONObject(), null);
        module.startScreenCapture(new JSONObject(), null);
        module.stopScreenCapture(new JSONObject(), null);
        module.startLocalRecording(JSON.parseObject("{'path':'/r.mp4'}"), null);
        // The asserts run with no idling, so each call's event has already arrived, in call order.
        assertEquals("[onEnterRoom, onSwitchRole, onScreenCaptureStarted, onScreenCaptureStopped, onLocalRecordBegin]", types(events));
        assertEquals("/r.mp4", ((JSONObject) events.last()).getString("storagePath"));

        module.removeListener(events, new Host.Answers());
        module.exitRoom(new JSONObject(), null);
        // After removeListener, exitRoom adds no event, and the count stays at 5.
        assertEquals(5, events.received.size());
    }

    /** The bridge's payloads: network quality (a null userId leaves its key out), voice volumes, the first frame's user. */
    @Test
    public void listEventsBecomeArrays() throws Exception {
        NativeTRTCCloud module = (NativeTRTCCloud) new Host().module("TRTCCloud");
        Host.Answers events = new Host.Answers();
        module.addListener(events, null);
        // Reads back the bridge given to setListener, so its callbacks can be called with made-up
        // data.
        TRTCCloudListener bridge = (TRTCCloudListener) TRTCCloud.sharedInstance(module.mWXSDKInstance.getContext()).calls.get("setListener")[0];

        TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
        local.quality = 1;
        TRTCCloudDef.TRTCQuality remote = new TRTCCloudDef.TRTCQuality();
        remote.userId = "bob";
        remote.quality = 3;
        ArrayList<TRTCCloudDef.TRTCQuality> remotes = new ArrayList<>();
        remotes.add(remote);
        remotes.add(local);
        bridge.onNetworkQuality(local, remotes);
        // MapSortField sorts the keys so the text compare is stable; the local entry, whose userId
        // is null, has no userId key at all.
        assertEquals("{\"quality\":1,\"remoteQuality\":[{\"quality\":3,\"userId\":\"bob\"},{\"quality\":1}],\"type\":\"onNetworkQuality\"}",
                JSON.toJSONString(events.last(), SerializerFeature.MapSortField));

        TRTCCloudDef.TRTCVolumeInfo volume = new TRTCCloudDef.TRTCVolumeInfo();
        volume.userId = "bob";
        volume.volume = 40;
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        volumes.add(volume);
        bridge.onUserVoiceVolume(volumes, 55);
        assertEquals("{\"totalVolume\":55,\"type\":\"onUserVoiceVolume\",\"userVolumes\":[{\"userId\":\"bob\",\"volume\":40}]}",
                JSON.toJSONString(events.last(), SerializerFeature.MapSortField));

        // Only the userId of the first frame's user is checked.
        bridge.onFirstVideoFrame("bob", 0, 640, 360);
        assertEquals("bob", ((JSONObject) events.last()).getString("userId"));
    }

    /**
     * Collects each answer's "type" in received order, as a string like "[a, b]", for a single
     * compare.
     */
    private static String types(Host.Answers answers) {
        ArrayList<String> types = new ArrayList<>();
        for (Object o : answers.received) {
            types.add(((JSONObject) o).getString("type"));
        }
        return types.toString();
    }
}
