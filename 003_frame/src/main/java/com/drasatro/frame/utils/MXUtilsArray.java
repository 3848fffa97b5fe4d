/*
 * Joins two arrays of the same element type into a new array, with the first array's elements
 * followed by the second's; the String, int and byte overloads use the same two copy steps.
 */
package com.drasatro.frame.utils;

public class MXUtilsArray {
	/**
	 * 拼接String类型的数组
	 *
	 * @param array1
	 * @param array2
	 * @return
	 */
	public static String[] combineArray(String[] array1, String[] array2) {
		// The result length is the sum of both lengths, so two empty inputs give an empty array; a
		// null argument throws here on .length.
		String[] array = new String[array1.length + array2.length];
		System.arraycopy(array1, 0, array, 0, array1.length);
		// The second block starts at offset array1.length, so for lengths 2 and 3 it fills indexes
		// 2 to 4.
		System.arraycopy(array2, 0, array, array1.length, array2.length);
		return array;
	}

	/**
	 * 拼接int类型的数组
	 *
	 * @param array1
	 * @param array2
	 * @return
	 */
	public static int[] combineArray(int[] array1, int[] array2) {
		int[] array = new int[array1.length + array2.length];
		System.arraycopy(array1, 0, array, 0, array1.length);
		System.arraycopy(array2, 0, array, array1.length, array2.length);
		return array;
	}

	/**
	 * 拼接byte[]类型的数组
	 *
	 * @param array1
	 * @param array2
	 * @return
	 */
	public static byte[] combineArray(byte[] array1, byte[] array2) {
		byte[] array = new byte[array1.length + array2.length];
		System.arraycopy(array1, 0, array, 0, array1.length);
		System.arraycopy(array2, 0, array, array1.length, array2.length);
		return array;
	}

}
