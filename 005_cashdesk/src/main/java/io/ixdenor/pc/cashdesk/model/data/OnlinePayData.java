/*
 * Describes one online payment attempt: trade and order ids, the pay total as text, an auth code,
 * a user name, a pay type and a module key. It also holds a countdown that starts at 60 and drops
 * by one with each minusCountDown call.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class OnlinePayData {
	private long tradeId;
	private long orderId;
	/**
	 * The total is kept as text, so callers parse it before doing any arithmetic.
	 */
	private String wxPayTotal;
	private String authCode;
	private String username = "";
	private String payType;
	private String moduleKey;
	/**
	 * The countdown has no lower bound. After 60 calls to minusCountDown it reaches 0, and further
	 * calls make it negative, so callers check the value themselves.
	 */
	private int countDown = 60;

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public int getCountDown() {
		return countDown;
	}

	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getOrderId() {
		return orderId;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public String getWxPayTotal() {
		return wxPayTotal;
	}

	public void setWxPayTotal(String wxPayTotal) {
		this.wxPayTotal = wxPayTotal;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayType() {
		return payType;
	}

	/**
	 * Decrements by exactly one without a lock.
	 */
	public void minusCountDown() {
		this.countDown = this.countDown - 1;
	}
}
