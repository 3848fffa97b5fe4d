/*
 * Maps the member_info table with an internet upload action and an Android sync action, and
 * attaches its own MXDataObservable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

public class MemberInfoTable extends CateBaseTable<MemberInfoData> {

	public static final String TABLE_NAME = "member_info";

	public MemberInfoTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, MemberInfoData.reflection, SocketAction4Internet.ACTION_UPLOAD_MEMBER_INFORMATION,SocketAction4Android.ACTION_SYNC_MEMBER_DATA);
		setTableObservable(new MXDataObservable());
	}

}
