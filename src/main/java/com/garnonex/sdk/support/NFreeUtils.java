package com.garnonex.sdk.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.garnonex.sdk.session.NFreeSession;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

//-------------------------------------------------------------------
/**
 * NFree Util Class
 * 게임에서 필요한 유틸 모음 클래스
 */
public class NFreeUtils {

    /**
     * Network 상태값. 연결이 되지 않은상태
     */
    private static final int CONNECTION_NOT_CONNECTED	= 0;

    /**
     * Network 상태값. Wifi에 접속한 상태
     */
    private static final int CONNECTION_WIFI 			= 1;

    /**
     * Network 상태값. Mobile에 접속한 상태
     */
    private static final int CONNECTION_MOBILE 			= 2;

    /**
     * 이전 네트워크 상태 값
     */
    private static int mPrevNetType = CONNECTION_NOT_CONNECTED;

    /**
     * 리소스의 ID를 가져오는 함수
     * @param kContext kContext
     * @param szType 리소스 타입
     * @param szResourceName 리소스 이름
     * @return 리소스 ID
     */
    public static int GetResourceID(Context kContext, String szType, String szResourceName){
        // A null argument returns 0, which is also what getIdentifier returns for an unknown name,
        // so callers cannot tell the two apart.
        if(null == kContext || null == szType || null == szResourceName) {
            return 0;
        }

        return kContext.getResources().getIdentifier(szResourceName, szType, kContext.getPackageName());
    }

    /**
     * 리소스의 ID를 가져오는 함수
     * @param szType 리소스 타입
     * @param szResourceName 리소스 이름
     * @return 리소스 ID
     */
    public static int GetResourceID(String szType, String szResourceName){
        // Same lookup as above, but it uses the session's application context instead of a
        // caller-supplied one.
        Context kContext = NFreeSession.GetApplicationContext();
        if(null == kContext || null == szType || null == szResourceName) {
            return 0;
        }

        return kContext.getResources().getIdentifier(szResourceName, szType, kContext.getPackageName());
    }

    /**
     * 앱 서명의 키 해시 값을 가져오는 함수
     * @return 해시 값
     */
    public static String GetMyKeyHash() {
        if (null == NFreeSession.GetActivity()) {
            return "";
        }

        String szKeyHash = "";
        try {
            // GET_SIGNATURES is needed, or packageInfo.signatures is not filled in.
            PackageInfo packageInfo = NFreeSession.GetActivity().getPackageManager().getPackageInfo(NFreeSession.GetActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                // "SHA" selects SHA-1, so the digest is 20 bytes and encodes to 28 Base64
                // characters.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing newline to the result, and callers get it as is.
                szKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                // Only the first signature is hashed. The loop exists just to guard against an
                // empty array.
                break;
            }
        } catch (PackageManager.NameNotFoundException ex) {
        } catch (NoSuchAlgorithmException e) {
        }

        // Returns "" when there is no activity or when the lookup or digest fails.
        return szKeyHash;
    }

    /**
     * 버전정보를 가져오는 함수
     * @return 버전 정보 스트링
     */
    public static String GetVersionInfo() {

        if(null == NFreeSession.GetActivity()) {
            return "";
        }

        String szInfo = "";
        try {
            PackageInfo packageInfo = NFreeSession.GetActivity().getPackageManager().getPackageInfo(NFreeSession.GetActivity().getPackageName(), 0);
            if (null != packageInfo) {
                // versionName can be null if the manifest does not set it, so callers may get null
                // rather than "".
                szInfo = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return szInfo;

    }

    /**
     * 인코딩된 문자열을 얻어오는 함수
     * @param szString 원본 문자열 (ex. "동해물과백두산이")
     * @param szCharSet 문자셋 (ex. UTF-8)
     * @return 인코딩된 문자열
     */
    public static String URLEncoding(String szString,String szCharSet) {

        String szValue= "";
        try {
            // Spaces become '+', not "%20". An unsupported charset name returns "" instead of
            // throwing.
            szValue = URLEncoder.encode(szString, szCharSet);
        } catch (UnsupportedEncodingException ex) {

        }
        return szValue;
    }

    /**
     * 메시지를 표시하는 토스트 메시지팝업을 만드는 함수
     * @param szToastMessage 토스트 메시지 (ex. "토스트 메시지입니다.")
     * @param nDuration 유지되는 시간(초) (사용하지 않음.) (ex. 2)
     */
    public static void ShowToastMessage(final String szToastMessage, int nDuration) {
        Activity mainActivity = NFreeSession.GetActivity();

        if(null == mainActivity) {
            return;
        }

        // Toast must be created on a thread with a Looper, so the work is posted to the UI thread.
        // nDuration is ignored and the toast is always LENGTH_SHORT.
        mainActivity.runOnUiThread(new Runnable(){
            public void run(){
                Toast toast = Toast.makeText(NFreeSession.GetApplicationContext(),
                        szToastMessage,
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * 메시지를 표시하는 토스트 메시지팝업을 만드는 함수
     * @param szToastMessage 토스트 메시지 (ex. "토스트 메시지입니다.")
     * @param nDuration 유지되는 시간(초) (사용하지 않음.) (ex. 2)
     */
    public static void ShowToastMessage(final Activity kActivity, final String szToastMessage, int nDuration) {
        Activity mainActivity = kActivity;

        if(null == mainActivity) {
            return;
        }

        // Same as the overload above, but the caller supplies the activity instead of the session.
        mainActivity.runOnUiThread(new Runnable(){
            public void run(){
                Toast toast = Toast.makeText(kActivity.getApplicationContext(),
                        szToastMessage,
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * 클립보드에 복사하는 함수
     * @param szData 복사할 문자열 (ex. "쿠폰번호")
     * @param szToastMessage 복사되었을때 간단한 토스트 메시지 (ex. "클립보드에 복사 성공")
     */
    public static void CopyToClipBoard(final String szData, final String szToastMessage) {
        final Activity kActivity = NFreeSession.GetActivity();
        if(null == kActivity) {
            return;
        }

        kActivity.runOnUiThread(new Runnable()
        {
            @SuppressWarnings("deprecation")
            public void run()
            {
                ClipboardManager kClm = ((ClipboardManager) kActivity.getSystemService(Context.CLIPBOARD_SERVICE));
                if (null != kClm)
                {
                    // Below API 11 only the legacy text clipboard exists. From API 11, a
                    // plain-text ClipData labelled "text" is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(szData);
                    } else
                    {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("text", szData);
                        clipboard.setPrimaryClip(clip);
                    }

                    // szToastMessage must be non-null. An empty string copies silently without
                    // showing a toast.
                    if (szToastMessage.length() > 0)
                    {
                        Toast toast = Toast.makeText(kActivity,
                                szToastMessage,
                                Toast.LENGTH_SHORT);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * 클립보드에서 문자열을 꺼내오는 함수
     * @return 클립보드 문자열 (없으면 "")
     */
    @SuppressWarnings("deprecation")
    public static String GetClipboardString() {
        Activity kActivity = NFreeSession.GetActivity();
        if(null == kActivity) {
            return "";
        }
        String szValue = "";
        ClipboardManager kCilpBoard = ((ClipboardManager) kActivity.getSystemService(Context.CLIPBOARD_SERVICE));

        // This runs on the caller's thread, unlike CopyToClipBoard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if(null != clipboard.getText()) {
                szValue = clipboard.getText().toString();
            }
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData kClipData = clipboard.getPrimaryClip();
            // Only the first clip item is read. An empty clipboard or a non-text item yields "".
            if(null != kClipData && null != kClipData.getItemAt(0).getText()) {
                szValue = kClipData.getItemAt(0).getText().toString();
            }
        }

        return szValue;
    }

    /**
     * 작성된 패키지명을 가져오는 함수
     * @return 작성된 패키지명
     */
    public static String GetPackageName()
    {
        // The session must be created first, otherwise "" is returned.
        if(!NFreeSession.IsCreated()) {
            return "";
        }

        Context kContext = NFreeSession.GetApplicationContext();
        return kContext.getPackageName();
    }

    /**
     * UUID(Universally Unique Identifier)를 생성하는 함수
     * @return 새롭게 생성된UUID
     */
    public static String GenerateUUID()
    {
        UUID uuid = UUID.randomUUID();
        // Gives 32 uppercase hex characters with no dashes, e.g.
        // "3F2504E04F8941D39A0C0305E82C3301".
        return uuid.toString().replaceAll("-", "").toUpperCase().replaceAll("-", "");
    }

    /**
     * 앱 종료 함수.
     */
    public static void QuitApp() {
        // This ends the whole process with status 0, so activity lifecycle callbacks such as
        // onDestroy are not run.
        System.exit(0);
    }

    /**
     * 네트워크가 사용가능한 상태인지 확인하는 함수
     * 이전 확인 이후 연결 종류가 바뀌었으면 사용 불가로 판단한다.
     * @return true 네트워크가 사용가능한 상태.
     */
    public static boolean IsNetworkUsable() {
        // The previous connection type is kept in mPrevNetType across calls. A change of type
        // reports false once, and the next call with the same type reports true. For example, the
        // calls wifi, mobile, mobile return true, false, true.
        if(!NFreeSession.IsCreated()) {
            return false;
        }
        boolean bUsable = false;

        Context kContext = NFreeSession.GetContext();
        ConnectivityManager kManager = (ConnectivityManager) kContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo kActiveNetwork = kManager.getActiveNetworkInfo();

        if (null != kActiveNetwork)
        {
            int nPrevNetType = mPrevNetType;

            if (kActiveNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            {
                mPrevNetType = CONNECTION_WIFI;

                if (nPrevNetType == CONNECTION_WIFI || nPrevNetType == CONNECTION_NOT_CONNECTED)
                {
                    bUsable = true;
                }
                return bUsable;
            } else if (kActiveNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                mPrevNetType = CONNECTION_MOBILE;

                if (nPrevNetType == CONNECTION_MOBILE || nPrevNetType == CONNECTION_NOT_CONNECTED)
                {
                    bUsable = true;
                }
                return bUsable;
            }
        }

        // Reached when nothing is connected or the type is neither wifi nor mobile. After this,
        // the next call with any connection reports usable.
        mPrevNetType = CONNECTION_NOT_CONNECTED;

        return bUsable;
    }

    /**
     * 국가 코드를 구하는 함수
     * @return 국가 코드
     */
    public static String GetCountryCode() {

        String szCountryCode = "";
        // The Locale fallback is used only when the service is missing. An empty network ISO code,
        // for example with no network, is still returned as "".
        TelephonyManager kTelephonyManager = (TelephonyManager) NFreeSession.GetApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (kTelephonyManager != null)
            szCountryCode = kTelephonyManager.getNetworkCountryIso().toUpperCase();
        else
        {
            Locale kLocale = Locale.getDefault();
            szCountryCode = kLocale.getCountry();
        }
        return szCountryCode;
    }

    /**
     * 언어 코드를 구하는함수
     * @return 언어 코드
     */
    public static String GetLanguageCode() {

        String szLanguageCode = "";
        Locale kLocale = Locale.getDefault();
        // Lower-case ISO language code from the device default locale, e.g. "ko".
        szLanguageCode = kLocale.getLanguage();
        return szLanguageCode;
    }

    /**
     * 파일 사이즈를 가져오는 함수
     * @return 입력한 URL경로에 따라 사이즈
     */
    public static int GetURLFileSize(String szURL) {
        int nFileSize = 0;
        try {

            URL url = new URL(szURL);
            if (null != url) {
                URLConnection conn = url.openConnection();
                if (null != conn) {
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length. Any exception,
                    // including a malformed URL, returns 0.
                    nFileSize = conn.getContentLength();
                    if (conn instanceof HttpURLConnection) {
                        ((HttpURLConnection) conn).disconnect();
                    }
                }
            }
        } catch (Exception e) {
        }

        return nFileSize;
    }

}
