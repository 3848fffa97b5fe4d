package com.drasatro.javafx.database;

/**
 * Result codes that table operations hand back in place of a row id.
 */
public abstract class MixunTable {
	public static final long DATA_DUPLICATED = -1;
	public static final long DATA_NOT_EXIST = -2;
}
