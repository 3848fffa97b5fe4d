/*
 * Gives access to the credit user table with internet update and Android sync actions. Users are
 * searched by partial name, partial phone, or both, and looked up by exact phone or exact name.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;

import java.util.ArrayList;

public class CreditUserTable extends CateBaseTable<CreditUserData> {

	public static final String TABLE_NAME = "creditUser";
	
	public CreditUserTable(MixunDatabaseManager databaseHelper) {
		super(databaseHelper,TABLE_NAME, CreditUserData.reflection, SocketAction4Internet.ACTION_UPDATE_CREDIT_USER,SocketAction4Android.ACTION_SYNC_CREDIT_USER);
	}
	
	public ArrayList<CreditUserData> findataListByNameOrPhone(String name,String phone){
		// name and phone must be non-null. An empty name searches by phone only, an empty phone
		// searches by name only, and otherwise both must match.
		if(name.isEmpty()) {
			// LOCATE returns the 1-based position of the text inside the cast column, so > 0 means
			// a partial match. For example, "138" matches cellphone 13800001111 at position 1.
			return findDataListByKeyAndOperator(new String[] {"LOCATE(?, CAST(cellphone AS CHAR(20))) > 0"}, new String[] { phone });
		}else if(phone.isEmpty()) {
			return findDataListByKeyAndOperator(new String[] {"LOCATE(?, CAST(username AS CHAR(50))) > 0"}, new String[] { name });
		}else {
			// Both placeholders sit in one condition string, so name and phone must be bound in
			// that order.
			return findDataListByKeyAndOperator(new String[] {"LOCATE(?, CAST(username AS CHAR(50))) > 0 and LOCATE(?, CAST(cellphone AS CHAR(20))) > 0"}, new String[] { name, phone });
		}
	}
	
	public CreditUserData findDataPhone(String phone)
	{
		// This is an exact match on the whole cellphone value, unlike the partial search above.
		return findDataByKey("cellphone", phone);
	}
	
	public CreditUserData findDataByName(String name){
		
		return findDataByKey("username",name);
	}

}
