/*
 * Checks that getServerState passes on the state the gateway reports, and that a reply cut off
 * inside its body still yields a success callback, with state 0. The gateway's serverState and
 * stateReplyBreaksOff fields decide what it sends; serverState is set before init.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ServerStateTest extends SdkTestCase {

    @Test
    public void initThenServerStateComesFromTheGateway() throws Exception {
        servers.gateway.serverState = 2;
        initSdk();
        Recorder r = new Recorder();
        YoFiSDK.getServerState(game, r);
        await(() -> r.last() != null);
        // Removes the "success " prefix the Recorder adds, leaving the callback's JSON.
        JSONObject state = new JSONObject(r.last().substring("success ".length()));
        assertEquals(0, state.getInt("code"));
        assertEquals(2, state.getInt("state"));

        // A reply that breaks off inside its body counts as a failed request: state 0.
        servers.gateway.stateReplyBreaksOff = true;
        Recorder broken = new Recorder();
        YoFiSDK.getServerState(game, broken);
        await(() -> broken.last() != null);
        assertEquals("success {\"code\":0,\"state\":0}", broken.last());
    }
}
