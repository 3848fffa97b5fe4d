package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodWeighProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;

public class MainFastFoodController extends MXController {
	@FXML
	private ListView<OrderDetailData> lvProduct;
	private CateAppManager cateApp;
	private CateSerializableManager cateSM;
	private CateDatabaseManager db;
	private OrderInfoData curOrderInfoData;
	@FXML
	private Label lbOrderCount;

	@FXML
	private Label lbOrderAmount;
	@FXML
	private Label lbOrderCoupon;
	private MXPaneCellManager<PayModelData> flowCellManager;
	private ArrayList<PayModelData> payModelDatas;
	private HashMap<String, BigDecimal> paidDataMap;

	private PayModelData curPayModelData = null;
	private PayModelData curPayModelDataTemp = null;
	@FXML
	private LabelTextFieldImagePane lfPayment;
	private boolean isRecheckout = false;
	private MemberInfoData payMember;
	private CreditUserData curCreditUser;
	private PaidInfoData curPaidInfo;
	@FXML
	private HBox hboxReCheckout;
	@FXML
	private Label labelPaidAmount;
	@FXML
	private Label labelRefundAmount;
	@FXML
	private CheckBox chbRePay;

	// 当前订单原价
	private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 优惠基准金额
	private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 当前折扣百分比
	private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
	// 当前折扣优惠
	private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 当前优惠劵优惠
	private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 当前抹零优惠
	private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 当前应收金额
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 当前找零
	private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 已付金额
	private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 会员折扣优惠
	private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 会员卡折扣优惠
	private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 会员卡优惠券优惠
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 当前会员折扣
	private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
	// 当前会员卡折扣
	private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
	// 已结金额
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 已结金额临时
	private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 应退金额
	private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

	private String fmtAllAmount;
	private String fmtCouponAmount;
	@FXML
	private CheckBox checkBoxPay;
	@FXML
	private Button btnClearPayModel;
	private boolean isAutoProperty = false;
	@FXML
	private HBox hboxMember;
	@FXML
	private Button btnPosRecord;

	private void createOrderDetail(final ProductData productData) {
		// Only products with status 1 that are inside their offer time are added; anything else is
		// ignored without a message.
		if(productData.getStatus() == 1 && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
			// Type 2 asks for a time price and type 4 asks for a weight. In both cases the row is
			// created later in the dialog callback, so this method returns before anything is
			// added.
			if (productData.getType() == 2) {
				CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData,"eatIn");
				((InputProductTimePriceController)MXController.getController(InputProductTimePriceController.class)).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
					@Override
					public void onConfirm(OrderDetailData od) {
						afterCreateOrderDetail(od, productData);
					}
				});
			}else if(productData.getType() == 4){
				CateDialogHelper.showDialog(FastFoodWeighProductController.class).setProduct(productData,"eatIn")
						.setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener(){
					@Override
					public void createOrderDetail(OrderDetailData orderDetailData) {
						afterCreateOrderDetail(orderDetailData, productData);
					}
				});
			} else {
				// Other types are added immediately with a count of 1.
				OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData,"eatIn", 1);
				afterCreateOrderDetail(orderDetailData, productData);
			}
		}
	}
	/**
	 * Back-temp rows are display-only copies, so they are left out of the stock check; otherwise a
	 * cancelled quantity would be counted twice.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {

		ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
		for (OrderDetailData orderDetailData1 : lvProduct.getItems()) {
			if (!orderDetailData1.isBackTemp()){
				detailDatas.add(orderDetailData1);
			}
		}
		if(!isStock(orderDetailData, detailDatas, true, 0)){
			return;
		}
		// A new line merges into an existing one only if all fourteen fields match, including
		// remark, weight, time price, cancel count and order id. Changing this key changes which
		// items stack and which get their own line.
		String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s",
				orderDetailData.getProductName(),
				OrderDetailData.getMethodAndPropertyText(orderDetailData.createMethodText(), orderDetailData.createPropertyText()),
				orderDetailData.getCouponType(), orderDetailData.getBaseCoupon(), orderDetailData.getBaseDiscount(),
				orderDetailData.getRemark(),
				orderDetailData.getStatus(),
				MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getWeight()),
				orderDetailData.getWeightUnit(), MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice()), orderDetailData.getBasePrice(),
				orderDetailData.isPrintSplitOrder(), orderDetailData.getCancelCount(), orderDetailData.getOrderId());
		HashMap<String, OrderDetailData> hashMap = new HashMap<>();


		// Back-temp rows are keyed too, but the first row with a given key wins, so a merge lands
		// on the row that was added earlier.
		for (OrderDetailData data : lvProduct.getItems()) {
			String data_key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s",
					data.getProductName(),
					OrderDetailData.getMethodAndPropertyText(data.createMethodText(), data.createPropertyText()),
					data.getCouponType(), data.getBaseCoupon(), data.getBaseDiscount(),
					data.getRemark(),
					data.getStatus(),
					MXUtilsBigDecimal.bigDecimal2String_2(data.getWeight()),
					data.getWeightUnit(), MXUtilsBigDecimal.bigDecimal2String_2(data.getTimePrice()), data.getBasePrice(),
					data.isPrintSplitOrder(), data.getCancelCount(), data.getOrderId());

			if (hashMap.get(data_key) == null) {
				hashMap.put(data_key, data);
			}
		}
		if (hashMap.get(key) == null) {
			lvProduct.getItems().add(orderDetailData);
			lvProduct.getSelectionModel().select(lvProduct.getItems().size() - 1);
		} else {
			// Merging adds the new count to the existing row. For example, an identical item with
			// count 1 added to a row with count 2 gives 3, and no new row appears.
			hashMap.get(key).plusCount(orderDetailData.getCount());
			lvProduct.getSelectionModel().select(hashMap.get(key));
			lvProduct.refresh();
			setBottom();
		}

		// The method prompt takes precedence over the property prompt when both switches are on.
		// isAutoProperty marks the property dialog as opened automatically.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
			onMethod();
		} else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
			isAutoProperty = true;
			onProperty();
		}
	}
	@Override
	protected void onStartRepeat() {
		btnPosRecord.setVisible(cateSM.isUnionPos());
		cateSM.setOrderType(4);
		if (cateSM.isNeedRefreshCheckout()) {
			cateSM.setNeedRefreshCheckout(false);
			initCurrOrder();
			curDiscount = MXUtilsBigDecimal.getBigDecimal("100");//当前折扣百分比
			couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//当前优惠劵优惠
			curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
			curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
			payMember = null;
			hboxMember.setVisible(false);
			curCreditUser = null;
			curPayModelData = null;
			paidDataMap.clear();
			payModelDatas.clear();
			checkBoxPay.setSelected(false);
			cateSM.setCurCouponsData(null);
			cateSM.getUsedCouponHahsMap().clear();
			cateSM.getCouponOrderDetails().clear();
			for (PayModelData payModelData : db.getPayModelTable().getAllDataListNotDelete()) {
				// Union pay models are left out of the list unless union display is enabled.
				if(!cateSM.getUnionShow() && payModelData.getPayType().equals("union")){
					continue;
				}
				payModelDatas.add(payModelData);
			}
			showCheckoutData();
			return;
		}

	}

	protected void onStart() {
		lbOrderCount.setText("共0项，金额：￥0.00");

	}

	public void initCurrOrder() {
		lvProduct.getItems().clear();
		// A fast-food order waiting for re-checkout takes priority over an open fast-food order.
		// If neither exists, a new order is created with isDelete set and stored straight away.
		ArrayList<OrderInfoData> infoDatas = db.getOrderInfoTable().findDataByFastFoodRecheckout();
		if (infoDatas.size() == 0) {
			infoDatas = db.getOrderInfoTable().findDataByFastFood();
		}
		if (infoDatas.size() > 0) {
			curOrderInfoData = infoDatas.get(0);
		} else {
			curOrderInfoData = cateApp.getRestaurantWorker().createOrderInfoData("eatIn");
			curOrderInfoData.setIsDelete(MixunTableData.TRUE);
			db.getOrderInfoTable().addData(curOrderInfoData);
		}
		// Detail rows are added on a later pass of the FX thread, so lvProduct is still empty when
		// this method returns.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				for (OrderDetailData data : db.getOrderDetailTable().findDataListByOrderId(curOrderInfoData.getId())) {
					lvProduct.getItems().add(data);
					// For a row with count 3 and cancelCount 1, an extra clone with count 0 is
					// added. It is marked back-temp so totals and stock checks skip it.
					if(data.getCount() > 0 && data.getCancelCount() > 0){
						// 有退菜数量时，追加一条临时退菜行用于显示
						OrderDetailData cancelData;
						try {
							cancelData = data.clone();
							cancelData.setBackTemp(true);
							cancelData.setCount(0);
							lvProduct.getItems().add(cancelData);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}


				}

			}
		});


	}

	/**
	 * Privilege and amount fields are zeroed here, before the order state is read, so nothing
	 * carries over from the previous order.
	 */
	private void showCheckoutData() {
		chbRePay.setSelected(false);
		checkBoxPay.setVisible(true);
		checkBoxPay.setManaged(true);
		if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null && paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
		} else {
			lfPayment.getTextField().setText("");
		}

		discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

		ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
		for (OrderDetailData orderDetailData : lvProduct.getItems()) {
			if (!orderDetailData.isBackTemp()){
				detailDatas.add(orderDetailData);
			}
		}
		curOrderInfoData.setOrderDetailDatas(detailDatas);
		allAmount = OrderInfoData.getAllAmountWithPrivilege(curOrderInfoData.getOrderDetailDatas());
		orderDiscountBaseAmount = orderDiscountBaseAmount.add(curOrderInfoData.getOrderDiscountBaseAmount());

		lbOrderAmount.setText(String.format(fmtAllAmount, allAmount));
		lbOrderCoupon.setText(String.format(fmtCouponAmount, "0.00"));
		// A trade id of 0 means the order has not been checked out before. Any other value
		// switches to re-checkout, and the amount already received comes from that trade.
		if (curOrderInfoData.getTradeId() == 0) {
			isRecheckout = false;
			havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
			labelPaidAmount.setVisible(false);
			labelRefundAmount.setVisible(false);
			hboxReCheckout.setManaged(false);
			hboxReCheckout.setVisible(false);
			chbRePay.setVisible(false);
			aboutPaymentStatus(isRecheckout,false,false);

			// A prepayment record locks the prepaid checkbox in the ticked state. Only strictly
			// positive amounts are entered under the keys wx, alipay and member_wallet.
			curPaidInfo = JSON.parseObject(curOrderInfoData.getPaidInfo(), PaidInfoData.class);
			if (curPaidInfo != null) {
				checkBoxPay.setDisable(true);
				checkBoxPay.setSelected(true);
				if (curPaidInfo.getWxPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
					paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
				}
				if (curPaidInfo.getAliPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
					paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
				}
				if (curPaidInfo.getWalletPaidAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
					paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
				}
				if (curPaidInfo.getMember() != null) {
					payMember = curPaidInfo.getMember();
					initMemberinfo(payMember);
				}

			} else {
				checkBoxPay.setDisable(false);
			}

		} else {
			isRecheckout = true;
			OrderTradeData orderTradeDataOld = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId());
			havePaid = orderTradeDataOld.getIncomeAmount();
			havePaidTemp = orderTradeDataOld.getIncomeAmount();
			labelPaidAmount.setVisible(true);
			labelRefundAmount.setVisible(true);
			chbRePay.setVisible(true);
			hboxReCheckout.setManaged(true);
			hboxReCheckout.setVisible(true);
			aboutPaymentStatus(isRecheckout,false,false);
			curPaidInfo = null;
			checkBoxPay.setDisable(false);
		}
		// An empty coupon or zero-amount string keeps the value set earlier instead of being
		// parsed.
		if (!curOrderInfoData.getCheckoutCoupon().isEmpty()) {
			couponPrivilege = MXUtilsBigDecimal.getBigDecimal(curOrderInfoData.getCheckoutCoupon());
		}
		if (!curOrderInfoData.getCheckoutZeroAmount().isEmpty()) {
			maLingPrivilege = MXUtilsBigDecimal.getBigDecimal(curOrderInfoData.getCheckoutZeroAmount());
		}
		cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		CouponsData couponsData = JSON.parseObject(curOrderInfoData.getCouponCardInfo(), CouponsData.class);
		if (couponsData != null && couponsData.getCouponList() != null) {
			// All card coupon values are added together. A missing or empty list leaves the total
			// at 0.
			for (BigDecimal coupon : couponsData.getCouponList()) {
				cardCouponPrivilege = cardCouponPrivilege.add(coupon);
			}
		}

		// Pay models need the paid amounts before the price is worked out, so this order must
		// stay.
		initPayModel();
		aboutPrice();
		showCouponData();
	}

	private void initPayModel() {
		ArrayList<PayModelData> modelDatas = new ArrayList<>();
		for (PayModelData data : payModelDatas) {
			// Each pay model takes the paid amount stored under its pay type. Types with no entry
			// keep the amount they already had.
			for (Map.Entry<String, BigDecimal> payModelData: paidDataMap.entrySet()){
				if(data.getPayType().equals(payModelData.getKey())){
					data.setPayAmount(payModelData.getValue());
				}
			}
			data.setCombine(false);
			if (data.getPayType().equals("cash")) {
				// Cash always goes first, so it is the default selection when nothing is selected.
				modelDatas.add(0,data);
			} else {
				// When combining is on, wx and alipay share one entry. The second one reached is
				// folded into the first and gives its amount only if the first has no positive
				// amount.
				if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
					if (data.getPayType().equals("alipay")) {
						// While alipay is disabled for the subbranch, it keeps its own entry and
						// is never folded into wx.
						if(cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0 ){//不可用
							modelDatas.add(data);
							continue;
						}
						boolean needAdd = true;
						for (PayModelData payModelData : modelDatas) {
							if (payModelData.getPayType().equals("wx")) {
								if(data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) <1){
									payModelData.setPayAmount(data.getPayAmount());
								}
								payModelData.setCombine(true);
								needAdd = false;
								break;
							}
						}
						if (needAdd) {
							modelDatas.add(data);
						}
					} else if (data.getPayType().equals("wx")) {
						boolean needAdd = true;
						for (PayModelData payModelData : modelDatas) {
							if (payModelData.getPayType().equals("alipay")) {
								if(data.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) <1){
									payModelData.setPayAmount(data.getPayAmount());
								}
								payModelData.setCombine(true);
								needAdd = false;
								break;
							}
						}
						if (needAdd) {
							modelDatas.add(data);
						}
					} else {
						modelDatas.add(data);
					}
				}else{
					modelDatas.add(data);
				}

			}
		}
		if (modelDatas.size() > 0) {
			// An existing selection is kept across refreshes; only the first refresh picks the
			// first entry.
			if (curPayModelData == null) {
				lfPayment.getTextField().requestFocus();
				curPayModelData = modelDatas.get(0);
				curPayModelData.setSelected(true);
				curPayModelDataTemp = curPayModelData;
			}
		}
		lfPayment.getTextField().selectEnd();
		flowCellManager.initDatas(modelDatas);
		// The clear button is shown only when prepayment is ticked and at least one paid amount is
		// recorded.
		btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size()!=0);
		btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size()!=0);
	}

}
