/*
 * Maps buyer_record rows to BuyerRecordData and registers the buyer-record upload action with the
 * base class. It adds no queries.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.BuyerRecordData;

/**
 * 购买者充值或退款记录表
 *
 */
public class BuyerRecordTable extends CateBaseTable<BuyerRecordData>
{
    public static final String TABLE_NAME = "buyer_record";
    
    public BuyerRecordTable(MixunDatabaseManager databaseHelper)
    {
        // -1 is passed where AppNoticeTable supplies an Android sync action.
        super(databaseHelper, TABLE_NAME, BuyerRecordData.reflection, SocketAction4Internet.ACTION_UPLOAD_BUYER_RECORD, -1);
    }
    
}
