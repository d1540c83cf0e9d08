/*
 * Wraps android.util.Log behind a compile-time switch and sends game log records to the API server
 * through HttpUtil.
 */
package com.garnonex.sdk.utils;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;

//-------------------------------------------------------------------
public class NFreeLog {

	/**
	 * As a static final false constant, it turns every logging method here into a no-op, though
	 * callers still build the message strings they pass in.
	 */
	static final boolean 		USE_LOG = false;

	public static void d(String szTag, String szLog) {
		if(USE_LOG) {
			android.util.Log.d(szTag, szLog);
		}
	}

	public static void i(String szTag, String szLog) {
		if(USE_LOG) {
			android.util.Log.i(szTag, szLog);
		}
	}

	public static void e(String szTag, String szLog) {
		if(USE_LOG) {
			android.util.Log.e(szTag, szLog);
		}
	}
	
	public static void w(String szTag, String szLog) {
		if(USE_LOG) {
			android.util.Log.w(szTag, szLog);
		}
	}
	
	public static void v(String szTag, String szLog) {
		if(USE_LOG) {
			android.util.Log.v(szTag, szLog);
		}
	}
	
	public interface DelegateSendGameLog {
		void onCallback(NFreeResult eResult);
	}
	
	/**
	 * Posts the Database, Collection and Log values to the API server's "log/write" endpoint. The
	 * callback may be null and receives only the final result code; the response body is dropped.
	 */
	public static void SendGameLog(String szDB, String szTable, String szLog, final DelegateSendGameLog callback) {
		
		// Each entry uses the "key&value" form that HttpUtil expects; only the first '&' splits it,
		// so szLog may itself hold '&'.
		String[] params = {NFreeConfig.GetAPIServer() + "log/write",
							"Database&" + szDB,
							"Collection&" + szTable,
							"Log&" + szLog};
		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
			
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer) {
				if(null != callback) {
					callback.onCallback(eResult);
				}
			}
		});
	}
	
}
