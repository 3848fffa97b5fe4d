package com.drasatro.print.translator;

/**
 * A text cut in two: what fits and the rest.
 */
public class MXSubString {
	String content;
	String last;

	MXSubString(String content, String last) {
		this.content = content;
		this.last = last;
	}
}
