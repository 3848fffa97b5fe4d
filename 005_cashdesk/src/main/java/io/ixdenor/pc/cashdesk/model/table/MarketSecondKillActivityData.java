/*
 * Maps one flash-sale activity row, holding its name and a status code. The constructor hands the
 * class's shared reflection metadata to the base table type.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 秒杀活动（market_second_kill_activity），status 为 1 时抢购中。
 */
public class MarketSecondKillActivityData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MarketSecondKillActivityData.class);

    private String activityName = "";
    /**
     * Starts at 0; only the value 1 is given a meaning in the class comment.
     */
    private int status;

    public MarketSecondKillActivityData() {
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
}
