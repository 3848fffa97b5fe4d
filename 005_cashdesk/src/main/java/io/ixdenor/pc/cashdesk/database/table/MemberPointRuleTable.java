/*
 * Maps the member_point_rule table with -1 in both the update and sync slots, and adds no queries.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.MemberPointRule;

public class MemberPointRuleTable extends CateBaseTable<MemberPointRule> {

	public static final String TABLE_NAME = "member_point_rule";

	public MemberPointRuleTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper,TABLE_NAME, MemberPointRule.reflection, -1,-1);

	}

}
