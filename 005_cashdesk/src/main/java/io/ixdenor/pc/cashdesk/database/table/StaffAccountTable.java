/*
 * Looks up staff accounts in the staff_account table by account, card or id, and lists the
 * accounts allowed to log in. Permission checks treat permissionList as text and test it with
 * LOCATE, so a permission name counts as present wherever it appears as a substring. Single-row
 * lookups return null when nothing matches, or a fallback of "" or 0 where the method says so. The
 * table has an observable and an Android sync action but no upload action.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;

import java.util.ArrayList;

public class StaffAccountTable extends CateBaseTable<StaffAccountData> {

    public static final String TABLE_NAME = "staff_account";

    public StaffAccountTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper,TABLE_NAME,StaffAccountData.reflection,-1,SocketAction4Android.ACTION_SYNC_STAFF_ACCOUNT_DATA);
        setTableObservable(new MXDataObservable());
    }




    /**
     * Filters on the literal "0" for isDelete, where the other queries use MixunTableData.FALSE,
     * and passes "account" as the third argument to findDataListByKey.
     */
    public ArrayList<StaffAccountData> getAllServerLoginAccount(){
        return findDataListByKey("isDelete","0","account");
    }
    public StaffAccountData findDataByAccount(String account)
    {
        return findDataByKey("account",account);
    }


    /**
     * Passes "pwd" as a third argument to the lookup and reads only getPwd from the result.
     * Returns null when no row matches the account.
     */
    public String findPasswordByAccount(String account)
    {
        StaffAccountData data = findDataByKey("account",account,"pwd");
        return data == null ? null : data.getPwd();
    }

    /**
     * Same as findPasswordByAccount, but keyed on the card column.
     */
    public String findPasswordByCard(String card)
    {
        StaffAccountData data = findDataByKey("card",card,"pwd");
        return data == null ? null : data.getPwd();
    }

    /**
     * An id of 0 returns "" without querying. An unknown id also yields "", so callers cannot tell
     * the two apart from the result.
     */
    public String findNameById(long id)
    {
        if(id==0)
            return "";
        StaffAccountData data = findDataByKey("id",id);
        if(data==null)
            return "";
        return data.getRealName();
    }

    public ArrayList<String> getAllClientLoginAccount(){
       ArrayList<String> arrayList=new ArrayList<>();
        // Collects the accounts whose permissionList contains "login_phone" and that are not
        // deleted.
        ArrayList<StaffAccountData> staffAccountDataArrayList =  findDataListByKeyAndOperator(new String[]{"LOCATE(?, permissionList) > 0"," isDelete=?"}
                ,new String[]{"login_phone",String.valueOf(MixunTableData.FALSE)});
        for (StaffAccountData data : staffAccountDataArrayList) {
            arrayList.add(data.getAccount());
        }
        // Drops the currently logged-in staff member's account, if there is one.
        // ArrayList.remove(Object) removes only the first equal entry.
        if(CateSerializableManager.getInstance().getCurStaffAccountData() != null)
            arrayList.remove(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
        return arrayList;

    }

    public StaffAccountData findStaffAccountByAccount(String account)
    {
        return findDataByKey("account",account);

    }

    public StaffAccountData findStaffAccountByCard(String card){
        return findDataByKey("card",card);
    }

    public StaffAccountData findStaffpermissionListByAccount(String account){
        return findDataByKey("account",account);
    }

    public StaffAccountData findStaffpermissionListBycard(String card){
        return findDataByKey("card",card);
    }

    /**
     * Returns 0 when no row has this account.
     */
    public long findUserId(String account){
        StaffAccountData data = findDataByKey("account",account);
        return data == null ? 0 : data.getId();
    }

    /**
     * Same permission test as getAllClientLoginAccount, with "login_server", but returns the full
     * records and keeps the current user.
     */
    public ArrayList<StaffAccountData> getAllDataListCanLoginServer(){
        return findDataListByKeyAndOperator(new String[]{"LOCATE(?, permissionList) > 0"," isDelete=?"}
                ,new String[]{"login_server",String.valueOf(MixunTableData.FALSE)});
    }
}
