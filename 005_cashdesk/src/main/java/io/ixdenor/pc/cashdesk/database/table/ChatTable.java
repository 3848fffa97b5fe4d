/*
 * Stores chat messages in chat_data and, when a message is inserted through initData, fans it out
 * to its receivers. After the base insert, each receiver gets a ChatIsReceive row. If the socket
 * server named "server" has a worker for that receiver's unique key, the message is also written
 * to it straight away as a chat-submit packet. Receivers with no worker get only the stored row.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.server.MixunServerController;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.ChatData;
import io.ixdenor.pc.cashdesk.model.table.ChatIsReceive;

import java.util.ArrayList;

/**
 * 聊天记录表
 *
 */
public class ChatTable extends CateBaseTable<ChatData>
{
    public static final String TABLE_NAME = "chat_data";
    
    public ChatTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, ChatData.reflection);
    }
    
    @Override
    public void initData(ChatData data)
    {
        // The base insert runs first, before any receiver row is written or any packet is sent.
        super.initData(data);
        ArrayList<ChatIsReceive> isReceive = data.getAllReceiver();
        for (ChatIsReceive chatIsReceive : isReceive)
        {
            //插入聊天被分发记录
            CateAppManager.getInstance().getCateTableManager().getChatIsReceiveTable().initData(chatIsReceive);
            
            //处理发送到几个用户
            MixunServerController server = MixunSocketMain.getInstance().getServer("server");
            // A missing server or worker skips only the push; the ChatIsReceive row has already
            // been stored above.
            if (server != null)
            {
                MixunServerWorker worker = server.findWorkerByUniqueKey(chatIsReceive.getReceiver());
                if (worker != null)
                {
                    //如果接收人已连接，则直接发送到接收者
                    worker.writeJsonData(new MixunSocketData().setData(data)
                                                              .setAction(SocketAction4Android.ACTION_CHAT_DATA_SUBMIT));
                }
            }
        }
    }
    
}
