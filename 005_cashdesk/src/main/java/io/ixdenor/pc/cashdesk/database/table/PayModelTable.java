/*
 * Looks up payment methods in pay_model. The table is registered with an incoming sync action and
 * -1 in the upload-action position, and gets its own MXDataObservable.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;

import java.util.ArrayList;

public class PayModelTable extends CateBaseTable<PayModelData> {

    public static final String TABLE_NAME = "pay_model";

    public PayModelTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, PayModelData.reflection, -1, SocketAction4Android.ACTION_SYNC_PAY_MODEL);

        setTableObservable(new MXDataObservable());
    }

    /**
     * Only a row that is in use and not deleted counts. When no such row exists, an empty string
     * is returned instead of null.
     */
    public String getPayName(String payType){
        PayModelData data = findDataByKey(new String[]{"payType","isUse","isDelete"}, new String[]{payType, String.valueOf(MixunTableData.TRUE),String.valueOf(MixunTableData.FALSE)});
        if (data!=null){
            return  data.getPayName();
        }
        return "";
    }

    public PayModelData findPayModeByPayType(String payType){
        // Matches payType alone, so unlike getPayName it may return a row that is not in use or is
        // deleted.
        return findDataByKey("payType",payType);
    }

    public ArrayList<PayModelData> findOtherPayModel(){
        // Returns non-system models only; isUse and isDelete are not checked.
        return findDataListByKey("isSystem",String.valueOf(MixunTableData.FALSE));
    }

}
