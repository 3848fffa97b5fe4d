/*
 * Fills one takeout order row. initView shows the day serial from the order's JSON extras, the
 * arrival time and delivery status, a total computed from the order's detail rows, the product
 * count and create time, and a source badge. It then adds payment and after-sale status from the
 * linked trade record. cateTable, set in initialize, must be in place before initView runs,
 * because the total and payment lines read tables through it. Failures while reading the extras or
 * the booking time fall back to fixed texts instead of stopping the row.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.js.Extra;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 外卖信息控制器
 * 
 */
public class TakeoutOrderCellController implements MXListCellController<OrderInfoData> {
	public final static String PANE_NAME = "listcell/takeout_order_list_cell";

	/**
	 * 当日序号
	 */
	@FXML
	private Label lbTakeoutIndex;

	/**
	 * 送达时间
	 */
	@FXML
	private Label lbTakeoutArriveTime;

	/**
	 * 订单状态
	 */
	@FXML
	private Label lbTakeoutOrderStatus;

	/**
	 * 售后状态
	 */
	@FXML
	private Label lbTakeoutafterStatus;

	/**
	 * 订单金额
	 */
	@FXML
	private Label lbTakeoutTotal;

	/**
	 * 商品数量
	 */
	@FXML
	private Label lbTakeoutCount;

	/**
	 * 支付方式
	 */
	@FXML
	private Label lbTakeoutPayMethod;

	/**
	 * 下单时间
	 */
	@FXML
	private Label lbTakeoutCreateTime;

	/**
	 * Database manager taken in initialize; initView reads detail, trade and pay model tables
	 * through it.
	 */
	private CateDatabaseManager cateTable;

	/**
	 * 订单来源
	 */
	@FXML
	private Button btnOrderFrom;

	/**
	 * 初始化显示
	 */
	@Override
	public void initView(int index, OrderInfoData data, boolean empty) {
		// The dash stays when the extras give no day serial.
		lbTakeoutIndex.setText("—");
		try {
			if (data.getExtras() != null && !data.getExtras().isEmpty()) {
				Extra extra = JSON.parseObject(data.getExtras(), Extra.class);
				if (extra != null) {
					// daySn is preferred over daySeq, and either is shown with a leading #.
					if (extra.getDaySn() != null && !extra.getDaySn().isEmpty()) {
						lbTakeoutIndex.setText(String.format("#%s", extra.getDaySn()));
					} else if (extra.getDaySeq() != null && !extra.getDaySeq().isEmpty()) {
						lbTakeoutIndex.setText(String.format("#%s", extra.getDaySeq()));
					}
				}
			}
		} catch (Exception e) {
			// Malformed extras keep the dash.
		}
		try {
			// 外卖 显示 尽快送达
			if (MXUtilsDateTime.string2LongDate(data.getBookingTime().toString()) < 0) {
				lbTakeoutArriveTime.setText("尽快送达");
			} else {
				lbTakeoutArriveTime.setText(data.getBookingTime().toString().substring(0, 16));
			}
		} catch (Exception e) {
			// A booking time that cannot be read shows 尽快送达.
			lbTakeoutArriveTime.setText("尽快送达");
		}

		// deliverStatus indexes both arrays, so the text and its style come from the same
		// position.
		lbTakeoutOrderStatus.setText(ApplicationConfig.TAKEOUT_ORDER_STATUS[data.getDeliverStatus()]);
		lbTakeoutOrderStatus.setStyle(ApplicationConfig.TAKEOUT_ORDER_STATUS_STYLE[data.getDeliverStatus()]);

		// 计算订单总额
		ArrayList<OrderDetailData> detailDatas = cateTable.getOrderDetailTable()
				.getRealOrderDetailByOrderId(data.getId());
		// The total is the sum of the detail rows' amounts with privilege plus package amount plus
		// freight, e.g. 30 + 2 + 5 gives 37 before formatting.
		BigDecimal orderAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas)
				.add(data.getPackageAmount().add(data.getFreight()));
		lbTakeoutTotal.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderAmount)));

		lbTakeoutCount.setText(String.valueOf(data.getProductCount()));

		// The create time is shown to the minute.
		lbTakeoutCreateTime.setText(MXUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));

		// The order source picks the background image. The payment-type check below may replace
		// it, and an unknown source clears the style.
		switch (data.getOrderFrom()) {
		case ApplicationConfig.ORDER_FROM_WX: // 微信
			btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
					MXResourcesManager.getDataImageURL("order_source_wechat_label.png")));
			break;
		case ApplicationConfig.ORDER_FROM_MAIN_CLIENT: // 收银台
			btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
					MXResourcesManager.getDataImageURL("order_source_master_cashier_label.png")));
			break;
		case ApplicationConfig.ORDER_FROM_EXTENTION_CLIENT: // 点餐机
			btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
					MXResourcesManager.getDataImageURL("order_source_point_machine_label.png")));
			break;
		case ApplicationConfig.ORDER_FROM_ALIPAY: // 支付宝
			btnOrderFrom.setStyle(
					String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("payment_way_alipay_label.png")));
			break;
		default:
			btnOrderFrom.setStyle("");
			break;
		}

		// For a paid order the trade's pay types can replace the source badge. elemepay is checked
		// before the two mt_wm types, and if none match, the badge from the switch stays.
		if (data.getTradeId() != 0) {
			// 根据支付方式显示外卖平台来源
			OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
					.findDataById(data.getTradeId());
			if (orderTradeData != null) {
				if (orderTradeData.getPayTypeList().contains("elemepay")) {
					btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
							MXResourcesManager.getDataImageURL("order_source_ele_label.png")));
				} else if (orderTradeData.getPayTypeList().contains("mt_wm_cash")
						|| orderTradeData.getPayTypeList().contains("mt_wm_online")) {
					btnOrderFrom.setStyle(String.format("-fx-background-image: url(%s)",
							MXResourcesManager.getDataImageURL("order_source_meituanwaimai_icon.png")));
				}
			}
		}

		// 订单支付完成 才显示支付方式
		if (data.getTradeId() == 0) {
			// An unpaid order shows 未支付 and hides the pay method.
			lbTakeoutafterStatus.setText("未支付");
			lbTakeoutPayMethod.setManaged(false);
			lbTakeoutPayMethod.setVisible(false);
		} else {
			OrderTradeData tradeData = cateTable.getOrderTradeTable().findDataById(data.getTradeId());
			if (tradeData != null) {
				// After-sale status 0 reads 支付完成, and other values index the text array; the style
				// is taken from the style array at the same index, including 0.
				lbTakeoutafterStatus.setText(tradeData.getAfterSaleStatus() == 0 ? "支付完成"
						: ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS[tradeData.getAfterSaleStatus()]);
				lbTakeoutafterStatus.setStyle(ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS_STYLE[tradeData.getAfterSaleStatus()]);
				// With a blank payment list, the pay method label is hidden.
				if (!tradeData.getPayTypeList().trim().isEmpty()) {
					// Each comma-separated pay type is mapped to its name, e.g. types a,b build
					// "NameA,NameB," and the trailing comma is then removed.
					String[] list = tradeData.getPayTypeList().split(",");
					StringBuilder payMethod = new StringBuilder();
					for (String type : list) {
						payMethod.append(String.format("%s,", cateTable.getPayModelTable().getPayName(type)));
					}
					// The length check keeps deleteCharAt from running on an empty builder, which
					// happens when splitting yields no elements.
					if (payMethod.length() > 0)
						payMethod.deleteCharAt(payMethod.length() - 1);

					lbTakeoutPayMethod.setText(payMethod.toString());
					lbTakeoutPayMethod.setManaged(true);
					lbTakeoutPayMethod.setVisible(true);
				} else {
					lbTakeoutPayMethod.setManaged(false);
					lbTakeoutPayMethod.setVisible(false);
				}
			}
		}
	}

	public void initialize(URL location, ResourceBundle resources) {
		// initView depends on this manager being set here first.
		cateTable = CateAppManager.getInstance().getCateTableManager();
	}
}
