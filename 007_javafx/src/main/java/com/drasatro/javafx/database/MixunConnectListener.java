package com.drasatro.javafx.database;

/**
 * Told how {@link MixunDatabaseManager#connect(String, String)} ended.
 */
public interface MixunConnectListener {
	void connectDatabaseSucceed();

	/**
	 * @param state the vendor error code of the failure; Derby gives 40000 for a database that
	 *              does not exist.
	 */
	void connectDatabaseFailure(int state);
}
