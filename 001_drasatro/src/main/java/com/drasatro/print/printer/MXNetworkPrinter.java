package com.drasatro.print.printer;

import com.drasatro.frame.utils.MXUtilsArray;
import com.drasatro.utils.MXPrintHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络打印机：ESC/POS原始数据经TCP发往 ip:9100
 */
public class MXNetworkPrinter {
	private static final int PORT = 9100;
	private static final int TIMEOUT = 5000;
	/**
	 * GS ( H: the printer answers 37 22 "MXPD" 00 once everything before it is printed.
	 */
	private static final byte[] END_BYTES = new byte[]{0x1D, 0x28, 0x48, 0x06, 0x00, 0x30, 0x30, 'M', 'X', 'P', 'D'};

	private static final MXNetworkPrinter instance = new MXNetworkPrinter();

	private MXNetworkPrinter() {
	}

	public static MXNetworkPrinter getInstance() {
		return instance;
	}

	public boolean newSend2Printer(String ip, byte[] data) {
		return newSend2Printer(ip, data, false);
	}

	/**
	 * With endByte the job counts as printed only when the printer confirms it (avoid lost
	 * document mode).
	 */
	public boolean newSend2Printer(String ip, byte[] data, boolean endByte) {
		try (Socket socket = connect(ip)) {
			socket.getOutputStream().write(endByte ? MXUtilsArray.combineArray(data, END_BYTES) : data);
			socket.getOutputStream().flush();
			if (endByte) {
				byte[] reply = read(socket.getInputStream(), 7);
				return reply != null && reply[0] == 0x37 && reply[1] == 0x22;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The 4 automatic status bytes (GS a), or null when the printer does not answer (offline).
	 * Byte 2 is 12 when the paper has run out.
	 */
	public byte[] getPrinterStatus(String ip) {
		try (Socket socket = connect(ip)) {
			socket.getOutputStream().write(MXPrintHelper.autoPrinterStatus());
			socket.getOutputStream().flush();
			return read(socket.getInputStream(), 4);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 开启防丢单
	 */
	public boolean openCheck(String ip) {
		return newSend2Printer(ip, MXPrintHelper.open());
	}

	/**
	 * 关闭防丢单
	 */
	public boolean closeCheck(String ip) {
		return newSend2Printer(ip, MXPrintHelper.close());
	}

	private Socket connect(String ip) throws IOException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(ip, PORT), TIMEOUT);
		socket.setSoTimeout(TIMEOUT);
		return socket;
	}

	private byte[] read(InputStream in, int length) throws IOException {
		byte[] bs = new byte[length];
		for (int i = 0; i < length; i++) {
			int b = in.read();
			if (b == -1) {
				return null;
			}
			bs[i] = (byte) b;
		}
		return bs;
	}
}
