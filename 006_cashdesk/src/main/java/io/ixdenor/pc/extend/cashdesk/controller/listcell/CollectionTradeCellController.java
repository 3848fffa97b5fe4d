/*
 * Fills one row of a cash register trade list with a one-based index, the payment method names,
 * the combined saving, the income and the creation time. Payment type codes are resolved through
 * the pay type map held by CateSerializableManager, and any failure while resolving them shows a
 * dash instead.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 收银营业统计交易记录
 */
public class CollectionTradeCellController implements MXListCellController<OrderTradeData> {

    public static final String PANE_NAME = "listcell/collection_trade_list_cell";
    
    @FXML
    Label lbIndex;
    @FXML
    Label lbPayType;
    @FXML
    Label lbCouponAmount;
    @FXML
    Label lbIncomeAmount;
    @FXML   
    Label lbTime;
    
    @Override
    public void initView(int index, OrderTradeData item, boolean empty) {
		lbIndex.setText(String.valueOf(index + 1));
		
		try {
			// A comma-separated list such as "1,3,1" is split, and each non-empty code is mapped
			// to its pay name. A name is appended only if ",name," is not already found in the
			// builder with a comma put in front, so repeated methods appear once.
			if (item.getPayTypeList().contains(",")) {
				String[] payTypes = item.getPayTypeList().split(",");
				StringBuilder sb = new StringBuilder();
				for (String payType : payTypes) {
					if (payType == null || payType.isEmpty()) continue;
					PayModelData typeData = CateSerializableManager.getInstance().getPayTypeDataHashMap().get(payType);
					if (typeData != null && !("," + sb.toString()).contains("," + typeData.getPayName() + ",")) sb.append(String.format("%s,", typeData.getPayName()));
				}
				if (sb.length() > 0) {
					sb.trimToSize();
					// Removes the trailing comma left by the "%s," format.
					sb.deleteCharAt(sb.length() -1);
					lbPayType.setText(sb.toString());
				}else
					lbPayType.setText("——");
			} else {
				// This is a single code with no comma, so an empty string or a code missing from
				// the map shows a dash.
				if (!item.getPayTypeList().isEmpty()) {
					PayModelData typeData = CateSerializableManager.getInstance().getPayTypeDataHashMap().get(item.getPayTypeList());
					if (typeData != null) lbPayType.setText(typeData.getPayName());
					else lbPayType.setText("——");
				} else {
					lbPayType.setText("——");
				}
			}
		} catch (Exception ex) {
			// Any exception during the lookup leaves the dash rather than breaking the row,
			// including a pay type list that is null.
			lbPayType.setText("——");
		}
		
		// The saving shown is the order coupon amount plus the order discount amount, formatted to
		// two decimals.
		lbCouponAmount.setText(String.format("已优惠 ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getOrderCouponAmount().add(item.getOrderDiscountAmount()))));
		lbIncomeAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getIncomeAmount())));
		lbTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
    }

}
