package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;

public class MemberLevelTable extends CateBaseTable<MemberLevelData> {

	public static final String TABLE_NAME = "member_level";

	public MemberLevelTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, MemberLevelData.reflection, -1, 24020);
	}

	/**
	 * Returns an empty string, never null, when no level has this id.
	 */
	public String findLevelNameById(long id){
		MemberLevelData data =findDataById(id);
		return data==null?"":data.getLevelName();
	}

}
