package com.drasatro.print.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Values for MXPrintEngine: column values by key, and the entries of each repeating block by its
 * key (may be null).
 */
public class MXTranslateData {
	private HashMap<String, String> valueHash;
	private HashMap<String, ArrayList<MXTranslateData>> valueListHash;

	public MXTranslateData(HashMap<String, String> valueHash, HashMap<String, ArrayList<MXTranslateData>> valueListHash) {
		this.valueHash = valueHash;
		this.valueListHash = valueListHash;
	}

	public HashMap<String, String> getValueHash() {
		return valueHash;
	}

	public HashMap<String, ArrayList<MXTranslateData>> getValueListHash() {
		return valueListHash;
	}
}
