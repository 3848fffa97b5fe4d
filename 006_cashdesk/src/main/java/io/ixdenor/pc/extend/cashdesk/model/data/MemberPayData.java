/*
 * Carries the state of one member payment: the ActionMemberPay that starts it, the checkout data,
 * the orders and their detail lines, the resulting trade and its detail lines, the paying member
 * and the paid info. succeed starts false and isPrintCheckout starts true, so a new object reads
 * as not yet paid but still due a checkout print unless a setter changes that. The list and object
 * fields have no initialiser and stay null until set.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class MemberPayData {
  private ActionMemberPay actionMemberPay;
  private VoidCheckoutData checkoutData;
  private boolean succeed = false;
  private boolean isPrintCheckout = true;
  private ArrayList<OrderInfoData> orderInfoDatas;
  private OrderTradeData orderTradeData;
  /**
   * The refund amount is held as text with a two-decimal default, so callers must parse it before
   * doing arithmetic.
   */
  private String refundAmount = "0.00";
  private String ip = "";
  private ArrayList<OrderDetailData> orderDetailDatas;
  private ArrayList<OrderTradeDetailData> tradeDetailList;

  private MemberInfoData payMember;
  /**
   * A plain flag, false by default. Its accessors are isHybridPay and setHybridPay, following the
   * boolean bean naming used by the other flags here.
   */
  private boolean isHybridPay = false;
  private PaidInfoData paidInfoData;

  public PaidInfoData getPaidInfoData() {
    return this.paidInfoData;
  }

  public void setPaidInfoData(PaidInfoData paidInfoData) {
    this.paidInfoData = paidInfoData;
  }

  public void setPayMember(MemberInfoData payMember) {
    this.payMember = payMember;
  }

  public MemberInfoData getPayMember() {
    return this.payMember;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public String getIp() {
    return this.ip;
  }

  public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
    this.tradeDetailList = tradeDetailList;
  }

  public ArrayList<OrderTradeDetailData> getTradeDetailList() {
    return this.tradeDetailList;
  }

  public ActionMemberPay getActionMemberPay() {
    return this.actionMemberPay;
  }

  public void setActionMemberPay(ActionMemberPay actionMemberPay) {
    this.actionMemberPay = actionMemberPay;
  }

  public VoidCheckoutData getCheckoutData() {
    return this.checkoutData;
  }

  public void setCheckoutData(VoidCheckoutData checkoutData) {
    this.checkoutData = checkoutData;
  }

  public boolean isSucceed() {
    return this.succeed;
  }

  public void setSucceed(boolean succeed) {
    this.succeed = succeed;
  }

  public boolean isPrintCheckout() {
    return this.isPrintCheckout;
  }

  public void setPrintCheckout(boolean isPrintCheckout) {
    this.isPrintCheckout = isPrintCheckout;
  }

  public ArrayList<OrderInfoData> getOrderInfoDatas() {
    return this.orderInfoDatas;
  }

  public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
    this.orderInfoDatas = orderInfoDatas;
  }

  public OrderTradeData getOrderTradeData() {
    return this.orderTradeData;
  }

  public void setOrderTradeData(OrderTradeData orderTradeData) {
    this.orderTradeData = orderTradeData;
  }

  public String getRefundAmount() {
    return this.refundAmount;
  }

  public void setRefundAmount(String refundAmount) {
    this.refundAmount = refundAmount;
  }

  public ArrayList<OrderDetailData> getOrderDetailDatas() {
    return this.orderDetailDatas;
  }

  public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
    this.orderDetailDatas = orderDetailDatas;
  }

  public boolean isHybridPay() {
    return this.isHybridPay;
  }

  public void setHybridPay(boolean isHybridPay) {
    this.isHybridPay = isHybridPay;
  }
}
