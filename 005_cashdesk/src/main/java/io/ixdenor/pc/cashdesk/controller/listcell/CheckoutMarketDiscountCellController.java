/*
 * Turns one marketing discount rule into readable text across eight labels: rate and order types,
 * minimum spend, payment methods, weekly time windows, products, categories and holiday use.
 * initialize builds the key-to-name lookup tables and takes the database manager, and initView
 * depends on both, so initialize must run first. Comma-separated keys in the data are mapped
 * through these tables, while product and category ids are resolved through the product and
 * category tables. Each list is joined with a separator whose final copy is removed, and an empty
 * or null limit shows a fixed "none" text.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.UseTimeData;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CheckoutMarketDiscountCellController implements
		MXListCellController<MarketDiscountData> {
	public static final String PANE_NAME = "listcell/checkout_market_discount_list_cell";
	@FXML
	private Label lbCouponIndex, lbDiscount, lbLimitLeastCost,
			lbLimitPayList, lbLimitUseTime, lbLimitProduct, lbLimitCategory,
			lbIsHolidayUse;
	/**
	 * Maps each order-type key found in getModuleKey to its display name.
	 */
	private HashMap<String, String> moduleKeyName;
	/**
	 * Maps each payment key found in getLimitPayList to its display name.
	 */
	private HashMap<String, String> payListName;
	private CateDatabaseManager db;
	// 星期日为0
	private String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六" };

	public void initialize(URL location, ResourceBundle resources) {
		db = CateAppManager.getInstance().getCateTableManager();
		moduleKeyName = new HashMap<String, String>();
		moduleKeyName.put("eatIn", "堂食");
		moduleKeyName.put("takeOut", "外卖");
		moduleKeyName.put("selfTake", "自取");
		moduleKeyName.put("appoint", "预约");
		payListName = new HashMap<String, String>();
		payListName.put("wx", "微信支付");
		payListName.put("alipay", "支付宝支付");
		payListName.put("cash", "现金支付");
		payListName.put("member_wallet", "会员支付");
		payListName.put("union", "银联支付");
	}

	@Override
	public void initView(int index, MarketDiscountData data, boolean empty) {
		// Shows a 1-based label: index 0 reads as discount 1.
		lbCouponIndex.setText(String.format("优惠%d", index + 1));

		// Without order types the text has no scope prefix; the stored rate is multiplied by 10
		// and shown with one decimal, so 0.85 reads 8.5.
		if (data.getModuleKey() == null || data.getModuleKey().isEmpty()) {
			lbDiscount.setText(String.format("消费享受%s折优惠;", MXUtilsBigDecimal
					.bigDecimal2String_1(data.getDiscount().multiply(
							MXUtilsBigDecimal.getBigDecimal("10")))));
		} else {
			StringBuilder sbModuleKey = new StringBuilder();
			// Each comma-separated key is looked up in moduleKeyName, so "eatIn,takeOut" becomes
			// two names joined by a comma.
			for (String type : data.getModuleKey().split(",")) {
				sbModuleKey.append(moduleKeyName.get(type)).append(",");
			}
			// Removes the trailing comma; trimToSize only shrinks capacity and does not change the
			// text.
			if (sbModuleKey.length() > 0) {
				sbModuleKey.trimToSize();
				sbModuleKey.deleteCharAt(sbModuleKey.length() - 1);
			}
			lbDiscount.setText(String.format("%s 消费享受%s折优惠;",
					sbModuleKey.toString(), MXUtilsBigDecimal
							.bigDecimal2String_1(data.getDiscount().multiply(
									MXUtilsBigDecimal.getBigDecimal("10")))));
		}
		lbLimitLeastCost
				.setText(String.format("限制最低消费：%s元;", MXUtilsBigDecimal
						.bigDecimal2String_2(data.getLimitLeastCost())));
		// Payment keys are handled the same way as order types: split on commas, mapped through
		// payListName, trailing comma removed.
		if (data.getLimitPayList() == null || data.getLimitPayList().isEmpty()) {
			lbLimitPayList.setText("限制支付方式：无;");
		} else {
			StringBuilder sbPayList = new StringBuilder();
			for (String type : data.getLimitPayList().split(",")) {
				sbPayList.append(payListName.get(type)).append(",");
			}
			if (sbPayList.length() > 0) {
				sbPayList.trimToSize();
				sbPayList.deleteCharAt(sbPayList.length() - 1);
			}
			lbLimitPayList.setText(String.format("限制支付方式：%s;", sbPayList.toString()));
		}
		// Each UseTimeData becomes one "days start-end" entry, and the entries are joined with
		// commas.
		if (data.getLimitUseTime() == null
				|| data.getLimitUseTime().size() == 0) {
			lbLimitUseTime.setText("限制使用时间：无;");
		} else {
			StringBuilder sbUseTime = new StringBuilder();
			for (UseTimeData useTimeData : data.getLimitUseTime()) {
				StringBuilder sbDate = new StringBuilder();
				// Each day number indexes weekDays directly, so it must be 0 to 6 or the lookup
				// throws.
				for (int date : useTimeData.getDate()) {
					sbDate.append(weekDays[date]).append("、");
				}
				if (sbDate.length() > 0) {
					sbDate.trimToSize();
					sbDate.deleteCharAt(sbDate.length() - 1);
				}
				String startTime = "";
				String endTime = "";
				// Times are integers in hour-minute digit form: 930 pads to "0930" and becomes
				// "09:30" after the colon is inserted at position 2.
				StringBuilder sbStartTime = new StringBuilder(String.format(
						"%04d", useTimeData.getStartTime()));
				sbStartTime.insert(2, ":");
				startTime = sbStartTime.toString();
				StringBuilder sbEndTime = new StringBuilder(String.format(
						"%04d", useTimeData.getEndTime()));
				sbEndTime.insert(2, ":");
				endTime = sbEndTime.toString();
				// Two days from 930 to 1400 give those two day names, joined by the enumeration
				// comma, then "09:30-14:00".
				String time = String.format("%s %s-%s", sbDate.toString(),
						startTime, endTime);
				sbUseTime.append(time).append(",");
			}
			if (sbUseTime.length() > 0) {
				sbUseTime.trimToSize();
				sbUseTime.deleteCharAt(sbUseTime.length() - 1);
			}
			lbLimitUseTime.setText(String.format("限制使用时间：%s;",
					sbUseTime.toString()));
		}
		if (data.getLimitProduct() == null
				|| data.getLimitProduct().size() == 0) {
			lbLimitProduct.setText("限制使用商品：无;");
		} else {
			StringBuilder sbProduct = new StringBuilder();
			for (String productId : data.getLimitProduct()) {
				// Null ids and ids with no product row are skipped; ids are parsed with
				// Long.valueOf, so a non-numeric id throws NumberFormatException.
				if (productId != null
						&& db.getProductTable().findDataById(
								Long.valueOf(productId)) != null) {
					sbProduct.append(
							db.getProductTable().findDataById(
									Long.valueOf(productId)).getName()).append(",");
				}
			}
			// If every id was skipped, the builder is empty and the label shows an empty list
			// rather than "none".
			if (sbProduct.length() > 0) {
				sbProduct.trimToSize();
				sbProduct.deleteCharAt(sbProduct.length() - 1);
			}
			lbLimitProduct.setText(String.format("限制使用商品：%s;",
					sbProduct.toString()));
		}
		if (data.getLimitCategory() == null
				|| data.getLimitCategory().size() == 0) {
			lbLimitCategory.setText("限制使用分类：无;");
		} else {
			StringBuilder sbCategory = new StringBuilder();
			// Category ids follow the same rules as product ids, resolved through the product
			// category table instead.
			for (String categoryId : data.getLimitCategory()) {
				if (categoryId != null
						&& db.getProductCategoryTable().findDataById(
								Long.valueOf(categoryId)) != null) {
					sbCategory
							.append(db.getProductCategoryTable().findDataById(
									Long.valueOf(categoryId)).getName()).append(",");
				}
			}
			if (sbCategory.length() > 0) {
				sbCategory.trimToSize();
				sbCategory.deleteCharAt(sbCategory.length() - 1);
			}
			lbLimitCategory.setText(String.format("限制使用分类：%s;",
					sbCategory.toString()));
		}
		// Holiday use is checked against MixunTableData.TRUE; any other value shows the
		// not-available text.
		if (data.getIsHolidayUse() == MixunTableData.TRUE) {
			lbIsHolidayUse.setText("节假日可用;");
		} else {
			lbIsHolidayUse.setText("节假日不可用;");
		}
	}
}
