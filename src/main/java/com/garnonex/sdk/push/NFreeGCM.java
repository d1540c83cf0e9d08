/*
 * Obtains and caches this device's GCM registration token as a process-wide singleton. CreateGCM
 * returns the in-memory token at once if it has one. Otherwise it reads the sender ID from the
 * manifest meta-data and tries the token saved in PlayerPrefs; when that is empty or stale, it
 * registers on a background thread. The saved token is tied to the app versionCode, so an update
 * forces a new registration.
 */
package com.garnonex.sdk.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.io.IOException;

public class NFreeGCM {
    private String  mSenderID;
    /**
     * Starts empty. A non-empty value means registration succeeded or a still-valid saved token
     * was loaded, and CreateGCM then skips all other work.
     */
    private String  mAppToken = "";
    private GoogleCloudMessaging mGCM;
    /**
     * Set by CreateGCM before any registration so the AsyncTask can report its result later; a
     * later call that also finds no token replaces it.
     */
    private DeligateCreateGCM mCallback = null;

    public void CreateGCM(DeligateCreateGCM Callback)
    {
        if( mAppToken.length() > 0 ) {
            Callback.onCallbackCreateGCM( NFreeResult.SUCCESS, mAppToken);
        }
        else {
            mCallback = Callback;
            ApplicationInfo applicationInfo = null;
            try
            {
                applicationInfo = NFreeSession.GetApplicationContext().getPackageManager().getApplicationInfo(
                        NFreeSession.GetApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            if (applicationInfo == null) {
                Callback.onCallbackCreateGCM(NFreeResult.UNKNOWN, "");
            } else {

                // Missing metaData or a missing com.garnonex.sdk.sender_id key ends with UNKNOWN and
                // an empty token.
                mSenderID = applicationInfo.metaData != null
                        ? applicationInfo.metaData.getString("com.garnonex.sdk.sender_id") : null;
                if( mSenderID == null || mSenderID.isEmpty() ){
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("sender_id is null\n");
                    stringBuffer.append("please check your AndroidManifest.xml\n");
                    stringBuffer.append("<meta-data\n");
                    stringBuffer.append("android:name=\"com.garnonex.sdk.sender_id\"\n");
                    stringBuffer.append("android:value=\"@string/sender_id\"/>\n");

                    NFreeLog.e("NFreeSDK", stringBuffer.toString());

                    Callback.onCallbackCreateGCM(NFreeResult.UNKNOWN, "");
                    return ;
                }
                
                mGCM = GoogleCloudMessaging.getInstance(NFreeSession.GetApplicationContext());
                mAppToken = GetRegistrationID(NFreeSession.GetContext());
                                       
                // An empty token means there is no usable saved one, so reporting the result is
                // left to RegisterInBackground.
                if( mAppToken.isEmpty() ) {
                    RegisterInBackground();
                } else if( Callback != null) {
                    Callback.onCallbackCreateGCM(NFreeResult.SUCCESS, mAppToken);
                }
            }
        }
    }

    public String GetAppToken() {
        return mAppToken ;        
    }
    
    String GetRegistrationID(Context context) {
        String szRegisteredID = PlayerPrefs.GetString("nfree_gcm_app_token", "");
        if( szRegisteredID.isEmpty() ) {
            szRegisteredID = "";
        } else {
            // A token saved by another app version is no longer valid
            int registeredVersion = PlayerPrefs.GetInt("nfree_gcm_app_version", Integer.MIN_VALUE);
            int currentVersion = GetAppVersion(context);
            // Example: a token saved under versionCode 12 and read by versionCode 13 is dropped,
            // so CreateGCM registers again. A missing saved version defaults to Integer.MIN_VALUE
            // and likewise mismatches.
            if ( registeredVersion != currentVersion ) {
                szRegisteredID = "";
            }
        }
        
        return szRegisteredID;
    }
    
    /**
     * Reads the versionCode of this package; a missing package is turned into an unchecked
     * RuntimeException.
     */
    static int GetAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * register() blocks on the network, so it runs in an AsyncTask; the callback is invoked from
     * that worker thread, not the main thread.
     */
    void RegisterInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (mGCM == null) {
                        mGCM = GoogleCloudMessaging.getInstance(NFreeSession.GetApplicationContext());
                    }
                    
                    mAppToken = mGCM.register(mSenderID);
                    msg = "Device registered, registration ID => " + mAppToken;

                    // Saving the token together with the current versionCode lets
                    // GetRegistrationID reuse it after a restart.
                    SaveRegistrationID(NFreeSession.GetApplicationContext(), mAppToken);
                    if( mCallback != null ) {
                        mCallback.onCallbackCreateGCM(NFreeResult.SUCCESS, mAppToken);
                    }
                    
                } catch (IOException ex) {
                    if( mCallback != null ) {
                        // On failure, mAppToken still holds the empty value from
                        // GetRegistrationID, so the callback receives UNKNOWN with an empty token.
                        mCallback.onCallbackCreateGCM( NFreeResult.UNKNOWN, mAppToken );
                    }
                }
                
                return msg;
            }
            
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    
    void SaveRegistrationID(Context context, String regID) {
        int appVersion = GetAppVersion(context);
        
        PlayerPrefs.SetString("nfree_gcm_app_token", regID);
        PlayerPrefs.SetInt("nfree_gcm_app_version", appVersion);
    }
    
    public interface DeligateCreateGCM {
        public void onCallbackCreateGCM(NFreeResult eResult, String szToken);
    }  


    /**
     * The holder class is initialised on first call, so the instance is created lazily and once,
     * under the JVM's class-initialisation locking.
     */
    public static NFreeGCM GetInstance() {
        return NFreeGCMHolder.Instance;
    }

    private static class NFreeGCMHolder {
        static final NFreeGCM Instance = new NFreeGCM();
    }

}
