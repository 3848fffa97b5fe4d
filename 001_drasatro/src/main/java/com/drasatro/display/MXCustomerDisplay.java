/*
 * Drives a customer display over a serial port. getNewInstance opens the port at 2400 baud with 8
 * data bits, 1 stop bit and parity 0, then init sends the rate, the init command and byte 12.
 * Instance methods send a value, trimmed to eight non-dot characters, followed by a state char
 * (off, price, total, amount or change). Static helpers open a port, send one state and value, and
 * close it again. Port setup and the reader and writer streams come from MXSerialDisplay.
 */
package com.drasatro.display;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class MXCustomerDisplay extends MXSerialDisplay {
	/**
	 * These chars are passed unchanged to EpsonPosPrinterCommand.setDisplayState.
	 */
	public static final char DISPLAY_STATE_OFF = '0';
	public static final char DISPLAY_STATE_PRICE = '1';
	public static final char DISPLAY_STATE_TOTAL = '2';
	public static final char DISPLAY_STATE_AMOUNT = '3';
	public static final char DISPLAY_STATE_CHAGNE = '4';

	private MXCustomerDisplay(HashMap<String, Object> params) {
		super(params);
	}

	public void init() throws IOException {
		// This literal 2400 is kept in step with the "rate" of 2400 set in getNewInstance.
		writer.write(EpsonPosPrinterCommand.setDisplayRate(getDisplayRate(2400)));
		writer.write(EpsonPosPrinterCommand.ESC_INIT);
		// MXDisplayHold treats this same byte 12 as resetting its amount and status.
		writer.write(12);
	}

	public void writeData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		char[] chars = data.toCharArray();

		StringBuilder sb = new StringBuilder();
		boolean dotKept = false;
		// num counts only non-dot characters, and only the first dot is kept. For example,
		// "1234.5.678901" becomes "1234.5678": four digits, the dot, then 5, 6, 7 and 8 until num
		// reaches 8, with the second dot dropped.
		for (int i = 0, num = 0; i < chars.length && num < 8; i++) {
			char c = chars[i];
			if (c == '.') {
				if (!dotKept) {
					dotKept = true;
					sb.append(c);
				}
			} else {
				num++;
				sb.append(c);
			}
		}
		// IO errors are printed and swallowed, so callers see no failure.
		try {
			writer.write(EpsonPosPrinterCommand.sendDisplayData(sb.toString()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void changeState(char state) {
		try {
			writer.write(EpsonPosPrinterCommand.setDisplayState(state));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The instance helpers send the value first and the state second; the static writeData sends
	 * the state first.
	 */
	public void writeDataOff(String data) {
		writeData(data);
		changeState(DISPLAY_STATE_OFF);
	}

	public void writeDataAmount(String data) {
		writeData(data);
		changeState(DISPLAY_STATE_AMOUNT);
	}

	public void writeDataChange(String data) {
		writeData(data);
		changeState(DISPLAY_STATE_CHAGNE);
	}
	
	public void writeDataPrice(String data) {
		writeData(data);
		changeState(DISPLAY_STATE_PRICE);
	}
	
	public void writeDataTotal(String data) {
		writeData(data);
		changeState(DISPLAY_STATE_TOTAL);
	}


	/**
	 * Prints a message and returns null on any of the caught failures, so callers must null-check;
	 * only the IOException path also closes the display.
	 */
	public static MXCustomerDisplay getNewInstance(String port) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("data bits", 8);
		params.put("delay read", 200);
		params.put("parity", 0);
		params.put("port name", port);
		params.put("rate", 2400);
		params.put("stop bits", 1);
		params.put("timeout", 1000);
		MXCustomerDisplay display = new MXCustomerDisplay(params);
		try {
			display.open();
			display.init();
			return display;
		} catch (NoSuchPortException e) {
			System.out.println("串口不存在!");
		} catch (PortInUseException e) {
			System.out.println("串口已经被占用!");
		} catch (IOException e) {
			System.out.println("IO流错误");
			try {
				display.close();
			} catch (Exception ce) {
				ce.printStackTrace();
			}
		} catch (UnsupportedCommOperationException e) {
			System.out.println("串口操作命令不支持!");
		}
		return null;
	}

	/**
	 * Opens a new connection for each call and closes it afterwards, and does nothing when
	 * getNewInstance returns null.
	 */
	public static final void writeData(String port, String data, char state) throws Exception {
		MXCustomerDisplay display = MXCustomerDisplay.getNewInstance(port);
		if (display != null) {
			display.changeState(state);
			display.writeData(data);
			display.close();
		}
	}

	public static final void writeDataOff(String port, String data) throws Exception {
		MXCustomerDisplay.writeData(port, data, DISPLAY_STATE_OFF);
	}
	
	public static final void writeDataPrice(String port, String data) throws Exception {
		MXCustomerDisplay.writeData(port, data, DISPLAY_STATE_PRICE);
	}
	
	public static final void writeDataTotal(String port, String data) throws Exception {
		MXCustomerDisplay.writeData(port, data, DISPLAY_STATE_TOTAL);
	}

	public static final void writeDataAmount(String port, String data) throws Exception {
		MXCustomerDisplay.writeData(port, data, DISPLAY_STATE_AMOUNT);
	}

	public static final void writeDataChange(String port, String data) throws Exception {
		MXCustomerDisplay.writeData(port, data, DISPLAY_STATE_CHAGNE);
	}

	private char getDisplayRate(int rate) {
		// Unlisted rates fall back to '2', the same selector as 2400; for example, 19200 yields
		// '2'.
		char rateByte = '2';
		switch (rate) {
		case 300:
			rateByte = '5';
			break;
		case 600:
			rateByte = '4';
			break;
		case 1200:
			rateByte = '3';
			break;
		case 2400:
			rateByte = '2';
			break;
		case 4800:
			rateByte = '1';
			break;
		case 9600:
			rateByte = '0';
			break;
		default:
			break;
		}
		return rateByte;
	}

	/**
	 * The raw streams are exposed so MXDisplayHold can read bytes and forward them directly.
	 */
	public InputStream getReader() {
		return reader;
	}

	public OutputStream getWriter() {
		return writer;
	}
}
