/*
 * Gives access to the member_recharge_setting table, which is synced from the Android side and has
 * its own MXDataObservable. Its query filters recharge settings by deletion flag and member level.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;

import java.util.ArrayList;

public class MemberRechargeSettingTable extends CateBaseTable<MemberRechargeSettingData>{

	public static final String TABLE_NAME = "member_recharge_setting";
	
	public MemberRechargeSettingTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, MemberRechargeSettingData.reflection,-1, SocketAction4Android.ACTION_SYNC_RECHARGE_SETTING);
		setTableObservable(new MXDataObservable());
	}
	
	public ArrayList<MemberRechargeSettingData> findDataByMemberLevelId(long levelId){
		ArrayList<MemberRechargeSettingData> datas = findDataListByKeyAndOperator(new String[]{" isDelete = ? ", " (memberLevelId = ? or memberLevelId = ?) "}, 
				new String[] { String.valueOf(MixunTableData.FALSE), String.valueOf(MixunTableData.FALSE), String.valueOf(levelId)});
		return datas;
	}

}
