/*
 * Maps one chat message row and carries its per-receiver records in a list that starts empty. The
 * constructor hands the class's shared reflection metadata to the base table type.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.util.ArrayList;

/**
 * 手机端之间的聊天消息（chat_data），allReceiver 是每个接收人一条的接收记录。
 */
public class ChatData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ChatData.class);

    /**
     * Starts as an empty list, so callers can add to it without a null check; this holds only
     * until the setter replaces it, possibly with null. It carries the same annotation as the
     * static metadata field.
     */
    @MXNotReflection
    private ArrayList<ChatIsReceive> allReceiver = new ArrayList<>();

    public ChatData() {
        super(reflection);
    }

    public ArrayList<ChatIsReceive> getAllReceiver() {
        return allReceiver;
    }

    public void setAllReceiver(ArrayList<ChatIsReceive> allReceiver) {
        this.allReceiver = allReceiver;
    }
}
