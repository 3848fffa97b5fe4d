/*
 * Base class for serial devices that publish readings as an Observable. The constructor stores a
 * parameter map, and open reads port name, speed, framing, open timeout and read delay from it,
 * then opens the port and exposes its input and output streams to subclasses. Subclasses register
 * a listener with addEventListener, which only works after open, and read from reader in their
 * event handlers. close releases the streams and the port; getComNames lists the port names that
 * can be passed in.
 */
package com.drasatro.display;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.TooManyListenersException;

public class MXSerialDisplay extends Observable {

	public final static String PARAMS_DELAY = "delay read";
	public final static String PARAMS_TIMEOUT = "timeout";
	public final static String PARAMS_PORT = "port name";
	public final static String PARAMS_DATABITS = "data bits";
	public final static String PARAMS_STOPBITS = "stop bits";
	public final static String PARAMS_PARITY = "parity";
	public final static String PARAMS_RATE = "rate";
	/**
	 * Keys are the PARAMS_ constants; each value is read through toString, so Integer and String
	 * values both work.
	 */
	private HashMap<String, Object> serialParams;
	private SerialPort serialPort;

	/**
	 * Defaults to 200 and is replaced by the PARAMS_DELAY value in open.
	 */
	protected int delayRead = 200;
	protected InputStream reader;
	protected OutputStream writer;

	protected MXSerialDisplay(HashMap<String, Object> params) {
		serialParams = params;
	}

	protected void open() throws NoSuchPortException, PortInUseException, IOException, UnsupportedCommOperationException {
		// Every key must be present, otherwise toString on a null value throws
		// NullPointerException.
		int timeout = Integer.parseInt(serialParams.get(PARAMS_TIMEOUT).toString());
		int rate = Integer.parseInt(serialParams.get(PARAMS_RATE).toString()); // 串口速率
		int dataBits = Integer.parseInt(serialParams.get(PARAMS_DATABITS).toString()); // 数据位
		int stopBits = Integer.parseInt(serialParams.get(PARAMS_STOPBITS).toString()); // 停止位
		int parity = Integer.parseInt(serialParams.get(PARAMS_PARITY).toString()); // 校验位
		delayRead = Integer.parseInt(serialParams.get(PARAMS_DELAY).toString());
		String port = serialParams.get(PARAMS_PORT).toString();
		// 初始化串口参数信息
		CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(port);
		serialPort = (SerialPort) portId.open("SerialReader", timeout);// 打开串口，timeout为超时（毫秒）
		if (serialPort instanceof RXTXPort) {
			// Turns on the DATA_AVAILABLE events that the subclasses handle in serialEvent.
			serialPort.notifyOnDataAvailable(true);
			serialPort.setSerialPortParams(rate, dataBits, stopBits, parity);
			reader = serialPort.getInputStream();
			writer = serialPort.getOutputStream();
		} else {
			throw new IOException(port + " is not a CommPort port!");
		}
	}

	public void close() {
		try {
			// Flushes output, closes both streams, drops the port listener and closes the port,
			// then clears the fields so that a later close skips them. An IOException partway
			// through stops the sequence.
			if (writer != null) {
				writer.flush();
				writer.close();
			}
			if (reader != null) {
				reader.close();
			}
			if (serialPort != null) {
				serialPort.removeEventListener();
				serialPort.close();
			}
			writer = null;
			reader = null;
			serialPort = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs an open port; RXTX accepts one listener per port, so a second call gets
	 * TooManyListenersException, which is printed.
	 */
	public void addEventListener(SerialPortEventListener listener) {
		try {
			serialPort.addEventListener(listener);
		} catch (TooManyListenersException e) {
			System.out.println("串口监听者过多!");
			e.printStackTrace();
		}
	}

	/**
	 * Needs an open port; a write error is printed and not rethrown.
	 */
	public void writeData(byte[] data) {
		try {
			writer.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static final List<String> getComNames() {
		List<String> list = new ArrayList<String>();
		Enumeration<CommPortIdentifier> enumeration = CommPortIdentifier.getPortIdentifiers();
		while (enumeration.hasMoreElements()) {
			String name = enumeration.nextElement().getName();
			// Only names starting with "COM" are returned.
			if (name.startsWith("COM")) {
				list.add(name);
			}
		}
		return list;
	}

}
