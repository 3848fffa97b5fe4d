/*
 * Parses integer text into BigInteger, reading an empty string as zero, and offers shared
 * constants for zero and one.
 */
package com.drasatro.frame.utils;

import java.math.BigInteger;

public class MXUtilsBigInteger {
	public static final BigInteger BIG_INTEGER_ZERO = new BigInteger("0");
	public static final BigInteger BIG_INTEGER_ONE = new BigInteger("1");
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// *********************************** 以下用于安全获取BigInteger类型*************************************** //
	////////////////////////////////////////////////////////////////////////////////////////////////////////	
	public static BigInteger getBigInteger(String numberStr){
		// Only the exact empty string is mapped to zero; unlike getBigDecimal nothing is trimmed,
		// so " 7" or "-" throws NumberFormatException.
		if(numberStr.equals("")){
			numberStr = "0";
		}
		return new BigInteger(numberStr);
	}
	
	
	
}
