/*
 * Performs one HTTP POST on an AsyncTask worker thread and hands a result code plus the response
 * body to a caller-supplied callback. The first parameter is the URL and the rest are "key&value"
 * pairs that become the query string. doInBackground packs its outcome into one "code&body"
 * string, or null on an exception. onPostExecute unpacks that string and, for a transport success,
 * takes the final code from the JSON body's "Result" field.
 */
package com.garnonex.sdk.utils;

import android.os.AsyncTask;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpUtil extends AsyncTask<String, String, String> {

	/**
	 * Invoked from onPostExecute, so on the UI thread; szResult is the raw body, or empty when the
	 * request failed.
	 */
	public interface DelegateHttpResult {
		void onHttpResult(NFreeResult eResult, String szResult);
	}

	private DelegateHttpResult mCallback = null;
	
	public HttpUtil(DelegateHttpResult callBack) {
		mCallback = callBack;
	}

	@Override
    protected void onPreExecute() {

    }
	
	/**
	 * A new task is built for every call because an AsyncTask instance can execute only once;
	 * szParams[0] must be the URL.
	 */
	public static void DoRequest(String[] szParams, DelegateHttpResult kResult) {
		HttpUtil hu = new HttpUtil(kResult);
        hu.execute(szParams);
	}

	@Override
    public String doInBackground(String... params) {
    	try {    		
    		String	szPostData	= "";
    		String	szURL		= params[0];
    		
    		// Example: params {url, "Log&a b&c", "Id"} gives "Log=a+b%26c&Id=", since only values
    		// are URL-encoded and an entry without '&' gets an empty value.
    		for(int i = 1;i < params.length;i++) {
    			// Split at the first '&' only, so a value may itself contain '&'.
    			String[] szSplitCnt = params[i].split("\\&", 2);

    			NFreeLog.i("NFreeSDK", "Param => " + params[i] + ", Cnt =>" + szSplitCnt.length);
    			
    			String	szKey	= szSplitCnt[0];
    			
    			String	szValue = "";
    			if(2 <= szSplitCnt.length) {
    				szValue = szSplitCnt[1];
    			}
    			
    			szValue = URLEncoder.encode(szValue, "UTF-8");
    			
    			szPostData	+= szKey + "=" + szValue;
    			
    			if( i + 1 < params.length) {
    				szPostData += "&";
    			}
    			
    		}
    		
    		URL url = null;

    		if(0 < szPostData.length()) {
    			NFreeLog.d("NFreeSDK", "ParamString => " + szURL + "?" + szPostData);
    			url = new URL(szURL + "?" + szPostData);
    		} else {
    			NFreeLog.d("NFreeSDK", "ParamString => " + szURL);
    			url = new URL(szURL);
    		}

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(10000);
            // The config value is in seconds, so 5 becomes 5000 ms; the read timeout stays fixed
            // at 10 s.
            conn.setConnectTimeout(NFreeConfig.GetHttpTimeOutSec() * 1000);//밀리초 단위

            conn.setRequestMethod("POST");
            conn.setDoInput(true) ;
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false);

            byte[] outputInBytes = params[0].getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write( outputInBytes );
            os.flush();
            os.close();

            // Reading the response code completes the exchange: 200 reads the body, 408 and 504
            // become TIMEOUT with an empty body, and any other code becomes HTTP_ERROR.
            int retCode = conn.getResponseCode();
            if(retCode == HttpURLConnection.HTTP_OK){
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                char[] buff = new char[1024*4];
                StringBuffer response = new StringBuffer();
                int len 	= 0;
                while (true) {
                    len = br.read(buff);
                    if ( len == -1 ) {
                    	break;
                    }
                    response.append(new String(buff, 0, len));
                }
                br.close();
                // The result is passed to onPostExecute as "code&body". onPostExecute splits at the
                // first '&'.
                return NFreeResult.SUCCESS.get() + "&" + response.toString();
            } else {
            	if(retCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || retCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
            		return NFreeResult.TIMEOUT.get() + "&";
            	} else {
                	NFreeLog.w("NFreeSDK", "Http Error Code => " + retCode);
                	return NFreeResult.HTTP_ERROR.get() + "&";
            	}
            }
    		
        } catch (Exception e) {
        	// Any exception, such as a malformed URL or an I/O failure, yields null, which
        	// onPostExecute reports as HTTP_ERROR.
        	e.printStackTrace();
        	return null;
        }
    	
    }
    
	@Override
    protected void onPostExecute(String szValue) {

		if(null != mCallback) {
			NFreeResult eResult		= NFreeResult.SUCCESS;
			String		szResult	= "";
			
			if(null == szValue) {
				eResult = NFreeResult.HTTP_ERROR;
			} else {
		    	String[] szSplits = szValue.split("\\&", 2);
		    	// Only the first '&' splits, so the body after it may be empty or contain '&'.
		    	if(2 != szSplits.length) {
		    		NFreeLog.e("NFreeSDK", "Http Error : " + szValue);
		    		eResult = NFreeResult.HTTP_ERROR;					
		    	} else {
					eResult		= NFreeResult.FromInteger(Integer.valueOf(szSplits[0]));
					szResult	= szSplits[1];
		    	}		
			}

			// Transport success is only provisional: the final code is the body's integer
			// "Result". A body that is not JSON or lacks that field gives API_SERVICE_ERROR, while
			// szResult still carries the raw body.
			if(eResult == NFreeResult.SUCCESS) {
				try {
					JSONObject kResultJson = new JSONObject(szResult);
					eResult = NFreeResult.FromInteger(kResultJson.getInt("Result"));
				} catch (Exception e) {
					eResult = NFreeResult.API_SERVICE_ERROR;
				}
			}
			
			mCallback.onHttpResult(eResult, szResult);
	    }
	}	
	
}
