/*
 * Records one member's lucky-draw entry: the activity, member and products it concerns, the
 * product name, and two integer flags for the win result and status. As in the other table classes
 * here, one static reflection descriptor is parsed once when the class loads and passed to the
 * CateTableData constructor by every instance.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

@SuppressWarnings("unused")
public class MarketLuckyDrawRecordData extends CateTableData {
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MarketLuckyDrawRecordData
            .class);
    /**
     * The four ids are primitive longs, so an unset id reads as 0 rather than null.
     */
    private long activityId;
    private long memberId;
    private long drawProductId;
    private long productId;
    /**
     * The only reference field, so productName is null until set.
     */
    private String productName;
    /**
     * An int rather than a boolean, and setIsWin stores any value given without checking it.
     */
    private int isWin;
    private int status;

    public MarketLuckyDrawRecordData() {
        super(reflection);
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getDrawProductId() {
        return drawProductId;
    }

    public void setDrawProductId(long drawProductId) {
        this.drawProductId = drawProductId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getIsWin() {
        return isWin;
    }

    public void setIsWin(int isWin) {
        this.isWin = isWin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
