package io.ixdenor.pc.extend.cashdesk.print;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.data.MXTranslateData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.extend.cashdesk.model.table.ExtentionPrintDetail;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;

public class CatePrinterManager {

	private CateSerializableManager cateSM;
	private PrinterDeviceTable printerDeviceTable;

	private void printChildOrderDetail(OrderDetailData orderDetailDataParent, OrderDetailData orderDetailDataChild,
			OrderInfoData orderInfoData, HashMap<String, String> valueHashTemp, PrinterCacheData printerCacheData,
			int parentCount, int childCount, String typeName) {
		// This fills the shared hash for one child line of a package, then sends it through the
		// setting matched by the child's make id.
		String productName = String.format("%s:%s", orderDetailDataParent.getSplitOrderTrueName(),
				orderDetailDataChild.getSplitOrderTrueName());
		valueHashTemp.put("dishName", productName);
		valueHashTemp.put("thirdpartyTakeOutSort", orderDetailDataParent.getMtOrderNumber());
		valueHashTemp.put("productName",
				new StringBuilder().append(orderDetailDataParent.getProductName()).append(":")
						.append(orderDetailDataChild.getProductName()).toString());
		valueHashTemp.put("price", String.format("￥%s", orderDetailDataChild.getTruePrice()));
		// The printed quantity is child count times parent count, so 3 children in 2 packages
		// gives 6.
		valueHashTemp.put("dishCount", String.valueOf(childCount * parentCount));
		valueHashTemp.put("showDishCount", String.valueOf(childCount * parentCount));
		valueHashTemp.put("dishUnit", String.format("%s", orderDetailDataChild.getUnit()));
		// The unit price excludes the packaging price: 12.50 with 1.00 packaging prints 11.50.
		valueHashTemp.put("truePrice", String.format("%s元", MXUtilsBigDecimal.bigDecimal2String_2(
				orderDetailDataChild.getTruePrice().subtract(orderDetailDataChild.getPackagePrice()))));
		// The amount uses the full truePrice, packaging included, times the dish count: 12.50 × 6
		// gives 75.00.
		valueHashTemp.put("trueAmount",
				String.format("%s元",
						MXUtilsBigDecimal.bigDecimal2String_2(
								orderDetailDataChild.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(valueHashTemp.get("dishCount"))))));
		valueHashTemp.put("orderDetailId", String.valueOf(orderDetailDataChild.getId()));
		valueHashTemp.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));
		// Text that is blank after trimming prints as empty, and other text is wrapped in
		// brackets. The method text must be non-null.
		if (orderDetailDataChild.getMethodText().trim().isEmpty()) {
			valueHashTemp.put("methodText", "");
		} else {
			valueHashTemp.put("methodText", String.format("[%s]", orderDetailDataChild.getMethodText()));
		}

		// The literal text "null" is treated like an empty property.
		if (orderDetailDataChild.getPropertyText().trim().isEmpty() || orderDetailDataChild.getPropertyText().trim().equals("null")) {
			valueHashTemp.put("propertyText", "");
		} else {
			valueHashTemp.put("propertyText", String.format("[%s]", orderDetailDataChild.getPropertyText()));
		}

		// 备注
		valueHashTemp.put("remark", orderDetailDataChild.getRemark());
		orderForeachData(typeName, orderDetailDataChild, new MXTranslateData(valueHashTemp, null), printerCacheData, orderInfoData);

	}

	@MXRunOnCache
	public void printCancelProduct(List<OrderDetailData> cancelDetailDatas, HashMap<Long, Integer> applyCancelCountMap,
			String operateName, OrderInfoData orderInfoData) {
		// The list must be non-empty. Only its first entry picks the print setting by make id.
		OrderDetailData orderDetailData = cancelDetailDatas.get(0);
		PrinterCacheData printerCacheData = new PrinterCacheData();
		printerCacheData.setCacheKey(orderInfoData.getOrderNumber());
		HashMap<String, String> valueHashTemp = orderInfoData.getValueHashForTranslate(orderInfoData.getIsSplitOrder());
		// This orderNumber also becomes the cache key in orderForeachData.
		valueHashTemp.put("orderNumber", operateName + "-\u6d41\u6c34:" + orderDetailData.getId());
		orderForeachData("cancel_product", orderDetailData,
				new MXTranslateData(valueHashTemp, cancelDetailDatas, applyCancelCountMap), printerCacheData);
	}

	private void orderForeachData(String type, OrderDetailData orderDetailData,
		MXTranslateData translateDataSplit, PrinterCacheData printerCacheData) {
		this.orderForeachData(type, orderDetailData, translateDataSplit, printerCacheData, null);
	}

	private void orderForeachData(String type, OrderDetailData orderDetailData,
			MXTranslateData translateDataSplit, PrinterCacheData printerCacheData, OrderInfoData orderInfoData) {
		// Only the first enabled setting whose type name matches decides the outcome. If the
		// detail's make id is not in that setting's list, nothing prints, even if a later setting
		// would match.
		for (ExtentionPrintDetail printDetail : cateSM.getCurEextentionPrintSetting().getPrintSetting()) {
			if (!printDetail.getTypeName().equals(type)) {
				continue;
			}
			if (printDetail.getStatus() != 1) {
				continue;
			}
			// The list is matched as exact strings, so entries with spaces around the commas never
			// match a make id.
			String[] idSplit = printDetail.getPrintMakeList().split(",");
			int allSort = 0;
			for (String id : idSplit) {
				if (!id.contentEquals(String.valueOf(orderDetailData.getProductMakeId()))) {
					continue;
				}
				// allCount totals print counts over the whole order for every make id in this
				// setting. A package line multiplies each matching child's count by its own, so a
				// package with print count 2 and a matching child of 3 adds 6. A make id listed
				// twice is counted twice. Without orderInfoData the total stays 0.
				for (String id_ : idSplit) {
					if (orderInfoData != null) {
						// The loops walk a copy of the detail list taken at this moment.
						ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
						orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
						for (OrderDetailData orderDetailData_ : orderDetailDatas) {
							if (orderDetailData_.getIsPackage() == MixunTableData.TRUE) {
								ArrayList<OrderDetailData> orderDetailDatas_ = new ArrayList<>();
								orderDetailDatas_.addAll(orderDetailData_.getOrderDetailDatas());
								for (OrderDetailData orderDetailData__ : orderDetailDatas_) {
									if (id_.contentEquals(String.valueOf(orderDetailData__.getProductMakeId()))) {
										allSort += orderDetailData__.getPrintCount() * orderDetailData_.getPrintCount();
									}
								}
							}else{
								if (id_.contentEquals(String.valueOf(orderDetailData_.getProductMakeId()))) {
									allSort += orderDetailData_.getPrintCount();
								}
							}
						}
					}

				}
				translateDataSplit.getValueHash().put("allCount", String.valueOf(allSort));
				// This replaces any cache key set by the caller with the hash's orderNumber. The
				// key is null if the hash has none.
				printerCacheData.setCacheKey(translateDataSplit.getValueHash().get("orderNumber"));
				ArrayList<PrinterDeviceData> printerDeviceDatas = this.printerDeviceTable.getAllDataListNotDelete();
				// With no printer rows nothing prints. The toast goes through Platform.runLater
				// because dialogs must be shown on the JavaFX thread.
				if (0 == printerDeviceDatas.size()) {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							CateDialogHelper.showToastDialog("\u6ca1\u627e\u5230\u672c\u5730\u6253\u5370\u673a", 2);
						}
					});
					return;
				}
				// Only the first printer row's print type picks the path. Type 1 prints the whole
				// ticket once. Any other type prints one label per dish, but cancel tickets print
				// nothing there.
				PrinterDeviceData printerDeviceData = printerDeviceDatas.get(0);
				if (printerDeviceData.getPrintType() == 1) {
					doWithSettingData(translateDataSplit, type, printerCacheData);
					return;
				}
				if( !type.equals("cancel_product")){					
					orderForeachLabel(translateDataSplit, type, orderDetailData, printerCacheData, orderInfoData);
				}
				return;
			}
			// only the first enabled setting of this type is considered
			return;
		}
	}

	/**
	 * This runs one label pass at a time per manager instance. The hash must hold a numeric
	 * showDishCount, or Integer.valueOf throws, and orderInfoData must be non-null. It prints
	 * showDishCount labels, and every label carries the same sortOrder "allCount-detailIndex".
	 */
	private synchronized void orderForeachLabel(MXTranslateData translateDataSplit,
			String type, OrderDetailData orderDetailData, PrinterCacheData printerCacheData, OrderInfoData orderInfoData) {
		String allSort = translateDataSplit.getValueHash().get("allCount");
		int showDishCount = Integer.valueOf(translateDataSplit.getValueHash().get("showDishCount"));
		for(int index = 1;index < showDishCount + 1;index ++ ){
			translateDataSplit.getValueHash().put("sortOrder", String.format("%s-%d", allSort, orderInfoData.getDetailIndex()));
			doWithSettingData(translateDataSplit, type, printerCacheData);
		}
	}

	@MXRunOnCache
	public void printSelfTakeCheckout(OrderTradeData orderTradeData, OrderInfoData orderInfoData) {
		PrinterCacheData printerCacheData = new PrinterCacheData();
		printerCacheData.setCacheKey(orderTradeData.getOrderNumber());
		HashMap<String, String> valueHashTemp = orderInfoData.getValueHashForTranslate(0);
		valueHashTemp.put("sortOrder", valueHashTemp.get("dayOderNumber"));
		orderForeachData("self_take_checkout", new OrderDetailData(),
				new MXTranslateData(valueHashTemp, null), printerCacheData);
	}

	@MXRunOnCache
	public void printSelfTakeSplitOrder(OrderInfoData orderInfoData, ArrayList<OrderDetailData> orderDetailDatas) {
		PrinterCacheData printerCacheData = new PrinterCacheData();
		printerCacheData.setCacheKey(orderInfoData.getOrderNumber());
		HashMap<String, String> valueHashTemp = orderInfoData.getValueHashForTranslate(0);
		valueHashTemp.put("sortOrder", valueHashTemp.get("dayOderNumber"));
		orderForeachData("self_take_split_order", new OrderDetailData(),
				new MXTranslateData(valueHashTemp, orderDetailDatas), printerCacheData);
	}

	@MXRunOnCache
	public void openTable(SubbranchTableData curTableData) {
	}

	@MXRunOnCache
	public void changeProductTotal(String oldTableName, String newTableName,
			ArrayList<OrderDetailData> orderDetailDatas) {
		// This placeholder detail has zero prices. Its make id decides which cancel_product
		// setting prints the transfer.
		OrderDetailData orderDetailData = new OrderDetailData();
		String callTableName = String.format("%s\u8f6c%s", oldTableName, newTableName);
		orderDetailData.setSplitOrderTrueName(callTableName);
		orderDetailData.setUnit(oldTableName + "\u684c\u8f6c" + newTableName + "\u684c");
		orderDetailData.setTruePrice(BigDecimal.valueOf(0));
		orderDetailData.setPackagePrice(BigDecimal.valueOf(0));
		PrinterCacheData printerCacheData = new PrinterCacheData();
		HashMap<String, String> valueHashTemp = CurrentDayOrderInfoData.getInstence()
				.getValueHashForTranslate(0);
		valueHashTemp.put("callTableName", callTableName);
		valueHashTemp.put("dishName", callTableName);
		valueHashTemp.put("productName", " ");
		valueHashTemp.put("sortOrder", "-");
		// A dish count of "-" cannot reach the label path, because cancel_product tickets skip
		// labels.
		valueHashTemp.put("dishCount", "-");
		valueHashTemp.put("showDishCount", "-");
		valueHashTemp.put("price", "￥0.0");
		valueHashTemp.put("dishUnit", oldTableName + "\u684c转" + newTableName + "\u684c");
		valueHashTemp.put("truePrice", "0");
		valueHashTemp.put("trueAmount", "0");
		orderForeachData("cancel_product", orderDetailData,
				new MXTranslateData(valueHashTemp, orderDetailDatas, null), printerCacheData);
	}

	@MXRunOnCache
	public void devicePrintTest(PrinterDeviceData data) {
		List<PrintSettingDoWith> printDoWithTitles = this.printSettingDoWithController.getCurrentSettingDoWithList();
		// Settings print in their natural sort order. Any without a bound device are skipped.
		Collections.sort(printDoWithTitles);
		for (PrintSettingDoWith printSettingDoWith : printDoWithTitles) {
			if (printSettingDoWith.getBindDeviceId().isEmpty()) {
				continue;
			}
			PrintDevice printDevice = data.getPrintDevice();
			// Translate state is reset for each setting so values from the previous one do not
			// carry over.
			TranslateUtils.resetTranslateValue();
			TranslateUtils.resetPrintDevice();
			TranslateUtils.setTranslateValue(null, "");
			TranslateUtils.setTranslateValue(null, null);
			TranslateUtils.setPrintDevice(printDevice);
			if (printSettingDoWith.getPrintTitle().contentEquals("menutitle")) {
				TranslateUtils.translateFirst();
			} else if (printSettingDoWith.getPrintTitle().contentEquals("menuitem")) {
				// menu items are left out of the test page
			} else {
				TranslateUtils.translateToDevice(TranslateUtils.TRANSLATE_PRINTTEST);
			}
			// The end block is added after the section's own output, including after the test
			// page.
			if (printSettingDoWith.getPrintTitle().contentEquals("menuEnd")) {
				TranslateUtils.translateEnd();
			}
			TranslateUtils.printDevice();
		}
	}


	@MXRunOnCache
	public void printCheckout(OrderTradeData orderTradeData, ArrayList<OrderInfoData> orderInfoDatas,
			BigDecimal refundAmount, ArrayList<OrderTradeDetailData> tradeDetailList, MemberInfoData payMember) {
		PrinterCacheData printerCacheData = new PrinterCacheData();
		HashMap<String, String> valueHashTemp = orderTradeData.getValueHashForTranslate(tradeDetailList,
				payMember);
		orderForeachData("checkout", new OrderDetailData(),
				new MXTranslateData(valueHashTemp, orderInfoDatas, refundAmount, tradeDetailList), printerCacheData);
	}

	@MXRunOnCache
	public void printTotalOrderWithoutCache(ArrayList<OrderInfoData> orderInfoDatas) {
		PrinterCacheData printerCacheData = new PrinterCacheData();
		// orderForeachData overwrites this empty key with the hash's orderNumber.
		printerCacheData.setCacheKey("");
		orderForeachData("total_order_without_cache", new OrderDetailData(),
				new MXTranslateData(CurrentDayOrderInfoData.getInstence().getValueHashForTranslate(0), orderInfoDatas), printerCacheData);
	}
}
