/*
 * Rounding and formatting helpers for float values, plus regex checks on numeric text. roundMath
 * and xround round through BigDecimal or a power of ten, while decimalMath uses a DecimalFormat
 * pattern. The convertLast2StrZero2String overloads rely on isLast2StrZero to drop a trailing
 * ".0", and isNotInteger builds on isInteger.
 */
package com.drasatro.frame.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class MXUtilsMath {
	/**
	 * 四舍五入
	 * 
	 * @param dividend
	 *            被除数
	 * @param devisor
	 *            除数
	 * @return
	 */
	public static String roundMath(float dividend, float devisor) {
		float actionResult = (dividend / devisor);// 该结果将用来作四舍五入
		// NaN and infinities are returned as text because the BigDecimal constructor throws
		// NumberFormatException for them; for example 1/0 gives "Infinity".
		if (Float.isNaN(actionResult) || Float.isInfinite(actionResult)) {
			return String.valueOf(actionResult);
		}
		// 保留1位小数,四舍五入，如果不舍五入则是采用BigDecimal.ROUND_FLOOR属性
		actionResult = new BigDecimal(actionResult).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		return String.valueOf(actionResult);
	}

	/**
	 * 四舍五入到小数
	 * @param format
	 *            需要保留到小数的位数
	 * @param sourceNum
	 *            需要处理的源数
	 * @return
	 */
	public static float decimalMath(String format, float sourceNum) {
		// US symbols force '.' as the decimal separator, so Float.parseFloat can read the output
		// whatever the default locale is; for example "0.0" with 2.46 gives 2.5.
		DecimalFormat decimalFormat = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));
		return Float.parseFloat(decimalFormat.format(sourceNum));
	}

	/**
	 * 判断最后2位是否为".0"
	 * 
	 * @param sourceNum
	 * @return
	 */
	public static boolean isLast2StrZero(String sourceNum) {
		boolean result = false;
		// Strings shorter than two characters make substring throw
		// StringIndexOutOfBoundsException.
		String last2Str = sourceNum.substring(sourceNum.length() - 2,
				sourceNum.length());
		if (last2Str.equals(".0")) {// 如果最后2位为".0"
			result = true;
		}
		return result;
	}

	/**
	 * 处理，末尾为".0"时去掉".0"后返回String文本数字
	 * 
	 * @param sourceNum
	 * @return
	 */
	public static String convertLast2StrZero2String(String sourceNum) {
		String resultStr = "";
		if (isLast2StrZero(sourceNum)) {
			// replace removes every ".0" in the string, not only the trailing one; "3.0" gives
			// "3".
			resultStr = sourceNum.replace(".0", "");
		} else {
			resultStr = sourceNum;
		}
		return resultStr;
	}

	/**
	 * 处理，末尾为".0"时去掉".0"后返回String文本数字
	 * 
	 * @param sourceNum
	 * @return
	 */
	public static String convertLast2StrZero2String(float sourceNum) {
		String resultStr = "";
		// Whole float values below 10^7 print with a trailing ".0", such as 5.0f as "5.0", and so
		// become "5".
		String sourceNumStr = String.valueOf(sourceNum);
		if (isLast2StrZero(sourceNumStr)) {
			resultStr = sourceNumStr.replace(".0", "");
		} else {
			resultStr = String.valueOf(sourceNum);
		}
		return resultStr;
	}
	
	

	// 向上取整,返回int类型的数字
	public static int toUpNumber(float sourceNum) {
		return (int) (Math.ceil(sourceNum));
	}

	// 向下取整,返回int类型的数字
	public static int toDownNumber(float sourceNum) {
		return (int) (Math.floor(sourceNum));
	}

	// 四舍五入取整,返回int类型的数字
	public static int toRoundNumber(float sourceNum) {
		return Math.round(sourceNum);
	}

	/**
	 * 对某个指定数字进行四舍五入
	 * 
	 * @param x
	 * @param num
	 *            保留到小数点后几位，将对其后几位进行四舍五入
	 * @return
	 */
	public static double xround(float x, int num) {
		// Math.round returns a long, and dividing by the double power restores the scale: 2.345f
		// with num 2 gives 235 / 100 = 2.35.
		return Math.round(x * Math.pow(10, num)) / Math.pow(10, num);
	}

	/**
	 * 返回指定位数的随机数 <br/>
	 * 例如randomNum(3) -> 000 - 999之间
	 * 
	 * @param count
	 *            多少位数
	 * @return
	 */
	public static String randomNum(int count) {
		Random random = new Random();
		String digits = "";

		for (int i = 0; i < count; i++) {
			// Each position is an independent digit from 0 to 9, so leading zeros are kept, and a
			// count of 0 or less returns "".
			digits += String.valueOf(random.nextInt(10));
		}

		return digits;
	}

	/**
	 * 判断是不是整形
	 * @param str
	 * @return
	 */
	public static boolean isInteger(String str) {
		if(str.isEmpty())
			return false;
		// Allows an optional minus sign followed by at least one digit; "+5", "1.0" and "-" are
		// rejected.
		Pattern pattern = Pattern.compile("-?[0-9]+");
		return pattern.matcher(str).matches();
	}

	/**
	 * 判断是不是数字或者为空
	 * @param str
	 * @return
	 */
	public static boolean isNumericOrEmpty(String str) {
		if(str.isEmpty())
			return true;
		// Digits before the point are optional and at most two may follow it, so "-", "." and
		// "12." match while "1.234" does not.
		Pattern pattern = Pattern.compile("-?[0-9]*\\.?[0-9]{0,2}");
		return pattern.matcher(str).matches();
	}
	/**
	 * 判断是不是数字类型
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// Uses the same pattern as isNumericOrEmpty; only the result for an empty string differs.
		if(str.isEmpty())
			return false;
		Pattern pattern = Pattern.compile("-?[0-9]*\\.?[0-9]{0,2}");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * 新值比旧值长且不是整数则返回true
	 * @param oldAmount
	 * @param newAmount
	 * @return
	 */
	public static boolean isNotInteger(String oldAmount, String newAmount) {
		// True only when newAmount is longer and fails isInteger: "12" to "12." gives true, while
		// "12" to "123" gives false.
		if(newAmount.length() - oldAmount.length() > 0 && isInteger(newAmount) == false){
			return true;
		}
		return false;
	}

	
}
