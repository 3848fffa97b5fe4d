/*
 * Handles events from the ActiveX serial monitor, where element 6 of each OnAscii event holds
 * bytes as space-separated hex text. A "1B 51" message sets the amount, a "1B 73" message sets the
 * status from its third token, and "0C" clears both. Amount and status persist across events, and
 * the listener is called once per new amount while a nonzero status is held.
 */
package com.drasatro.display;

import com.jacob.com.Variant;

public class MXDisplayEvents implements MXSerialEvents{
	private MXDisplayListener listener;
	private String amount;
	private byte status;
	private boolean change = false;
	
	public MXDisplayEvents(MXDisplayListener listener) {
		this.listener = listener;
	}
	
	public void OnAscii(Variant[] var) {
		String data = var[6].getString();
		if (data.isEmpty() || data.contains(":")) {
			return;
		}
		// For example, "1B 51 41 31 32 0D" skips the bytes up to and including 41, collects 31 and
		// 32, and stops at 0D, giving amount "12"; trim then drops the unused zero bytes at the
		// end of bs.
		if (data.startsWith("1B 51")) {
			String[] datas = data.split(" ");
			boolean inAmount = false;
			byte[] bs = new byte[datas.length];
			for (int i = 0, j = 0; i < datas.length; i++) {
				int value = Integer.parseInt(datas[i], 16);
				if (inAmount) {
					if (value == 13) {
						break;
					}
					bs[j++] = (byte) value;
				}
				if (value == 65) {
					inAmount = true;
				}
			}
			amount = new String(bs).trim();
			change = true;
		} else if (data.startsWith("1B 73")) {
			String[] datas = data.split(" ");
			status = (byte)Integer.parseInt(datas[2], 16);
		} else if (data.startsWith("0C")) {
			amount = null;
			status = 0;
		}
		if (amount != null && status != 0 && change) {
			listener.onListen(status, amount);
			change = false;
		}
	}

	@Override
	public void onStart() {
		System.out.println("start listening");
	}

	@Override
	public void onFail() {
		System.out.println("it is fail");
	}
}
