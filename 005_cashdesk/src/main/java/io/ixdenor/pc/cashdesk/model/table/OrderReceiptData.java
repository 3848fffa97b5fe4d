/*
 * Holds one receipt record tied to a trade by tradeId, as a plain bean of numeric and string
 * fields that are read and written through accessors, with no logic of its own. The static
 * reflection is built once from this class and handed to the CateTableData constructor by every
 * new instance. The four buyer fields (title, number, address-phone, bank account) mirror the four
 * seller fields with the same suffixes. The payee, checker, drawer and remark strings follow them.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class OrderReceiptData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderReceiptData.class);

    /**
     * Links the receipt to its trade; it stays 0 until setTradeId is called, because a long field
     * defaults to zero.
     */
    private long tradeId;
    /**
     * Starts at 0 by the Java default, unlike the type and status fields of the trade and refund
     * records in this package, which start at 1.
     */
    private int status;
    /**
     * Every string field here starts as null rather than empty, so getters on a fresh record
     * return null, and callers that format or compare them need a null check.
     */
    private String receiptNumber;
    private String receiptCode;
    /**
     * The product detail is kept as one string on the receipt, not as linked detail records.
     */
    private String productDetail;
    private String buyTitle;
    private String buyNumber;
    private String buyAddressPhone;
    private String buyBankAccount;
    /**
     * These are the seller counterparts of the four buyer fields above, with the same types and
     * accessor shape.
     */
    private String saleTitle;
    private String saleNumber;
    private String saleAddressPhone;
    private String saleBankAccount;
    private String payee;
    private String checker;
    private String drawer;
    private String remark;

    /**
     * Only passes the shared class reflection to CateTableData; no field is set here.
     */
    public OrderReceiptData() {
        super(reflection);
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getReceiptCode() {
        return receiptCode;
    }

    public void setReceiptCode(String receiptCode) {
        this.receiptCode = receiptCode;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public String getBuyTitle() {
        return buyTitle;
    }

    public void setBuyTitle(String buyTitle) {
        this.buyTitle = buyTitle;
    }

    public String getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(String buyNumber) {
        this.buyNumber = buyNumber;
    }

    public String getBuyAddressPhone() {
        return buyAddressPhone;
    }

    public void setBuyAddressPhone(String buyAddressPhone) {
        this.buyAddressPhone = buyAddressPhone;
    }

    public String getBuyBankAccount() {
        return buyBankAccount;
    }

    public void setBuyBankAccount(String buyBankAccount) {
        this.buyBankAccount = buyBankAccount;
    }

    public String getSaleTitle() {
        return saleTitle;
    }

    public void setSaleTitle(String saleTitle) {
        this.saleTitle = saleTitle;
    }

    public String getSaleNumber() {
        return saleNumber;
    }

    public void setSaleNumber(String saleNumber) {
        this.saleNumber = saleNumber;
    }

    public String getSaleAddressPhone() {
        return saleAddressPhone;
    }

    public void setSaleAddressPhone(String saleAddressPhone) {
        this.saleAddressPhone = saleAddressPhone;
    }

    public String getSaleBankAccount() {
        return saleBankAccount;
    }

    public void setSaleBankAccount(String saleBankAccount) {
        this.saleBankAccount = saleBankAccount;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getChecker() {
        return checker;
    }

    public void setChecker(String checker) {
        this.checker = checker;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
