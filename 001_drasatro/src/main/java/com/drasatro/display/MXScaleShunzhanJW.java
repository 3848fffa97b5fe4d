/*
 * Reads text readings from a serial scale and reports the signed weight through an
 * MXScaleCallBack. getNewIntance opens the port and adds an observer; startListener must follow to
 * register serialEvent on that port. Each data event reads fixed 21-byte blocks. changeMessage
 * forwards a block only if its text differs from the last one. The observer takes the first
 * space-separated token as the weight.
 */
package com.drasatro.display;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Unlike the other scales, the constructor is protected, so subclasses can build on the same
 * reading and parsing.
 */
public class MXScaleShunzhanJW extends MXSerialDisplay implements SerialPortEventListener {

	protected MXScaleShunzhanJW(HashMap<String, Object> params) {
		super(params);
	}

	public void startListener() {
		this.addEventListener(this);
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		try {
			// Waits so the rest of a reading can arrive before reading; an interrupt only skips the
			// wait.
			Thread.sleep(delayRead);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				byte readBuffer[] = null;
				// Each pass reads into a fresh 21-byte block, and the last whole block is kept; a
				// short block is kept only when no whole one came before it. A short read leaves
				// trailing zero bytes, which trim removes.
				while (reader.available() > 0) {
					byte[] block = new byte[21];
					if (reader.read(block) == block.length || readBuffer == null) {
						readBuffer = block;
					}
				}
				if (readBuffer != null) {
					changeMessage(readBuffer);
				}
			} catch (IOException e) {
				// A read failure is only printed; the port stays open and no listener is told.
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Text of the last block forwarded; starts empty.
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
	 * On an open failure it prints a message and returns null instead of throwing.
	 */
	public static MXScaleShunzhanJW getNewIntance(String port, MXScaleCallBack callBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(MXSerialDisplay.PARAMS_DATABITS, 8);
		params.put(MXSerialDisplay.PARAMS_DELAY, 200);
		params.put(MXSerialDisplay.PARAMS_PARITY, 0);
		params.put(MXSerialDisplay.PARAMS_PORT, port);
		params.put(MXSerialDisplay.PARAMS_RATE, 9600);
		params.put(MXSerialDisplay.PARAMS_STOPBITS, 1);
		params.put(MXSerialDisplay.PARAMS_TIMEOUT, 1000);
		MXScaleShunzhanJW display = new MXScaleShunzhanJW(params);
		try {
			display.open();
			display.addObserver(new Observer() {
				@Override
				public void update(Observable o, Object dataObj) {
					String data = new String((byte[]) dataObj).trim();
					// Removes any spaces between a leading minus and the digits. Example: "-
					// 1.250 kg" becomes "-1.250 kg", then the split gives "-1.250".
					if (data.startsWith("-")) {
						data = "-" + data.substring(1).trim();
					}
					// The split is on single spaces, so the weight must come first; text that is
					// not a number makes new BigDecimal throw.
					String[] datas = data.split(" ");
					String weight = datas[0];
					callBack.onCallBack(new BigDecimal(weight), MXUtilsBigDecimal.BIG_DECIMAL_ZERO, MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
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
}
