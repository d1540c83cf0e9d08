package com.garnonex.sdk.utils;

import com.garnonex.sdk.NFreeResult;

//-------------------------------------------------------------------
/**
 * 문자열 변환 및 문자열 관련 함수들 모음
 */
public class StringUtil {
	
	
//-------------------------------------------------------------------
	/**
	 * 문자열 결과로 추가하는 함수
	 * @param kBuilder	StringBuilder
	 * @param iValue	추가할 값
	 * @return 추가한 StringBuilder
	 */
	public static StringBuilder addByteValue(StringBuilder kBuilder, byte iValue) {
		kBuilder.append(iValue);
		kBuilder.append("$");
		return kBuilder;
	}
	/**
	 * 문자열 결과로 추가하는 함수
	 * @param kBuilder	StringBuilder
	 * @param iValue	추가할 값
	 * @return 추가한 StringBuilder
	 */
	public static StringBuilder addIntValue(StringBuilder kBuilder, int iValue) {
		kBuilder.append(iValue);
		kBuilder.append("$");
		return kBuilder;
	}
//-------------------------------------------------------------------
	/**
	 * 문자열 결과로 추가하는 함수
	 * @param kBuilder	StringBuilder
	 * @param iValue	추가할 값
	 * @return 추가한 StringBuilder
	 */
	public static StringBuilder addLongValue(StringBuilder kBuilder, long iValue) {
		kBuilder.append(iValue);
		kBuilder.append("$");
		return kBuilder;
	}
//-------------------------------------------------------------------
	/**
	 * 문자열 결과로 추가하는 함수
	 * @param kBuilder	StringBuilder
	 * @param fValue	추가할 값
	 * @return 추가한 StringBuilder
	 */
	public static StringBuilder addFloatVallue(StringBuilder kBuilder, float fValue) {
		// Float.toString form, e.g. 1.5f becomes "1.5$" and large values use exponent notation
		// such as "1.0E10$".
		kBuilder.append(fValue);
		kBuilder.append("$");
		return kBuilder;
	}
//-------------------------------------------------------------------
	/**
	 * 문자열 결과로 추가하는 함수
	 * @param kBuilder	StringBuilder
	 * @param fValue	추가할 값
	 * @return 추가한 StringBuilder
	 */
	public static StringBuilder addDoubleValue(StringBuilder kBuilder, double fValue) {
		kBuilder.append(fValue);
		kBuilder.append("$");
		return kBuilder;
	}
//-------------------------------------------------------------------
	/**
	 * 문자열 결과로 추가하는 함수
	 * @param kBuilder	StringBuilder
	 * @param szValue	추가할 값
	 * @return 추가한 StringBuilder
	 */
	public static StringBuilder addStringValue(StringBuilder kBuilder, String szValue) {
		if(null == szValue) {
			szValue = "";
		}
		// The text is prefixed with its UTF-16 length so it may contain '$'. For example, "ab$c"
		// becomes "4$ab$c$", and null becomes "0$$".
		kBuilder.append(szValue.length());
		kBuilder.append("$");
		kBuilder.append(szValue);
		kBuilder.append("$");
		return kBuilder;
	}
//-------------------------------------------------------------------
	/**
	 * 문자열 결과로 추가하는 함수
	 * @param kBuilder	StringBuilder
	 * @param bValue	추가할 값
	 * @return 추가한 StringBuilder
	 */
	public static StringBuilder addBooleanValue(StringBuilder kBuilder, boolean bValue) {
		kBuilder.append(bValue ? "true" : "false");
		kBuilder.append("$");
		return kBuilder;
	}
//-------------------------------------------------------------------
	/**
	 * 문자열 결과로 추가하는 함수
	 * @param kBuilder	StringBuilder
	 * @param eResult	NFree 결과 값
	 * @return 추가한 StringBuilder
	 */
	public static StringBuilder addResultValue(StringBuilder kBuilder, NFreeResult eResult) {
		// The result's integer code is written, not its name.
		kBuilder.append(eResult.get());
		kBuilder.append("$");
		return kBuilder;
	}
//-------------------------------------------------------------------
}
