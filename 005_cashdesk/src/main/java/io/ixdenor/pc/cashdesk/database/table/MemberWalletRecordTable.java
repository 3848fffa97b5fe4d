/*
 * Binds the member_wallet_record table to MemberWalletRecordData through its reflection
 * descriptor. It passes an internet upload action, and -1 in the slot where other tables pass an
 * Android sync action.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;

public class MemberWalletRecordTable extends CateBaseTable<MemberWalletRecordData> {

    public final static String TABLE_NAME = "member_wallet_record";

    public MemberWalletRecordTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, MemberWalletRecordData.reflection, SocketAction4Internet.ACTION_UPLOAD_MEMBER_WALLET, -1);
    }

}
