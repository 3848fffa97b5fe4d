package com.drasatro.print.core;

/**
 * The printer used when no address is given.
 */
public interface MXSelfPrinter {
	boolean selfPrint(MXBaseTranslator translator);

	boolean selfPrint(byte[] data);
}
