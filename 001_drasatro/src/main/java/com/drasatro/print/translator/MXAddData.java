package com.drasatro.print.translator;

/**
 * One cell of a line: align "l"/"c"/"r", width in bytes (-1 none) and its text.
 */
class MXAddData {
	String align;
	int length;
	String str;

	MXAddData(String align, int length, String str) {
		this.align = align;
		this.length = length;
		this.str = str;
	}
}
