/*
 * Holds the store's own profile as a CateTableData row of text fields: number, business name,
 * address, telephone, print logo, QR code and a local photo list, all stored as strings.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 门店资料（subbranch）。num 是门店编号，本机生成的 id 以 "10"+num 开头。
 */
public class SubbranchData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(SubbranchData.class);

    /**
     * Every text field starts as an empty string, so a new row reads "" rather than null for any
     * field until it is set.
     */
    private String num = "";
    /**
     * The print manager copies businessName, address and telephone into receipts, so empty values
     * print as empty text.
     */
    private String businessName = "";
    private String address = "";
    private String telephone = "";
    private String printLogo = "";
    private String qrcode = "";
    /**
     * Kept as one string even though it names a list; no splitting happens here.
     */
    private String localPhotoList = "";

    public SubbranchData() {
        super(reflection);
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPrintLogo() {
        return printLogo;
    }

    public void setPrintLogo(String printLogo) {
        this.printLogo = printLogo;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getLocalPhotoList() {
        return localPhotoList;
    }

    public void setLocalPhotoList(String localPhotoList) {
        this.localPhotoList = localPhotoList;
    }
}
