/*
 * Records one lucky-draw result: activityId, memberId, drawProductId, productId, the product name,
 * a win flag and a status. The static findRecordDataByCondition scans every record held in the
 * CateSerializableManager singleton's map. It returns the records of one activity, optionally
 * narrowed by status and by win flag.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.util.ArrayList;

public class MarketLuckyDrawRecordData extends CateTableData {
	@MXNotReflection
	final public static MXClassReflection reflection = MXClassParser.getClassReflection(MarketLuckyDrawRecordData.class);
	private long activityId; 
	private long memberId;
	private long drawProductId;
	private long productId; 
	private String productName;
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
	
	/**
	 * A zero statusIndex or isWinIndex means no filter on that field, so a stored status or isWin
	 * of 0 can never be selected on its own. Example: activity 7 with status 0 and isWin 2 returns
	 * every record of activity 7 whose isWin is 2, whatever its status. The result order follows
	 * HashMap iteration, and each call builds a new list.
	 */
	public static ArrayList<MarketLuckyDrawRecordData> findRecordDataByCondition(long activityId,int statusIndex,int isWinIndex){
		ArrayList<MarketLuckyDrawRecordData> datas = new ArrayList<MarketLuckyDrawRecordData>();
		for(MarketLuckyDrawRecordData tempData : CateSerializableManager.getInstance().getMarketLuckyDrawRecordDataHashMap().values())
		{
			if(tempData.getActivityId() == activityId){
				if(statusIndex != 0){
					if(isWinIndex != 0){
						if(tempData.getStatus() == statusIndex && tempData.getIsWin() == isWinIndex){
							datas.add(tempData);
						}
					}else{
						if(tempData.getStatus() == statusIndex){
							datas.add(tempData);
						}
					}
				}else{
					if(isWinIndex != 0){
						if(tempData.getIsWin() == isWinIndex){
							datas.add(tempData);
						}
					}else{
						datas.add(tempData);
					}
				}
			}
		}
		return datas;
	}
	
}
