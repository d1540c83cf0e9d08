/*
 * Stores and reads typed key-value settings in one private SharedPreferences file, opened afresh
 * on every call from the session's activity. Getters return their default when the file cannot be
 * opened or an exception occurs. Setters then do nothing. Writes use apply, so they show in memory
 * at once and reach disk asynchronously. IncrementInt combines HasKey, getInt and SetInt to keep a
 * wrapping counter.
 */
package com.garnonex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnonex.sdk.session.NFreeSession;

import java.util.Map;

//-------------------------------------------------//
public class PlayerPrefs {

	//----------------------------------------------//
	public static void DeleteKey(String key) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				SharedPreferences.Editor kEdit = kPrefs.edit();
				kEdit.remove(key);
				// apply returns before the disk write finishes, but later reads through the same
				// preferences already see the change.
				kEdit.apply();
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "DeleteKey Exception => " + ex.getMessage());
		}
	}

	//----------------------------------------------//
	public static float GetFloat(String key, float fDefault) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				// getFloat throws ClassCastException when the key holds another type; the catch
				// below then returns fDefault.
				return kPrefs.getFloat(key, fDefault);
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "GetFloat Exception => " + ex.getMessage());
		}
		return fDefault;
	}

	//----------------------------------------------//
	public static boolean GetBoolean(String key, boolean bDefault) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				return kPrefs.getBoolean(key, bDefault);
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "GetBoolean Exception => " + ex.getMessage());
		}
		return bDefault;
	}

	//----------------------------------------------//
	public static int GetInt(String key, int iDefault) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				return kPrefs.getInt(key, iDefault);
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "GetInt Exception => " + ex.getMessage());
		}
		return iDefault;
	}

	//----------------------------------------------//
	public static int IncrementInt(String key, int iDefault) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			// A missing key is not incremented: it is set to iDefault, and iDefault is returned. A
			// first call with default 1 stores and returns 1.
			if (null != kPrefs && HasKey(key)) {
				int iReturnValue = 0;
				// If the key holds a non-int value, getInt throws, and the catch returns iDefault
				// without storing anything.
				iReturnValue = kPrefs.getInt(key, iDefault);

				// Example: a stored 5 becomes 6 and is returned. A stored Integer.MAX_VALUE - 2
				// gives a sum equal to MAX_VALUE - 1, so the counter wraps back to 1.
				if (iReturnValue + 1 >= Integer.MAX_VALUE - 1) {
					iReturnValue = 1;
				} else {
					iReturnValue++;
				}

				SetInt(key, iReturnValue);

				return iReturnValue;
			} else {
				SetInt(key, iDefault);
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "IncrementInt Exception => " + ex.getMessage());
		}
		return iDefault;
	}

	//----------------------------------------------//
	public static String GetString(String key, String szDefault) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				return kPrefs.getString(key, szDefault);
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "GetString Exception => " + ex.getMessage());
		}
		return szDefault;
	}

	//----------------------------------------------//
	public static boolean HasKey(String key) {

		boolean bResult = false;
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				// Membership is checked over all entries regardless of type, so a key holding a
				// float also counts here.
				Map<String, ?> kMap = kPrefs.getAll();
				bResult = kMap.containsKey(key);
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "HasKey Exception => " + ex.getMessage());
		}
		return bResult;
	}

	//----------------------------------------------//
	public static void SetFloat(String key, float value) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				SharedPreferences.Editor kEdit = kPrefs.edit();
				kEdit.putFloat(key, value);
				kEdit.apply();
			}

		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "SetFloat Exception => " + ex.getMessage());
		}
	}

	//----------------------------------------------//
	public static void SetBoolean(String key, boolean value) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				SharedPreferences.Editor kEdit = kPrefs.edit();
				kEdit.putBoolean(key, value);
				kEdit.apply();
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "SetBoolean Exception => " + ex.getMessage());
		}
	}

	//----------------------------------------------//
	public static void SetInt(String key, int value) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				SharedPreferences.Editor kEdit = kPrefs.edit();
				kEdit.putInt(key, value);
				kEdit.apply();
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "SetInt Exception => " + ex.getMessage());
		}
	}

	//----------------------------------------------//
	public static void SetString(String key, String value) {
		try {
			SharedPreferences kPrefs = GetSharedPreference();

			if (null != kPrefs) {
				SharedPreferences.Editor kEdit = kPrefs.edit();
				kEdit.putString(key, value);
				kEdit.apply();
			}
		} catch (Exception ex) {
			NFreeLog.e("NFreeSDK", "SetSetring Exception => " + ex.getMessage());
		}
	}

	//----------------------------------------------//
	public static SharedPreferences GetSharedPreference() {

		SharedPreferences kPrefs = null;

		try {
			// The file name is the fully qualified class name, so every method here shares one
			// file. A null activity makes this call throw NullPointerException, which is caught so
			// the method returns null; the methods above check for that null.
			kPrefs = NFreeSession.GetActivity().getSharedPreferences(PlayerPrefs.class.getName(), Context.MODE_PRIVATE);
		} catch (NullPointerException e) {
			kPrefs = null;
		}
		return kPrefs;
	}
}
