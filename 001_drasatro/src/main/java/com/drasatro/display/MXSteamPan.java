/*
 * Talks to a steam pan device over TCP. Typical order: createInstance, set both listeners,
 * connect, then startListening. The listening thread reads fixed 12-byte status frames and skips
 * any frame identical to the previous one. It decodes each new frame into the single
 * MXSteamPanData and passes it to StatusLisnter. Command methods write one action byte, or an
 * action byte plus a count, to the same socket, and flush after each write.
 */
package com.drasatro.display;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/***
 * 蒸盘
 */
public class MXSteamPan {

	/**
	 * Bit masks for the status0 byte, meant to be tested with getBoolean.
	 */
	public static final int STATUS0_TIME = 0x01;
	public static final int STATUS0_EXHAUST = 0x02;
	public static final int STATUS0_WIFI = 0x10;
	public static final int STATUS0_TIMING = 0x40;
	public static final int STATUS0_WATER = 0x80;

	public static final int STATUS_WAITING = 0;
	public static final int STATUS_HEATING = 2;
	public static final int STATUS_CODE = 4;
	public static final int STATUS_ERROR = 5;
	public static final int STATUS_EXHAUST = 9;

	/**
	 * Each value equals the bit that getSteamStatus tests: close is bit 0, big bit 1, middle bit 2
	 * and small bit 3.
	 */
	public static final int STEAM_STATUS_WAITING = 0;
	public static final int STEAM_STATUS_CLOSE = 1;
	public static final int STEAM_STATUS_SMALL = 8;
	public static final int STEAM_STATUS_MIDDLE = 4;
	public static final int STEAM_STATUS_BIG = 2;

	public static final int MOVE_STATUS_WAITING = 0;
	public static final int MOVE_STATUS_UP= 1;
	public static final int MOVE_STATUS_DOWN = 2;

	/**
	 * Results of getLocation, decoded from bits 0 and 1 of frame byte 1.
	 */
	public static final int LOCATION_HANG = 0;
	public static final int LOCATION_TOP = 1;
	public static final int LOCATION_BOTTOM = 2;

	public static final int DEBUG_NULL = 0;
	public static final int DEBUG_LIFTING_PLATE = 1;
	public static final int DEBUG_DOWN_SET = 2;
	public static final int DEBUG_MANUAL_SET = 3;
	public static final int DEBUG_UN_BRAKE = 4;
	public static final int DEBUG_CODE_STATE = 5;
	public static final int DEBUG_STEAM_SET = 6;
	public static final int DEBUG_SLOW_UP = 7;
	public static final int DEBUG_SLOW_DOWN = 8;

	/**
	 * First byte of each command; pauseOrStart writes 15 directly, which has no constant here.
	 */
	public static final int ACTION_EMPTY = 0x00;
	public static final int ACTION_OFF_UP = 0x01;
	public static final int ACTION_TIMING_ZERO = 0x02;
	public static final int ACTION_ADD_TIME = 0x03;
	public static final int ACTION_BIG_STEAM = 0x04;
	public static final int ACTION_MIDDLE_STEAM = 0x05;
	public static final int ACTION_SMALL_STEAM = 0x06;
	public static final int ACTION_CLOSE_STEAM = 0x07;
	public static final int ACTION_MINUS_TIME = 0x08;
	public static final int ACTION_DOWN = 0x09;
	public static final int ACTION_UP = 0x0A;
	public static final int ACTION_DEBUG = 0x0B;
	public static final int ACTION_EXHAUST = 0x0E;

	private String host;
	private int port;

	private Socket client;
	private InputStream reader;
	private OutputStream writer;
	/**
	 * Last frame as text, read and written only by the listening thread.
	 */
	private String cache = "";
	/**
	 * One instance is updated in place for every frame, so listeners always receive the same
	 * object.
	 */
	private MXSteamPanData data;
	/**
	 * Volatile so that stopListening or close on another thread is seen by the loop.
	 */
	private volatile boolean listening = false;
	private StatusLisnter statusLisnter;
	private BrokenLisnter brokenLisnter;

	private MXSteamPan(String host, int port) {
		this.host = host;
		this.port = port;
		data = new MXSteamPanData();
	}

	public boolean connect() {
		try {
			client = new Socket(host, port);
			client.setTcpNoDelay(true);
			client.setKeepAlive(true);
			// A read that waits 40 s with no data throws SocketTimeoutException, an IOException,
			// which the listening thread treats as a broken connection.
			client.setSoTimeout(40000);
			reader = client.getInputStream();
			writer = client.getOutputStream();
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On failure the streams stay null, so commands and startListening need a successful
		// connect first.
		return false;
	}

	public void startListening() {
		listening = true;
		new Thread("MXSteamPan") {
			// Reused for every frame and shared with parsingData and the cache comparison.
			byte[] bs = new byte[12];

			@Override
			public void run() {
				try {
					while (listening) {
						// End of stream stops the loop quietly, without calling brokenLisnter.
						if (readFrame()) {
							String result = new String(bs);
							if (!cache.equals(result)) {
								cache = result;
								parsingData(bs);// 解析data
							}
						} else
							listening = false;
					}
				} catch (IOException e) {
					listening = false;
					// No null check, so brokenLisnter must be set before startListening.
					brokenLisnter.onConnectBroken(MXSteamPan.this);
					e.printStackTrace();
				}
			}

			// A single read can return fewer bytes than asked, so it loops until all 12 are in.
			// Example: reads of 5 and then 7 bytes fill the frame.
			private boolean readFrame() throws IOException {
				int n = 0;
				while (n < bs.length) {
					int r = reader.read(bs, n, bs.length - n);
					if (r == -1) {
						return false;
					}
					n += r;
				}
				return true;
			}

			private int getSteamStatus(byte data) {
				// Bits are tested in the order 0, 3, 2, 1, so 0x06 (bits 1 and 2) gives
				// STEAM_STATUS_MIDDLE.
				if ((data & (1 << 0)) > 0) {
					return STEAM_STATUS_CLOSE;
				} else if ((data & (1 << 3)) > 0) {
					return STEAM_STATUS_SMALL;
				} else if ((data & (1 << 2)) > 0) {
					return STEAM_STATUS_MIDDLE;
				} else if ((data & (1 << 1)) > 0) {
					return STEAM_STATUS_BIG;
				} else {
					return STEAM_STATUS_WAITING;
				}
			}

			private int getLocation(byte data) {
				// Bit 0 wins, so 0x03 gives LOCATION_TOP.
				if ((data & (1 << 0)) > 0) {
					return LOCATION_TOP;
				} else if ((data & (1 << 1)) > 0) {
					return LOCATION_BOTTOM;
				} else {
					return LOCATION_HANG;
				}
			}
			
			private int getMoveStatus(byte up ,byte down) {
				// Any nonzero up byte wins over down.
				if (up != 0) {
					return MOVE_STATUS_UP;
				} else if (down != 0) {
					return MOVE_STATUS_DOWN;
				} else {
					return MOVE_STATUS_WAITING;
				}
			}
			

			// Reads bytes 0 and 1 as the status bytes, byte 3 as status, 4 as seconds, 5 as
			// minutes, 6 and 7 for debug, and 8 and 9 for movement. The listener runs inside the
			// lock on data, so other code locking data waits until it returns.
			private void parsingData(byte[] bs) {
				synchronized (data) {
					data.setStatus0(bs[0]);
					data.setStatus1(bs[1]);
					data.setStatus(bs[3]);
					data.setSteamStatus(getSteamStatus(bs[1]));
					data.setLocation(getLocation(bs[1]));
					data.setMinutes(bs[5]);
					data.setSeconds(bs[4]);
					data.setDebugNum(bs[6]);
					data.setDebugData(bs[7]);
					data.setMoveStatus(getMoveStatus(bs[8], bs[9]));
					statusLisnter.onStatusChange(MXSteamPan.this, data);
				}
			}
		}.start();
	}

	/**
	 * The flag is checked only between frames, so a thread blocked in read stays there until data,
	 * end of stream or the socket timeout.
	 */
	public void stopListening() {
		listening = false;
	}

	/**
	 * Clears listening before closing so the listening thread exits on its next check.
	 */
	public void close() {
		listening = false;
		try {
			writer.close();
			reader.close();
			// Closing the socket while the thread is blocked in read makes that read throw, which
			// reaches brokenLisnter.
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setStatusLisnter(StatusLisnter statusLisnter) {
		this.statusLisnter = statusLisnter;
	}

	public void setBrokenLisnter(BrokenLisnter brokenLisnter) {
		this.brokenLisnter = brokenLisnter;
	}

	public void offOrUp() {
		try {
			writer.write(ACTION_OFF_UP);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pauseOrStart() {
		try {
			writer.write(15);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void timingOrZero() {
		try {
			writer.write(ACTION_TIMING_ZERO);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The count is cast to byte, which keeps only the low 8 bits; 300 is sent as 44.
	 */
	public void addTime(int time) {
		try {
			byte[] bs = new byte[2];
			bs[0] = ACTION_ADD_TIME;
			bs[1] = (byte) time;
			writer.write(bs);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addTime() {
		addTime(1);
	}
	
	public void minusTime(int time) {
		try {
			byte[] bs = new byte[2];
			bs[0] = ACTION_MINUS_TIME;
			bs[1] = (byte) time;
			writer.write(bs);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void minusTime() {
		minusTime(1);
	}

	public void closeSteam() {
		try {
			writer.write(ACTION_CLOSE_STEAM);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void smallSteam() {
		try {
			writer.write(ACTION_SMALL_STEAM);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void middleSteam() {
		try {
			writer.write(ACTION_MIDDLE_STEAM);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void bigSteam() {
		try {
			writer.write(ACTION_BIG_STEAM);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void up() {
		try {
			writer.write(ACTION_UP);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void down() {
		try {
			writer.write(ACTION_DOWN);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void debugging() {
		try {
			writer.write(ACTION_DEBUG);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void exhaust() {
		try {
			writer.write(ACTION_EXHAUST);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public MXSteamPanStream createStream() {
		return new MXSteamPanStream(writer);
	}

	public static MXSteamPan createInstance(String host, int port) {
		return new MXSteamPan(host, port);
	}

	public static MXSteamPan createInstance(String host) {
		// Uses port 5000 by default.
		return new MXSteamPan(host, 5000);
	}

	/** 获取需要判断的数据值 <br/>
	 * check中的位在data中存在则,返回true<br/>
	 * 否则返回false<br/>
	 */
	public static final boolean getBoolean(int data, int check) {
		// True if any bit of check is set in data. Example: data 0x41 with STATUS0_TIMING (0x40)
		// gives true.
		if ((data & check) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Called on the listening thread after a read fails.
	 */
	public static interface BrokenLisnter {
		void onConnectBroken(MXSteamPan steamPan);
	}

	/**
	 * Called on the listening thread while it holds the lock on data.
	 */
	public static interface StatusLisnter {
		void onStatusChange(MXSteamPan steamPan, MXSteamPanData data);
	}
}
