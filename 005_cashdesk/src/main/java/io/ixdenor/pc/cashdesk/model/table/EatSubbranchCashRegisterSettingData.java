/*
 * Holds a store's vice screen display settings, its logo, color and background, as strings in a
 * CateTableData row with plain accessors.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class EatSubbranchCashRegisterSettingData extends CateTableData {

    /**
     * Parsed once at class load; the constructor passes it to CateTableData.
     */
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(EatSubbranchCashRegisterSettingData.class);
    /**
     * All three start as empty strings, so their getters return "" rather than null until set.
     */
    private String viceScreenLogo = "";
    private String viceScreenColor = "";
    private String viceScreenBg = "";

    public EatSubbranchCashRegisterSettingData() {
        super(reflection);
    }

    public String getViceScreenLogo() {
        return viceScreenLogo;
    }

    public void setViceScreenLogo(String viceScreenLogo) {
        this.viceScreenLogo = viceScreenLogo;
    }

    public String getViceScreenColor() {
        return viceScreenColor;
    }

    public void setViceScreenColor(String viceScreenColor) {
        this.viceScreenColor = viceScreenColor;
    }

    public String getViceScreenBg() {
        return viceScreenBg;
    }

    public void setViceScreenBg(String viceScreenBg) {
        this.viceScreenBg = viceScreenBg;
    }
}
