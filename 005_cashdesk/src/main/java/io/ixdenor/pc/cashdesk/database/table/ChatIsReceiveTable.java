/*
 * Keeps one chat_is_receive row per chat message and receiver. It can list a receiver's rows whose
 * isReceive flag is still MixunTableData.FALSE.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.ChatIsReceive;

import java.util.ArrayList;

/**
 * 单个聊天接收记录状态表
 *
 */
public class ChatIsReceiveTable extends CateBaseTable<ChatIsReceive>
{
    public static final String TABLE_NAME = "chat_is_receive";
    
    public ChatIsReceiveTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, ChatIsReceive.reflection);
    }
    
    public ArrayList<ChatIsReceive> findNotReceiveData(String account)
    {
        // Both columns are matched by equality, with each key paired to the value at the same
        // index. ChatTable.initData is where these rows are inserted.
        return findDataListByKey(new String[]
        { "receiver", "isReceive" }, new String[]
        { account, String.valueOf(MixunTableData.FALSE) });
    }
    
}
