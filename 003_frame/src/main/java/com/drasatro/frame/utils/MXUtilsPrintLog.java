/*
 * Prints a line to standard output with the current date and time in front.
 */
package com.drasatro.frame.utils;

public class MXUtilsPrintLog {
	public static void printLog(String log) {
		System.out.println(MXUtilsDateTime.getCurrentDate(MXUtilsDateTime.DATE_YMDHMS) + " " + log);
	}
}
