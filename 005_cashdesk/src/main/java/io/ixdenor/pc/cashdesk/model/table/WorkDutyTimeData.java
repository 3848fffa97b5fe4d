/*
 * Describes one duty shift and its handover: the user going on duty and the one handing over,
 * start and end timestamps, how often its summary was printed and the id of its main work record.
 * fastjson writes start and end in the yyyy-MM-dd HH:mm:ss pattern, and both begin at the
 * inherited DEFAULT_TIME instead of null. The work record list and member recharge data carry the
 * MXNotReflection marker, unlike the other instance fields. The list is also kept out of JSON
 * output by its accessors.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.data.MemberRechargeData;

import java.sql.Timestamp;
import java.util.ArrayList;

public class WorkDutyTimeData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(WorkDutyTimeData.class);

    public WorkDutyTimeData() {
        super(reflection);
    }

    //上班用户id
    private long userId = 0;

    //交班用户id
    private long handoverUserId = 0;

    //操作用户名
    private String username;

    //交接用户名
    private String handoverUsername;

    //开始日期
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp startTime = DEFAULT_TIME;

    //结束日期
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp endTime = DEFAULT_TIME;

    //营业记录
    @MXNotReflection
    private ArrayList<WorkRecordData> workRecordDatas = new ArrayList<>();

    //打印次数
    private int printCount = 0;

    //充值记录
    @MXNotReflection
    private MemberRechargeData memberRechargeData;

    //主营业记录
    private long mainWorkRecordId = 0;

    /**
     * Starts null, like both user names, while the ids and print count start at 0, so readers of
     * these strings must allow for null.
     */
    private String makeSumarryDetail;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getHandoverUserId() {
        return handoverUserId;
    }

    public void setHandoverUserId(long handoverUserId) {
        this.handoverUserId = handoverUserId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHandoverUsername() {
        return handoverUsername;
    }

    public void setHandoverUsername(String handoverUsername) {
        this.handoverUsername = handoverUsername;
    }

    /**
     * Returns DEFAULT_TIME, not null, until a start time is set.
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    /**
     * serialize=false on this setter and on the getter below keeps the record list out of fastjson
     * output; the list still starts empty, not null.
     */
    @JSONField(serialize = false)
    public void setWorkRecordDatas(ArrayList<WorkRecordData> workRecordDatas) {
        this.workRecordDatas = workRecordDatas;
    }

    @JSONField(serialize = false)
    public ArrayList<WorkRecordData> getWorkRecordDatas() {
        return workRecordDatas;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public int getPrintCount() {
        return printCount;
    }

    /**
     * Adds one per call with no upper bound; setPrintCount can reset or overwrite the tally.
     */
    public void plusPrintCount() {
        this.printCount++;
    }

    public void setMemberRechargeData(MemberRechargeData memberRechargeData) {
        this.memberRechargeData = memberRechargeData;
    }

    public MemberRechargeData getMemberRechargeData() {
        return memberRechargeData;
    }

    public void setMainWorkRecordId(long mainWorkRecordId) {
        this.mainWorkRecordId = mainWorkRecordId;
    }

    public long getMainWorkRecordId() {
        return mainWorkRecordId;
    }

    public void setMakeSumarryDetail(String makeSumarryDetail) {
        this.makeSumarryDetail = makeSumarryDetail;
    }

    public String getMakeSumarryDetail() {
        return this.makeSumarryDetail;
    }

}
