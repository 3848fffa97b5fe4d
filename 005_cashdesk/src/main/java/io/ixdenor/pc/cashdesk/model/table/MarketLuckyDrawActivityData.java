/*
 * Holds one lucky-draw activity as a table row object: a name plus three integer settings, each
 * read and written through plain accessors. The no-argument constructor hands the class's single
 * static reflection descriptor to CateTableData, so every instance is built against the same
 * parsed class description.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

@SuppressWarnings("unused")
public class MarketLuckyDrawActivityData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MarketLuckyDrawActivityData
            .class);
    /**
     * Starts null, unlike the three int fields, which start at 0 explicitly, so reading the name
     * before it is set gives null.
     */
    private String activityName;
    private int status = 0;
    private int activityType = 0;
    private int activityLimit = 0;

    public MarketLuckyDrawActivityData() {
        super(reflection);
    }


    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setActivityLimit(int activityLimit) {
        this.activityLimit = activityLimit;
    }

    public int getActivityLimit() {
        return activityLimit;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getActivityType() {
        return activityType;
    }
}
