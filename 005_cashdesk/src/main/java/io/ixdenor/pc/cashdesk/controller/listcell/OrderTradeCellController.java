/*
 * Renders one trade record as a list row. It shows a source label chosen by module key, the income
 * amount, trade number, item count, meal duration, checkout time, after-sale status, a free tag,
 * and WeChat or Alipay icons. initialize loads the resource bundle and both icon images, and
 * initView reads that bundle, so initialize must run first.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class OrderTradeCellController implements MXListCellController<OrderTradeData> {
	public static final String PANE_NAME = "listcell/order_trade_list_cell";
	
	@FXML
	private Label lbPayableAmount;
	@FXML 
	private Label lbTradeNumber;
	@FXML
	private Label lbProductCount;
	@FXML
	private Label lbEatDuration;
	@FXML
	private Label lbTableName;
	@FXML
	private Label lbCreateTime;
	@FXML
	private Label lbIsFree;
	@FXML
	private Label lbReFundStatus;
	@FXML
	private ImageView imgIsWx;
	@FXML
	private ImageView imgIsAli;
	
	/**
	 * Set in initialize. initView reads the format_income_amount pattern from it.
	 */
	private ResourceBundle resourceBundle;
	@Override
	public void initView(int index, OrderTradeData currOrderTradeData, boolean empty) {
		// Unknown module keys clear the table label. A null key throws, as a switch on a null
		// String does.
		switch (currOrderTradeData.getModuleKey()) {
		case "eatIn":
			lbTableName.setText(currOrderTradeData.getTableName());
			break;
		case "takeOut":
			lbTableName.setText("外卖流水");
			break;
		case "selfTake":
			lbTableName.setText("自取流水");
			break;
		case "member":
			lbTableName.setText("钱包流水");
			break;

		default:
			lbTableName.setText("");
			break;
		}
		
		lbPayableAmount.setText(currOrderTradeData.getIncomeAmount().toString());
		lbTradeNumber.setText(String.format("流水号:%s",String.valueOf(currOrderTradeData.getId())));
		lbProductCount.setText(String.format("点餐数量:%s",currOrderTradeData.calculateOrderDetailCount()));
		lbEatDuration.setText(String.format("就餐时长:%s",currOrderTradeData.calculateDurationTime()));
		lbCreateTime.setText(String.format("结账时间:%s",MXUtilsDateTime.date2String(currOrderTradeData.getCreateTime())));
		// A positive after-sale status is used as an index into AFTER_STATUS. A status of 0 or
		// less hides the label.
		if (currOrderTradeData.getAfterSaleStatus() > 0) {
			lbReFundStatus.setVisible(true);
			lbReFundStatus.setManaged(true);
			lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[currOrderTradeData.getAfterSaleStatus()]);
		}else {
			lbReFundStatus.setVisible(false);
			lbReFundStatus.setManaged(false);
		}

		// Replaces the plain amount text set above with the version formatted by the resource
		// pattern.
		lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"),currOrderTradeData.getIncomeAmount()));
		lbIsFree.setVisible(currOrderTradeData.getOrderCouponType() == ApplicationConfig.ORDER_COUPON_TYPE_FREE);
		lbIsFree.setManaged(currOrderTradeData.getOrderCouponType() == ApplicationConfig.ORDER_COUPON_TYPE_FREE);
		
		//判断支付方式
		boolean isWeiXIn = false;
		boolean isAiPay = false;
		// Each comma-separated entry must match exactly. "wx,alipay" shows both icons, but an
		// entry with a space, such as " wx", matches neither.
		String[] split = currOrderTradeData.getPayTypeList().split(",");
		for (String payType : split) {
			if (payType.contentEquals("wx")) {
				isWeiXIn = true;
			}
			if (payType.contentEquals("alipay")) {
				isAiPay = true;
			}
		}
		imgIsWx.setVisible(isWeiXIn);
		imgIsWx.setManaged(isWeiXIn);
		imgIsAli.setVisible(isAiPay);
		imgIsAli.setManaged(isAiPay);
        
	}
	
	public void initialize(URL location, ResourceBundle resources) {
		resourceBundle = MXUtilsResources.getDefaultResourceBundle();
		imgIsWx.setImage(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
		imgIsAli.setImage(MXResourcesManager.getDataImage("payment_way_alipay_label.png"));
	}
}
