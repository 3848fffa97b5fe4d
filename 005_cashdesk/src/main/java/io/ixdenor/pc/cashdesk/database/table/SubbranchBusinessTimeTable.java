/*
 * Binds the subbranch_business_time table to SubbranchBusinessTimeData, with an observable and no
 * sync actions. It lists the non-deleted time entries either by module key and type or by a fixed
 * type.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.SubbranchBusinessTimeData;

import java.util.ArrayList;

public class SubbranchBusinessTimeTable extends CateBaseTable<SubbranchBusinessTimeData> {


    public static final String TABLE_NAME = "subbranch_business_time";

    public SubbranchBusinessTimeTable(MixunDatabaseManager databaseManager)
    {
        super(databaseManager, TABLE_NAME, SubbranchBusinessTimeData.reflection);
        setTableObservable(new MXDataObservable());

    }


    /**
     * All three conditions must hold. type is passed as its decimal string, and the result
     * includes only non-deleted rows.
     */
    public ArrayList<SubbranchBusinessTimeData> getBusinessTimeByModuleKey(String moduleKey,int type)
    {
        return findDataListByKeyAndOperator(new String[]{"moduleKey = ?", "type = ?", "isDelete = ?"}, new String[]{moduleKey, String.valueOf(type), String.valueOf(MixunTableData.FALSE)});
    }
    
    /**
     * Ignores moduleKey and returns every non-deleted row of type 4.
     */
    public ArrayList<SubbranchBusinessTimeData>getDataByBusinessTime(){
        //type = 4 为营业时间
        return findDataListByKeyAndOperator(new String[]{"type = ?", "isDelete = ?"}, new String[]{String.valueOf(4), String.valueOf(MixunTableData.FALSE)});
    }

}
