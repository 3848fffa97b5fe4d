/*
 * Maps the member_address table through the short CateBaseTable constructor with no extra queries.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.MemberAddressData;

public class MemberAddressTable extends CateBaseTable<MemberAddressData> {

	public static final String TABLE_NAME = "member_address";

	public MemberAddressTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, MemberAddressData.reflection);
	}

}
