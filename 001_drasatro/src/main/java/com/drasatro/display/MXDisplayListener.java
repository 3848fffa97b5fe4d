/*
 * Callback taking a display status byte and the shown amount.
 */
package com.drasatro.display;

/**
 * 客显数据监听：status为客显状态灯字符('0'~'4')，amount为显示的金额
 */
public interface MXDisplayListener {
	void onListen(byte status, String amount);
}
