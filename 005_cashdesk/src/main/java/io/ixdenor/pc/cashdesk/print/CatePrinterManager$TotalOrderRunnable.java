package io.ixdenor.pc.cashdesk.print;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.data.MXTranslateData;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Prints total-order tickets for every setting under the "total_order" key of settingDatas, one
 * setting at a time on this thread.
 */
class CatePrinterManager$TotalOrderRunnable implements Runnable{
	final CatePrinterManager manager;
 
    private final HashMap settingDatas;
    private final String ip;
    private final OrderInfoData orderInfoData;
    private final ArrayList totalOrder;
    private final boolean isAdd;
    private final String waiterName;
    private final ArrayList orderDetailDatas;

  CatePrinterManager$TotalOrderRunnable(CatePrinterManager catePrinterManager , HashMap settingDatas, String ip, OrderInfoData orderInfoData, ArrayList totalOrder,
		boolean isAdd, String waiterName, ArrayList orderDetailDatas) {
   manager = catePrinterManager;
		this.settingDatas = settingDatas;
		this.ip = ip;
		this.orderInfoData = orderInfoData;
		this.totalOrder = totalOrder;
		this.isAdd = isAdd;
		this.waiterName = waiterName;
		this.orderDetailDatas = orderDetailDatas;
	}

	@Override
	public void run() {
		// The "total_order" entry must exist and hold PrinterSettingData items; a missing key
		// makes the loop throw.
		for (PrinterSettingData printSettingData : (ArrayList<PrinterSettingData>) settingDatas.get("total_order")) {
			String curIp = ip;
			// For "local_printer", non-public settings are skipped and public ones print to their
			// own device's IP.
			if(ip.equals("local_printer") ){
				if(printSettingData.getIsPublic() == 0){
					continue;
				}else{
					PrinterDeviceData printer = manager.cateSM.getPrintDeviceData(printSettingData.getDeviceId());
					// A device that cannot be found gives an empty IP, not null.
					curIp = printer == null ? "" : printer.getIp();
				}
			}else if(printSettingData.getIsPublic() == 1){
				PrinterDeviceData printer = manager.cateSM.getPrintDeviceData(printSettingData.getDeviceId());
				curIp = printer == null ? "" : printer.getIp();
			}
			
			// The floor filter applies only when the setting lists floors and the order has a
			// floor; an empty list or floor 0 prints on every floor.
			if(!printSettingData.getFloorIdList().isEmpty() && orderInfoData.getSubbranchFloorId() != 0){
				if (!printSettingData.getFloorIdList().contains(String.valueOf(orderInfoData.getSubbranchFloorId()))) continue;// 验证楼层
			}
			
			// With no make list, one ticket carries every dish; otherwise only dishes whose make
			// id is in the list are printed.
			if(   printSettingData.getPrintMakeList() == null ||  printSettingData.getPrintMakeList().isEmpty()){
				// 整单打印
				HashMap<String, String> valueHash = new HashMap<String, String>();
				StringBuffer sb = new StringBuffer();
				
				// Added orders get a marker after the table name, in both branches.
				if (isAdd) {
					valueHash.put("tableName", String.format("%s\u3010\u52a0\u5355\u3011", orderInfoData.getTableName()));
					sb.append(String.format("%s\u3010\u52a0\u5355\u3011", orderInfoData.getTableName()));
				} else {
					valueHash.put("tableName", orderInfoData.getTableName());
					sb.append(orderInfoData.getTableName());
				}
				orderInfoData.getTradeId();
				
				valueHash.put("tableName", sb.toString());
				valueHash.put("waiterName",  waiterName);
				valueHash.put("orderNumber",String.valueOf(orderInfoData.getId()));
				valueHash.put("createTime",String.valueOf( String.valueOf(orderInfoData.getCreateTime().getTime()) ));
				valueHash.put("ip",ip);
				valueHash.put("sortTrade",orderInfoData.getDailySerialNumber());
				// Count and price cover every detail, e.g. counts 2 and 3 with amounts 10.00 and
				// 5.50 give 5 and 15.50.
				int orderCount = 0; BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
				for(OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)orderDetailDatas ){
					orderCount += orderDetailData.getCount();
					totalPrice = totalPrice.add( orderDetailData.getTrueAmount() );
				}
				valueHash.put("orderCount",String.valueOf(orderCount) );// 菜品总数
				valueHash.put("totalPrice",MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));// 菜品总价
				HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<String, ArrayList<MXTranslateData>>();
				valueListHash.put("dishList", totalOrder);
				MXTranslateData translateDataTotal = new MXTranslateData(valueHash, valueListHash);
				PrinterCacheData printerCacheData = new PrinterCacheData();
				printerCacheData.setActionName("submit_order");
				printerCacheData.setTableName(orderInfoData.getTableName());
				// The order id is the cache key, so every setting printed for one order shares it.
				printerCacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
				
				//////////////// 保存打印信息
				manager.doWithSettingData(translateDataTotal,  printSettingData, printerCacheData);
			} else {
				// 按制作项分单打印
				String make =  printSettingData.getPrintMakeList();
				// Make ids are compared as exact strings with String.valueOf of productMakeId, so
				// spaces around a comma stop a match.
				String[] makelist = make.split(",");
				if (makelist.length>0) {
					// 将菜品信息按照每个制作项分组
					HashMap<String, ArrayList<MXTranslateData>> translateDataMap = new HashMap<String, ArrayList<MXTranslateData>>();
					// Dishes are grouped by their "makeId" value; a dish without one is grouped
					// under the null key and never matches.
					for (MXTranslateData data : (ArrayList<MXTranslateData>)totalOrder) {
						String id = (String) data.getValueHash().get("makeId");
						if (translateDataMap.containsKey(id)) {
							translateDataMap.get(id).add(data);
						} else {
							ArrayList<MXTranslateData> translateDataList = new ArrayList<MXTranslateData>();
							translateDataList.add(data);
							translateDataMap.put(id, translateDataList);
						}
					}
					
					// 所有的数据是订单数据
					HashMap<String, String> valueHash = new HashMap<String, String>();
					valueHash.put("ip", curIp);
					StringBuffer sb = new StringBuffer();
					if (isAdd) {
						sb.append(String.format("%s\u3010\u52a0\u5355\u3011", orderInfoData.getTableName()));
					} else {
						sb.append(orderInfoData.getTableName());
					}
					orderInfoData.getTradeId();
					
					valueHash.put("tableName", sb.toString());
					valueHash.put("waiterName",  waiterName);
					valueHash.put("peopleCount","" + orderInfoData.getPeopleCount());
					valueHash.put("orderNumber",String.valueOf(orderInfoData.getId()));
					valueHash.put("createTime",String.valueOf( String.valueOf(orderInfoData.getCreateTime().getTime()) ));
					valueHash.put("sortTrade",orderInfoData.getDailySerialNumber());
					
					HashMap<String, ArrayList<MXTranslateData>> valueListHash = new HashMap<String, ArrayList<MXTranslateData>>();
					
					// 所有的数据是订单数据
					ArrayList<MXTranslateData> mixunTranslateDatas = new ArrayList<MXTranslateData>();
					int orderCount = 0;BigDecimal totalPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
					// A make id listed twice adds its dishes and counts twice.
					for (String makeId : makelist) {
						// Make ids with no dish in totalOrder add neither dishes nor count.
						if (translateDataMap.containsKey(makeId)) {
							mixunTranslateDatas.addAll(translateDataMap.get(makeId));
							
							// 拆分制作项统计数量
							for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>) orderDetailDatas) {
								// A package counts parent count times sub-item count, e.g. 2
								// packages holding 3 each give 6; package amounts are not added to
								// totalPrice.
								if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {
									ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
									detailDatas.addAll(orderDetailData.getOrderDetailDatas());
									for (OrderDetailData orderDetailData2 : detailDatas) {
										if (String.valueOf(orderDetailData2.getProductMakeId()).equals(makeId)) {
											orderCount += orderDetailData.getCount() * orderDetailData2.getCount();
										}
									}
								} else {
									if (String.valueOf(orderDetailData.getProductMakeId()).equals(makeId)){
										orderCount += orderDetailData.getCount();
										totalPrice = totalPrice.add( orderDetailData.getTrueAmount() );
									}
								}
							}
						}
					}
					
					// 制作项总数大于0，才打印
					if(orderCount > 0) {
						valueHash.put("orderCount",String.valueOf(orderCount) );// 菜品总数
						valueHash.put("totalPrice",MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));// 菜品总价
						valueListHash.put("dishList", mixunTranslateDatas);
						MXTranslateData translateDataTotal = new MXTranslateData(valueHash, valueListHash);
						PrinterCacheData printerCacheData = new PrinterCacheData();
						printerCacheData.setActionName("submit_order");
						printerCacheData.setTableName(orderInfoData.getTableName());
						printerCacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
						
						//////////////// 保存打印信息
						manager.doWithSettingData(translateDataTotal,  printSettingData, printerCacheData);
					}
				}
			}
		}
	
	}

	
}
