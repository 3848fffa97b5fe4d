/*
 * Maps one notice row, holding a title, the content, a read flag and the user who read it. The
 * constructor passes this class's shared reflection metadata to the base table type. All text
 * fields start empty and the numeric fields start at 0, so a new notice begins unread with no
 * reader recorded.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 收银站的消息通知（app_notice），isRead 为 TRUE 表示已读，userName 记录阅读人。
 */
public class AppNoticeData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(AppNoticeData.class);

    private String title = "";
    private String content = "";
    /**
     * Starts at 0, so a newly created notice is unread.
     */
    private int isRead;
    /**
     * Reader's id; 0 until someone reads the notice, and it is paired with userName.
     */
    private long userId;
    private String userName = "";

    public AppNoticeData() {
        super(reflection);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
