package io.ixdenor.pc.extend.cashdesk.print;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.data.MXTranslateData;
import io.ixdenor.pc.extend.cashdesk.core.RestaurantWorker;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Builds print payloads for the checkout receipt and for per-order total slips, and hands each one
 * to doWithSettingData along with a PrinterCacheData entry.
 */
public class CatePrinterManager {
	private CateSerializableManager cateSM;
	private RestaurantWorker restaurantWorker;
	
	/**
	 * orderInfoDatas must hold at least one order, because its first entry supplies orderNumber
	 * and sortTrade. The table name is read with isEmpty, so it must not be null.
	 */
	public void printCheckout(OrderTradeData orderTradeData,ArrayList orderInfoDatas,BigDecimal refundAmount,ArrayList tradeDetailList,MemberInfoData payMember){
		// The printed flag is only set after the receipt has been handed off. A repeat call for
		// the same trade returns here, but if the hand-off throws, the flag stays false and a
		// later call prints again.
		if (orderTradeData.isPrinted()) {
			return;
		}


		HashMap valueHash=new HashMap();
		HashMap valueListHash=new HashMap();
		
		valueHash.put("cacheKey", String.valueOf(orderTradeData.getId()));
		valueHash.put("actionName", "checkout");
		
		// The table name is wrapped in full-width parentheses; an empty name stays empty.
		String tableName=orderTradeData.getTableName().isEmpty()?"":String.format("（%s）",orderTradeData.getTableName());
		valueHash.put("tableName", tableName);
		valueHash.put("tradeNumber", String.valueOf(orderTradeData.getId()));
		valueHash.put("orderNumber", String.valueOf( ((OrderInfoData)orderInfoDatas.get(0)).getId()));
		valueHash.put("createTime", String.valueOf(orderTradeData.getCreateTime().getTime()));
		valueHash.put("orderCount", String.valueOf(orderTradeData.getProductCount()));
		valueHash.put("peopleCount", String.valueOf(orderTradeData.getPeopleCount()));
		BigDecimal totalPrice=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Orders with null details add nothing to totalPrice.
		for (OrderInfoData orderInfoData : (ArrayList<OrderInfoData>)orderInfoDatas) {
			if (orderInfoData.getOrderDetailDatas()!=null) {
				totalPrice=totalPrice.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
			}
		}
		valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));
		valueHash.put("sortTrade", ((OrderInfoData)orderInfoDatas.get(0)).getDailySerialNumber());
		valueHash.put("subbranchName", cateSM.getCurSubbranchData().getBusinessName());
		valueHash.put("peopleCount", String.valueOf(orderTradeData.getPeopleCount()));
		valueHash.put("serverAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getServerAmount()));
		valueHash.put("memberNumber", payMember==null?"":payMember.getCardNumber());
		valueHash.put("memberName", payMember==null?"":payMember.getName());
		if (payMember!=null) {
			valueHash.put("remainAmount", MXUtilsBigDecimal.bigDecimal2String_2(payMember.getRemainAmount()));
		}
		// Any non-zero old trade id marks this as a re-checkout and switches the title.
		if (orderTradeData.getOldTradeId()!=0) {
			valueHash.put("title", "重新结账清单");
		}else {
			valueHash.put("title","结账清单");
		}

			/**支付方式*/
			ArrayList payList=new ArrayList();
			StringBuilder sb=new StringBuilder();
		// Details are merged per pay type. The first detail of each type is stored and plusAmount
		// is called on that object itself, so the caller's list entry is changed. For example, two
		// cash details of 10 and 5 print one cash line of 15.
		if (tradeDetailList!=null) {
			HashMap dataList=new HashMap();
			for (OrderTradeDetailData orderTradeDetailData : (ArrayList<OrderTradeDetailData>)tradeDetailList) {
				if (dataList.containsKey(orderTradeDetailData.getPayType())) {
					((OrderTradeDetailData)dataList.get(orderTradeDetailData.getPayType())).plusAmount(orderTradeDetailData.getAmount());
				}else {
					dataList.put(orderTradeDetailData.getPayType(), orderTradeDetailData);
				}
			}
			// HashMap iteration order decides the order of payList and payType, not the input
			// order.
			for (OrderTradeDetailData tradeDetailData : (Collection<OrderTradeDetailData>) dataList.values()) {
				HashMap tradeDetailValueHashTemp=new HashMap();
				// findPayModelByType must return a model for every pay type present.
				String payName=CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(tradeDetailData.getPayType()).getPayName();
				tradeDetailValueHashTemp.put("payName", payName);
				tradeDetailValueHashTemp.put("payAmount",MXUtilsBigDecimal.bigDecimal2String_2(tradeDetailData.getAmount()));
				payList.add(new MXTranslateData(tradeDetailValueHashTemp,null));
				sb.append(String.format("%s,", payName));
			}
		}
		// This drops the trailing separator, so "A,B," becomes "A,B". An empty or null detail list
		// leaves payType as "".
		if (sb.length()>0) {
			sb.deleteCharAt(sb.length()-1);
		}
			valueHash.put("payType", sb.toString());
			valueHash.put("refundAmount", MXUtilsBigDecimal.bigDecimal2String_2(refundAmount));
		// The coupon line combines coupon, discount and zero amounts: 5 + 3 + 0.40 prints "8.40".
		valueHash.put("couponAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount().add(orderTradeData.getOrderDiscountAmount()).add(orderTradeData.getOrderZeroAmount())));
		valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount()));
		valueHash.put("takeAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()));
		valueHash.put("backAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount()));
		valueHash.put("waiterName", orderTradeData.getUserName());
		// receiveAmount is income plus change, so 100 and 12 print "112.00".
		valueHash.put("receiveAmount", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount().add(orderTradeData.getChangeAmount())));
		valueHash.put("address", cateSM.getCurSubbranchData().getAddress());
		valueHash.put("telephone", cateSM.getCurSubbranchData().getTelephone());
		valueHash.put("ip", "");
		
		HashMap productCategoryMap=cateSM.getCategoryDataMap();
		
		HashMap parentCateProdMap=new HashMap();
		HashMap childCateProdMap=new HashMap();
		
		ArrayList cancelList=new ArrayList();
		ArrayList dishList=new ArrayList();

		int allCancelCount=0;
		BigDecimal allCancelAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal totalOriginPrice=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal couponTotalAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderInfoData orderInfoData : (ArrayList<OrderInfoData>)orderInfoDatas) {
			ArrayList detailDatas=restaurantWorker.combineOrderDetailListForShow(orderInfoData.getOrderDetailDatas());
			// Sorting uses the details' natural ordering, and dishList follows that order.
			Collections.sort(detailDatas);
			for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)detailDatas) {
				// Cancelled and refunded quantities are counted together. With a true price of 18,
				// one cancel and one refund give 36.
				if (orderDetailData.getCancelCount()+orderDetailData.getRefundCount()>0) {
					allCancelCount+=orderDetailData.getCancelCount()+orderDetailData.getRefundCount();
					BigDecimal cancelAMount=orderDetailData.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCancelCount()+orderDetailData.getRefundCount())));
					allCancelAmount=allCancelAmount.add(cancelAMount);
					doWithCancelOrderDetial(orderDetailData,cancelList,cancelAMount);
				}
				// Only items with a positive count go on the dish list. Items with a non-zero
				// packageId are left out of the coupon and origin-price totals.
				if (orderDetailData.getCount()>0) {
					doWithCheckoutOrderDetial(orderDetailData,dishList);
					if (orderDetailData.getPackageId()==0) {
					couponTotalAmount=couponTotalAmount.add(orderDetailData.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
					totalOriginPrice=totalOriginPrice.add(orderDetailData.getAmountWithoutPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
					}
				}

				//统计菜品分类
				// temporary dishes are grouped under the fixed category id 3398788999
				if (orderDetailData.getProductType()==3) {
					// Temporary dishes go into both groupings under the same key, and continue
					// skips the category lookup.
					if (parentCateProdMap.get(3398788999L)==null) {
						ArrayList orderDetailDatas=new ArrayList();
						orderDetailDatas.add(orderDetailData);
						parentCateProdMap.put(3398788999L, orderDetailDatas);
					}else {
						((ArrayList)parentCateProdMap.get(3398788999L)).add(orderDetailData);
					}
					
					if (childCateProdMap.get(3398788999L)==null) {
						ArrayList orderDetailDatas=new ArrayList();
						orderDetailDatas.add(orderDetailData);
						childCateProdMap.put(3398788999L, orderDetailDatas);
					}else {
						((ArrayList)childCateProdMap.get(3398788999L)).add(orderDetailData);
					}
					
					continue;
				}
				
				// A detail whose category is missing from the map stays on dishList and in the
				// totals, but appears in neither category grouping.
				ProductCategoryData curCategory=(ProductCategoryData) productCategoryMap.get(orderDetailData.getCategoryId());
				if (curCategory!=null) {
					// A top-level category (parent 0) groups under itself; otherwise the detail
					// groups under its parent. The child grouping always uses the detail's own
					// category, so a top-level category appears in both.
					if (curCategory.getParentId()==0) {
						if (parentCateProdMap.get(curCategory.getId())==null) {
							ArrayList orderDetailDatas=new ArrayList();
							orderDetailDatas.add(orderDetailData);
							parentCateProdMap.put(curCategory.getId(), orderDetailDatas);
						}else {
							((ArrayList)parentCateProdMap.get(curCategory.getId())).add(orderDetailData);
						}
					}else {
						if (parentCateProdMap.get(curCategory.getParentId())==null) {
							ArrayList orderDetailDatas=new ArrayList();
							orderDetailDatas.add(orderDetailData);
							parentCateProdMap.put(curCategory.getParentId(), orderDetailDatas);
						}else {
							((ArrayList)parentCateProdMap.get(curCategory.getParentId())).add(orderDetailData);
						}
					}

					if (childCateProdMap.get(curCategory.getId())==null) {
						ArrayList orderDetailDatas=new ArrayList();
						orderDetailDatas.add(orderDetailData);
						childCateProdMap.put(curCategory.getId(), orderDetailDatas);
					}else {
						((ArrayList)childCateProdMap.get(curCategory.getId())).add(orderDetailData);
					}
				}
			}
		}
		valueHash.put("couponTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponTotalAmount));
		valueHash.put("totalOriginPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalOriginPrice));
		// The cancel figures are printed negated, so 3 becomes "-3".
		valueHash.put("cancelCount", String.format("-%s", String.valueOf(allCancelCount)));
		valueHash.put("cancelAmount", String.format("-%s", MXUtilsBigDecimal.bigDecimal2String_2(allCancelAmount)));

		ArrayList bigCategoryList=new ArrayList();
		// Each grouped detail is rendered again for its group. The group total is the sum of
		// getTrueAmount.
		for (Map.Entry parentCateDetialEntry : (Set<Map.Entry>)parentCateProdMap.entrySet()) {
			HashMap bigCategoryMap=new HashMap();
			ArrayList bigCategoryDishList=new ArrayList();
			HashMap dishListByBigCategory=new HashMap();
			
			BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			for (OrderDetailData parentDetail : (ArrayList<OrderDetailData>) parentCateDetialEntry.getValue()) {
				doWithCheckoutOrderDetial(parentDetail,bigCategoryDishList);
				totalAmount = totalAmount.add(parentDetail.getTrueAmount());
			}
			if (bigCategoryDishList.size()>0) {
				// Every parent id reached here needs an entry in the category map, since the name
				// is read without a null check.
				bigCategoryMap.put("categoryName",(long)parentCateDetialEntry.getKey()==3398788999L?"临时菜品":((ProductCategoryData)productCategoryMap.get(parentCateDetialEntry.getKey())).getName());
				bigCategoryMap.put("categoryTotalPrice",MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));
				
				dishListByBigCategory.put("dishList", bigCategoryDishList);
				bigCategoryList.add(new MXTranslateData(bigCategoryMap, dishListByBigCategory));
			}
		}
		// The grouped lists are only added when non-empty. cancelProductList, dishList and payList
		// are always set, even when empty.
		if (bigCategoryList.size()>0) {
			valueListHash.put("dishListByBigCategory", bigCategoryList);
		}
		
		ArrayList smallCategoryList=new ArrayList();
		for (Map.Entry childCateDetialEntry : (Set<Map.Entry>)childCateProdMap.entrySet()) {
			HashMap smallCategoryMap=new HashMap();
			ArrayList smallCategoryDishList=new ArrayList();
			HashMap dishListByBigCategory=new HashMap();
			
			BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			for (OrderDetailData childDetail : (ArrayList<OrderDetailData>) childCateDetialEntry.getValue()) {
				doWithCheckoutOrderDetial(childDetail,smallCategoryDishList);
				totalAmount = totalAmount.add(childDetail.getTrueAmount());
			}
			if (smallCategoryDishList.size()>0) {
				smallCategoryMap.put("categoryName", (long)childCateDetialEntry.getKey()==3398788999L?"临时菜品":((ProductCategoryData)productCategoryMap.get(childCateDetialEntry.getKey())).getName());
				smallCategoryMap.put("categoryTotalPrice",MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));
				dishListByBigCategory.put("dishList", smallCategoryDishList);
				smallCategoryList.add(new MXTranslateData(smallCategoryMap, dishListByBigCategory));
			}
		}
		if (smallCategoryList.size()>0) {
			valueListHash.put("dishListBySmallCategory", smallCategoryList);
		}
		
		valueListHash.put("cancelProductList", cancelList);
		valueListHash.put("dishList", dishList);
		valueListHash.put("payList", payList);
		
		MXTranslateData translateData=new MXTranslateData(valueHash,valueListHash);
		PrinterCacheData printerCacheData=new PrinterCacheData();
		printerCacheData.setActionName("checkout");
		// The cache key is the trade id that was set as cacheKey above.
		printerCacheData.setCacheKey((String)translateData.getValueHash().get("cacheKey"));
		doWithSettingData(translateData, "checkout", printerCacheData);
		
		orderTradeData.setPrinted(true);
		
	}

	/**
	 * Prints one total_order slip per order. Each order's detail list must be non-null, since size
	 * is called on it.
	 */
	public void printTotalOrderWithoutCache(ArrayList orderInfoDatas){
		for (OrderInfoData orderInfoData : (ArrayList<OrderInfoData>)orderInfoDatas) {
			ArrayList orderDetailDatas=orderInfoData.getOrderDetailDatas();
			if (orderDetailDatas.size()>0) {
				// A missing username falls back first to the staff of the first detail's user id,
				// then to the current staff account's real name.
				if (orderInfoData.getUsername()==null || orderInfoData.getUsername().isEmpty()) {
					StaffAccountData staffAccountData=(StaffAccountData)cateSM.getStaffAccountDataMap().get(((OrderDetailData)orderDetailDatas.get(0)).getUserId());
					if (staffAccountData==null || staffAccountData.getRealName().isEmpty()) {
						orderInfoData.setUsername(cateSM.getStaffAccount().getRealName());
					}else {
						orderInfoData.setUsername(staffAccountData.getRealName());
					}
				}
			}
			HashMap valueHash=new HashMap();
			HashMap valueListHash=new HashMap();
			
			valueHash.put("tableName", orderInfoData.getTableName());
			// sortTrade always comes from the first order, so every slip in this call shares it.
			valueHash.put("sortTrade", ((OrderInfoData)orderInfoDatas.get(0)).getDailySerialNumber());
			valueHash.put("waiterName", orderInfoData.getUsername());
			valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
			valueHash.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));
			valueHash.put("createTime", String.valueOf(orderInfoData.getUpdateTime().getTime()));
			valueHash.put("ip", "");
			
			int orderCount=0;
			BigDecimal totalPrice=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal couponTotalAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal totalOriginPrice=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			ArrayList totalOrder=new ArrayList();
			for (OrderDetailData orderDetailData : (ArrayList<OrderDetailData>)orderDetailDatas) {
				totalOrder.add(doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(),orderDetailData));
				// orderCount and totalPrice include every detail. The coupon and origin totals
				// only include positive counts outside packages.
				orderCount=orderCount+orderDetailData.getCount();
				totalPrice=totalPrice.add(orderDetailData.getTrueAmount());
				if (orderDetailData.getCount()>0 && orderDetailData.getPackageId()==0) {
					couponTotalAmount=couponTotalAmount.add(orderDetailData.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
					totalOriginPrice=totalOriginPrice.add(orderDetailData.getAmountWithoutPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
				}
			}
			valueHash.put("couponTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponTotalAmount));
			valueHash.put("totalOriginPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalOriginPrice));
			valueHash.put("orderCount", String.valueOf(orderCount));
			valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalPrice));
			
			
			valueListHash.put("dishList", totalOrder);
			
			MXTranslateData translateDataTotal=new MXTranslateData(valueHash, valueListHash);
			
			PrinterCacheData cacheData=new PrinterCacheData();
			cacheData.setActionName("submit_order");
			cacheData.setTableName(orderInfoData.getTableName());
			cacheData.setCacheKey(String.valueOf(orderInfoData.getId()));
			// The entry is marked onlyOnce and keyed by order id under the submit_order action.
			cacheData.setOnlyOnce(MixunTableData.TRUE);
			
			doWithSettingData(translateDataTotal, "total_order",cacheData);
		
		}
	}

}
