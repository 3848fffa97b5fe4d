/*
 * Reads messages from a serial scale and reports weight, unit price and total price through an
 * MXScaleCallBack. getNewIntance opens the port and attaches a parsing observer, and startListener
 * then registers the data event handler. serialEvent drains the input and keeps only the last
 * chunk it read. changeMessage drops a chunk equal to the previous one and notifies the observer.
 * The observer splits the bytes into three 7-byte fields and scales each one. A read failure
 * closes the port and reports the exception to OnBrokenListener.
 */
package com.drasatro.display;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MXScaleShunzhan extends MXSerialDisplay implements SerialPortEventListener {

	private OnBrokenListener onBrokenListener;

	private MXScaleShunzhan(HashMap<String, Object> params) {
		super(params);
	}

	public void startListener() {
		this.addEventListener(this);
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		try {
			Thread.sleep(delayRead);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				byte readBuffer[] = null;
				// Each pass replaces readBuffer, so only the chunk from the last read is passed
				// on.
				while (reader.available() > 0) {
					readBuffer = new byte[reader.available()];
					reader.read(readBuffer);
				}
				if (readBuffer != null) {
					changeMessage(readBuffer);
				}
			} catch (IOException e) {
				// The port is closed first, so a listener that reopens gets a fresh start; the
				// exception is not printed here.
				this.close();
				if (onBrokenListener != null) {
					onBrokenListener.onBroken(e);
				}
			}
			break;
		}
	}

	public OnBrokenListener getOnBrokenListener() {
		return onBrokenListener;
	}

	public void setOnBrokenListener(OnBrokenListener onBrokenListener) {
		this.onBrokenListener = onBrokenListener;
	}

	/**
	 * Last message text, compared with the next one so that an unchanged reading is not sent to
	 * observers again.
	 */
	private String data = "";

	private void changeMessage(byte[] bs) {
		String message = new String(bs);
		if (data.contentEquals(message))
			return;
		data = message;
		this.setChanged();
		this.notifyObservers(bs);
	}

	/**
	 * Uses the same port settings as the other scales. On an open failure it prints a message and
	 * returns null.
	 */
	public static MXScaleShunzhan getNewIntance(String port, MXScaleCallBack callBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(MXSerialDisplay.PARAMS_DATABITS, 8);
		params.put(MXSerialDisplay.PARAMS_DELAY, 200);
		params.put(MXSerialDisplay.PARAMS_PARITY, 0);
		params.put(MXSerialDisplay.PARAMS_PORT, port);
		params.put(MXSerialDisplay.PARAMS_RATE, 9600);
		params.put(MXSerialDisplay.PARAMS_STOPBITS, 1);
		params.put(MXSerialDisplay.PARAMS_TIMEOUT, 1000);
		MXScaleShunzhan display = new MXScaleShunzhan(params);
		try {
			display.open();
			display.addObserver(new Observer() {
				@Override
				public void update(Observable o, Object dataObj) {
					byte[] bs = (byte[]) dataObj;
					// split the message into three 7-byte fields
					byte[] weightBytes = new byte[7];
					byte[] unitPriceBytes = new byte[7];
					byte[] totalPriceBytes = new byte[7];
					int j = 0;
					// Bytes 0 to 6 fill weight, 7 to 13 unit price and 14 to 20 total price, with
					// j reset at each multiple of 7. Bytes from 21 on are skipped. A shorter
					// message leaves zero bytes, which trim strips.
					for (int i = 0; i < bs.length; i++) {
						if (i % 7 == 0) {
							j = 0;
						}
						if (i / 7 == 0) {
							weightBytes[j++] = bs[i];
						}
						if (i / 7 == 1) {
							unitPriceBytes[j++] = bs[i];
						}
						if (i / 7 == 2) {
							totalPriceBytes[j++] = bs[i];
						}
					}
					// Weight is divided by 1000 and prices by 100, so a weight value of 12345
					// gives 12.345 and a price of 450 gives 4.50. These divisors always give an
					// exact quotient, so divide without a scale cannot throw here.
					callBack.onCallBack(MXUtilsBigDecimal.getBigDecimal(new String(weightBytes).trim()).divide(MXUtilsBigDecimal.getBigDecimal("1000")), MXUtilsBigDecimal.getBigDecimal(new String(unitPriceBytes).trim()).divide(MXUtilsBigDecimal.getBigDecimal("100")),
							MXUtilsBigDecimal.getBigDecimal(new String(totalPriceBytes).trim()).divide(MXUtilsBigDecimal.getBigDecimal("100")));
				}
			});
			return display;
		} catch (NoSuchPortException e) {
			System.out.println("串口不存在!");
		} catch (PortInUseException e) {
			System.out.println("串口已经被占用!");
		} catch (IOException e) {
			System.out.println("IO流错误");
		} catch (UnsupportedCommOperationException e) {
			System.out.println("串口操作命令不支持!");
		}
		return null;
	}

	/**
	 * Receives the IOException after the scale has closed its port; MXScaleAclas uses this type as
	 * well.
	 */
	public static interface OnBrokenListener {
		void onBroken(IOException e);
	}

}
