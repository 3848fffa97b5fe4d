package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.CouponPaperController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodWeighProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CheckoutPaymentController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CouponCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ProductFastFoodCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * Fast-food cash desk screen: product grid, order line list, coupon grid and payment modes share
 * one controller, so every change to lines, coupons or payments goes back through the price
 * helpers here.
 */
public class MainFastFoodController extends MXController {

	@FXML
	private FlowPane flowProduct;
	private MXPaneCellManager<ProductData> productFlowManager;
	private ArrayList<ProductData> flowCellList;//模块菜品
	private ChangeListener<String> tfProductSearchChangeListener = null;
	private ChangeListener<Boolean> lfPaymentChangeListener = null;
	private ChangeListener<Boolean> tfProductSearchFocusedListener = null;
	//下单
	@FXML
	private ListView<OrderDetailData> lvProduct;
	private CateAppManager cateApp;
	private CateSerializableManager cateSM;
	private CateDatabaseManager db;
	private OrderInfoData curOrderInfoData;
	private ArrayList<OrderInfoData> orderInfoDatas;

	//付款
	@FXML
	private Label lbOrderAmount;//总价格
	@FXML
	private Label lbOrderCoupon;//使用优惠价格

	@FXML
	private FlowPane flowPanePayment;
	private MXPaneCellManager<PayModelData> flowCellManager;
	
	private ArrayList<PayModelData> payModelDatas;
	private HashMap<String, BigDecimal> paidDataMap;
	private PayModelData curPayModelData = null;
	private PayModelData curPayModelDataTemp = null;
	@FXML
	private LabelTextFieldImagePane lfPayment;
	private CreditUserData curCreditUser;
	@FXML
	private Label labelPaidAmount;
	@FXML
	private Label labelRefundAmount;
	@FXML
	private Label labelPayableAmount;
	@FXML
	private Label lbNeedPay;
	@FXML
	private Label lableChange;

	private boolean isSearchFocus = false;
	private boolean isPayMemtFocus = false;

	// 应收款
	private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//订单金额
	private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//卡 优惠券优惠金额
	private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//已经付款
	private String fmtAllAmount;//订单金额文本描述
	private String fmtCouponAmount;//优惠金额文本描述
	private String lbNeedPayText;//需要付款文本描述
	private String lableChangeText;//找零文本描述
	private String fmtPayableAmount;//应付款文本描述
	private String fmtPaidAmount;//已付款文本描述
	private String fmtRefundAmount;//退款文本描述

	@FXML
	private FlowPane flowPaneCoupon;//优惠券
	private MXPaneCellManager<CouponData> couponCellManager;

	@FXML
	private CheckBox checkBoxPay;//是否混合支付

	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		cateApp = CateAppManager.getInstance();
		db = CateAppManager.getInstance().getCateTableManager();
		flowCellList = new ArrayList<>();
		orderInfoDatas = new ArrayList<>();
		cateSM.setNeedRefreshCheckout(true);
		
		productFlowManager = new MXPaneCellManager<ProductData>(flowProduct, "flowcell/product_fast_food_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				ProductFastFoodCellController controller = (ProductFastFoodCellController) ((Node)event.getSource()).getUserData();
				ProductData productData = controller.getData();
				createOrderDetail(productData);
			}
		});
		
		couponCellManager = new MXPaneCellManager<CouponData>(flowPaneCoupon, "flowcell/coupon_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				CouponCellController controller = (CouponCellController) ((Node) event.getSource()).getUserData();
				CouponData couponData = (CouponData) controller.getData();
				//已选中且 limitSuperposed 为 1---->不处理
				if((couponData.isSelected() && couponData.getLimitSuperposed() == 1)) {
					return;
				}
				//已选中的非赠品券---->再次叠加使用
				else if(couponData.isSelected() && !couponData.getCardType().equals("GIFT") && couponData.getLimitSuperposed() != 1) {
					plusCoupon(couponData);
					return;
				}
				boolean canVerify = false;
				//现金券需订单含限定菜品
				if(couponData.getCardType().equals("CASH") ) {
					if(!couponData.getLimitProduct().isEmpty()) {
						List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
						for(OrderDetailData detailData : curOrderInfoData.getOrderDetailDatas()) {
							if(limitIdList.contains(detailData.getProductId())) {
								canVerify = true;
								break;
							}
						}
					} else {
						canVerify = true;
					}
				} else {
					canVerify = true;
				}
				
				if(canVerify) {
					boolean isUsed = false;//是否已经使用过优惠券
					// The dialog is told a coupon is already in use if the order carries coupon
					// card info or this session has counted at least one coupon use.
					if(!curOrderInfoData.getCouponCardInfo().isEmpty() || (cateSM.getCurCouponsData() != null && cateSM.getUsedCouponHahsMap().size() > 0)) {
						isUsed = true;
					}
					ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
					for (OrderDetailData data : lvProduct.getItems()) {
						if (!data.isBackTemp()) {
							detailDatas.add(data);
						}
					}
					// The dialog gets the amount before card and coupon privilege. With
					// shouldAmount 80 and cardCouponPrivilege 20 it receives 100.
					CateDialogHelper.showDialog(CouponPaperController.class).initData(curOrderInfoData.getModuleKey(),shouldAmount.add(cardCouponPrivilege), couponData, isUsed)
					.setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {

						@Override
						public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, final ProductData productData) {
							// The coupon holder is created on the first confirmed coupon, so later
							// coupons add to the same lists.
							CouponsData couponsData = cateSM.getCurCouponsData();
							if (couponsData == null) {
								couponsData = new CouponsData();
								cateSM.setCurCouponsData(couponsData);
							}
							// Totals are recomputed after each non-null value. A coupon giving
							// both an amount and a discount recomputes twice.
							if (couponAmount != null) {
								couponsData.getCouponList().add(couponAmount);
								aboutPrice();
							}
							if (discount != null) {
								couponsData.getDiscountList().add(discount);
								aboutPrice();
							}
							if (productData != null) {
								// 优惠送单品
								couponsData.getGiftIdList().add(productData.getId());
								// 赠送时段商品
								if (productData.getType() == 2) {
									CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData, "eatIn")
											.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
												public void onConfirm(OrderDetailData orderDetailData) {
													afterCreateOrderDetail(orderDetailData, productData);
												}
											});
									// 赠送称重商品
								} else if (productData.getType() == 4) {
									CateDialogHelper.showDialog(FastFoodWeighProductController.class).setProduct(productData, "eatIn")
											.setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener() {
												public void createOrderDetail(OrderDetailData orderDetailData) {
													afterCreateOrderDetail(orderDetailData, productData);
													
												}
											});
								} else {
									OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker()
											.createOrderDetailDataByProduct(productData, "eatIn", 1);
									// Package products are never added as gift lines.
									if (giveOrderDetailData.getIsPackage() != MixunTableData.TRUE) {
										afterCreateOrderDetail(giveOrderDetailData, productData);
									}
								}
							}
							// Use count per coupon id: the first use stores 1, each later use adds
							// 1.
							if (cateSM.getUsedCouponHahsMap().get(couponData.getId()) == null) {
								cateSM.getUsedCouponHahsMap().put(couponData.getId(), 1);
							} else {
								int count = (Integer) cateSM.getUsedCouponHahsMap().get(couponData.getId());
								count++;
								cateSM.getUsedCouponHahsMap().put(couponData.getId(), count);
							}
							showCouponData();
						}
						
						private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, final ProductData productData) {
							// A gift line keeps discount 1, and its coupon equals its full
							// pre-privilege amount, marked with couponType 2. It is placed at the
							// top of the list and also recorded in the session's coupon lines.
							giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
							giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
							giveOrderDetailData.setCouponType(2);
							lvProduct.getItems().add(0, giveOrderDetailData);
							cateSM.getCouponOrderDetails().add(giveOrderDetailData);
							showCheckoutData();
						}

					});
				} else {
					CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
				}
			}
		});
		
		//下单
		lvProduct.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/fast_food_order_info_list_cell"));

		//付款
		initProductData();
		// The labels' initial texts are kept as templates. This must run before any price refresh
		// overwrites the labels.
		fmtAllAmount = lbOrderAmount.getText();
		fmtCouponAmount = lbOrderCoupon.getText();
		fmtPayableAmount = labelPayableAmount.getText();
		lbNeedPayText = lbNeedPay.getText();
		lableChangeText = lableChange.getText();

		fmtPaidAmount = labelPaidAmount.getText();
		fmtRefundAmount = labelRefundAmount.getText();

		payModelDatas = new ArrayList<>();
		paidDataMap = new HashMap<>();
		flowCellManager = new MXPaneCellManager<PayModelData>(flowPanePayment, "flowcell/checkout_payment",
				new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event.getSource()).getUserData();
						// Clicking a disabled mode leaves the current selection untouched.
						if(controller.getData().isDisable()) {//支付不可用
							return;
						}
						// The previous mode is remembered so a rejected choice can fall back to
						// it.
						if (curPayModelData != null) {
							curPayModelData.setSelected(false);
							curPayModelDataTemp = curPayModelData;
						}
						curPayModelData = controller.getData();
						curPayModelData.setSelected(true);
						initPayModel();
						// In mixed payment, a mode unfit for mixing is undone. The previous mode
						// is restored, or the first listed mode if the previous one is unfit too.
						// With no previous mode, the click returns and the new mode stays
						// selected.
						if(checkBoxPay.isSelected()) {
							if(isNotAdaptHybridPay(curPayModelData)) {
								if(curPayModelDataTemp != null) {
									if(curPayModelData != null) {
										curPayModelData.setSelected(false);
									}
									if(isNotAdaptHybridPay(curPayModelDataTemp)) {
										curPayModelDataTemp = payModelDatas.get(0);
									}
									curPayModelDataTemp.setSelected(true);
									curPayModelData = curPayModelDataTemp;
									initPayModel();
									if (paidDataMap.containsKey(curPayModelData.getPayType())) {
										// A stored amount of zero shows as an empty field, not as
										// 0.00.
										lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
										lfPayment.getTextField().selectEnd();
									} else {
										lfPayment.getTextField().clear();
									}
								}
								return;
							}
						}
						if (paidDataMap.containsKey(curPayModelData.getPayType())) {
							lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
						} else {
							lfPayment.getTextField().clear();
						}
						lfPayment.getTextField().requestFocus();
						lfPayment.getTextField().selectEnd();
						resetPayway();
						isHybridPay(checkBoxPay.isSelected());
						switch (curPayModelData.getPayType()) {
						case "alipay":
							// With isUseAlipay 0, alipay only fills in the amount. It is recorded
							// as paid once, and only when the field holds a value above zero.
							if(cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {
								lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
								if (!paidDataMap.containsKey(curPayModelData.getPayType())) {
									if (!lfPayment.getTextField().getText().trim().isEmpty() && MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
										paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
									}
								}
								return;
							}
							// Online modes need something still owed. With 50 due and 50 paid, the
							// choice is refused and the old mode reselected.
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								// A union POS needs its serial port configured before any online
								// payment.
								if(cateSM.isUnionPos()) {
									String serialPort = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
									if(serialPort.isEmpty()) {
										CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
										selectOLdPayModel();
										return;
									}
								}
								//微信支付宝合一收款
								if(curPayModelData.isCombine()) {
									wxOrAlipay();
								} else {
									alipay();
								}
							} else {
								CateDialogHelper.showToastDialog("应付金额为零，不能使用支付宝支付", 1);
								selectOLdPayModel();
							}
							return;
						case "wx":
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								//验证串口参数
								if(cateSM.isUnionPos()) {
									String serialPort = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
									if(serialPort.isEmpty()) {
										CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
										selectOLdPayModel();
										return;
									}
								}
								//微信支付宝合一收款
								if(curPayModelData.isCombine()) {
									wxOrAlipay();
								} else {
									wx();
								}
							} else {
								CateDialogHelper.showToastDialog("应付金额为零，不能使用微信支付", 1);
								selectOLdPayModel();
							}
							return;
						case "member_wallet":
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								member();
							} else {
								CateDialogHelper.showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
								selectOLdPayModel();
							}
							return;
						case "credit":
							// compareTo below 1 means the remaining amount is zero or negative.
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
								CateDialogHelper.showToastDialog("应付金额为零，不能使用挂账", 1);
								selectOLdPayModel();
								return;
							}
							// Totals are refreshed before the debtor dialog so the credit checkout
							// uses current amounts.
							aboutPrice();
							CateDialogHelper.showDialog(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {
								
								@Override
								public void onConfirm(final CreditUserData data) {
									curCreditUser = data;
									creditCheckout(curCreditUser);
								}
								
								@Override
								public void onCancel() {
									selectOLdPayModel();
								}
							});
							return;
						case "free":
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
								CateDialogHelper.showToastDialog("应付金额为零，不能使用免单!", 1);
								selectOLdPayModel();
								return;
							}
							// Free checkout is refused once any amount is entered. If wx,
							// member_wallet or credit is present, or alipay is present with
							// isUseAlipay 1, the online-payment warning is shown. Otherwise the
							// user is asked to clear other modes first.
							if(paidDataMap.size() > 0) {
								selectOLdPayModel();
								if(paidDataMap.get("wx") == null
										&& paidDataMap.get("member_wallet") == null
										&& paidDataMap.get("credit") == null) {
									if(!(cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && paidDataMap.get("alipay") != null)) {
										CateDialogHelper.showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
										return;
									}
								} 
								CateDialogHelper.showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
								return;
							} else {
								StaffAccountData staffAccountData = cateSM.getCurStaffAccountData();
								// Without eat_order_free, another staff account must verify. Free
								// checkout runs only if that account holds the permission.
								if(staffAccountData.getPermissionList().contains("eat_order_free")) {
									free();
								} else {
									CateDialogHelper.showToastDialog("您没有该权限", 1);
									CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
										
										@Override
										public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
											if(staffAccountData.getPermissionList().contains("eat_order_free")) {
												free();
											} else {
												CateDialogHelper.showToastDialog("您没有该权限", 1);
											}
										}
									});
									// The cancel listener goes on the controller obtained after
									// the dialog is shown. Cancelling reselects the previous mode.
									PermissionVerificationController permissionVerificationController = MXController.getController(PermissionVerificationController.class);
									permissionVerificationController.setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
										
										@Override
										public void onCancel() {
											selectOLdPayModel();
										}
									});
								}
							}
							return;
						default:
							break;
						}
						// Only modes not handled above reach this refresh. Every handled case
						// returns earlier.
						aboutPrice();
					}

				});
		tfProductSearchChangeListener = new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Clearing the search text reloads the full product list instead of filtering by
				// an empty string.
				if (newValue == null || newValue.isEmpty()) {
					initProductData();
				} else {
					searchProductData(newValue);
				}
			}
		};
		lfPaymentChangeListener = new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// The two focus flags are set as a pair when a field gains focus and are not
				// cleared on focus loss. They record which field was focused last.
				if (newValue == true) {
					isSearchFocus = false;
					isPayMemtFocus = true;
				}
			}
		};
		tfProductSearchFocusedListener = new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue == true) {
					isSearchFocus = true;
					isPayMemtFocus = false;
				}
			}
		};
		
	}

}
