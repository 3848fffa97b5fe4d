/*
 * Gives access to the member_level table, which is synced from the Android side. It adds a name
 * lookup by level id.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;

public class MemberLevelTable extends CateBaseTable<MemberLevelData> {

	public static final String TABLE_NAME = "member_level";

	public MemberLevelTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, MemberLevelData.reflection, -1, SocketAction4Android.ACTION_SYNC_MEMBER_LEVEL_PC);
	}

	public String findLevelNameById(long id){
		// An unknown id yields the empty string instead of null.
		MemberLevelData data =findDataById(id);
		return data==null?"":data.getLevelName();
	}

}
