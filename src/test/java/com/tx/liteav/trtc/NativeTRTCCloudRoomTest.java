package com.tx.liteav.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeTRTCCloudRoomTest {

    /** J1: enterRoom with a userSig and without one (generated), then exitRoom. */
    @Test
    public void entersAndExitsRoom() throws Exception {
        Host host = new Host();
        NativeTRTCCloud module = (NativeTRTCCloud) host.module("TRTCCloud");
        TRTCCloud cloud = TRTCCloud.sharedInstance(host.activity);
        Host.Answers answers = new Host.Answers();

        module.enterRoom(JSONObject.parseObject("{\"appId\":1400000001,\"userId\":\"alice\",\"userSig\":\"sig\",\"roomId\":42}"), answers);
        TRTCCloudDef.TRTCParams given = (TRTCCloudDef.TRTCParams) cloud.calls.get("enterRoom")[0];
        assertEquals("sig", given.userSig);
        assertEquals(42, given.roomId);
        assertEquals(20, given.role);
        assertEquals("enterRoom", ((JSONObject) answers.last()).getString("type"));

        module.enterRoom(JSONObject.parseObject("{\"appId\":1400000001,\"appKey\":\"secret\",\"userId\":\"bob\",\"roomId\":7}"), answers);
        TRTCCloudDef.TRTCParams generated = (TRTCCloudDef.TRTCParams) cloud.calls.get("enterRoom")[0];
        assertEquals("bob", generated.userId);
        assertNotNull(generated.userSig);
        assertFalse(generated.userSig.isEmpty());

        module.exitRoom(new JSONObject(), answers);
        assertTrue(cloud.calls.containsKey("exitRoom"));
        assertEquals("exitRoom", ((JSONObject) answers.last()).getString("type"));
    }
}
