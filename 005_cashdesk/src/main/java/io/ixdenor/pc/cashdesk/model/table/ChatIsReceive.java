/*
 * Row linking one chat record, by chatDataId, to a receiver string with an integer isReceive flag.
 * All three fields are plain values with no checks: isReceive starts at 0, chatDataId at 0 and
 * receiver at null.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class ChatIsReceive extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ChatIsReceive.class);

    private long chatDataId;
    private String receiver;
    private int isReceive;

    public ChatIsReceive() {
        super(reflection);
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(int isReceive) {
        this.isReceive = isReceive;
    }

    public long getChatDataId() {
        return chatDataId;
    }

    public void setChatDataId(long chatDataId) {
        this.chatDataId = chatDataId;
    }
}
