/*
 * Builds the fixed-width request string sent to the POS terminal. Callers set fields through
 * chained setters, each returning this, and then call sendRequestStr. That call first pads the
 * fields in place to their widths and then joins all twelve with no separator. Because the padding
 * changes the fields themselves, getters called after a send return the padded values.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsDateTime;

public class ReqInfoData {
    private String transType = "";
    private String amount = "";//12
    /**
     * Default value used until setPosid is called; it is already 8 characters long.
     */
    private String posid = "13000696";//8
    private String operatorID = "0001";//4
    /**
     * Placeholder only: initDataRule always overwrites it with the current time before the string
     * is built.
     */
    private String transTime = "1123143355";//10
    private String orderID = "";//20
    private String oldTrace = "";//6
    private String oldDateTime = "";//10
    private String oldAuthcode = "";//6
    private String remark = "";//20
    private String oldRefnum = "";//12
    private String qrInfo = "";//40

    /**
     * The order of the format arguments sets the position of each field in the request, so
     * reordering them shifts every field after the change.
     */
    public String sendRequestStr() {
        initDataRule();

        // transType and operatorID are not padded, so their own lengths feed straight into the
        // offsets of every later field.
        return String.format("%s%s%s%s%s%s%s%s%s%s%s%s", transType, amount, posid, operatorID, transTime, orderID, oldTrace, oldDateTime, oldAuthcode, remark, oldRefnum, qrInfo);
    }

    /**
     * Stamps the time as MMddHHmmss, which is 10 characters, and pads every other field except
     * transType and operatorID. Running it twice changes nothing more, because fields that already
     * reach their width are not padded again.
     */
    private void initDataRule() {
        transTime = MXUtilsDateTime.getCurrentDate("MMddHHmmss");
        // Right-aligns the amount with leading zeros: "100" becomes "000000000100".
        amount = appendZero(amount, 12);
        // Text fields are left-aligned and filled with trailing spaces: an empty orderID becomes
        // 20 spaces.
        posid = appendSpace(posid, 8);
        orderID = appendSpace(orderID, 20);
        oldTrace = appendSpace(oldTrace, 6);
        oldDateTime = appendSpace(oldDateTime, 10);
        oldAuthcode = appendSpace(oldAuthcode, 6);
        remark = appendSpace(remark, 20);
        oldRefnum = appendSpace(oldRefnum, 12);
        qrInfo = appendSpace(qrInfo, 40);

    }

    /**
     * 在字符串前补0
     */
    private String appendZero(String string, int dex) {
        // Adds one leading zero per missing character. A string already at or over dex comes back
        // unchanged, not truncated.
        for (int i = string.length(); i < dex; i++) {
            string = "0" + string;
        }
        return string;
    }

    /**
     * 在字符串后补空格
     */
    private String appendSpace(String string, int dex) {
        // Same length rule as appendZero, but fills at the end with spaces; longer input is kept
        // whole.
        for (int i = string.length(); i < dex; i++) {
            string = string + " ";
        }
        return string;
    }

    public String getTransType() {
        return transType;
    }

    public ReqInfoData setTransType(String transType) {
        this.transType = transType;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public ReqInfoData setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getPosid() {
        return posid;
    }

    public ReqInfoData setPosid(String posid) {
        this.posid = posid;
        return this;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public ReqInfoData setOperatorID(String operatorID) {
        this.operatorID = operatorID;
        return this;
    }

    public String getTransTime() {
        return transTime;
    }

    public ReqInfoData setTransTime(String transTime) {
        this.transTime = transTime;
        return this;
    }

    public String getOrderID() {
        return orderID;
    }

    public ReqInfoData setOrderID(String orderID) {
        this.orderID = orderID;
        return this;
    }

    public String getOldTrace() {
        return oldTrace;
    }

    public ReqInfoData setOldTrace(String oldTrace) {
        this.oldTrace = oldTrace;
        return this;
    }

    public String getOldDateTime() {
        return oldDateTime;
    }

    public ReqInfoData setOldDateTime(String oldDateTime) {
        this.oldDateTime = oldDateTime;
        return this;
    }

    public String getOldAuthcode() {
        return oldAuthcode;
    }

    public ReqInfoData setOldAuthcode(String oldAuthcode) {
        this.oldAuthcode = oldAuthcode;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public ReqInfoData setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getOldRefnum() {
        return oldRefnum;
    }

    public ReqInfoData setOldRefnum(String oldRefnum) {
        this.oldRefnum = oldRefnum;
        return this;
    }

    public String getQrInfo() {
        return qrInfo;
    }

    public ReqInfoData setQrInfo(String qrInfo) {
        this.qrInfo = qrInfo;
        return this;
    }
}
