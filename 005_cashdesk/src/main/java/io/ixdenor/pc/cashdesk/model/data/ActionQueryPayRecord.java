/*
 * One object serves as both request and reply: the query fields are sent, and the same type comes
 * back with recordList filled in. Every field has a non-null default, so a fresh instance can be
 * sent as-is.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.PayRecordData;

import java.util.ArrayList;

/**
 * 查询一个订单的线上支付记录（action 15）：请求带订单与支付方式，云端回复 recordList；username 为空表示本机的查询，否则转发给该账号的手机端（2162）。
 */
public class ActionQueryPayRecord {

    /**
     * A primitive long, so an unset order id is 0.
     */
    private long orderId;
    private String payType = "";
    private String moduleKey = "";
    private String username = "";
    /**
     * Starts as an empty list rather than null, so a reply with no records can be iterated without
     * a null check. setRecordList replaces the whole reference, and passing null would bring the
     * null case back.
     */
    private ArrayList<PayRecordData> recordList = new ArrayList<>();

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ArrayList<PayRecordData> getRecordList() {
        return recordList;
    }

    public void setRecordList(ArrayList<PayRecordData> recordList) {
        this.recordList = recordList;
    }
}
