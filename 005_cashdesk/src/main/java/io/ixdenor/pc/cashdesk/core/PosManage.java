/*
 * Drives a payment terminal for card or scan payments and full refunds, leaving the wire protocol
 * to FastMoneyManage. Both payment and refund open the port, send one request tagged with a fresh
 * order ID, then pass the listener to recvResp; close shuts the port. The most recently
 * constructed instance is kept in a static field so other code can reach it.
 */
package io.ixdenor.pc.cashdesk.core;

import io.ixdenor.pc.cashdesk.model.data.RespInfoData;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosManage {

	private PosListener posListener;

	/**
	 * Set by every constructor call, so the latest instance wins; getInstance returns null until
	 * one has been built.
	 */
	public static PosManage instance;

	public static PosManage getInstance() {
		return instance;
	}

	/**
	 * Never reassigned in this class, so the branches in payment and refund always run.
	 */
	private boolean isNewLand = true;

	public PosManage() {
		instance = this;
	}

	/**
	 * 实现支付接口 包含银行卡消费，扫描消费
	 *
	 * @param comName 端口
	 * @param transType 交易类型
	 * @param amount 金额
	 * @param qrCode 二维码
	 * @param posListener 回调接口
	 */
	public void payment(String comName, String transType,String amount, String qrCode, PosListener posListener) {
		this.posListener = posListener;
		if (isNewLand) {
			// The port number comes from the digits in comName; 57600 and 60 are passed through to
			// openComm unchanged.
			FastMoneyManage.openComm(getIPComPort(comName), 57600, 60);
			FastMoneyManage.sendRequest(transType, getPosOrderID(), amount, qrCode, "", "" , "");
			FastMoneyManage.recvResp(posListener);
		}
	}

	/**
	 * 实现退款接口
	 *
	 * @param comName 端口
	 * @param amount 金额
	 * @param oldTrace 原订单唯一号
	 * @param posListener 回调函数
	 */
	public void refund(String comName, String amount, String oldTrace, final PosListener posListener) {
		this.posListener = posListener;
		if (isNewLand) {
			FastMoneyManage.openComm(getIPComPort(comName), 57600, 60);
			// Full refund: the original trace goes in the fifth argument and no QR code is sent.
			FastMoneyManage.sendRequest(FastMoneyManage.REFUND_ALL, getPosOrderID(), amount, "", oldTrace , "" ,"");
			FastMoneyManage.recvResp(posListener);
		}
	}

	/**
	 * The comName argument is ignored; FastMoneyManage.closeComm takes no port.
	 */
	public void close(String comName) {
		FastMoneyManage.closeComm();
	}

	/**
	 * 获取整数如：COM1-COM6返回值为1-6
	 * 
	 * @param comName 如:COM1-COM6
	 */
	private int getIPComPort(String comName) {
		// Every non-digit is stripped before parsing, so COM3 gives 3 and COM12 gives 12; a name
		// with no digits fails to parse and returns 0.
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(comName);
		Integer iPComPort = 0;
		try {
			iPComPort = Integer.valueOf(m.replaceAll("").trim());
		} catch (NumberFormatException e) {
		}
		return iPComPort;
	}

	private String getPosOrderID() {
		//时间戳加随机数
		long time = System.currentTimeMillis();
		// nextInt(999999)+1 gives 1 to 999999, appended with no padding, so the ID's length varies
		// with the random part.
		int number = new Random().nextInt(999999) + 1;
		return String.format("%s%s", time, number);
	}

	/**
	 * 统一回调接口
	 */
	public interface PosListener {

		void Success(String cmdId, RespInfoData respInfoData);

		void Fail(String cmdId);
	}

	public PosListener getPosListener() {
		return posListener;
	}

	public void setPosListener(PosListener posListener) {
		this.posListener = posListener;
	}

}
