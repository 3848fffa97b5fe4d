/*
 * Carries three cash-register settings as strings: viceScreenLogo, viceScreenColor and
 * viceScreenBg. Each defaults to an empty string rather than null, so readers need no null check
 * before a setter runs. The constructor passes this class's reflection descriptor to
 * CateTableData, as the other table models in this package do.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

public class EatSubbranchCashRegisterSettingData extends CateTableData {
	@MXNotReflection
	final public static MXClassReflection reflection = MXClassParser
			.getClassReflection(EatSubbranchCashRegisterSettingData.class);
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
