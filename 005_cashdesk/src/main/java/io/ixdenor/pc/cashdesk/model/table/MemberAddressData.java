/*
 * Maps one saved delivery address of a member, split into province, city, district and the
 * street-level address. Each part starts empty, so joining the parts into one line never meets a
 * null unless a setter was given null.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 会员的收货地址（member_address）。
 */
public class MemberAddressData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MemberAddressData.class);

    /**
     * The address is kept as four separate text fields; callers join them when they need a single
     * line.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * Remaining detail below district level; empty until set.
     */
    private String address = "";

    public MemberAddressData() {
        super(reflection);
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
