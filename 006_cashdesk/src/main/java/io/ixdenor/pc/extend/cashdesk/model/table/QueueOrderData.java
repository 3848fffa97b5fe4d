/*
 * Holds one queue ticket and offers static queries over the queue tickets held by
 * CateSerializableManager. Each query walks the values of that manager's map on every call and
 * filters in memory. Date filters match a date string as a substring of the text form of
 * getCreateTime(), and prefix filters use exact equals on codePrefix. Two queries first turn the
 * map into a list through the restaurant worker and sort it with compareTo, so their results are
 * oldest first; the others return map iteration order. findQueueOrderCountByDate groups a second
 * map, getQueueOrderDataAllHashMap, by day, and findLineupDataByDate turns one day's group into a
 * LineupStatistical.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsDateTime;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;
import io.ixdenor.pc.extend.cashdesk.model.data.LineupStatistical;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 排队订单数据类
 */
public class QueueOrderData extends CateTableData implements Comparable<QueueOrderData> {

	/**
	 * Reflection metadata for this class, handed to the CateTableData constructor by the no-arg
	 * constructor.
	 */
	@MXNotReflection
	public static final MXClassReflection reflection = MXClassParser.getClassReflection(QueueOrderData.class);

	private long subbranchId;
	private long memberId;// 对应的会员id
	private int peopleCount;// 就餐人数
	private int status = 1;// 1 等待中 2 已就餐
	private int fromType = 1; // 1 本地 2 手机 3微信
	private int code = 1;// 排队号码

	/**
	 * Plain int flags with getters and setters; syncQueueOrder carries them over along with
	 * sendErrorType.
	 */
	private int isSendWxMessage;
	private int isSendSmsMessage;

	private int sendErrorType;

	/**
	 * The string fields start as empty strings, so the equals and contains calls in the queries do
	 * not meet null unless a setter stores null.
	 */
	private String tableType = "";
	private String phone = "";// 手机号
	private String codePrefix = ""; // 排队号码前缀
	/**
	 * Matched by queryTodayDataByPhoneOrNo; syncQueueOrder does not copy it.
	 */
	private String callNumber = "";

	public QueueOrderData() {
		super(reflection);
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getIsSendWxMessage() {
		return isSendWxMessage;
	}

	public void setIsSendWxMessage(int isSendWxMessage) {
		this.isSendWxMessage = isSendWxMessage;
	}

	public int getIsSendSmsMessage() {
		return isSendSmsMessage;
	}

	public void setIsSendSmsMessage(int isSendSmsMessage) {
		this.isSendSmsMessage = isSendSmsMessage;
	}

	public int getSendErrorType() {
		return sendErrorType;
	}

	public void setSendErrorType(int sendErrorType) {
		this.sendErrorType = sendErrorType;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public String getPhone() {

		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCodePrefix() {
		return codePrefix;
	}

	public void setCodePrefix(String codePrefix) {
		this.codePrefix = codePrefix;
	}
	
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	
	public String getCallNumber() {
		return callNumber;
	}

	/**
	 * 查询给定日期和前缀的订单，status 为 0 时不按状态过滤。
	 * 
	 * @param day
	 * @param prefix
	 * @param status
	 * @return ArrayList<QueueOrderData>
	 */
	@JSONField(serialize = false)
	public static ArrayList<QueueOrderData> findQueueOrderDataByDay(String day, String prefix, int status) {
		ArrayList<QueueOrderData> orderDatas = new ArrayList<QueueOrderData>();
		// The map is turned into a list so it can be sorted; after the sort, results come out in
		// ascending creation time.
		ArrayList<QueueOrderData> datas = CateAppManager.getInstance().getRestaurantWorker().changeHashMaP2ArrayList(CateSerializableManager.getInstance().getQueueOrderDataHashMap());
		Collections.sort(datas);
		for (QueueOrderData data : datas) {
			// Substring match, so a day string in yyyy-MM-dd form matches a ticket created at any
			// time on that day.
			if (data.getCreateTime().toString().contains(day) && data.getCodePrefix().equals(prefix)) {
				// Status 0 acts as a wildcard; any other value must equal the ticket's status
				// exactly.
				if (status == 0) {
					orderDatas.add(data);
				} else {
					if (data.getStatus() == status) {
						orderDatas.add(data);
					}
				}
			}
		}
		return orderDatas;
	}
	
	
	/**
	 * 根据给定的条件查询订单数据。
	 * @param date
	 * @param codePrefix
	 * @param status
	 * @return ArrayList<QueueOrderData>
	 */
	@JSONField(serialize = false)
	public static ArrayList<QueueOrderData> findQueueOrderByCondition(String date , String codePrefix , int status){
		ArrayList<QueueOrderData> returnList = new ArrayList<>();
		
		// Iterates the map values directly, so the order follows the map and is not sorted, unlike
		// findQueueOrderDataByDay.
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			if (data.getCreateTime().toString().contains(date) && data.getCodePrefix().equals(codePrefix) 
					&& data.getStatus() == status) {
				returnList.add(data);
			}
		}
		return returnList;
	}
	
	/**
	 * 根据给定的条件统计订单数。
	 * @param date
	 * @param codePrefix
	 * @param status
	 * @return int
	 */
	@JSONField(serialize = false)
	public static int findQueueOrderCountByCondition(String date , String codePrefix , int status){
		// Applies the same filter as findQueueOrderByCondition but only counts the matches.
		int count = 0;
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			if (data.getCreateTime().toString().contains(date) && data.getCodePrefix().equals(codePrefix) 
					&& data.getStatus() == status) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 查询历史数量。
	 * 
	 * @param date
	 * @return int
	 */
	@JSONField(serialize = false)
	public static int findHistoryCount(String date) {
		int count = 0;
		// Every status and prefix counts; only the creation-time text is matched.
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			if (data.getCreateTime().toString().contains(date)) {
				count++;
			}
		}
		return count;
	}
	
	
	/**
	 * 查询给定日期的历史排队订单。
	 * @param date
	 * @return ArrayList<QueueOrderData>
	 */
	@JSONField(serialize = false)
	public static ArrayList<QueueOrderData> findHistoryData(String date){
		ArrayList<QueueOrderData> returnList = new ArrayList<>();
		
		// Same match as findHistoryCount, returning the tickets instead of their number.
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			if (data.getCreateTime().toString().contains(date)) {
				returnList.add(data);
			}
		}
		return returnList;
	}

	/**
	 * 查询本地的待就餐
	 * 
	 * @return ArrayList<QueueOrderData>
	 */
	public static ArrayList<QueueOrderData> findQueueOrderDataAll() {

		ArrayList<QueueOrderData> orderDatas = new ArrayList<QueueOrderData>();
		// Status 1 means waiting; there is no date or prefix filter, so waiting tickets from any
		// day are returned.
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			if (data.getStatus() == 1) {
				orderDatas.add(data);
			}
		}
		return orderDatas;
	}

	/**
	 * 根据排队code查询
	 * 
	 * @param code
	 * @param status
	 * @return ArrayList<QueueOrderData>
	 */
	public static ArrayList<QueueOrderData> findQueueOrderDataByCode(long code, int status) {
		ArrayList<QueueOrderData> orderDatas = new ArrayList<QueueOrderData>();
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			// Both sides are compared as decimal text by substring, so searching for code 1 also
			// matches codes 10, 21 and 31.
			if (String.valueOf(data.getCode()).contains(String.valueOf(code)) && data.getStatus() == status) {
				orderDatas.add(data);
			}
		}
		return orderDatas;
	}

	/**
	 * 根据用户手机号查询
	 * 
	 * @param phone
	 * @param status
	 * @return ArrayList<QueueOrderData>
	 */
	public static ArrayList<QueueOrderData> findQueueOrderDataByPhone(String phone, int status) {
		ArrayList<QueueOrderData> orderDatas = new ArrayList<QueueOrderData>();
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			// Substring match on the phone text, so part of a number finds every ticket whose
			// phone contains it.
			if (String.valueOf(data.getPhone()).contains(String.valueOf(phone)) && data.getStatus() == status) {
				orderDatas.add(data);
			}
		}
		return orderDatas;
	}

	/**
	 * 查询历史数据，按日期分组
	 * 
	 * @return HashMap<String,ArrayList<QueueOrderData>>
	 */
	public static HashMap<String, ArrayList<QueueOrderData>> findQueueOrderCountByDate() {
		HashMap<String, ArrayList<QueueOrderData>> hashMap = new HashMap<>();
		// Reads getQueueOrderDataAllHashMap, not the map the other queries use.
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataAllHashMap().values()) {
			// The key is the creation time formatted as yyyy-MM-dd; the first ticket of a day
			// creates that day's list and later tickets append to it.
			if (hashMap.containsKey(MXUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd"))) {
				hashMap.get(MXUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd")).add(data);
			} else {
				ArrayList<QueueOrderData> orderDatas = new ArrayList<>();
				orderDatas.add(data);
				hashMap.put(MXUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd"), orderDatas);
			}
		}
		return hashMap;
	}

	/**
	 * 查询单日内的订单统计数据
	 * 
	 * @param datas
	 * @return LineupStatistical
	 */
	public static LineupStatistical findLineupDataByDate(ArrayList<QueueOrderData> datas) {
		// Precondition: datas is not empty, because the day label is read from the first element
		// only.
		LineupStatistical lineupStatistical = new LineupStatistical();
		int count = datas.size();
		int phoneCount = 0;
		int weachatCount = 0;
		int pcCount = 0;
		int dingingCount = 0;

		for (QueueOrderData data : datas) {
			// Status 2 counts as dined. The source counts are separate, and a fromType outside 1
			// to 3 lands in no source bucket but still counts in the total.
			if (data.getStatus() == 2) {
				dingingCount++;
			}
			switch (data.getFromType()) {
			case 1:
				pcCount++;
				break;
			case 2:
				phoneCount++;
				break;
			case 3:
				weachatCount++;
				break;
			default:
				break;
			}
		}

		NumberFormat numberFormat = NumberFormat.getInstance();
		// 设置精确到小数点后2位
		numberFormat.setMaximumFractionDigits(2);
		// Dined share as a percentage with at most two decimals: 1 dined of 3 gives 33.333…,
		// formatted as 33.33, and 3 of 4 gives 75.
		String result = numberFormat.format((float) dingingCount / (float) count * 100);

		lineupStatistical.setDiningCount(dingingCount);
		// Appends a percent sign, giving for example 33.33%.
		lineupStatistical.setDiningRate(String.format("%s%s", result, "%"));
		lineupStatistical.setPcCount(pcCount);
		lineupStatistical.setPhoneCount(phoneCount);
		// The take-number count is the list size, so every ticket counts whatever its status.
		lineupStatistical.setTakeNoCount(count);
		lineupStatistical.setTime(MXUtilsDateTime.date2String(datas.get(0).getCreateTime().getTime(), "yyyy-MM-dd"));
		lineupStatistical.setWeachatCount(weachatCount);

		return lineupStatistical;
	}

	/**
	 * 获取当天给定prefix和状态的订单
	 * @param prefix
	 * @param status
	 * @return ArrayList<QueueOrderData>
	 */
	public static ArrayList<QueueOrderData> getQueueOrderDatas(String prefix, int status) {
		ArrayList<QueueOrderData> datas = new ArrayList<>();
		ArrayList<QueueOrderData> orderDatas = CateAppManager.getInstance().getRestaurantWorker().changeHashMaP2ArrayList(CateSerializableManager.getInstance().getQueueOrderDataHashMap());
		Collections.sort(orderDatas);
		for (QueueOrderData data : orderDatas) {
			// Today's date comes from the current clock in yyyy-MM-dd form; the matches keep the
			// oldest-first order from the sort.
			if (data.getCreateTime().toString().contains(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd")) && data.getCodePrefix().equals(prefix) && data.getStatus() == status) {
				datas.add(data);
			}
		}
		
		return datas;
	}
	
	

	/**
	 * 获取指定排队类型下的已有订单总数。
	 * 
	 * @param codePrefix
	 * @return int
	 */
	public static int getQueueOrderCountByCodePrefix(String codePrefix) {
		int historyCount = 0;
		// Counts tickets with this prefix across every day and status.
		for (QueueOrderData queueOrderData : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			if (queueOrderData.getCodePrefix().equals(codePrefix)) {
				historyCount++;
			}
		}
		return historyCount;
	}
	
	
	/**
	 * 同步复制
	 * @param data
	 */
	public void syncQueueOrder(QueueOrderData data){
		// Copies the ticket fields from data onto this instance; callNumber and the inherited
		// CateTableData fields, such as the id and creation time, are left as they are.
		setSubbranchId(data.getSubbranchId());
		setMemberId(data.getMemberId());
		setPeopleCount(data.getPeopleCount());
		setStatus(data.getStatus());
		setFromType(data.getFromType());
		setCode(data.getCode());	
		setIsSendWxMessage(data.getIsSendWxMessage());
		setIsSendSmsMessage(data.getIsSendSmsMessage());
		setSendErrorType(data.getSendErrorType());
		setTableType(data.getTableType());
		setPhone(data.getPhone());
		setCodePrefix(data.getCodePrefix());
	}

	@Override
	public int compareTo(QueueOrderData another) {
		if(another == this) return 0 ;
		// Orders by ascending creation time, so an earlier ticket sorts first and equal times
		// compare as 0. Returning the sign of the difference rather than casting it to int avoids
		// overflow on large gaps.
		long timeDiff = another.getCreateTime().getTime() - getCreateTime().getTime();
		if(timeDiff > 0){
			return -1 ;
		}else if(timeDiff < 0){
			return 1 ;
		}else{
			return 0 ;
		}
	}
	
	
	/**
	 * 根据给定的phone或者呼叫号码查询当日等待中的数据。
	 * 
	 * @param currentTime
	 * @param phoneOrCode
	 * @return ArrayList<QueueOrderData>
	 */
	public static ArrayList<QueueOrderData> queryTodayDataByPhoneOrNo(String currentTime , String phoneOrCode){
		ArrayList<QueueOrderData> returnList = new ArrayList<QueueOrderData>();
		
		for (QueueOrderData data : CateSerializableManager.getInstance().getQueueOrderDataHashMap().values()) {
			// Keeps only waiting tickets from the given day. phoneOrCode matches as a substring of
			// either the phone or the call number, and null map values are skipped.
			if(data != null && data.getStatus() == 1 && data.getCreateTime().toString().contains(currentTime) && (data.getPhone().contains(phoneOrCode) || data.getCallNumber().contains(phoneOrCode))  ){
				returnList.add(data);
			}
		}
		
		return returnList;
	}
}
