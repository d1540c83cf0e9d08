/*
 * Checks the device utility calls on an activity launched with a session against a stub server,
 * under a Korean locale. It covers the toast and clipboard calls, package name, bundle version and
 * signing-certificate hash. It then drives the connectivity shadow through a sequence of networks
 * to show how usability is reported. Last come the country and language codes and the size of a
 * server page. Each expected value is computed from the same Robolectric shadows or server the SDK
 * reads, not hard-coded where it can be derived.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;

/** Device utilities (nfree_quit_app is not run: it calls System.exit). */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    @Test
    @Config(qualifiers = "ko-rKR")
    public void utilitiesAnswerFromTheDevice() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            NFreeUnityPlayerActivity kActivity = UnityHost.LaunchWithSession(kServer);

            NFreeUnityPlayerActivity.nfree_show_toast_message("Saved", 2);
            assertEquals("Saved", ShadowToast.getTextOfLatestToast());
            // The second argument is the toast text. The clipboard read afterwards proves that the
            // first argument is the value that was copied.
            NFreeUnityPlayerActivity.nfree_copy_to_clipboard("WELCOME100", "Copied");
            assertEquals("Copied", ShadowToast.getTextOfLatestToast());
            assertEquals("WELCOME100", NFreeUnityPlayerActivity.nfree_get_clipboardText());

            assertEquals("com.garnonex.sdk", NFreeUnityPlayerActivity.nfree_get_packet_name());
            assertEquals("1.0.0", NFreeUnityPlayerActivity.nfree_get_bundle_version());
            byte[] kCertificate = kActivity.getPackageManager()
                    .getPackageInfo(kActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            // The expected hash is the Base64 text of the SHA-1 digest of the first signing
            // certificate; the SDK's answer must equal this plus a trailing newline.
            String szSha1 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(kCertificate));
            assertEquals(szSha1 + "\n", NFreeUnityPlayerActivity.nfree_get_sha_hash());

            // A change of connection type is reported unusable once.
            ShadowConnectivityManager kNet = shadowOf((ConnectivityManager) kActivity.getBaseContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            // Wi-Fi to mobile is reported unusable once, and the next call with nothing changed is
            // usable again. No network is always unusable, and going from no network back to Wi-Fi
            // is reported usable.
            kNet.setActiveNetworkInfo(Network(ConnectivityManager.TYPE_WIFI));
            assertTrue(NFreeUnityPlayerActivity.nfree_network_usable());
            kNet.setActiveNetworkInfo(Network(ConnectivityManager.TYPE_MOBILE));
            assertFalse(NFreeUnityPlayerActivity.nfree_network_usable());
            assertTrue(NFreeUnityPlayerActivity.nfree_network_usable());
            kNet.setActiveNetworkInfo(null);
            assertFalse(NFreeUnityPlayerActivity.nfree_network_usable());
            kNet.setActiveNetworkInfo(Network(ConnectivityManager.TYPE_WIFI));
            assertTrue(NFreeUnityPlayerActivity.nfree_network_usable());

            // The country code comes from the telephony shadow's network country ISO, set here in
            // lower case and returned in upper case.
            shadowOf((TelephonyManager) kActivity.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
            assertEquals("KR", NFreeUnityPlayerActivity.nfree_get_country_code());
            assertEquals("ko", NFreeUnityPlayerActivity.nfree_get_language_code());

            String szPage = kServer.getBaseUrl() + "v01/webView/notice";
            // The expected size is the Content-Length the stub server sends for the notice page;
            // checking that it is positive rules out both sides agreeing on -1.
            int nLength = new URL(szPage).openConnection().getContentLength();
            assertTrue(nLength > 0);
            assertEquals(nLength, NFreeUnityPlayerActivity.nfree_get_url_file_size(szPage));
        } finally {
            kServer.stop();
        }
    }

    /**
     * Builds a connected, available NetworkInfo of the given connection type with subtype 0, for
     * setting as the active network.
     */
    private static NetworkInfo Network(int nType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, nType, 0, true, NetworkInfo.State.CONNECTED);
    }
}
