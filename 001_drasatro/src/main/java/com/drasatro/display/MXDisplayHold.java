/*
 * Sits between two serial displays: bytes read from the vcom display are parsed for amount and
 * status commands, then forwarded unchanged to the pcom display. start loops on the calling
 * thread, reading chunks of up to 32 bytes, until stop clears running or the stream ends. amount,
 * status and change carry over between chunks, and the listener fires once per new amount while a
 * nonzero status is held.
 */
package com.drasatro.display;

import java.io.IOException;
import java.io.InputStream;

public class MXDisplayHold {
	private MXCustomerDisplay vDisplay;
	private MXCustomerDisplay pDisplay;
	private MXDisplayListener listener;
	private volatile boolean running = true;
	private String amount;
	private byte status;

	private boolean change = false;

	public MXDisplayHold(String pcom, String vcom, MXDisplayListener listener) {
		// Either display is null when its port fails to open: start then does nothing without
		// vDisplay, and forwarding is skipped without pDisplay.
		pDisplay = MXCustomerDisplay.getNewInstance(pcom);
		vDisplay = MXCustomerDisplay.getNewInstance(vcom);
		this.listener = listener;
	}

	public void start() {
		if (vDisplay == null) {
			return;
		}
		InputStream is = vDisplay.getReader();
		try {
			while (running) {
				int count;
				byte[] bs = new byte[32];
				// Blocks for the first byte, then waits 500 ms before reading up to 31 more after it.
				count = is.read(bs, 0, 1);
				if (count == -1) {
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count = is.read(bs, 1, 31);
				if (count == -1) {
					break;
				}
				String result = new String(bs).trim();
				if (result.isEmpty()) {
					continue;
				}

				// parse ESC Q A <amount> CR and ESC s <status> from the captured data
				boolean inAmount = false;
				byte[] amountBytes = new byte[bs.length];
				// inAmount is local, so amount collection starts fresh in each chunk. For example,
				// bytes 27 81 65 '5' 13 set amount "5", and bytes 27 115 2 set status 2.
				for (int i = 0, j = 0; i < bs.length; i++) {
					if (inAmount) {
						if (bs[i] == 13) {
							amount = new String(amountBytes).trim();
							change = true;
							inAmount = false;
							amountBytes = new byte[bs.length];
							j = 0;
						} else {
							amountBytes[j++] = bs[i];
						}
					}
					if (i + 2 < bs.length && bs[i] == 27 && bs[i + 1] == 81 && bs[i + 2] == 65) {
						inAmount = true;
						// Skips the rest of the command bytes; the loop's i++ then moves past
						// them.
						i = i + 2;
					} else if (i + 2 < bs.length && bs[i] == 27 && bs[i + 1] == 115) {
						status = bs[i + 2];
						i = i + 2;
					} else if (bs[i] == 12) {
						amount = null;
						status = 0;
					}
				}
				if (amount != null && status != 0 && change) {
					listener.onListen(status, amount);
					change = false;
				}
				if (pDisplay != null) {
					// count is what the second read returned, plus one for the first byte, so
					// exactly the bytes read are forwarded.
					pDisplay.getWriter().write(bs, 0, count + 1);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * running is volatile so a start loop running on another thread sees the change.
	 */
	public void stop() {
		if (pDisplay != null) {
			pDisplay.close();
		}
		if (vDisplay != null) {
			vDisplay.close();
		}
		running = false;
	}
}
