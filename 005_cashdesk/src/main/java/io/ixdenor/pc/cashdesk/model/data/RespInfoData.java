/*
 * Parses the fixed-width response from the POS terminal into twelve text fields, cutting each one
 * from a set byte range. One constructor takes a String and encodes it with the platform default
 * charset; the other takes raw bytes and decodes each slice as GBK. Both use the same 146-byte
 * layout. Padding is not trimmed, so fields keep their trailing spaces or leading zeros.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class RespInfoData {
    //pos机返回的数据
    private String transType;
    private String responseCode;
    private String cardID;
    private String cardType;
    private String sysReference;
    private String transTime;
    private String amount;
    private String trace;
    private String authcode;
    private String teminalId;
    private String errorInfo;
    private String remark;

    /**
     * Slices the bytes of the default-charset encoding, so a multi-byte character in the reply can
     * move later fields if the device sent GBK.
     */
    public RespInfoData(String respInfo) {
        byte[] byteRespIn = respInfo.getBytes();
        //pos机返回的数据
        byteRespIn = respInfo.getBytes();
        // Offsets run back to back. The widths are 2 for the transaction type, 2 for the response
        // code, 10 and 10 for the card id and type, 12 for the reference, 10 for the time, 12 for
        // the amount, 6 for the trace, 6 for the auth code, 8 for the terminal id, 48 for the
        // error text and 20 for the remark, 146 bytes in total.
        transType = new String(Arrays.copyOfRange(byteRespIn, 0, 2));
        responseCode = new String(Arrays.copyOfRange(byteRespIn, 2, 4));
        cardID = new String(Arrays.copyOfRange(byteRespIn, 4, 14));
        cardType = new String(Arrays.copyOfRange(byteRespIn, 14, 24));
        sysReference = new String(Arrays.copyOfRange(byteRespIn, 24, 36));
        transTime = new String(Arrays.copyOfRange(byteRespIn, 36, 46));
        amount = new String(Arrays.copyOfRange(byteRespIn, 46, 58));
        trace = new String(Arrays.copyOfRange(byteRespIn, 58, 64));
        authcode = new String(Arrays.copyOfRange(byteRespIn, 64, 70));
        teminalId = new String(Arrays.copyOfRange(byteRespIn, 70, 78));
        errorInfo = new String(Arrays.copyOfRange(byteRespIn, 78, 126));
        // Arrays.copyOfRange pads with zero bytes when the input ends inside a range, and throws
        // when a range starts past the end. An input shorter than 146 bytes therefore gives NUL
        // characters or an exception.
        remark = new String(Arrays.copyOfRange(byteRespIn, 126, 146));

    }

    /**
     * Decodes each slice separately as GBK, so a two-byte character split across a field boundary
     * decodes wrongly in both fields.
     */
    public RespInfoData(byte[] byteRespIn) {
        //pos机返回的数据
        try {
            transType = new String(Arrays.copyOfRange(byteRespIn, 0, 2), "GBK");
            responseCode = new String(Arrays.copyOfRange(byteRespIn, 2, 4), "GBK");
            cardID = new String(Arrays.copyOfRange(byteRespIn, 4, 14), "GBK");
            cardType = new String(Arrays.copyOfRange(byteRespIn, 14, 24), "GBK");
            sysReference = new String(Arrays.copyOfRange(byteRespIn, 24, 36), "GBK");
            transTime = new String(Arrays.copyOfRange(byteRespIn, 36, 46), "GBK");
            amount = new String(Arrays.copyOfRange(byteRespIn, 46, 58), "GBK");
            trace = new String(Arrays.copyOfRange(byteRespIn, 58, 64), "GBK");
            authcode = new String(Arrays.copyOfRange(byteRespIn, 64, 70), "GBK");
            teminalId = new String(Arrays.copyOfRange(byteRespIn, 70, 78), "GBK");
            errorInfo = new String(Arrays.copyOfRange(byteRespIn, 78, 126), "GBK");
            remark = new String(Arrays.copyOfRange(byteRespIn, 126, 146), "GBK");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getSysReference() {
        return sysReference;
    }

    public void setSysReference(String sysReference) {
        this.sysReference = sysReference;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public String getTeminalId() {
        return teminalId;
    }

    public void setTeminalId(String teminalId) {
        this.teminalId = teminalId;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
