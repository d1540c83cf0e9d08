/*
 * Exercises the session calls of NFreeUnityPlayerActivity through its static nfree_* entry points,
 * each of which answers Unity asynchronously, so every call is followed by UnityHost.Await on the
 * matching callback name. Before each test a fresh NFreeServer is started and the activity is
 * launched with a session pointed at it, and tearDown stops that server. Two tests instead point
 * the SDK at a port with nothing listening, or at a local HttpServer that answers sign-in with
 * 504, and check the result codes that reach Unity. Payloads are '$'-joined fields whose first
 * field echoes the request number given to the call.
 */
package com.garnonex.unitysdk;

import static com.garnonex.unitysdk.ChannelTest.s;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_channel_selectChannel;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getChannelID;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getGameToken;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_getPlayerID;
import static com.garnonex.unitysdk.NFreeUnityPlayerActivity.nfree_session_loginSession;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.garnonex.sdk.push.NFreeGCM;
import com.garnonex.stubs.NFreeServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** Reset and getters, game log, push settings, and login against an unreachable or timing-out server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Every login result arrives under this one name, and Await counts messages per name, so the
     * second login in a test is matched to the second message rather than the first one again.
     */
    private static final String LOGIN = "nfree_login_session_callback";
    private NFreeServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; it must be running before LaunchWithSession,
        // which reads its base URL.
        mServer = NFreeServer.start(0);
        UnityHost.LaunchWithSession(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void resetForgetsThePlayer() {
        nfree_session_loginSession(1);
        // Request 1 comes back first, then result 0 for a login that succeeded.
        assertEquals("1$0$0$", UnityHost.Await(LOGIN));
        String szPlayer = nfree_session_getPlayerID();
        String szToken = nfree_session_getGameToken();
        // No channel was linked, so channel 1 reads as an empty string.
        assertEquals(32, szPlayer.length());
        assertEquals("", nfree_session_getChannelID(1));

        // After the reset the player ID is empty, and the next login yields both a new player ID
        // and a new game token, so the earlier identity is not reused.
        NFreeUnityPlayerActivity.nfree_session_resetSession();
        assertEquals("", nfree_session_getPlayerID());
        nfree_session_loginSession(2);
        assertEquals("2$0$0$", UnityHost.Await(LOGIN));
        assertNotEquals(szPlayer, nfree_session_getPlayerID());
        assertNotEquals(szToken, nfree_session_getGameToken());
    }

    @Test
    public void gameLogReachesTheServer() {
        // The text holds spaces and '&' to show it reaches the server unchanged; the server keeps
        // the last three arguments as one game-log entry, read back at index 0.
        NFreeUnityPlayerActivity.nfree_send_game_log(1, "level-up", "game", "levels", "player reached level 3 & won 2 stones");
        assertEquals("1$0$" + s("level-up"), UnityHost.Await("nfree_send_game_log_callback"));
        assertArrayEquals(new String[] {"game", "levels", "player reached level 3 & won 2 stones"}, mServer.getGameLog().get(0));
    }

    @Test
    public void pushSendSetAndGet() {
        nfree_session_loginSession(1);
        UnityHost.Await(LOGIN);
        NFreeUnityPlayerActivity.nfree_sendPushNotification(2, nfree_session_getPlayerID(), 7, "Nine Stones", "Your stones are ready", "", true);
        assertEquals("2$0$", UnityHost.Await("nfree_send_gcm_callback"));

        // Turning push off is stored on the server under this device's NFreeGCM app token, then
        // read back both from the server and through the SDK's get call.
        NFreeUnityPlayerActivity.nfree_setUsePushNotification(3, false);
        assertEquals("3$0$", UnityHost.Await("nfree_set_use_push_callback"));
        assertFalse(mServer.getUsePush(NFreeGCM.GetInstance().GetAppToken()));
        NFreeUnityPlayerActivity.nfree_getUsePushNotification(4, true);
        assertEquals("4$0$false$", UnityHost.Await("nfree_get_use_push_callback"));
    }

    @Test
    public void unreachableServerIsHttpError() throws Exception {
        int nPort;
        // Binding port 0 on loopback and closing the socket at once leaves a port number with
        // nothing listening, so the login connection fails and Unity gets result 8.
        try (ServerSocket kSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            nPort = kSocket.getLocalPort();
        }
        NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:" + nPort + "/nfree/");
        nfree_session_loginSession(1);
        assertEquals("1$8$0$", UnityHost.Await(LOGIN));
    }

    @Test
    public void timeoutAndAnswerWithAmpersand() throws Exception {
        // Sign-in times out (504); every other API answers a body holding '&'.
        HttpServer kServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The same body is sent for every path other than sign-in, so later calls can be checked
        // against a reply that contains '&'.
        kServer.createContext("/", kExchange -> {
            byte[] kBody = "{\"Result\":0,\"PlayerID\":\"P&1\",\"Use\":false}".getBytes(StandardCharsets.UTF_8);
            if (kExchange.getRequestURI().getPath().endsWith("session/signIn")) {
                // A length of -1 sends headers only; sign-in therefore fails with result 7, while
                // the later push-setting read succeeds and still parses Use as false.
                kExchange.sendResponseHeaders(504, -1);
            } else {
                kExchange.sendResponseHeaders(200, kBody.length);
                kExchange.getResponseBody().write(kBody);
            }
            kExchange.close();
        });
        kServer.start();
        try {
            NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:" + kServer.getAddress().getPort() + "/nfree/");
            nfree_session_loginSession(1);
            assertEquals("1$7$0$", UnityHost.Await(LOGIN));
            NFreeUnityPlayerActivity.nfree_getUsePushNotification(2, true);
            assertEquals("2$0$false$", UnityHost.Await("nfree_get_use_push_callback"));

            // A new channel connection whose sign-in fails ends with that failure, linking nothing.
            nfree_channel_selectChannel(3, 1, 3, "200001", "");
            // The failed sign-in gives result 7, and the request's own fields (1, 3, "200001", "")
            // are echoed after it.
            assertEquals("3$7$1$3$" + s("200001") + s(""), UnityHost.Await("nfree_select_channel_callback"));
        } finally {
            kServer.stop(0);
        }
    }
}
