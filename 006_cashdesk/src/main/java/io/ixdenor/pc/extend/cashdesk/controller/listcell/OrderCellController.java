/*
 * Renders one order as a list row from the order itself, its cached trade record if there is one,
 * and the cached staff accounts. initialize captures each label's FXML text as a format pattern
 * that initView later fills, so initialize must run first. The trade record, looked up by trade id
 * in CateSerializableManager, decides the amount text and the pay, free and refund badges. It also
 * decides the payment icon for orders whose source is neither 1 nor 4. Labels that are shown or
 * hidden have visible and managed set together, so hidden ones take no layout space.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 点单列表控制器
 */
public class OrderCellController implements MXListCellController<OrderInfoData> {

	public static final String PANE_NAME = "listcell/order_list_cell";

	@FXML
	private Label lbTakeNumber;

	@FXML
	private Label lbPayableAmount;

	@FXML
	private Label lbOrderNumber;

	@FXML
	private Label lbWaiterName;

	@FXML
	private Label lbProductCount;

	@FXML
	private Label lbTableName;

	@FXML
	private Label lbEatCount;

	@FXML
	private Label lbOrderStatus;

	@FXML
	private Label lbNeedPay;

	@FXML
	private Label lbIsFree;

	@FXML
	private Label lbReFundStatus;

	@FXML
	private ImageView imgIsWx;

	/**
	 * Format patterns are read from the labels' initial text. initView overwrites that text, so
	 * these copies are the only templates that remain.
	 */
	private String fmtTakeNumber;
	private String fmtOrderNumber;
	private String fmtWaiterName;
	private String fmtProductCount;
	private String fmtTableName;
	private String fmtEatCount;

	private ResourceBundle resourceBundle;

	public void initialize(URL location, ResourceBundle resources) {
		fmtTakeNumber = lbTakeNumber.getText();
		fmtOrderNumber = lbOrderNumber.getText();
		fmtWaiterName = lbWaiterName.getText();
		fmtProductCount = lbProductCount.getText();
		fmtTableName = lbTableName.getText();
		fmtEatCount = lbEatCount.getText();
		resourceBundle = MXUtilsResources.getDefaultResourceBundle();
	}

	@Override
	public void initView(int index, OrderInfoData order, boolean empty) {
		// Without a cached trade, the amount is computed by getAllAmountWithPrivilege over the
		// order's detail lines. The pay badge then shows the wait-cashier text unless the delivery
		// status is 3 or 5.
		OrderTradeData tradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(order.getTradeId());
		if (tradeData == null) {
			lbPayableAmount.setText(String.format(resourceBundle.getString("format_payable_amonut"), MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(order.getOrderDetailDatas()))));
			if (order.getDeliverStatus() != 5 && order.getDeliverStatus() != 3) {
				lbNeedPay.setVisible(true);
				lbNeedPay.setManaged(true);
				lbNeedPay.setText(resourceBundle.getString("radiobutton_wait_cashier"));
			} else {
				lbNeedPay.setVisible(false);
				lbNeedPay.setManaged(false);
			}
			// The free and refund badges depend on trade data, so both are hidden here.
			lbIsFree.setVisible(false);
			lbIsFree.setManaged(false);
			lbReFundStatus.setVisible(false);
			lbReFundStatus.setManaged(false);
		} else {
			// A positive after-sale status takes its text from ApplicationConfig.AFTER_STATUS at
			// that index; zero or below hides the badge.
			if (tradeData.getAfterSaleStatus() > 0) {
				lbReFundStatus.setVisible(true);
				lbReFundStatus.setManaged(true);
				lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[tradeData.getAfterSaleStatus()]);
			} else {
				lbReFundStatus.setVisible(false);
				lbReFundStatus.setManaged(false);
			}
			// With a trade, the label shows the trade's income amount in the format_income_amount
			// pattern instead.
			lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"), MXUtilsBigDecimal.bigDecimal2String_2(tradeData.getIncomeAmount())));
			// The pay badge shows only for trade status 4, and its text is set just below. For
			// other statuses the badge is hidden and keeps whatever text it had before.
			lbNeedPay.setVisible(tradeData.getTradeStatus() == 4);
			lbNeedPay.setManaged(tradeData.getTradeStatus() == 4);
			// The free badge shows only for coupon type 2.
			lbIsFree.setVisible(tradeData.getOrderCouponType() == 2);
			lbIsFree.setManaged(tradeData.getOrderCouponType() == 2);
			if (tradeData.getTradeStatus() == 4) {
				lbNeedPay.setText("待重新结账");
			}
		}
		// Order sources 1 and 4 pick the WeChat and Alipay icons directly. For other sources, the
		// icon follows the trade's pay type list, checking "wx" before "alipay", so a list holding
		// both shows WeChat. When there is no trade, or neither value appears in the list, the
		// icon is hidden.
		switch (order.getOrderFrom()) {
		case 1:// 微信订单
		{
			imgIsWx.setVisible(true);
			imgIsWx.setManaged(true);
			imgIsWx.setImage(MXResourcesManager.getDataImage("wechat_icon.png"));
		}
			break;
		case 4:// 支付宝订单
		{
			imgIsWx.setVisible(true);
			imgIsWx.setManaged(true);
			imgIsWx.setImage(MXResourcesManager.getDataImage("alipay_icon.png"));
		}
			break;
		default: {
			if (tradeData != null) {
				if (tradeData.getPayTypeList().contains("wx")) {
					imgIsWx.setImage(MXResourcesManager.getDataImage("wechat_icon.png"));
					imgIsWx.setVisible(true);
					imgIsWx.setManaged(true);
				} else if (tradeData.getPayTypeList().contains("alipay")) {
					imgIsWx.setImage(MXResourcesManager.getDataImage("alipay_icon.png"));
					imgIsWx.setVisible(true);
					imgIsWx.setManaged(true);
				} else {
					imgIsWx.setVisible(false);
					imgIsWx.setManaged(false);
				}
			} else {
				imgIsWx.setVisible(false);
				imgIsWx.setManaged(false);
			}
		}
			break;
		}
		// Status text and style come from arrays indexed by delivery status minus one: status 1
		// reads entry 0.
		lbOrderStatus.setText(ApplicationConfig.ORDER_STATUS[order.getDeliverStatus() - 1]);
		lbOrderStatus.setStyle(ApplicationConfig.ORDER_STATUS_BACKGROUND[order.getDeliverStatus() - 1]);

		// Statuses 2 and 4 hide the status label even though its text and style were just set.
		if (order.getDeliverStatus() == 2 || order.getDeliverStatus() == 4) {
			lbOrderStatus.setVisible(false);
			lbOrderStatus.setManaged(false);
		} else {
			lbOrderStatus.setVisible(true);
			lbOrderStatus.setManaged(true);
		}

		// An empty daily serial number shows as "0000".
		lbTakeNumber.setText(String.format(fmtTakeNumber, order.getDailySerialNumber().isEmpty() ? "0000" : order.getDailySerialNumber()));
		// Only the id's digits from the tenth onward are shown: id 1234567890123 gives "0123".
		lbOrderNumber.setText(String.format(fmtOrderNumber, String.valueOf(order.getId()).substring(9)));

		// The cached staff map is re-keyed by account id on every call, so the order's user id can
		// be looked up directly.
		HashMap<Long, StaffAccountData> allStaffAccHashMap = new HashMap<>();
		for (StaffAccountData staffAccountData : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
			allStaffAccHashMap.put(staffAccountData.getId(), staffAccountData);
		}

		StaffAccountData staffAccountData = allStaffAccHashMap.get(order.getUserId());

		// The name falls back in order: the staff member's real name, then the order's username,
		// then a dash when the username is empty too.
		if (staffAccountData == null) {
			if (!order.getUsername().isEmpty()) {
				lbWaiterName.setText(String.format(fmtWaiterName, order.getUsername()));
			} else {
				lbWaiterName.setText(String.format(fmtWaiterName, "————"));
			}
		} else {
			lbWaiterName.setText(String.format(fmtWaiterName, staffAccountData.getRealName()));
		}

		lbProductCount.setText(String.format(fmtProductCount, order.getProductCount()));
		// An empty table name shows as a dash.
		lbTableName.setText(String.format(fmtTableName, order.getTableName().isEmpty() ? "——" : order.getTableName()));
		lbEatCount.setText(String.format(fmtEatCount, order.getPeopleCount()));

	}

}
