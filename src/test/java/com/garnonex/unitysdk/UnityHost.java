package com.garnonex.unitysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.garnonex.stubs.NFreeServer;
import com.garnonex.stubs.NFreeStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part in tests and the example: launches the activity as the Android host does, gives
 * the device what a phone has and Robolectric lacks, and reads what the SDK sends to Unity.
 */
public class UnityHost {
    public static final String CALLBACK_OBJECT = "NFreeCallback";
    private static final Map<String, Integer> mTaken = new HashMap<>();

    /** Launches NFreeUnityPlayerActivity with the package's signing certificate installed. */
    public static NFreeUnityPlayerActivity Launch() {
        return Controller().setup().get();
    }

    /** The launch, step by step: an installed APK always has its signing certificate. */
    public static ActivityController<NFreeUnityPlayerActivity> Controller() {
        mTaken.clear();
        PackageInfo kInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        kInfo.signatures = new Signature[] { new Signature("3082010a0282010100c0ffee") };
        return Robolectric.buildActivity(NFreeUnityPlayerActivity.class);
    }

    /** Launches, creates the session as the game does first, and points it at the stand-in server. */
    public static NFreeUnityPlayerActivity LaunchWithSession(NFreeServer kServer) {
        NFreeUnityPlayerActivity kActivity = Launch();
        NFreeUnityPlayerActivity.nfree_session_createSession(CALLBACK_OBJECT);
        NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url(kServer.getBaseUrl());
        return kActivity;
    }

    /** Binds the stand-in store for each store's billing intent, as a phone with the stores installed has. */
    public static NFreeStore BindStores() {
        Application kApplication = RuntimeEnvironment.getApplication();
        NFreeStore kStore = new NFreeStore(kApplication);
        shadowOf(kApplication).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), kStore);
        shadowOf(kApplication).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND").setPackage("com.farsitel.bazaar"),
                new ComponentName("com.farsitel.bazaar", "Billing"), kStore);
        return kStore;
    }

    /** Every UnitySendMessage so far, as "object|method|payload". */
    public static List<String> Messages() {
        List<String> kList = new ArrayList<>();
        for (ShadowLog.LogItem kItem : ShadowLog.getLogsForTag("Unity")) {
            kList.add(kItem.msg);
        }
        return kList;
    }

    /**
     * Runs the main looper until the next message to szMethod that no earlier Await returned has
     * arrived (at most 30 s), and returns its payload.
     */
    public static String Await(String szMethod) {
        String szPrefix = CALLBACK_OBJECT + "|" + szMethod + "|";
        Integer nTaken = mTaken.get(szMethod);
        int nNext = nTaken == null ? 0 : nTaken;
        for (int i = 0; i < 1500; i++) {
            Idle();
            List<String> kFound = new ArrayList<>();
            for (String szMessage : Messages()) {
                if (szMessage.startsWith(szPrefix)) kFound.add(szMessage.substring(szPrefix.length()));
            }
            if (kFound.size() > nNext) {
                mTaken.put(szMethod, nNext + 1);
                return kFound.get(nNext);
            }
            Sleep(20);
        }
        throw new AssertionError("no " + szMethod + " reached Unity; got " + Messages());
    }

    /** Runs the main looper until kActivity starts a screen for a result (at most 30 s), and returns it. */
    public static IntentForResult AwaitScreen(Activity kActivity) {
        for (int i = 0; i < 1500; i++) {
            Idle();
            IntentForResult kScreen = shadowOf(kActivity).getNextStartedActivityForResult();
            if (kScreen != null) return kScreen;
            Sleep(20);
        }
        throw new AssertionError("no screen was started for a result");
    }

    /** Runs the main looper until nothing new happens for a while (bounded). */
    public static void Settle() {
        int nLast = -1;
        int nQuiet = 0;
        for (int i = 0; i < 500 && nQuiet < 15; i++) {
            Idle();
            int nNow = Messages().size();
            nQuiet = nNow == nLast ? nQuiet + 1 : 0;
            nLast = nNow;
            Sleep(20);
        }
    }

    public static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void Sleep(long nMillis) {
        try {
            Thread.sleep(nMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
