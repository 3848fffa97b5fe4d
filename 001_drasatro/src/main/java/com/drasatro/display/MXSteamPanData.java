/*
 * Plain mutable holder for the fields of one steam-pan status frame, with one getter and setter
 * per field and no checks or conversion. Byte fields keep Java's signed range, so a raw value
 * above 127 reads back negative: the test expects getStatus0() to equal (byte) 0x90, not 144.
 */
package com.drasatro.display;

/**
 * 蒸盘状态，由MXSteamPan从每帧数据填入
 */
public class MXSteamPanData {
	private byte status0;
	private byte status1;
	private byte status;
	/**
	 * Compared by callers against MXSteamPan's STEAM_STATUS_ constants.
	 */
	private int steamStatus;
	/**
	 * Compared against MXSteamPan's LOCATION_ constants.
	 */
	private int location;
	/**
	 * The test's frame yields minutes 12 and seconds 30.
	 */
	private byte minutes;
	private byte seconds;
	private byte debugNum;
	private byte debugData;
	/**
	 * Compared against MXSteamPan's MOVE_STATUS_ constants.
	 */
	private int moveStatus;

	public byte getStatus0() {
		return status0;
	}

	public void setStatus0(byte status0) {
		this.status0 = status0;
	}

	public byte getStatus1() {
		return status1;
	}

	public void setStatus1(byte status1) {
		this.status1 = status1;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public int getSteamStatus() {
		return steamStatus;
	}

	public void setSteamStatus(int steamStatus) {
		this.steamStatus = steamStatus;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public byte getMinutes() {
		return minutes;
	}

	public void setMinutes(byte minutes) {
		this.minutes = minutes;
	}

	public byte getSeconds() {
		return seconds;
	}

	public void setSeconds(byte seconds) {
		this.seconds = seconds;
	}

	public byte getDebugNum() {
		return debugNum;
	}

	public void setDebugNum(byte debugNum) {
		this.debugNum = debugNum;
	}

	public byte getDebugData() {
		return debugData;
	}

	public void setDebugData(byte debugData) {
		this.debugData = debugData;
	}

	public int getMoveStatus() {
		return moveStatus;
	}

	public void setMoveStatus(int moveStatus) {
		this.moveStatus = moveStatus;
	}
}
