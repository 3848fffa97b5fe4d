/*
 * Groups the results of a single lookup into one reply object. The member, the member's level and
 * that level's discount list are each set by their own setter, with nothing checking that they
 * match one another.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;

import java.util.ArrayList;

/**
 * 精确查到的会员连同其等级与该等级的折扣规则，回给手机端（2153）。
 */
public class MemberSearch {

    /**
     * All three fields start null and are set independently, so a partly filled object is
     * possible; the receiver should check each field before use.
     */
    private MemberInfoData memberInfoData;
    private MemberLevelData memberLevelData;
    /**
     * Unlike recordList in ActionQueryPayRecord, this list is not created by default, so it is
     * null until set.
     */
    private ArrayList<MarketDiscountData> marketDiscountDatas;

    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    public void setMemberInfoData(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;
    }

    public MemberLevelData getMemberLevelData() {
        return memberLevelData;
    }

    public void setMemberLevelData(MemberLevelData memberLevelData) {
        this.memberLevelData = memberLevelData;
    }

    public ArrayList<MarketDiscountData> getMarketDiscountDatas() {
        return marketDiscountDatas;
    }

    public void setMarketDiscountDatas(ArrayList<MarketDiscountData> marketDiscountDatas) {
        this.marketDiscountDatas = marketDiscountDatas;
    }
}
