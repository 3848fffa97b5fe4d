/*
 * Declares a two-method callback, one method for start and one for failure.
 */
package com.drasatro.display;

public interface MXSerialEvents {

	void onStart();
	
	void onFail();
}
