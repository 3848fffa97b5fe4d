package io.ixdenor.pc.cashdesk.utils;

/**
 * 全角、半角字符转换
 */
public class CharacterUtil {

	/**
	 * 全角转半角: the full-width forms U+FF01–U+FF5E become their ASCII twins and the ideographic
	 * space U+3000 a plain space, so "１２３ＡＢ" from a scanner in a Chinese input mode reads "123AB".
	 * Other characters are kept.
	 */
	public static String qj2bj(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') {
				chars[i] = ' ';
			} else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
				chars[i] = (char) (chars[i] - 0xFEE0);
			}
		}
		return new String(chars);
	}
}
