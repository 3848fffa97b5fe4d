/*
 * Reads weight frames from a serial scale and reports each new weight through an MXScaleCallBack.
 * getNewIntance opens the port and attaches an observer; startListener must be called after that,
 * because it registers on the port that open creates. On each data event, serialEvent reads the
 * pending bytes and cuts out a 16-byte frame that starts with SOH. changeMessage drops a frame
 * equal to the previous one and passes the rest to the observer, which parses the weight. If a
 * read fails, the port is closed and onBrokenListener, when set, gets the exception.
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
 * Subclass of MXSerialDisplay that registers itself as the serial event listener of its own port.
 */
public class MXScaleAclas extends MXSerialDisplay implements SerialPortEventListener {

	private static final int SOH = 0x01;

	/**
	 * Reuses the nested listener type declared in MXScaleShunzhan.
	 */
	private MXScaleShunzhan.OnBrokenListener onBrokenListener;

	public void setOnBrokenListener(MXScaleShunzhan.OnBrokenListener onBrokenListener) {
		this.onBrokenListener = onBrokenListener;
	}

	private MXScaleAclas(HashMap<String, Object> params) {
		super(params);
	}

	public void startListener() {
		this.addEventListener(this);
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		try {
			// Sleeps before reading so that more of the frame has arrived; an interrupt only cuts
			// the wait short.
			Thread.sleep(delayRead);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				byte readBuffer[] = null;
				int size;
				int start = 0;
				// size holds the count taken before the buffer is allocated, and the frame search
				// is bounded by size.
				if ((size = reader.available()) > 0) {
					readBuffer = new byte[reader.available()];
					reader.read(readBuffer);
					byte[] frame = null;
					// extract a 16-byte frame starting at SOH
					for (int i = 0; i < size; i++) {
						// An SOH counts only if at least 16 bytes remain from it, so a frame is
						// never cut short. Such an SOH always starts a fresh frame. Example: with
						// size 20 and SOH at index 2, bytes 2 to 17 are copied and the loop breaks
						// at index 18.
						if (readBuffer[i] == SOH && size - i >= 16) {
							frame = new byte[16];
							start = i;
							frame[i - start] = readBuffer[i];
						} else if (frame != null) {
							if (i - start >= 16)
								break;
							frame[i - start] = readBuffer[i];
						}
					}
					if (frame != null)
						changeMessage(frame);
				}
			} catch (IOException e) {
				// The port is closed before the listener is told, so the listener sees a closed
				// display.
				this.close();
				if (onBrokenListener != null) {
					onBrokenListener.onBroken(e);
				}
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Text of the last frame delivered, used to hold back repeats; it starts empty, so the first
	 * frame always passes.
	 */
	private String data = "";

	private void changeMessage(byte[] bs) {
		String message = new String(bs);
		if (data.contentEquals(message))
			return;
		data = message;
		// Observable.notifyObservers does nothing unless setChanged was called first.
		this.setChanged();
		this.notifyObservers(bs);
	}

	/**
	 * Configures 9600 baud, 8 data bits, 1 stop bit, parity 0, a 200 ms read delay and a 1000 ms
	 * open timeout. On any open failure it prints a message and returns null.
	 */
	public static MXScaleAclas getNewIntance(String port, MXScaleCallBack callBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(MXSerialDisplay.PARAMS_DATABITS, 8);
		params.put(MXSerialDisplay.PARAMS_DELAY, 200);
		params.put(MXSerialDisplay.PARAMS_PARITY, 0);
		params.put(MXSerialDisplay.PARAMS_STOPBITS, 1);
		params.put(MXSerialDisplay.PARAMS_TIMEOUT, 1000);
		params.put(MXSerialDisplay.PARAMS_PORT, port);
		params.put(MXSerialDisplay.PARAMS_RATE, 9600);
		MXScaleAclas display = new MXScaleAclas(params);
		try {
			display.open();
			display.addObserver(new Observer() {
				@Override
				public void update(Observable arg0, Object dataObj) {
					byte[] bs = (byte[]) dataObj;
					byte statusB = bs[2];
					// Only frames whose byte 2 is 'S' are reported; every other frame is ignored.
					if (statusB != 'S') {
						return;
					}
					byte signB = bs[3];
					byte[] weightB;
					// A '-' at byte 3 is kept as part of the 7 bytes copied from index 3;
					// otherwise 6 bytes are taken from index 4. Example: if bytes 4 to 9 are
					// "01.250", the callback gets 1.250. Non-numeric text makes new BigDecimal
					// throw NumberFormatException.
					if (signB == '-') {
						weightB = new byte[7];
						System.arraycopy(bs, 3, weightB, 0, 7);
					} else {
						weightB = new byte[6];
						System.arraycopy(bs, 4, weightB, 0, 6);
					}
					String weight = new String(weightB);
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
