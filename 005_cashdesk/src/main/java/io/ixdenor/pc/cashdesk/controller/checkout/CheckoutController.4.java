package io.ixdenor.pc.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

public class CheckoutController extends MXController {

	/**
	 * The table name label.
	 */
	@FXML
	private Label labelTableName;

	/**
	 * The eat count label.
	 */
	@FXML
	private Label labelEatCount;

	/**
	 * The labelOrderNum label.
	 */
	@FXML
	private Label labelOrderNum;

	/**
	 * The labelOrderTime label.
	 */
	@FXML
	private Label labelOrderTime;

	/**
	 * The labelOrderNum label format.
	 */
	private String fmtOrderNum;

	private String fmtOrderTime;

	/**
	 * The all amount label.
	 */
	@FXML
	private Label labelAllAmount;

	/**
	 * The labelGiftCount label.
	 */
	@FXML
	private Label labelGiftCount;

	/**
	 * The labelCouponAmount label.
	 */
	@FXML
	private Label labelCouponAmount;

	@FXML
	CheckBox chbRePay;

	/**
	 * The payment flow pane.
	 */
	@FXML
	private FlowPane flowPanePayment;

	/**
	 * The payment flow cell manager.
	 */
	private MXPaneCellManager<PayModelData> payFlowCellManager;

	@FXML
	private TextFieldDecimalImagePane lfPayment;

	/**
	 * The pay model datas.
	 */
	private ArrayList<PayModelData> payModelDatas;

	/**
	 * The cur pay model data.
	 */
	private PayModelData curPayModelData = null;

	/**
	 * The CateSerializableManager.
	 */
	CateSerializableManager cateSM;

	/**
	 * The first order supplies the module, table, trade id and checkout settings for the whole
	 * list.
	 */
	ArrayList<OrderInfoData> currOrderInfoDataList;

	/**
	 * The resource bundle.
	 */
	private ResourceBundle rb;

	/**
	 * The CateDatabaseManager.
	 */
	private CateDatabaseManager db;

	/**
	 * The count.
	 */
	private int count = 0;

	/**
	 * The all amount.
	 */
	private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The order discount base amount.
	 */
	private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The discount.
	 */
	private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");

	/**
	 * The discount privilege.
	 */
	private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The coupon privilege.
	 */
	private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The ma ling privilege.
	 */
	private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The should amount.
	 */
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The change amount.
	 */
	private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The all pay amount.
	 */
	private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The member discount.
	 */
	private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The cardDiscountPrivilege.
	 */
	private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The cardCouponPrivilege.
	 */
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The cur member discount.
	 */
	private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");

	/**
	 * The income of the existing trade on a recheckout, and zero otherwise.
	 */
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * The pay member.
	 */
	private MemberInfoData payMember;

	/**
	 * The paid data map.
	 */
	HashMap<String, BigDecimal> paidDataMap;

	/*
	 * 是否是复检操作
	 */
	private boolean isRecheckout = false;

	private PaidInfoData curPaidInfo;

	private int peopleCount = 0;


	@FXML
	private CheckBox checkBoxPay;

	@FXML
	private VBox vboxPaidInfo;

	private boolean isRepay = false;

	/**
	 * 页面数据刷新动作
	 */
	private void showData() {
		// An online-method-1 dine-in order whose table is no longer in the table map cannot be
		// settled, so control returns to the main pane. This check applies only while this
		// controller is the root.
		if (MXAppManager.getRootController() instanceof CheckoutController && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
			// 餐桌异常时，直接跳回主界面
			CateDialogHelper.showToastDialog("餐桌异常，请检查!", 1);
			CateAppManager.getInstance().go2MainPane();
			return;
		}
		// An empty list or an id of 0 means there is no stored order to settle.
		if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0
				|| currOrderInfoDataList.get(0).getId() == 0) {
			// 订单异常时，直接跳回主界面
			CateDialogHelper.showToastDialog(rb.getString("tips_checkout_exception"), 2);
			CateAppManager.getInstance().go2MainPane();
			return;
		}

		// 首先检验当前的订单是否已经被别的设备结账过了
		if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
			// Another device may have settled this dine-in order already. Any open scan-code
			// dialog is cancelled before leaving so it cannot finish a payment.
			if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
				CateDialogHelper.showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面",
						2);
				ScanCodePayController controller = getController(ScanCodePayController.class);
				if (controller != null && controller.isShowing()) {
					controller.onCancel();
				}
				
				CateAppManager.getInstance().go2MainPane();
				return;
			}
		}
		
		// 判断是否是自取
		if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
			// setManaged(false) also frees the layout space, but the payment pane is only hidden.
			chbRePay.setVisible(false);
			chbRePay.setManaged(false);
			flowPanePayment.setVisible(false);
			checkBoxPay.setVisible(false);
			checkBoxPay.setManaged(false);
		} else {
			chbRePay.setVisible(true);
			chbRePay.setManaged(true);
			flowPanePayment.setVisible(true);
			checkBoxPay.setVisible(true);
			checkBoxPay.setManaged(true);
		}
		// Prefill the amount field only when the current pay type already has a positive recorded
		// amount.
		if(curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null && paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
		}  else {
			lfPayment.getTextField().setText("");
		}
		// 初始化折扣等
		discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		// 就餐人数，赠送菜品数量
		int pCount = 0;
		int giveCount = 0;
		count = 0;
		allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// 计算出原价
		orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Details are reloaded from the database, and totals are summed over every order in the
		// list.
		for (OrderInfoData orderInfoData : currOrderInfoDataList) {
			orderInfoData.setOrderDetailDatas(
					db.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
			allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
			orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
			pCount += orderInfoData.getPeopleCount();
			giveCount += OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
			count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());
		}
		peopleCount = pCount;
		// The people count is the sum over all orders.
		labelEatCount.setText(String.format("%d人", peopleCount));
		labelGiftCount.setText(String.valueOf(giveCount));

		labelAllAmount.setText(String.format("￥%s", allAmount));
		labelCouponAmount.setText(String.format("￥%s", "0.00"));

		// 支付数据处理
		if (currOrderInfoDataList.get(0).getTradeId() == 0) {
			isRecheckout = false;
			havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			vboxPaidInfo.setManaged(false);
			vboxPaidInfo.setVisible(false);
			if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
				chbRePay.setVisible(false);
				chbRePay.setManaged(false);
			}
			aboutPaymentStatus(isRecheckout, false, false);
		} else {
			isRecheckout = true;
			OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager()
					.getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId());
			havePaid = orderTradeDataOld.getIncomeAmount();
			havePaidTemp = orderTradeDataOld.getIncomeAmount();
			if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
				chbRePay.setVisible(true);
				chbRePay.setManaged(true);
			}
			vboxPaidInfo.setManaged(true);
			vboxPaidInfo.setVisible(true);
			aboutPaymentStatus(isRecheckout, false, false);
			curPaidInfo = null;
		}
		
		/*
		 * 判断是否支付了一部分
		 */
		curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
		// A non-null paid info locks the pay checkbox on and restores earlier partial amounts and
		// the paying member.
		if (curPaidInfo != null) {
			checkBoxPay.setDisable(true);
			checkBoxPay.setSelected(true);
			if (currOrderInfoDataList.get(0).getTradeId() != 0) {
				chbRePay.setDisable(true);
				// On a recheckout with a partial payment, an already ticked repay box runs the
				// full recheckout. Otherwise repay is marked and the box is ticked for the user.
				if (chbRePay.isSelected()) {
					isRepay = false;
					goAllRecheckout();
				} else {
					isRepay = true;
					chbRePay.setSelected(true);
				}
			}
			// compareTo == 1 means strictly above zero, so only positive amounts enter
			// paidDataMap, under the keys the pay types use. The union record is cached by its own
			// pay type.
			if (curPaidInfo.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
				if (curPaidInfo.getUnionRecordId() != 0) {
					UnionRecordData unionRecordData = db.getUnionRecordTable()
							.findDataById(curPaidInfo.getUnionRecordId());
					cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
				}
			}
			if (curPaidInfo.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
				if (curPaidInfo.getUnionRecordId() != 0) {
					UnionRecordData unionRecordData = db.getUnionRecordTable()
							.findDataById(curPaidInfo.getUnionRecordId());
					cateSM.getUnionRecordHashMap().put(unionRecordData.getPayType(), unionRecordData);
				}
			}
			if (curPaidInfo.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
			}
			if (curPaidInfo.getUnionPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				paidDataMap.put("union_online", curPaidInfo.getUnionPaidAmount());
			}
			if (curPaidInfo.getMember() != null) {
				payMember = curPaidInfo.getMember();
				initMemberData(payMember, true);
			}	
		} else {
			checkBoxPay.setDisable(false);
			chbRePay.setDisable(false);
			// With no partial payment, a repay box left ticked still triggers the full recheckout.
			if (chbRePay.isSelected()) {
				isRepay = false;
				goAllRecheckout();
			}
		}
		
		String floorTable;
		// Floor id 0 shows the bare table name. A floor missing from the map leaves an empty
		// prefix, as in "_A1".
		if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
			floorTable = currOrderInfoDataList.get(0).getTableName();
		} else {
			SubbranchFloorData data = CateSerializableManager.getInstance().getSubbranchFloorDataMap()
					.get(currOrderInfoDataList.get(0).getSubbranchFloorId());
			floorTable = String.format("%s_%s", data == null ? "" : data.getFloorName(),
					currOrderInfoDataList.get(0).getTableName());
		}
		if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
			// With online method 1 the daily serial number is left out.
			if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
				labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
			} else {
				// 同时显示流水号
				labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
			}
		} else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
			labelTableName.setText(String.format("%s", "自取"));
		}

		String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
		// Only the last seven digits of the id are shown, so 123456789 appears as 3456789. Ids
		// with fewer than seven digits make substring throw.
		labelOrderNum.setText(String.format(fmtOrderNum, idstr.substring(idstr.length() - 7, idstr.length())));

		labelOrderTime.setText(String.format(fmtOrderTime, MXUtilsDateTime
				.date2String(currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
		if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
			curDiscount = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
			// The checkout discount is a percentage out of 100 and applies only to the discount
			// base, not the full amount. With discount 85 and base 200.00, the privilege is (100 -
			// 85) * 200.00 / 100 = 30.00, rounded half-up to two decimals.
			discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount)
					.multiply(orderDiscountBaseAmount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2,
							BigDecimal.ROUND_HALF_UP);
		}

		if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()) {
			couponPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
		}

		if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()) {
			maLingPrivilege = MXUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
		}
		cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Every amount in the coupon card list is summed, and a null or list-less value leaves the
		// total at zero.
		CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
		if (couponsData != null && couponsData.getCouponList() != null) {
			for (BigDecimal coupon : couponsData.getCouponList()) {
				cardCouponPrivilege = cardCouponPrivilege.add(coupon);
			}
		}

		// 刷新菜品、支付方式和价格
		initProduct();
		initPayModel();
		aboutPrice();
	}
	
	/**
	 * Recheckout without repay enables only cash and union, and recheckout with repay enables
	 * every type. A first checkout enables every type unless it is hybrid, which leaves the states
	 * as they are. The cells are then refreshed so the flags show.
	 */
	public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
		for (PayModelData payModelData : payModelDatas) {
			if (isRechcekout) {
				if (isRePay) {
					payModelData.setDisable(false);
				} else {
					if (payModelData.getPayType().equals("cash") || payModelData.getPayType().equals("union")) {
						payModelData.setDisable(false);
					} else {
						payModelData.setDisable(true);
					}
				}
			} else {
				// 混合支付时不改变支付方式的可用状态
				if (isHybirdPay) {
					if (payModelData.getPayType().equals("free")) {
					}
				} else {
					payModelData.setDisable(false);
				}
			}
		}
		payFlowCellManager.refresh();
	}

	/**
	 * 会员卡结账流程计算DiscountCalculate
	 */
	private void memberDiscountCalculate() {
		// 初始化会员折扣
		memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		// Reset first so every early return leaves a zero member privilege and a multiplier of 1.
		curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
		// Leave with no member discount when there is no member, the pay checkbox is ticked, no
		// pay type or "free" is chosen, or paidDataMap holds anything besides the current pay
		// type's own entry.
		if (payMember == null || checkBoxPay.isSelected() || curPayModelData == null || curPayModelData.getPayType().equals("free")
				|| !(paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null))) {
			return;
		} else {
			// 复检时已有多笔已付交易明细则不计算会员折扣
			if (currOrderInfoDataList.get(0).getTradeId() != 0 && !chbRePay.isSelected()) {
				//联台复检
				ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<OrderTradeDetailData>();
				// Only non-null details with cash type 1 and a positive amount count as paid
				// entries.
				for(OrderTradeDetailData data : db.getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId())) {
					if (data != null) {
						if (data.getCashType() == 1) {
							if (data.getAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								tradeDetailDatas.add(data);
							}
						}
					}
				}
				if (tradeDetailDatas.size() > 1) {
					return;
				}
			}
		}

		// Details from every order are pooled so the market discount sees all items together.
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		for (OrderInfoData data : currOrderInfoDataList) {
			if (data.getOrderDetailDatas() != null) {
				orderDeitalList.addAll(data.getOrderDetailDatas());
			}
		}
		// Alipay qualifies only when the store setting enables it, and other types not listed here
		// get no member discount.
		if (curPayModelData != null && ( curPayModelData.getPayType().equals("cash")
				|| (curPayModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1)
				|| curPayModelData.getPayType().equals("wx")
				|| curPayModelData.getPayType().equals("member_wallet")
				|| curPayModelData.getPayType().equals("union")
				|| curPayModelData.getPayType().equals("credit"))) {

			MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker()
					.findUsefulMarketDiscount(orderDiscountBaseAmount, payMember.getMemberLevelId(),
							currOrderInfoDataList.get(0).getModuleKey(), curPayModelData.getPayType(), orderDeitalList);
			if (marketDiscountData != null) {
				memberDiscountPrivilege = MXUtilsBigDecimal
						.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());
				curMemberDiscount = marketDiscountData.getDiscount();
			} else {
				memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			}
		}
	}
}
