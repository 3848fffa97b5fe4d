/*
 * Cuts BigDecimal values to 0, 1 or 2 decimal places by rounding toward negative infinity, turns
 * those cut values into strings, and parses text into BigDecimal with blank or sign-only input
 * read as zero. Each string method calls the floor method of the same scale, so both groups give
 * the same digits.
 */
package com.drasatro.frame.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MXUtilsBigDecimal {
	/**
	 * Pattern "0.00" prints at least one integer digit and exactly two decimals; the "0.0" and "0"
	 * patterns below keep one decimal and none.
	 */
	public static final DecimalFormat DECIMAL_FORMAT_2 = new DecimalFormat("0.00");// 格式化小数点
	public static final DecimalFormat DECIMAL_FORMAT_1 = new DecimalFormat("0.0");// 格式化小数点
	public static final DecimalFormat DECIMAL_FORMAT_0 = new DecimalFormat("0");// 格式化小数点
	public static final BigDecimal BIG_DECIMAL_ZERO = new BigDecimal("0");
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// *********************************** 以下用于截取小数点不四舍五入***************************************** //
	////////////////////////////////////////////////////////////////////////////////////////////////////////	
	public static BigDecimal bigDecimalFloor_0(BigDecimal bigDecimal){
		// ROUND_FLOOR moves toward negative infinity, not toward zero, so 2.79 becomes 2 and -2.1
		// becomes -3.
		return bigDecimal.setScale(0, BigDecimal.ROUND_FLOOR);
	}
	
	public static BigDecimal bigDecimalFloor_1(BigDecimal bigDecimal){
		return bigDecimal.setScale(1, BigDecimal.ROUND_FLOOR);
	}
	
	public static	BigDecimal bigDecimalFloor_2(BigDecimal bigDecimal){
		// Example: 1.239 gives 1.23, and -1.231 gives -1.24.
		return bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// *********************************** 以下用于截取小数点不四舍五入***************************************** //
	////////////////////////////////////////////////////////////////////////////////////////////////////////	
	public static String bigDecimal2String_0(BigDecimal bigDecimal){
		return bigDecimalFloor_0(bigDecimal).toString();
	}
	
	public static String bigDecimal2String_1(BigDecimal bigDecimal){
		return bigDecimalFloor_1(bigDecimal).toString();
	}
	
	public static String bigDecimal2String_2(BigDecimal bigDecimal){
		// toString on the scaled value keeps trailing zeros, so 5 becomes "5.00".
		return bigDecimalFloor_2(bigDecimal).toString();
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// *********************************** 以下用于安全获取BigDecimal类型*************************************** //
	////////////////////////////////////////////////////////////////////////////////////////////////////////	
	public static BigDecimal getBigDecimal(String numberStr){
		// Surrounding whitespace is stripped first, so "  " counts as empty; a null argument
		// throws NullPointerException here.
		numberStr = numberStr.trim();
		if(numberStr.isEmpty() || numberStr.equals("+") || numberStr.equals("-")){
			// Every such call returns the same shared zero instance; BigDecimal is immutable, so
			// callers cannot alter it.
			return BIG_DECIMAL_ZERO;
		}
		// Any other text that BigDecimal cannot parse, such as "1,5", throws
		// NumberFormatException.
		return new BigDecimal(numberStr);
	}
	
	
	
	
}
