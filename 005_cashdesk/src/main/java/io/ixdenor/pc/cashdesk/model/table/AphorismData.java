/*
 * Table row holding one aphorism text. Its MXClassReflection is built once when the class loads
 * and is handed to the CateTableData constructor by every new instance.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class AphorismData extends CateTableData {

	@MXNotReflection
	public static final MXClassReflection reflection = MXClassParser.getClassReflection(AphorismData.class);

	private String aphorismDetail;

	public AphorismData() {
		super(reflection);
	}

	public void setAphorismDetail(String aphorismDetail) {
		this.aphorismDetail = aphorismDetail;
	}

	public String getAphorismDetail() {
		return aphorismDetail;
	}

}
