/*
 * Runs the fast-food cash desk screen: it builds one order from product tiles, prices it with
 * line, whole-order, member, card and paper-coupon privileges, and takes payment through
 * cash-style methods, online scan payments, member wallet, credit or free. Product clicks flow
 * through createOrderDetail and afterCreateOrderDetail into lvProduct, whose change listener calls
 * setBottom, then showCheckoutData, then aboutPrice. aboutPrice recomputes the shared BigDecimal
 * totals that every checkout builder reads, so it has to run before checkout data is built.
 * paidDataMap holds the amount entered per pay type. afterCheckout sets needRefreshCheckout so
 * that onStartRepeat loads a fresh order.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutDiscountCouponController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFoodBackController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFreeController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChooseRefundMethod;
import io.ixdenor.pc.cashdesk.controller.dialog.CouponPaperController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodWeighProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputOnlineCheckoutAmountController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.PosOnlinePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductChangePriceDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductCountDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductCouponDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductDiscountDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.TempProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.VerifyCouponsController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CheckoutPaymentController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CouponCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ProductFastFoodCellController;
import io.ixdenor.pc.cashdesk.controller.main.child.FastFoodAllOrderController;
import io.ixdenor.pc.cashdesk.controller.main.child.PosPayRecordController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.resident.CheckoutProgressDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

public class MainFastFoodController extends MXController {
    public static final String PANE_NAME = "main/main_fast_food";

    // 商品数据
    @FXML private FlowPane flowProduct;
    /**
     * Shows the current page of flowCellList in flowProduct. Each cell's click handler, set in
     * onCreate, turns the clicked product into an order line.
     */
    private MXPaneCellManager<ProductData> productFlowManager;
    /**
     * Holds the full filtered product list: every eat-in product from initProductData, or the
     * search hits from searchProductData. Paging slices this list, and the search box's Enter key
     * orders a product only when this list has exactly one entry.
     */
    private ArrayList<ProductData> flowCellList;
    /**
     * Rebuilt on each showProductData call from the list size and MAX_SHOW_PRODUCT_COUNT.
     * onProductDown does nothing while it is still null.
     */
    private PageBean productPageBean;
    /**
     * Product page number, counted from 1. Reset to 1 whenever the list is reloaded or searched,
     * so a new search opens on its first page.
     */
    private int curProductPage = 1;

    /**
     * Tiles per product page. If the page bean's page size equals this value, 23 products slice as
     * indexes 0–10, 10–20 and 20–23.
     */
    private static final int MAX_SHOW_PRODUCT_COUNT = 10;
    /**
     * Tiles per coupon page. showCouponData shows the coupon paging buttons only when there are
     * more coupons than this.
     */
    private static final int MAX_SHOW_COUPON_COUNT = 13;

    @FXML private Button btnProductPageUp;
    @FXML private Button btnProductPageDown;

    // 搜索商品
    @FXML private TextField tfProductSearch;
    /**
     * Kept in a field so onControl can remove it before adding it again. That keeps one
     * registration however often onControl runs.
     */
    private ChangeListener<String> tfProductSearchChangeListener = null;
    /**
     * Focus listener for the payment field. When that field gains focus, keypad buttons in
     * setKeyboardClick write into it instead of the search box.
     */
    private ChangeListener<Boolean> lfPaymentChangeListener = null;

    // 搜索商品焦点事件
    private ChangeListener<Boolean> tfProductSearchFocusedListener = null;
    // 点菜显示
    @FXML private ListView<OrderDetailData> lvProduct;

    /**
     * Singleton managers fetched once in onCreate. cateSM holds session state shared with other
     * screens, such as used coupons, the current staff account and online checkout data.
     */
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    // 当前点菜明细
    private OrderDetailData curOrderDetailData = null;
    // 当前编辑订单对象
    private OrderInfoData curOrderInfoData;

    // 当前挂单信息
    private ArrayList<OrderInfoData> orderInfoDatas;
    // 数量
    @FXML private Label lbOrderNum;
    // 单品数量
    @FXML private Label lbOrderCount;

    // 价格
    @FXML private Label labelOrderDetail;
    @FXML private Label lbOrderAmount;
    @FXML private Label lbOrderCoupon;

    // 付款方式
    @FXML private FlowPane flowPanePayment;
    /**
     * Payment tiles in flowPanePayment, built by initPayModel from payModelDatas after wx and
     * alipay may be merged.
     */
    private MXPaneCellManager<PayModelData> flowCellManager;
    // 本地付款方式
    private ArrayList<PayModelData> payModelDatas;
    // 付款信息更新
    private HashMap<String, BigDecimal> paidDataMap;
    // 当前选择付款模式
    private PayModelData curPayModelData = null;
    /**
     * The previously selected pay mode. selectOLdPayModel and the tile handler fall back to it
     * when a method is refused or its dialog is cancelled.
     */
    private PayModelData curPayModelDataTemp = null;

    // 付款富文本输入框
    @FXML private LabelTextFieldImagePane lfPayment;
    // 是否为二次结账
    private boolean isRecheckout = false;
    // 当前选择会员对象
    private MemberInfoData payMember;
    // 会员卡
    private CreditUserData curCreditUser;

    /**
     * Online payments already made on this order, parsed from the order's paidInfo JSON or built
     * by addPayType. Its paidTradeId names the trade record that later online, wallet and final
     * checkouts reuse.
     */
    private PaidInfoData curPaidInfo;

    // 补收或找零
    @FXML
    private HBox hboxReCheckout;
    @FXML private Label labelPaidAmount;
    @FXML private Label labelRefundAmount;
    /**
     * Re-pay checkbox, shown only for re-checkouts. Ticking it zeroes havePaid through
     * goAllRecheckout, and the checkout builders then pass the old trade id along.
     */
    @FXML private CheckBox chbRePay;

    // 付款金额信息
    @FXML private Label labelPayableAmount;
    /**
     * Shows the accuracy rounding rule from calculateShouldAmountByAccuracyType, followed by any
     * member saving.
     */
    @FXML private Label labelRule;

    @FXML private Label lbNeedPay;
    @FXML private Label lableChange;
    // 发票
    @FXML private CheckBox checkboxInvoice;
    // 快捷键
    @FXML private Button btnDel;
    /**
     * Keypad buttons that setKeyboardClick compares by identity to decide between checkout,
     * delete, decimal point and full amount.
     */
    @FXML private Button btnFull;
    @FXML private Button btnCheckout;
    @FXML private Button btnPoint;

    // 键盘输入
    private String keyboardValue = "";
    /**
     * Which field the on-screen keypad edits. The two focus listeners set exactly one of these
     * flags to true.
     */
    private boolean isSearchFocus = false;
    private boolean isPayMemtFocus = false;

    // 总金额
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Base amount that the whole-order percent, member discount and card discounts apply to.
     * showCheckoutData copies it from the order.
     */
    private BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 当前折扣
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    // 折扣优惠
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 代金券支付
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Zeroing amount taken off the amount due. onMoLing sets it to the fractional yuan, or it is
     * loaded from the order's checkoutZeroAmount; the discount dialog resets it to zero.
     */
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 抹零优惠
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 应收金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 找零金额
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 总收金额
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 后台计算应收
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 会员划单
    private BigDecimal memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 卡划单
    private BigDecimal cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 卡优惠券
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 当前卡折扣
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    /**
     * Product of the saved card discount factors, rounded to 2 dp at each step. Together with
     * curDiscount and curMemberDiscount it forms the integer discount percent sent in checkout
     * data.
     */
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    // 付款金额合计
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Copy of the old trade's income. goAllRecheckout zeroes havePaid, and unticking chbRePay
     * restores havePaid from this copy.
     */
    private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 应退金额
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 备注
    private String remark = "";

    /**
     * Format templates read from the labels' FXML text in onCreate. Every refresh formats from the
     * template instead of from text that was already filled in.
     */
    private String fmtAllAmount;
    private String fmtCouponAmount;
    private String lbNeedPayText;
    private String lableChangeText;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;
    // 抹零功能
    @FXML private Button buttonMoling;
    /**
     * Time of the last checkout press that was accepted. setKeyboardClick refuses another press
     * within 3000 ms.
     */
    private long currentTime = 0;
    // 代金券详情
    private PageBean couponPageBean = null;
    /**
     * Coupon page number, counted from 1. The page-up and page-down handlers change it, and
     * showCouponData slices by it.
     */
    private int curCouponPage = 1;

    @FXML
    private FlowPane flowPaneCoupon;
    // 代金券
    private MXPaneCellManager<CouponData> couponCellManager;
    // 代金券翻页
    @FXML private Button btnCouponPageUp;
    @FXML private Button btnCouponPageDown;
    // Check_box是否并单付款
    @FXML
    private CheckBox checkBoxPay;
    // 清空付款方式
    @FXML
    private Button btnClearPayModel;
    /**
     * Shown only while the session's used-coupon map has entries.
     */
    @FXML
    private Button btnClearCoupon;
    // 自助收银机下，付款是否直接提交
    private boolean isAutoProperty = false;

    // 会员
    @FXML private HBox hboxMember;
    @FXML private Label lbMemberInfo;
    /**
     * Visible only on union POS setups (set in onStartRepeat). It opens the POS pay record screen.
     */
    @FXML private Button btnPosRecord;

	/**
	 * Builds the cell managers and listeners once. Data loading waits for onStartRepeat, which the
	 * needRefreshCheckout flag set here triggers.
	 */
	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		cateApp = CateAppManager.getInstance();
		db = CateAppManager.getInstance().getCateTableManager();
		flowCellList = new ArrayList<>();
		orderInfoDatas = new ArrayList<>();
		// Makes the first onStartRepeat load the current order, the payment methods and the
		// coupons.
		cateSM.setNeedRefreshCheckout(true);
		
		productFlowManager = new MXPaneCellManager<ProductData>(flowProduct, "flowcell/product_fast_food_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Each cell stores its controller as the node's user data, so the handler reads
				// the product back from there instead of from an index.
				ProductFastFoodCellController controller = (ProductFastFoodCellController) ((Node)event.getSource()).getUserData();
				ProductData productData = controller.getData();
				createOrderDetail(productData);
			}
		});
		
		couponCellManager = new MXPaneCellManager<CouponData>(flowPaneCoupon, "flowcell/coupon_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Handles a paper-coupon tile click. A selected coupon that cannot stack is
				// ignored. A selected non-gift coupon that can stack gets one more use without a
				// dialog. Otherwise the coupon goes through the verify dialog.
				CouponCellController controller = (CouponCellController) ((Node) event.getSource()).getUserData();
				CouponData couponData = controller.getData();
				//已选中且 limitSuperposed 为 1---->不处理
				if((couponData.isSelected() && couponData.getLimitSuperposed() == MixunTableData.TRUE)) {
					return;
				}
				//已选中的非赠品券---->再次叠加使用
				else if(couponData.isSelected() && !couponData.getCardType().equals("GIFT") && couponData.getLimitSuperposed() != MixunTableData.TRUE) {
					// plusCoupon adds the coupon's cash amount or discount factor once more and
					// raises its use count.
					plusCoupon(couponData);
					return;
				}
				// CASH coupons with a limit list need at least one order line whose product id is
				// in the JSON array. For example, limit "[5,9]" and an order holding product 9
				// passes; an empty limit list allows any order.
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
					// isUsed is true when the order already carries saved card-coupon info, or
					// when this session has used paper coupons. The dialog receives this flag.
					if(!curOrderInfoData.getCouponCardInfo().isEmpty() || (cateSM.getCurCouponsData() != null && cateSM.getUsedCouponHahsMap().size() > 0)) {
						isUsed = true;
					}
					ArrayList<OrderDetailData> detailDatas = new ArrayList<OrderDetailData>();
					for (OrderDetailData data : lvProduct.getItems()) {
						if (!data.isBackTemp()) {
							detailDatas.add(data);
						}
					}
					// The dialog gets the amount due plus the saved card coupons, i.e. the total
					// before saved card coupons are taken off.
					CateDialogHelper.showDialog(CouponPaperController.class).initData(curOrderInfoData.getModuleKey(),shouldAmount.add(cardCouponPrivilege), couponData, isUsed)
					.setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {

						@Override
						public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, final ProductData productData) {
							// Session coupons are created lazily in cateSM. aboutPrice reads
							// couponList and discountList from there into cardDiscountPrivilege.
							CouponsData couponsData = cateSM.getCurCouponsData();
							if (couponsData == null) {
								couponsData = new CouponsData();
								cateSM.setCurCouponsData(couponsData);
							}
							if (couponAmount != null) {
								// A cash amount added here is summed straight into
								// cardDiscountPrivilege by aboutPrice. For example, 10 on a base
								// of 100 leaves 90 for any discount factor.
								couponsData.getCouponList().add(couponAmount);
								aboutPrice();
							}
							if (discount != null) {
								// A discount factor applies to the base left after earlier
								// privileges. A 0.9 factor on 90 remaining adds 9.
								couponsData.getDiscountList().add(discount);
								aboutPrice();
							}
							if (productData != null) {
								// 优惠送单品
								couponsData.getGiftIdList().add(productData.getId());
								// 赠送时段商品
								if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
									CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData, "eatIn")
											.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
												public void onConfirm(OrderDetailData orderDetailData) {
													afterCreateOrderDetail(orderDetailData, productData);
												}
											});
									// 赠送称重商品
								} else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
									CateDialogHelper.showDialog(FastFoodWeighProductController.class).setProduct(productData, "eatIn")
											.setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener() {
												public void createOrderDetail(OrderDetailData orderDetailData) {
													afterCreateOrderDetail(orderDetailData, productData);
													
												}
											});
								} else {
									// Plain gift products are created with count 1. Package
									// products are not added as gift lines.
									OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker()
											.createOrderDetailDataByProduct(productData, "eatIn", 1);
									if (giveOrderDetailData.getIsPackage() != MixunTableData.TRUE) {
										afterCreateOrderDetail(giveOrderDetailData, productData);
									}
								}
							}
							// Use count per coupon id. showCouponData reads it to mark tiles
							// selected and show their counts; onClearCoupon empties it.
							if (cateSM.getUsedCouponHahsMap().get(couponData.getId()) == null) {
								cateSM.getUsedCouponHahsMap().put(couponData.getId(), 1);
							} else {
								int count = cateSM.getUsedCouponHahsMap().get(couponData.getId());
								count++;
								cateSM.getUsedCouponHahsMap().put(couponData.getId(), count);
							}
							showCouponData();
						}
						
						// Prices the gift line to zero: a factor of 1 plus a privilege equal to
						// the full amount cancels the price. Coupon type 2 is the value the price,
						// discount and privilege handlers refuse as gifted. The line goes to the
						// top of the list and into couponOrderDetails, so onClearCoupon can remove
						// it later.
						private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, final ProductData productData) {
							giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
							giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
							giveOrderDetailData.setCouponType(2);
							lvProduct.getItems().add(0, giveOrderDetailData);
							cateSM.getCouponOrderDetails().add(giveOrderDetailData);
							showCheckoutData();
						}

					});
				} else {
					// Shown when a CASH coupon's limit list matches no product in the order.
					CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
				}
			}
		});
		
		//下单
		lvProduct.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/fast_food_order_info_list_cell"));

		//付款
		initProductData();
		// Captures the FXML texts as format templates before any refresh overwrites them.
		fmtAllAmount = lbOrderAmount.getText();
		fmtCouponAmount = lbOrderCoupon.getText();
		fmtPayableAmount = labelPayableAmount.getText();
		lbNeedPayText = lbNeedPay.getText();
		lableChangeText = lableChange.getText();

		fmtPaidAmount = labelPaidAmount.getText();
		fmtRefundAmount = labelRefundAmount.getText();

		payModelDatas = new ArrayList<>();
		paidDataMap = new HashMap<>();
		// Payment tile click. It moves the selection, then either recomputes prices for offline
		// methods or starts the flow for the chosen online method, credit or free order.
		flowCellManager = new MXPaneCellManager<PayModelData>(flowPanePayment, "flowcell/checkout_payment",
				new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event.getSource()).getUserData();
						// aboutPaymentStatus disables tiles, for example all but cash and union on
						// a re-checkout without re-pay.
						if(controller.getData().isDisable()) {//支付不可用
							return;
						}
						// Remembers the previous tile, so a refused or cancelled method can roll
						// back to it.
						if (curPayModelData != null) {
							curPayModelData.setSelected(false);
							curPayModelDataTemp = curPayModelData;
						}
						curPayModelData = controller.getData();
						curPayModelData.setSelected(true);
						initPayModel();
						// In combined payment, isNotAdaptHybridPay refuses an online method that
						// already has an amount. The selection goes back to the previous tile, or
						// to the first mode if that one is refused too, and the field shows that
						// tile's amount.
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
										lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
										lfPayment.getTextField().selectEnd();
									} else {
										lfPayment.getTextField().clear();
									}
								}
								return;
							}
						}
						// The field shows the amount already entered for this method, or stays
						// blank when it is zero or missing.
						if (paidDataMap.containsKey(curPayModelData.getPayType())) {
							lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
						} else {
							lfPayment.getTextField().clear();
						}
						lfPayment.getTextField().requestFocus();
						lfPayment.getTextField().selectEnd();
						// resetPayway makes the field editable again after an online payment
						// locked it. isHybridPay(false) clears every amount, so a single-method
						// payment starts from nothing.
						resetPayway();
						isHybridPay(checkBoxPay.isSelected());
						switch (curPayModelData.getPayType()) {
						case "alipay":
							// With the store's alipay setting closed, alipay acts like an offline
							// method: the field shows any earlier amount, and a positive amount is
							// recorded. It returns without aboutPrice, unlike the default branch.
							if(cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
								lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
								if (!paidDataMap.containsKey(curPayModelData.getPayType())) {
									if (!lfPayment.getTextField().getText().trim().isEmpty() && MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
										paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
									}
								}
								return;
							}
							// Online scanning needs a positive outstanding amount, where
							// outstanding means due minus what the earlier trade took in.
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								// On union POS setups the serial port setting has to be present
								// before an online payment. If it is missing, the selection rolls
								// back.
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
						// Same outstanding-amount and serial-port checks as alipay. A merged tile
						// (isCombine) goes through wxOrAlipay, which decides the type from the
						// scanned code.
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
						// The wallet flow starts only when an amount is still due. Otherwise the
						// tile rolls back.
						case "member_wallet":
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								member();
							} else {
								CateDialogHelper.showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
								selectOLdPayModel();
							}
							return;
						// Credit needs a positive outstanding amount. aboutPrice runs first, so
						// creditCheckout reads current totals after a debtor is picked.
						case "credit":
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
								CateDialogHelper.showToastDialog("应付金额为零，不能使用挂账", 1);
								selectOLdPayModel();
								return;
							}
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
						// A free order needs a positive due and no amount entered under any
						// method. If any amount exists, the selection rolls back and a warning
						// appears; its wording depends on whether an online amount is among them.
						case "free":
							if(shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
								CateDialogHelper.showToastDialog("应付金额为零，不能使用免单!", 1);
								selectOLdPayModel();
								return;
							}
							if(paidDataMap.size() > 0) {
								selectOLdPayModel();
								if(paidDataMap.get("wx") == null
										&& paidDataMap.get("member_wallet") == null
										&& paidDataMap.get("credit") == null) {
									if(!(cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && paidDataMap.get("alipay") != null)) {
										CateDialogHelper.showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
										return;
									}
								} 
								CateDialogHelper.showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
								return;
							} else {
								// A free order needs the eat_order_free permission. Without it,
								// another staff member can authorize through the verification
								// dialog.
								StaffAccountData staffAccountData = cateSM.getCurStaffAccountData();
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
									// The cancel listener is set on the dialog instance fetched by
									// class. It rolls the selection back when verification is
									// dismissed.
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
						// Offline methods such as cash or union only need the totals recomputed.
						// Their amount comes from the payment field.
						aboutPrice();
					}

				});
		// Empty search text reloads all products; any other text runs a search.
		tfProductSearchChangeListener = new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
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

	/**
	 * Only on-sale products inside their offer time are ordered. Time-priced products ask for a
	 * price, weighed products ask for a weight, and the rest get count 1. Every path ends in
	 * afterCreateOrderDetail.
	 */
	private void createOrderDetail(final ProductData productData) {
		if(productData.getStatus() == ProductData.STATUS_ONSELL && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
			if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
				CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData,"eatIn");
				// The listener is attached after the dialog is shown, through the controller
				// looked up by class.
				MXController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
					@Override
					public void onConfirm(OrderDetailData od) {
						afterCreateOrderDetail(od, productData);
					}
				});
			}else if(productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE){
				CateDialogHelper.showDialog(FastFoodWeighProductController.class).setProduct(productData,"eatIn")
						.setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener(){
					@Override
					public void createOrderDetail(OrderDetailData orderDetailData) {
						afterCreateOrderDetail(orderDetailData, productData);
					}
				});
			} else {
				OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData,"eatIn", 1);
				afterCreateOrderDetail(orderDetailData, productData);
			}
		}
	}
	/**
	 * Checks stock, then either adds the line or merges it into an equal line already in the list.
	 * Finally it may open the method or property editor, depending on user config.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {

		// Temporary cancel-display rows (backTemp) are left out, so they don't count toward stock.
		ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
		for (OrderDetailData orderDetailData1 : lvProduct.getItems()) {
			if (!orderDetailData1.isBackTemp()){
				detailDatas.add(orderDetailData1);
			}
		}
		// With isAdd true, the new line's count is added on top of the unsubmitted counts already
		// in the list.
		if(!isStock(orderDetailData, detailDatas, true, 0)){
			return;
		}
		// Merge key built from 14 fields. Two clicks on the same plain product give one line with
		// count 2. A gifted copy (coupon type 2), a repriced line or a submitted line (non-zero
		// order id) differs in some field and stays separate.
		String key = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s",
				orderDetailData.getProductName(),
				OrderDetailData.getMethodAndPropertyText(orderDetailData.createMethodText(), orderDetailData.createPropertyText()),
				orderDetailData.getCouponType(), orderDetailData.getBaseCoupon(), orderDetailData.getBaseDiscount(),
				orderDetailData.getRemark(),
				orderDetailData.getStatus(),
				MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getWeight()),
				orderDetailData.getWeightUnit(), MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTimePrice()), orderDetailData.getBasePrice(),
				orderDetailData.isPrintSplitOrder(), orderDetailData.getCancelCount(), orderDetailData.getOrderId());
		// Keeps the first line seen per key, so a merge always goes into the earliest equal line.
		HashMap<String, OrderDetailData> hashMap = new HashMap<>();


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
			// A new line is added at the end and selected. The list listener from onControl then
			// calls setBottom, which refreshes the totals.
			lvProduct.getItems().add(orderDetailData);
			lvProduct.getSelectionModel().select(lvProduct.getItems().size() - 1);
		} else {
			// Raising a count changes no list structure and fires no list event, so refresh and
			// setBottom are called explicitly.
			hashMap.get(key).plusCount(orderDetailData.getCount());
			lvProduct.getSelectionModel().select(hashMap.get(key));
			lvProduct.refresh();
			setBottom();
		}

		// Optional config opens the method editor, or else the property editor, right after
		// ordering. isAutoProperty keeps onProperty from showing its "no properties" toast for
		// this automatic call.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
			onMethod();
		} else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
			isAutoProperty = true;
			onProperty();
		}
	}
	/**
	 * Reloads everything only when needRefreshCheckout is set (by onCreate, afterCheckout or the
	 * already-paid path of onlinePayWithIp). Otherwise the screen keeps its order and entries when
	 * shown again.
	 */
	@Override
	protected void onStartRepeat() {
		btnPosRecord.setVisible(cateSM.isUnionPos());
		cateSM.setOrderType(4);
		if (cateSM.isNeedRefreshCheckout()) {
			cateSM.setNeedRefreshCheckout(false);
			// Picks or creates the order before discounts, member, credit user, payments and
			// coupons are reset.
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
			// Payment modes are rebuilt from the non-deleted table rows. "union" is skipped unless
			// cateSM allows union to be shown.
			for (PayModelData payModelData : db.getPayModelTable().getAllDataListNotDelete()) {
				if(!cateSM.getUnionShow() && payModelData.getPayType().equals("union")){
					continue;
				}
				payModelDatas.add(payModelData);
			}
			// Runs before initCurrOrder's deferred loading adds the lines. When they arrive, the
			// list listener runs setBottom and this again.
			showCheckoutData();
			return;
		}

	}

	protected void onStart() {
		// Initial count label, which setBottom overwrites once lines exist.
		lbOrderCount.setText("共0项，金额：￥0.00");

	}

	/**
	 * Takes the first order from the re-checkout query, else the first from the fast-food query,
	 * else creates a new eat-in order. The detail lines are loaded later on the FX thread.
	 */
	public void initCurrOrder() {
		lvProduct.getItems().clear();
		ArrayList<OrderInfoData> infoDatas = db.getOrderInfoTable().findDataByFastFoodRecheckout();
		if (infoDatas.size() == 0) {
			infoDatas = db.getOrderInfoTable().findDataByFastFood();
		}
		if (infoDatas.size() > 0) {
			curOrderInfoData = infoDatas.get(0);
		} else {
			curOrderInfoData = cateApp.getRestaurantWorker().createOrderInfoData("eatIn");
			// A new order is saved with isDelete TRUE. initCardInfo sets it to FALSE once a card
			// coupon is verified on it.
			curOrderInfoData.setIsDelete(MixunTableData.TRUE);
			db.getOrderInfoTable().addData(curOrderInfoData);
		}
		// Deferred with runLater, so the lines are added after the current call chain returns. The
		// list listener then recomputes the totals for each added row.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				for (OrderDetailData data : db.getOrderDetailTable().findDataListByOrderId(curOrderInfoData.getId())) {
					lvProduct.getItems().add(data);
					// A line with a cancelled quantity gets an extra clone with backTemp true and
					// count 0, shown under it. Totals, stock checks and merges filter backTemp
					// rows out.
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
	 * Recomputes the checkout part from the list rows. It zeroes derived totals, sets
	 * first-checkout or re-checkout paid state, loads saved coupon and zeroing amounts, then calls
	 * initPayModel, aboutPrice and showCouponData in that order.
	 */
	private void showCheckoutData() {
		// Each recompute leaves re-pay unticked.
		chbRePay.setSelected(false);
		checkBoxPay.setVisible(true);
		checkBoxPay.setManaged(true);
		// The field shows the current method's recorded amount, or stays blank when it has none.
		if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null && paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
		} else {
			lfPayment.getTextField().setText("");
		}

		// Only derived totals are zeroed here. couponPrivilege, curDiscount, roundAmount and
		// session coupons carry over into the next aboutPrice.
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
		// The order's detail list becomes the visible non-backTemp rows. aboutPrice, the payment
		// flows and checkout read this list.
		curOrderInfoData.setOrderDetailDatas(detailDatas);
		allAmount = OrderInfoData.getAllAmountWithPrivilege(curOrderInfoData.getOrderDetailDatas());
		// The base is taken from the order itself. aboutPrice applies the whole-order, member and
		// card percentages to it.
		orderDiscountBaseAmount = orderDiscountBaseAmount.add(curOrderInfoData.getOrderDiscountBaseAmount());

		lbOrderAmount.setText(String.format(fmtAllAmount, allAmount));
		// Shows zero privilege until aboutPrice writes the real figure at the end of this method.
		lbOrderCoupon.setText(String.format(fmtCouponAmount, "0.00"));
		// A trade id of 0 means the order has no earlier checkout. The else branch loads the
		// earlier trade's income as havePaid.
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

			// Earlier online payments stored in paidInfo force combined payment on and lock it.
			// Each positive wx, alipay or wallet amount goes back into paidDataMap, so it counts
			// as paid again, and the paying member is restored.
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
			// On re-checkout, havePaid is what the earlier trade took in. The re-checkout row is
			// shown, and aboutPaymentStatus leaves only cash and union enabled until re-pay is
			// ticked.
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
		// Saved checkout coupon and zeroing strings. An empty string keeps the current value.
		if (!curOrderInfoData.getCheckoutCoupon().isEmpty()) {
			couponPrivilege = MXUtilsBigDecimal.getBigDecimal(curOrderInfoData.getCheckoutCoupon());
		}
		if (!curOrderInfoData.getCheckoutZeroAmount().isEmpty()) {
			maLingPrivilege = MXUtilsBigDecimal.getBigDecimal(curOrderInfoData.getCheckoutZeroAmount());
		}
		// Card coupon privilege is the sum of the saved couponList; for example [5, 3] gives 8.
		// Saved discount factors are applied later in aboutPrice.
		cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		CouponsData couponsData = JSON.parseObject(curOrderInfoData.getCouponCardInfo(), CouponsData.class);
		if (couponsData != null && couponsData.getCouponList() != null) {
			for (BigDecimal coupon : couponsData.getCouponList()) {
				cardCouponPrivilege = cardCouponPrivilege.add(coupon);
			}
		}

		initPayModel();
		aboutPrice();
		showCouponData();
	}

	/**
	 * Builds the tile list. It copies amounts from paidDataMap onto the modes, puts cash first
	 * and, when switch_wx_alia_combine is on, folds wx and alipay into one tile marked combine. It
	 * selects the first tile when nothing is selected. The clear button shows only in combined
	 * mode with amounts.
	 */
	private void initPayModel() {
		ArrayList<PayModelData> modelDatas = new ArrayList<>();
		for (PayModelData data : payModelDatas) {
			for (Map.Entry<String, BigDecimal> payModelData: paidDataMap.entrySet()){
				if(data.getPayType().equals(payModelData.getKey())){
					data.setPayAmount(payModelData.getValue());
				}
			}
			// The combine flag is reset on each rebuild, so turning the config off separates the
			// tiles again.
			data.setCombine(false);
			if (data.getPayType().equals("cash")) {
				modelDatas.add(0,data);
			} else {
				if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
					if (data.getPayType().equals("alipay")) {
						// With the store's alipay setting closed, alipay keeps its own tile and is
						// never merged.
						if(cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_CLOSE ){//不可用
							modelDatas.add(data);
							continue;
						}
						// Whichever of wx or alipay comes first keeps its tile, and the later one
						// is folded into it. If the later one has an amount and the kept tile has
						// none, the kept tile takes that amount. For modes ordered [alipay, wx,
						// cash], the result is [cash, alipay (combined)].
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
							if (payModelData.getPayType().equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() != ApplicationConfig.IS_USE_ALIPAY_CLOSE) {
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
			// When nothing is selected yet, the first tile (cash when present) is chosen and
			// becomes the fall-back as well.
			if (curPayModelData == null) {
				lfPayment.getTextField().requestFocus();
				curPayModelData = modelDatas.get(0);
				curPayModelData.setSelected(true);
				curPayModelDataTemp = curPayModelData;
			}
		}
		lfPayment.getTextField().selectEnd();
		flowCellManager.initDatas(modelDatas);
		// The clear-payments button makes sense only for combined entries that exist.
		btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size()!=0);
		btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size()!=0);
	}
    //---------------------------------------优惠券模块end----------------------------------//

    /**
     * 是不是混合支付外的其他支付方式
     */
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        // Returns true when the method is already used in paidDataMap. With the alipay setting
        // open, wx and alipay also exclude each other, so each online method is used at most once
        // in a combined payment. Any other type gives false.
        switch (payData.getPayType()) {
            case "alipay":
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) {
                    // With the alipay setting on, alipay is refused once wx or alipay itself
                    // already has a paid amount.
                    if (paidDataMap.containsKey("wx") || paidDataMap.containsKey(payData.getPayType())) {
                        return true;
                    }
                }
                break;
            case "member_wallet":
                if (paidDataMap.containsKey(payData.getPayType())) {
                    return true;
                }
                break;
            case "wx":
                if (paidDataMap.containsKey(payData.getPayType())) {
                    return true;
                }
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) {
                    if (paidDataMap.containsKey("alipay")) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * 清空支付金额
     */
    private void clearPaymentDatas() {
        // Empties the field and every amount, puts back only a positive amount still held by the
        // current mode, then rebuilds the tiles.
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        for (PayModelData data : payModelDatas) {
            data.setPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }

        if (curPayModelData != null) {
            if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
            }
        }
        initPayModel();
    }

    /**
     * 重新设置支付方式
     */
    private void resetPayway() {
        // Online payment success locks the field. Choosing a tile unlocks it here.
        lfPayment.getTextField().setEditable(true);
    }

    /**
     * 选中上一次的支付方式
     */
    private void selectOLdPayModel() {
        // Rolls back to the previous tile. Online, free and credit tiles cannot be rolled back to,
        // so the first entry of payModelDatas is used instead. The field then shows that tile's
        // amount, and the totals are recomputed.
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }
            if (isOldPayModel(curPayModelDataTemp)) {
                curPayModelDataTemp = payModelDatas.get(0);
            }
            curPayModelDataTemp.setSelected(true);
            curPayModelData = curPayModelDataTemp;
            initPayModel();
        }

        // 切换支付方式回显实付对应的金额
        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
            lfPayment.getTextField().setText(
                    paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                            "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }
        aboutPrice();
    }

    /**
     * 是否为不能回选的支付方式（是则改选第一个支付方式）
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        // The types that are not offered again after a refused or completed flow. Their amounts
        // come from dialogs, not the field.
        if (payModelData.getPayType().equals("wx") ||
                payModelData.getPayType().equals("free") ||
                payModelData.getPayType().equals("member_wallet") ||
                payModelData.getPayType().equals("credit") ||
                (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN && payModelData.getPayType().equals("alipay"))) {
            return true;
        }
        return false;
    }


    /**
     * 根据结账状态设置支付方式是否可用
     */
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
        // Cases: re-checkout with re-pay enables every mode; re-checkout without re-pay enables
        // only cash and union; a first checkout in combined mode disables only free; otherwise
        // every mode is enabled. initPayModel then redraws the tiles.
        for (PayModelData payModelData : payModelDatas) {
            if (isRechcekout) { // 是重新结账
                if (isRePay) {
                    payModelData.setDisable(false);
                } else {
                    if (payModelData.getPayType().equals("cash") ||
                            payModelData.getPayType().equals("union")) {
                        payModelData.setDisable(false);
                    } else {
                        payModelData.setDisable(true);
                    }
                }
            } else {
                if (isHybirdPay) {
                    payModelData.setDisable(payModelData.getPayType().equals("free"));
                } else {
                    payModelData.setDisable(false);
                }
            }
        }
        initPayModel();
    }

    /**
     * 设置支付方式
     */
    private void setPayment() {
        // Merges a payment-table change into the list while keeping order. Existing modes keep
        // their place, amount, selection and disabled state on the fresh row objects; deleted ones
        // drop out; new non-deleted ones are appended.
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<String, PayModelData>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }

        // Reads the rows including deleted ones, so modes deleted in the table can be removed from
        // the list.
        for(PayModelData data : db.getPayModelTable().getAllDataList()) {
            if (!cateSM.getUnionShow()) {
                if (data.getPayType().equals("union")) {
                    continue;
                }
            }
            if (payMedelHashmap.get(data.getPayType())  != null) {
                if (data.getIsDelete() == MixunTableData.TRUE){
                    payMedelHashmap.remove(data.getPayType());
                    if (curPayModelData != null) {
                        // If the selected mode was deleted, nothing is selected, and initPayModel
                        // then picks the first tile.
                        if (curPayModelData.getPayType().equals(data.getPayType())) {
                            curPayModelData = null;
                        }
                    }
                } else {
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    if (curPayModelData != null) {
                        if (curPayModelData.getPayType().equals(data.getPayType())) {
                            // The selection moves to the fresh row object, so later amount updates
                            // land on the tile that is shown.
                            curPayModelData = data;
                        }
                    }
                }
            } else {
                if (data.getIsDelete() == MixunTableData.FALSE){
                    payMedelHashmap.put(data.getPayType(), data);
                }
            }
        }
        // Insertion order of the LinkedHashMap keeps the old modes first and the new ones after
        // them.
        payModelDatas.clear();

        for (PayModelData data : payMedelHashmap.values()) {
            payModelDatas.add(data);
        }
        initPayModel();
    }

    //---------------------------------------支付模块end------------------------------------//

    //---------------------------------------优惠券模块start----------------------------------//

    private void showCouponData() {
        // Lists the fast-food coupons for the current page and marks the ones this session used,
        // then sets the paging and clear buttons.
        flowPaneCoupon.getChildren().clear();
        ArrayList<CouponData> couponDatas = db.getCouponTable().getDataByFastFood();

        couponPageBean = new PageBean(couponDatas.size(),MAX_SHOW_COUPON_COUNT);
        couponPageBean.setCurPage(curCouponPage);
        int pagesSize = couponPageBean.getPageSize();

        // Slice bounds for the page. With 30 coupons on page 3, indexes 26 to 39 are capped to
        // 26–30. If the page is now past the end, the slice starts from index 0 instead.
        int firstIndex = (curCouponPage - 1) * pagesSize;
        int toIndex = curCouponPage * pagesSize;

        if(toIndex > couponDatas.size()){
            toIndex = couponDatas.size();
        }
        if (firstIndex > toIndex) {
            firstIndex = 0;
            couponPageBean.setCurPage(1);
        }

        List<CouponData> cardInfoDatas = couponDatas.subList(firstIndex, toIndex);
        for(CouponData data : cardInfoDatas) {
            // Selection and use count come from the used-coupon map keyed by coupon id. Coupons
            // missing from it are reset to unselected with a count of 0.
            if (cateSM.getUsedCouponHahsMap().get(data.getId()) != null) {
                data.setSelected(true);
                data.setUseCount(cateSM.getUsedCouponHahsMap().get(data.getId()));
            } else {
                data.setSelected(false);
                data.setUseCount(0);
            }
        }
        // A copy of the sublist is passed, so the cells don't hold a view of couponDatas.
        couponCellManager.initDatas(new ArrayList<>(cardInfoDatas));

        // The exceed style marks that more pages exist in that direction. Disabling below keeps
        // the button inert at either end.
        if (curCouponPage == 1) {
            btnCouponPageUp.getStyleClass().removeAll("button-coupon-exceed");
        } else {
            btnCouponPageUp.getStyleClass().add("button-coupon-exceed");
        }
        if (curCouponPage == couponPageBean.getPageCount() ||
                couponPageBean.getPageCount() == 0) {
            btnCouponPageDown.getStyleClass().removeAll("button-coupon-exceed");
        } else {
            btnCouponPageDown.getStyleClass().add("button-coupon-exceed");
        }

        // Paging buttons take no layout space when all coupons fit on one page.
        btnCouponPageUp.setManaged(couponDatas.size() > MAX_SHOW_COUPON_COUNT);
        btnCouponPageUp.setVisible(couponDatas.size() > MAX_SHOW_COUPON_COUNT);
        btnCouponPageDown.setManaged(couponDatas.size() > MAX_SHOW_COUPON_COUNT);
        btnCouponPageDown.setVisible(couponDatas.size() > MAX_SHOW_COUPON_COUNT);

        btnCouponPageUp.setDisable(curCouponPage == 1);
        btnCouponPageDown.setDisable(curCouponPage == couponPageBean.getPageCount() ||
                couponPageBean.getPageCount() == 0);

        // The clear button appears only after a paper coupon has been used in this session.
        btnClearCoupon.setManaged(cateSM.getUsedCouponHahsMap().size() > 0);
        btnClearCoupon.setVisible(cateSM.getUsedCouponHahsMap().size() > 0);
    }

    // 计算订单金额、优惠（包括会员）与支付信息并刷新界面
    private void aboutPrice() {
        // Runs in a fixed order: line totals, payments, member discount, whole-order discount,
        // card discounts, then the amount due. The due is allAmount minus discounts, coupons and
        // zeroing, plus service fee, freight, booking and the lowest-price difference, rounded to
        // 2 dp and then by store accuracy. A negative due is absorbed by card coupons.
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null)
                detailDatas.addAll(data.getOrderDetailDatas());
        }
        // Refreshes the cells, so line privileges changed by dialogs are redrawn before the
        // totals.
        lvProduct.refresh();
        // Line-level coupon and discount sums are stored on the order for checkout.
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);

        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
        lbOrderAmount.setText(String.format(fmtAllAmount, MXUtilsBigDecimal.bigDecimal2String_2(allAmount)));
        final String orderTitle = "单号：%s";
        lbOrderNum.setText(String.format(orderTitle, curOrderInfoData == null ? "——" : String.valueOf(curOrderInfoData.getId())));
        // All payments are the earlier trade's income plus each entered amount. A re-checkout with
        // 30 paid and 20 in cash gives 50.
        allPayAmount = havePaid;// 已支付金额加上各支付方式的金额
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

        // 计算会员的折扣
        memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//会员折扣清零
        // 支付方式不是免单，且存在会员，且未勾选免会员折扣，则计算会员优惠
        if (payMember != null && !checkBoxPay.isSelected() && curPayModelData != null && !curPayModelData.getPayType().equals("free")) {
            // 订单还没有支付金额，或者只有当前支付方式的支付金额
            if (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null)) {
                // The member discount lookup gets the order lines, the base amount, the member
                // level, the module key and the pay type.
                ArrayList<OrderDetailData> odData = new ArrayList<>();
                for (OrderInfoData data : currOrderInfoDataList) {
                    if (data.getOrderDetailDatas() != null)
                        odData.addAll(data.getOrderDetailDatas());
                }

                // 现金、支付宝（已启用时）、微信、会员钱包、信用卡支付可查询会员折扣
                if (curPayModelData != null) {
                    if (curPayModelData.getPayType().equals("cash") || (curPayModelData.getPayType()
                            .equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) ||
                            curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("member_wallet") ||
                            curPayModelData.getPayType().equals("credit")) {
                        MarketDiscountData md = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                                orderDiscountBaseAmount,
                                payMember.getMemberLevelId(),
                                currOrderInfoDataList.get(0).getModuleKey(), // 目前只以第一个订单作为标准
                                curPayModelData.getPayType(),
                                odData);
                        // A found market discount is floored to 2 dp; otherwise no member saving
                        // applies.
                        if (md != null) {
                            memberDiscountPrivilege = MXUtilsBigDecimal.bigDecimalFloor_2(md.getRealDiscountAmount());
                            curMemberDiscount = md.getDiscount();
                        } else
                            memberDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    }
                }
            }
        }
        // 计算订单整单打折
        discountPrivilege = MXUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount.subtract(memberDiscountPrivilege)).divide(
                MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
        // The whole-order discount just computed takes (100 − curDiscount)% of the base left after
        // the member discount, rounded half-up to 2 dp. Base 200, member 20 and curDiscount 90
        // give 18.00. Card discounts below start from zero.
        cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        // 根据订单保存的优惠卡信息计算卡券折扣
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null) {
            if (couponsData.getDiscountList() != null) {
                // Saved card discount factors apply one after another to what remains. Base 200
                // with factors 0.9 then 0.8 adds 20, then (200 − 20) × 0.2 = 36, for 56 in total,
                // and curCardDiscount becomes 0.72.
                cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
                for (BigDecimal discountData : couponsData.getDiscountList()) {
                    BigDecimal newAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add((newAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(discountData))));// 叠加着算
                    curCardDiscount = curCardDiscount.multiply(discountData).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        // 当前选择的卡券优惠
        if (cateSM.getCurCouponsData() != null) {
            // Session paper coupons: cash amounts are added first, then discount factors apply to
            // the base minus everything so far. Base 100 with cash 10 and factor 0.9 adds 10 and
            // then 9.
            CouponsData coupons = cateSM.getCurCouponsData();
            if (coupons.getCouponList() != null) {
                for (BigDecimal couponData : coupons.getCouponList()) {
                    cardDiscountPrivilege = cardDiscountPrivilege.add(couponData);
                }
            }
            if (coupons.getDiscountList() != null) {
                for (BigDecimal discountData : coupons.getDiscountList()) {
                    BigDecimal newAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add((newAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(discountData))));// 叠加着算
                }
            }
        }
        // 设置最终的优惠
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        // 计算订单总服务费
        serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).
                getOrderDetailDatas()), couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));
        // 计算应收金额
        shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege).add(serverAmount)
                .add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getBookingAmount()). // 订单运费以及预订费加入到实收
                add(currOrderInfoDataList.get(0).getLowestDifference()). // 加上低价差额
                divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);// 保留两位小数
        // 按门店设置的精度处理应收金额
        String ruleEnd = calculateShouldAmountByAccuracyType();
        // 判断整单抵扣后卡券抵扣金额是否满足  若不满足，需要将套餐优惠卡券剩余部分直接抹零
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            // A negative amount due is taken out of cardCouponPrivilege, so the amount due ends at
            // zero. For example, shouldAmount -3.00 and cardCouponPrivilege 5.00 give
            // cardCouponPrivilege 2.00 and shouldAmount 0.
            if (cardCouponPrivilege.add(shouldAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
                // Here the saved card coupons absorb the whole deficit, so only
                // cardCouponPrivilege shrinks.
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                // When card coupons cannot absorb it, the remaining deficit is taken from
                // cardDiscountPrivilege. Due −8 with card coupons 5 leaves −3, card coupons become
                // 0, and the card discount is lowered by 3, so the due ends at 0.
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        // 所有优惠的金额
        lbOrderCoupon.setText(String.format(fmtCouponAmount, MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));

        // 计算应退金额与找零
        shouldRefund = shouldAmount.subtract(havePaid);
        // shouldRefund is the due minus what the earlier trade took in, capped at zero, so only a
        // negative value means money goes back. Due 80 after 100 was paid gives −20; due 120 gives
        // 0.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0)
            shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // With nothing to refund, change is all payments minus due: 100 in cash on 84.50 gives
        // 15.50. With a refund pending, change counts only this session's amounts.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) // 如果应当退款为 0 计算找零，否则找零为本次各支付方式的金额
            changeAmount = allPayAmount.subtract(shouldAmount);
        else
            changeAmount = allPayAmount.subtract(havePaid);
        // Change never shows negative, even when payments fall short of the due.
        if (changeAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0)
            changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        labelRefundAmount.setText(String.format(fmtRefundAmount, MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund)));

        // 显示会员优惠
        String couponEnd = "";
        // The member saving is shown only when it is positive, after the rounding rule text.
        if (memberDiscountPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
            couponEnd = String.format("(会员已优惠￥%s)", memberDiscountPrivilege);

        // The payable amount is the due minus earlier income, shown as 0.00 once that goes
        // negative.
        labelPayableAmount.setText(String.format(fmtPayableAmount, shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))));
        labelRule.setText(String.format("%s%s", ruleEnd, couponEnd));// 精度规则与会员优惠
        // Still-to-pay counts every entered amount as well, and floors at 0.00.
        lbNeedPay.setText(String.format(lbNeedPayText, shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" :
                MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))));
        lableChange.setText(String.format(lableChangeText, MXUtilsBigDecimal.bigDecimal2String_2(changeAmount)));
        // The zeroing button shows zeroing plus accuracy rounding together, since checkout data
        // also folds roundAmount into the zeroing figure.
        buttonMoling.setText((maLingPrivilege.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) ? "自动抹零" : String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
        labelPaidAmount.setText(String.format(fmtPaidAmount, MXUtilsBigDecimal.bigDecimal2String_2(havePaid)));

        // 更新客显
        CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(ApplicationConfig.CUSTOMER_DIAPLAY_TOTAL, String.valueOf(MXUtilsBigDecimal.bigDecimalFloor_2((shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid)))));

        {
            //向副屏发送商品数据
            final ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
            // The second screen gets only lines with a positive count that are not package
            // children. The list is sorted after each add, so it ends up sorted.
            currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
                @Override
                public void accept(OrderInfoData orderInfoData) {
                    for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                        // 只发送数量大于0且不属于套餐的菜品
                        if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0L) {
                            if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                                orderDetailData.getPropertyText().equals("null");
                            }

                            dualOrderDetailDatas.add(orderDetailData);
                            Collections.sort(dualOrderDetailDatas);
                        }
                    }
                }
            });

            // 向副屏发送订单菜品
            CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), 0, dualOrderDetailDatas);
        }

        //向副屏更新结账数据
        BigDecimal payableAmount = shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        // The second screen's checkout figures are payable, total paid, total privilege and
        // change, each formatted to 2 dp.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(
                MXUtilsBigDecimal.bigDecimal2String_2(payableAmount),
                MXUtilsBigDecimal.bigDecimal2String_2(allPayAmount),
                MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)),
                MXUtilsBigDecimal.bigDecimal2String_2(changeAmount));
    }

    // 按门店设置的精度处理应收金额，返回精度规则的说明文本
    public String calculateShouldAmountByAccuracyType() {
        //00-不处理，01~03-保留1位小数（四舍五入/进位/舍去），04~06-取整（四舍五入/进位/舍去）
        BigDecimal oldShouldAmount = shouldAmount;
        // The rule template's %s receives the signed adjustment; the default case leaves the
        // amount alone and returns empty text.
        String rule = "";
        switch (cateSM.getCurSubbranchSettingData().getAccuracyType()) {
            case "01":
                // Types 01–03 round to one decimal. For 12.34, 01 gives 12.3, 02 gives 12.4 and 03
                // gives 12.3.
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "02":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "03":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            case "04":
                // Types 04–06 round to whole yuan. For 12.51, 04 gives 13, 05 gives 13 and 06
                // gives 12.
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "05":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "06":
                shouldAmount = shouldAmount.divide(MXUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            default:
                rule = "";
        }
        // roundAmount is positive when rounding went down: 12.34 to 12.3 gives 0.04. Checkout data
        // adds it to the zeroing privilege.
        roundAmount = oldShouldAmount.subtract(shouldAmount);
        if (rule.isEmpty()) return rule;
        // The label shows the change to the due, with a plus sign when the due went up. 12.34
        // under type 02 becomes 12.4 and shows "+0.06"; rounding down shows "-0.04".
        BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
            return String.format(rule, String.format("+%s", amount));
        else
            return String.format(rule, amount);
    }

    // 从paidDataMap中获取该支付方式已录入的金额文本
    protected String getCurPayAmount(PayModelData selectPayModelData) {
        // Blank for a missing or zero amount, so the field shows no "0.00".
        if (paidDataMap.containsKey(selectPayModelData.getPayType()))
            return paidDataMap.get(selectPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? ""
                    : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        return "";
    }

    // 设置免单
    protected void free() {
        // Totals are refreshed before the reason dialog, so freeOrder starts from the current
        // allAmount.
        aboutPrice();
        // Confirming without a reason only shows a toast and leaves the screen as it is; cancel
        // rolls the selection back.
        CateDialogHelper.showDialog(CheckoutOrderFreeController.class).setOrderFreeSelectListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {

            @Override
            public void onConfirm(DictReasonData dictReasonData, boolean isFree) {
                // 确定
                if (isFree) {
                    // 选择了理由
                    if (dictReasonData != null)
                        MainFastFoodController.this.freeOrder(dictReasonData);
                        // 没有选择理由
                    else
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_choice_free_order_reason"), 1);
                } else {
                    // 点击了取消，重新恢复结账的支付方式状态
                    MainFastFoodController.this.selectOLdPayModel();
                }
            }
        });
    }

	protected void freeOrder(DictReasonData dictReasonData) {
		// Checks the order out as free. The coupon privilege becomes the full amount, a single
		// "free" trade line carries allAmount, and the checkout is sent after the eat_checkout
		// permission check.
		ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
		currOrderInfoDataList.add(curOrderInfoData);
		changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
		curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
		// The coupon privilege is set to allAmount. For example, with allAmount 58 the due before
		// fees is 0; a negative result is absorbed by aboutPrice.
		couponPrivilege = allAmount;
		// Recomputes with the whole-order discount reset to 100 and zeroing cleared, so
		// shouldAmount and roundAmount match the free order.
		aboutPrice();
		ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<OrderTradeDetailData>();
		OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
		orderTradeDetailData.setPayType("free");
		orderTradeDetailData.setAmount(allAmount);
		orderTradeDetailDatas.add(orderTradeDetailData);
		// 开始结账
		final VoidCheckoutData checkoutData = new VoidCheckoutData();
		if (remark != null && !remark.trim().isEmpty()) {
			currOrderInfoDataList.get(0).setRemark(remark);
		}
		checkoutData.setOrderInfoDatas(currOrderInfoDataList);
		// Coupon type 2 is set here, while the paying flows below set 1.
		checkoutData.setCouponType(2);
		checkoutData.setCurDiscount(curDiscount);
		checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
		checkoutData.setAllAmount(allAmount);
		checkoutData.setDiscountPrivilege(discountPrivilege);
		checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
		// Accuracy rounding is folded into the zeroing figure sent to checkout.
		checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
		checkoutData.setShouldAmount(shouldAmount);
		checkoutData.setAllPayAmount(allPayAmount);
		checkoutData.setChangeAmount(changeAmount);
		checkoutData.setDictReasonData(dictReasonData);
		checkoutData.setReceipt(checkboxInvoice.isSelected());
		checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
		checkoutData.setPaidAmount(havePaid);
		// The old trade id is passed only when re-pay is ticked, so that trade is redone.
		if (chbRePay.isSelected()) {
			checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
		}
		if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			goCheckout(checkoutData);
		} else {
			CateDialogHelper.showToastDialog("您没有该权限！", 1);
			CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
					// 验证员工权限
					if (staffAccountData.getPermissionList().contains("eat_checkout")) {
						// 开始结账
						goCheckout(checkoutData);
					} else {
						CateDialogHelper.showToastDialog("您没有该权限！", 1);
					}
				}

			});
		}
	}

	/*
	 * 微信/支付宝支付方式
	 */
	public void wxOrAlipay() {
		// Builds a notice listing the earlier trade's alipay, wx and wallet lines. When re-pay is
		// ticked and such a line exists, the notice needs confirming before scanning; cancel rolls
		// the selection back.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		// 判读自动退款信息
		if (curOrderInfoData.getTradeId() != 0l) {
			OrderTradeData orderTradeData = null;
			if ((orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
						.findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					if (data.getPayType().equals("alipay")) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx")) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("member_wallet")) {
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {

				@Override
				public void onSubmit() {
					nextWxOrAlipay();
				}

				@Override
				public void onCancel() {
					selectOLdPayModel();
				}
			});
		} else {
			nextWxOrAlipay();
		}

	}

	private void nextWxOrAlipay() {
		// In single-method mode, every entered amount is cleared first. Combined mode asks for
		// this method's share.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			// The default share is the due minus all payments so far, floored at 0 and rounded to
			// 2 dp. Due 100 with 30 in cash suggests 70.00.
			CateDialogHelper
					.showDialog(InputOnlineCheckoutAmountController.class).setData(
							(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
									? MXUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP))
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onWxOrAlipayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}

					});
		} else {
			// A single payment covers the whole outstanding due.
			onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	private void onWxOrAlipayWithAmount(BigDecimal amount, final boolean isHybirdPay) {
		final ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		// The merged dialog opens as wx; the real type is decided from the scanned code.
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "微信/支付宝扫码支付", "wx", curOrderInfoData.getId(), "eatIn")
				.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							// Codes longer than 2 characters that start with "28" are paid as
							// alipay. Others stay wx.
							String type = "wx";
							if (code.length() > 2) {
								if (code.substring(0, 2).equals("28")) {
									type = "alipay";
								} else if (code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")) {
									type = "wx";
								}
							}
							useWxOrAliPay(code, type, isHybirdPay, amount);
							// After a successful scan the field is locked, since the amount is
							// fixed by the payment. resetPayway unlocks it on the next tile
							// choice.
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}
					}
				});
	}

	/*
	 * 微信支付方式
	 */
	public void wx() {
		// Same refund notice and confirm step as wxOrAlipay, followed by the wx-only flow.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		// 判读自动退款信息
		if (curOrderInfoData.getTradeId() != 0l) {
			OrderTradeData orderTradeData = null;
			if ((orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
						.findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					if (data.getPayType().equals("alipay")) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx")) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("member_wallet")) {
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {

				@Override
				public void onSubmit() {
					nextWx();
				}

				@Override
				public void onCancel() {
					selectOLdPayModel();
				}
			});
		} else {
			nextWx();
		}

	}

	private void nextWx() {
		// Clears single-mode amounts, refreshes the totals and picks the amount as in
		// nextWxOrAlipay.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper
					.showDialog(InputOnlineCheckoutAmountController.class).setData(
							(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
									? MXUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP))
					.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

						@Override
						public void onConfirm(BigDecimal amount) {
							onWxPayWithAmount(amount, true);
						}

						@Override
						public void onCancel() {
							selectOLdPayModel();
						}

					});
		} else {
			onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onWxPayWithAmount(BigDecimal amount, final boolean isHybirdPay) {
		// A successful scan goes to useWxOrAliPay as wx; a failed or closed scan rolls back.
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "微信扫码支付", "wx", curOrderInfoData.getId(), "eatIn")
				.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							useWxOrAliPay(code, "wx", isHybirdPay, amount);
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}
					}
				});
	}

	/*
	 * 支付宝支付方式
	 */
	public void alipay() {
		// Same refund notice and confirm step, followed by the alipay flow.
		boolean isRefund = false;
		StringBuilder sb = new StringBuilder();
		// 判读自动退款信息
		if (curOrderInfoData.getTradeId() != 0l) {
			OrderTradeData orderTradeData = null;
			if ((orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
				ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable()
						.findDataByTradeId(orderTradeData.getId());
				sb.append("系统会自动退款");
				for (OrderTradeDetailData data : orderTradeDetailDatas) {
					if (data.getPayType().equals("alipay")) {
						isRefund = true;
						sb.append(String.format("支付宝支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("wx")) {
						isRefund = true;
						sb.append(String.format("微信支付%s元", data.getAmount()));
					} else if (data.getPayType().equals("member_wallet")) {
						isRefund = true;
						sb.append(String.format("会员钱包支付%s元", data.getAmount()));
					}
				}
				sb.append("（订单金额）！！");
			}
		}
		if (chbRePay.isSelected() && isRefund) {
			CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {

				@Override
				public void onSubmit() {
					nextAlipay();
				}

				@Override
				public void onCancel() {
					selectOLdPayModel();
				}
			});
		} else {
			nextAlipay();
		}
	}

	private void nextAlipay() {
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		if (checkBoxPay.isSelected()) {
			CateDialogHelper
					.showDialog(InputOnlineCheckoutAmountController.class).setData(
							(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
									? MXUtilsBigDecimal.BIG_DECIMAL_ZERO
									: shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
			// The listener is attached through the controller looked up by class, after the dialog
			// is shown.
			InputOnlineCheckoutAmountController widgetController = MXController
					.getController(InputOnlineCheckoutAmountController.class);
			widgetController.setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

				@Override
				public void onConfirm(BigDecimal amount) {
					onAliPayWithAmount(amount, true);
				}

				@Override
				public void onCancel() {
					selectOLdPayModel();
				}

			});
		} else {
			onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
		}
	}

	protected void onAliPayWithAmount(BigDecimal amount, final boolean isHybridPay) {
		CateDialogHelper.showDialog(ScanCodePayController.class).setData(amount, "支付宝扫码支付", "alipay", curOrderInfoData.getId(), "eatIn")
				.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
					@Override
					public void onScanListener(String code, boolean isSuccess) {
						if (isSuccess) {
							// Union POS setups pay through the POS terminal flow; other setups go
							// through the server.
							if (cateSM.isUnionPos()) {
								KQOnlinePay(code, "alipay", isHybridPay, amount);
							} else {
								useWxOrAliPay(code, "alipay", isHybridPay, amount);
							}
							lfPayment.getTextField().setEditable(false);
						} else {
							selectOLdPayModel();
						}
					}
				});
	}

	/*
	 * 快钱POS支付
	 * 
	 * @param code 付款码
	 */
	private void KQOnlinePay(final String code, final String payType, final boolean isHybridPay, final BigDecimal payAmount) {
		// Pays through the POS dialog. An empty result rolls back. A result is stored as a union
		// record and recorded as this method's amount, then either added to the combined payments
		// or followed by the checkout confirm step.
		CateDialogHelper.showDialog(PosOnlinePayController.class).pay(payAmount, payType, code).setPosOnlinePayListener(new PosOnlinePayController.PosOnlinePayListener() {

			@Override
			public void onSucceed(String result, RespInfoData respInfoData) {
				if (result.isEmpty()) {
					selectOLdPayModel();
				} else {
					// Union records kept in cateSM are cleared, so only this payment's record is
					// held per type.
					cateSM.getUnionRecordHashMap().clear();
					UnionRecordData unionRecordData = new UnionRecordData();
					unionRecordData.setPayType(payType);
					unionRecordData.setAmount(payAmount);
					unionRecordData.setResult(result);
					unionRecordData.setIsPay(1);
					unionRecordData.setPhoneType("kuaiqian");
					unionRecordData.setFromType("pc_server");
					// The response trace is stored as the voucher.
					unionRecordData.setVoucher(respInfoData.getTrace());
					CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
					cateSM.getUnionRecordHashMap().put(payType, unionRecordData);
					curPayModelData.setPayAmount(payAmount);
					if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
						paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
					} else {
						paidDataMap.remove(curPayModelData.getPayType());
					}
					aboutPrice();
					initPayModel();
					if (isHybridPay) {
						// Combined mode records the amount and record id through addPayType;
						// single mode goes straight to the checkout confirm.
						addPayType(payType, payAmount, payMember, 0L, unionRecordData.getId());
					} else {
						goCheckout();
					}
				}
			}
		});
	}

    // 使用微信或者支付宝支付
    protected void useWxOrAliPay(final String code, final String payType, boolean isHybridPay, BigDecimal payAmount) {
        // A server connection is needed. Without its worker, the payment is refused and the
        // selection rolls back.
        if (MixunSocketMain.getInstance().getClient("server").getWorker() == null) {
            CateDialogHelper.showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", payType.equals("wx") ? "微信" : "支付宝"), 1);
            selectOLdPayModel();
            return;
        }

        // A due of zero or less cannot be scanned.
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            CateDialogHelper.showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            selectOLdPayModel();
            return;
        }

        // Optional printer choice; the chosen device's IP is passed along, and an empty IP is used
        // otherwise.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                @Override
                public void onListening(PrinterDeviceData data) {
                    onlinePayWithIp(code, payType, data.getIp(), isHybridPay, payAmount);
                }
            });
        } else {
            onlinePayWithIp(code, payType, "", isHybridPay, payAmount);
        }


    }

    // 在线支付扫码结算
    protected void onlinePayWithIp(final String code, final String payType, String ip, boolean isHybridPay, BigDecimal payAmount) {

        // Sends the scan to the server with a checkout prepared in advance. A disconnected server
        // ends the call without a message here.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }

        // 当前订单
        final ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        // Allowed only for orders without a trade or flagged for re-checkout. Any other order is
        // treated as already checked out.
        if (currOrderInfoDataList.get(0) != null && (currOrderInfoDataList.get(0).getTradeId() == 0 || currOrderInfoDataList.get(0).getIsReCheckout() == MixunTableData.TRUE)) {

            OrderTradeData orderTradeData = null;
            // The trade from an earlier online payment is reused, so all online parts share one
            // trade. Otherwise a new trade marked deleted is saved to obtain an id.
            if (curPaidInfo != null) {
                orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
            }
            if (orderTradeData == null) {
                orderTradeData = new OrderTradeData();
                orderTradeData.setIsDelete(MixunTableData.TRUE);
                CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addData(orderTradeData);
            }
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType(payType);
            orderTradeDetailData.setAmount(payAmount);
            orderTradeDetailDatas.add(orderTradeDetailData);

            VoidCheckoutData checkoutDataTemp = new VoidCheckoutData();

            ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);

            tempOrderInfoDatas.addAll(currOrderInfoDataList);
            checkoutDataTemp.setPayMember(payMember);//设置支付用户
            checkoutDataTemp.setPayType(payType);
            checkoutDataTemp.setIp(ip);
            checkoutDataTemp.setHybridPay(isHybridPay);
            checkoutDataTemp.setOrderTradeData(orderTradeData);
            checkoutDataTemp.setOrderInfoDatas(tempOrderInfoDatas);
            checkoutDataTemp.setCouponType(1);      //金额优惠券
            // The percent sent is curDiscount × member factor × card factor, rounded to an
            // integer: 90 × 0.95 × 0.8 = 68.4 gives 68.
            checkoutDataTemp.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutDataTemp.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutDataTemp.setAllAmount(allAmount);
            checkoutDataTemp.setDiscountPrivilege(discountPrivilege);
            checkoutDataTemp.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutDataTemp.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            // shouldAmount in this checkout is only this payment's amount, not the full due.
            checkoutDataTemp.setShouldAmount(payAmount);
            checkoutDataTemp.setAllPayAmount(allPayAmount);
            checkoutDataTemp.setChangeAmount(changeAmount);
            checkoutDataTemp.setReceipt(checkboxInvoice.isSelected());
            checkoutDataTemp.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutDataTemp.setPaidAmount(havePaid);
            if (chbRePay.isSelected()) {
                checkoutDataTemp.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // Kept in cateSM under the trade id, the same id sent with the payment request below,
            // so the prepared checkout can be matched to that request.
            cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutDataTemp);

            final CheckoutData checkoutData = new CheckoutData();
            checkoutData.setItSelf(checkoutDataTemp);
            // The prepared checkout is also saved to the checkout table.
            CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutData);

            CateAppManager.getInstance().getRestaurantWorker().onlinePaySubmit(code, cateSM.getCurStaffAccountData().getRealName(), payAmount, orderTradeData.getId(), currOrderInfoDataList.get(0).getId(), payType, "eatIn");

        } else {
            // 已经结过账了
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog("当前订单已经结过帐了", 3);
                }
            });
            // The screen is flagged for reload and returns to the main pane, so an already-settled
            // order is not paid twice.
            cateSM.setNeedRefreshCheckout(true);
            cateApp.go2MainPane();
        }
    }

    // 赊账结算
    private void creditCheckout(final CreditUserData data) {

        // 当前没有订单！
        if (shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && lvProduct.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
            return;
        }

        // The cash box opens as soon as the credit flow starts, when the config asks for it.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }

        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        // Combined mode asks for the credit share; single mode credits the whole outstanding due.
        if (checkBoxPay.isSelected()) {
            CateDialogHelper.showDialog(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            MXController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                @Override
                public void onConfirm(BigDecimal amount) {
                    onCreditPayWithAmount(data, amount, true);
                    lfPayment.getTextField().setEditable(false);
                }
                @Override
                public void onCancel() {
                    selectOLdPayModel();
                }
            });

        } else {
            onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
        }
    }

    // 特定的金额赊账支付
    protected void onCreditPayWithAmount(final CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
        if (isHybirdPay) {
            // In combined mode only the amount is recorded. checkout() later raises
            // curCreditUser's balance and builds the credit record.
            addPayType("credit", amount, this.payMember,0,0);
        } else {
            final ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
            currOrderInfoDataList.add(curOrderInfoData);
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(amount);
            orderTradeDetailDatas.add(orderTradeDetailData);

            // The credit user's balance is raised and saved only when checkout goes ahead
            // below.
            // 添加赊账记录
            CreditRecordData creditRecordData = new CreditRecordData();
            creditRecordData.setCreditUserId(data.getId());
            creditRecordData.setIsPay(MixunTableData.TRUE); // 已还款！
            creditRecordData.setAmount(amount);
            creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
            creditRecordData.setRecordType(ApplicationConfig.RECORD_TYPE_CREDIT);

            final VoidCheckoutData checkoutData = new VoidCheckoutData();
            checkoutData.setCreditRecordData(creditRecordData);

            if (remark != null && !remark.trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(remark);
            }
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            // 订单数据
            checkoutData.setOrderInfoDatas(currOrderInfoDataList);
            checkoutData.setCouponType(1);      //金额优惠券
            checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
            checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
            checkoutData.setAllAmount(allAmount);
            checkoutData.setDiscountPrivilege(discountPrivilege);
            checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
            checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
            checkoutData.setShouldAmount(amount);
            checkoutData.setReceipt(checkboxInvoice.isSelected());
            checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
            checkoutData.setPaidAmount(havePaid);
            if (chbRePay.isSelected()) {
                checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            // A due below the earlier trade's income means a refund. The refund method is chosen
            // from the old trade's lines, and the balance is raised only after a choice.
            if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                checkoutData.setRefundAmount(shouldRefund);
                CateDialogHelper.showDialog(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                    @Override
                    public void onListening(PayModelData payModelData) {
                        checkoutData.setPayModelData(payModelData);
                        data.plusCreditPayAmount(amount);
                        db.getCreditUserTable().update(data);
                        goCheckout(checkoutData);
                    }
                }).show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()), MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            } else {
                // Without eat_checkout permission, another staff member authorizes; the balance is
                // raised and checkout sent only on success.
                if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                    data.plusCreditPayAmount(amount);
                    db.getCreditUserTable().update(data);
                    goCheckout(checkoutData);
                } else {
                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                data.plusCreditPayAmount(amount);
                                db.getCreditUserTable().update(data);
                                goCheckout(checkoutData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限！", 1);
                            }
                        }
                    });


                }

            }
        }
    }

    // 会员支付
    private void member() {
        // Same refund notice as the online flows, listing the earlier trade's alipay, wx and
        // wallet lines.
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (curOrderInfoData.getTradeId() != 0 && (orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrderInfoData.getTradeId())) != null) {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for (OrderTradeDetailData data : orderTradeDetailDatas) {
                // 支付宝、微信和会员钱包支付要退款
                if (data.getPayType().equals("alipay")) {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("wx")) {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                } else if (data.getPayType().equals("member_wallet")) {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                }
            }
            sb.append("（订单金额）！！");
        }
        if (chbRePay.isSelected() && isRefund) {
            // 退款提示框
            CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {

                    nextMember();
                }

                @Override
                public void onCancel() {
                    selectOLdPayModel();
                }
            });
        } else {
            nextMember();
        }
    }

    private void nextMember() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        if (curOrderInfoData.getOrderDetailDatas() != null) {
            orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
        }
        // Clears single-mode amounts and refreshes the totals before the wallet amount is chosen.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            // The default wallet share is the due minus all payments, floored at 0.
            CateDialogHelper.showDialog(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            MXController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                @Override
                public void onConfirm(BigDecimal amount) {
                    onWalletPayWithAmount(amount, true);
                }

                @Override
                public void onCancel() {
                    selectOLdPayModel();
                }
            });

        } else {
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        // The order is passed only when its detail list exists.
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        if (curOrderInfoData != null && curOrderInfoData.getOrderDetailDatas() != null) {
            orderInfoDatas.add(curOrderInfoData);
        }
        // The dialog gets the amount, the combined flag, coupon plus card-coupon plus zeroing, the
        // current member, whether the wallet was used already, and the integer discount percent.
        CateDialogHelper.showDialog(FastFoodMemberPayController.class)
                .initMemberInfoData(amount, isHybridPay, curOrderInfoData.getModuleKey(), orderInfoDatas, couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege)
                        , payMember, paidDataMap.containsKey("member_wallet"), curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP))
                .setScanMemberPaySuccessLintener(new FastFoodMemberPayController.FastFoodMemberPayLintener() {
                    @Override
                    public void onFastFoodListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscount, boolean isClose) {
                        // isClose true means the wallet payment was confirmed. The dialog's member
                        // discount replaces curMemberDiscount before the checkout data is built.
                        if (isClose) {
                            curMemberDiscount = memberDiscount;
                            useWalletPay(member, payAmount, isHybridPay);
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            selectOLdPayModel();
                        }
                    }
                });
    }

    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay) {
        // Requests a wallet deduction from the server with a checkout prepared in advance, then
        // rolls the tile back.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        // Refused when there is no order, or when the order already has a trade and is not flagged
        // for re-checkout.
        if (curOrderInfoData == null
                || (curOrderInfoData.getTradeId() != 0 && curOrderInfoData.getIsReCheckout() != MixunTableData.TRUE)) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog("当前订单已经结过帐了", 3);
                }
            });
            return;
        }
        // Shows the member and recomputes prices, so the member discount is in the figures sent
        // below.
        initMemberinfo(member);
        aboutPrice();

        // Reuses the trade from an earlier online payment, else creates one marked deleted.
        // addOrUpdateIncludeDelete saves it with the member id.
        OrderTradeData orderTradeData = null;
        if (curPaidInfo != null) {
            orderTradeData = db.getOrderTradeTable().findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
        }
        if (orderTradeData == null) {
            orderTradeData = new OrderTradeData();
            orderTradeData.setIsDelete(MixunTableData.TRUE);
        }
        orderTradeData.setMemberId(member.getId());
        CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(member.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            curOrderInfoData.setRemark(remark);
        }
        curOrderInfoData.setServerAmount(serverAmount);
        tempOrderInfoDatas.add(curOrderInfoData);
        checkoutData.setPayMember(member);
        checkoutData.setHybridPay(isHybridPay);
        checkoutData.setPayType("member_wallet");
        checkoutData.setMemberId(member.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // As with online scans, shouldAmount here is only this payment's amount.
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(curOrderInfoData.getTradeId());
        }
        // Stored under the trade id, the same id carried by the member pay request below.
        cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);
        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(MXUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSM.getCurStaffAccountData().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());
        // Sends the member, the amount as a 2 dp string, the cashier name and the trade id.
        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
                new MixunSocketData()
                        .setAction(SocketAction4Internet.MEMBER_PAY_TIMELY).setData(actionMemberPay));
        // The wallet tile cannot be rolled back to, so the selection moves to the first mode and
        // prices are recomputed.
        selectOLdPayModel();
    }


    public void initMemberinfo(MemberInfoData memberInfoData) {
        // A null member hides the member row and clears payMember, which also drops the member
        // discount at the next aboutPrice.
        if (memberInfoData != null) {
            payMember = memberInfoData;
            hboxMember.setVisible(true);
            lbMemberInfo.setText(String.format("会员:%s", memberInfoData.getName()));
        } else {
            payMember = null;
            hboxMember.setVisible(false);
        }
    }

    //结账前确认
    private void goCheckout() {
        // Same refund notice as the payment flows. Cancelling the notice does nothing, leaving the
        // screen as it was.
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if (curOrderInfoData.getTradeId() != 0) {
            orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                    .findDataById(curOrderInfoData.getTradeId());
            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = CateAppManager.getInstance().getCateTableManager()
                        .getOrderTradeDetailTable().findDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }

        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.showConfirmDialog(sb.toString(), new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {
                    nextCheckout();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            nextCheckout();
        }
    }


    private void nextCheckout() {
        /*
        判断应收和当前所有已付款的合法性
         */
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.showToastDialog("整单折扣、点餐优惠设置不正确", 2);
            return;
        }
        // Entered payments must cover the due before the confirm dialog opens.
        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle()
                    .getString("dialog_input_amount_receivable_error"), 2);
            return;
        }
        Map.Entry<String, BigDecimal> payData;
        // Any non-cash amount above the outstanding due blocks checkout; only cash may exceed it,
        // producing change. Due 50 with wx 60 is refused, while cash 60 gives 10 change.
        for (Iterator<Map.Entry<String, BigDecimal>> iterator = paidDataMap.entrySet().iterator(); iterator.hasNext(); ) {
            payData = iterator.next();
            if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) <= -1) {
                continue;
            }
            if (payData.getValue().compareTo(shouldAmount.subtract(havePaid)) == 1 && !payData.getKey().equals("cash")) {
                for (PayModelData pd : payModelDatas) {
                    if (pd.getPayType().equals(payData.getKey())) {
                        CateDialogHelper.showToastDialog(String.format("%s的支付金额不能大于应收金额:%s"
                                , pd.getPayName(), shouldAmount.subtract(havePaid)), 2);
                        return;
                    }
                }
                return;
            }
        }
        CheckoutInfoConfirmController controller = CateDialogHelper.showDialog(CheckoutInfoConfirmController.class);
        // A first checkout confirms the full figures. A re-checkout confirms figures net of the
        // earlier income and lists the old trade lines.
        if (curOrderInfoData.getTradeId() == 0) {
            controller.setCheckoutConfirmInfo(shouldAmount
                    , allPayAmount, changeAmount, paidDataMap, null, curOrderInfoData.getModuleKey());
        } else {
            controller.setCheckoutConfirmInfo(shouldAmount.subtract(havePaid)
                    , allPayAmount.subtract(havePaid), changeAmount, paidDataMap, db.getOrderTradeDetailTable().findDataByTradeId(curOrderInfoData.getTradeId())
                    , curOrderInfoData.getModuleKey());
        }
        controller.setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
            @Override
            public void onListening(PayModelData payModelData) {
                checkout();
            }
        });
    }

    //结算
    protected void checkout() {
        // Builds the final checkout from paidDataMap and the current totals, then sends it, with a
        // refund choice or a permission check where needed.
        if (shouldAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && lvProduct.getItems().size() == 0) {
            CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
            return;
        }
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
        ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
        currOrderInfoDataList.add(curOrderInfoData);
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        CreditRecordData creditRecordData = null;
        // One trade line per positive amount. The cash line is stored net of change: cash 100 with
        // change 15.50 is stored as 84.50.
        if (paidDataMap.size() != 0) {
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                if (payData.getValue().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                    orderTradeDetailDatas.add(orderTradeDetailData);
                    orderTradeDetailData.setPayType(payData.getKey());
                    orderTradeDetailData.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
                    if (payData.getKey().equals("cash")) {
                        orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                    } else {
                        orderTradeDetailData.setAmount(payData.getValue());
                    }
                    // A credit amount raises curCreditUser's balance, saves it and builds the
                    // credit record sent with the checkout.
                    if (payData.getKey().equals("credit") && curCreditUser != null) {
                        curCreditUser.plusCreditPayAmount(payData.getValue());
                        db.getCreditUserTable().update(curCreditUser);
                        creditRecordData = new CreditRecordData();
                        creditRecordData.setCreditUserId(curCreditUser.getId());
                        creditRecordData.setIsPay(MixunTableData.TRUE);
                        creditRecordData.setAmount(payData.getValue());
                        creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
                        creditRecordData.setRecordType(ApplicationConfig.RECORD_TYPE_CREDIT);
                    }
                }
            }
        } else {
            // With no amount entered, one cash line is sent with no amount set.
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailDatas.add(orderTradeDetailData);
            orderTradeDetailData.setPayType("cash");
            orderTradeDetailData.setCashType(ApplicationConfig.CASH_TYPE_CASHIER);
        }
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        if (remark != null && !remark.trim().isEmpty()) {
            curOrderInfoData.setRemark(remark);
        }
        curOrderInfoData.setServerAmount(serverAmount);
        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
        checkoutData.setPayMember(payMember);
        if (payMember != null) {
            checkoutData.setMemberId(payMember.getId());
        }
        // An earlier online payment's trade is attached, so this checkout completes that same
        // trade.
        if (curPaidInfo != null) {
            OrderTradeData orderTradeData = db.getOrderTradeTable().
                    findDataByIdIncludeDelete(curPaidInfo.getPaidTradeId());
            checkoutData.setOrderTradeData(orderTradeData);
        }
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setCreditRecordData(creditRecordData);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutData.setShouldAmount(shouldAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSM.getCurStaffAccountData());
        checkoutData.setPaidAmount(havePaid);
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(curOrderInfoData.getTradeId());
        }
        // A negative refund figure means money goes back. The refund method is chosen from the old
        // trade's lines before checkout.
        if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            checkoutData.setRefundAmount(shouldRefund);
            CateDialogHelper.showDialog(ChooseRefundMethod.class)
                    .setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                        @Override
                        public void onListening(PayModelData payModelData) {
                            checkoutData.setPayModelData(payModelData);
                            goCheckout(checkoutData);
                        }
                    }).show(CateAppManager.getInstance().getCateTableManager()
                    .getOrderTradeDetailTable().findDataByTradeId(curOrderInfoData.getTradeId())
                    , MXUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        } else {
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                goCheckout(checkoutData);
            } else {
                CateDialogHelper.showToastDialog("您没有该权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).
                        setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                    goCheckout(checkoutData);
                                } else {
                                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                                }
                            }
                        });
            }
        }
    }


    private void goCheckout(final VoidCheckoutData checkoutData) {
        // Optional printer choice; the chosen device's IP, or an empty IP, goes to checkoutWithIp.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
            //显示选择打印机

            CateDialogHelper.showDialog(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                @Override
                public void onListening(PrinterDeviceData data) {
                    checkoutWithIp(checkoutData, data.getIp());
                }

            });

        } else {
            checkoutWithIp(checkoutData, "");
        }
    }

    private void checkoutWithIp(final VoidCheckoutData checkoutData, final String printerIp) {
        // The checkout runs on a cached worker thread. A null result shows a toast on the FX
        // thread, and afterCheckout runs either way.
        MXThreadManager.executeCached(new Runnable() {
            @Override
            public void run() {
                OrderTradeData orderInfoData = CateAppManager.getInstance().getRestaurantWorker().fastFoodCheckout(checkoutData, printerIp, true, true, true, true);
                if (orderInfoData == null) {
                    //返回失败想提示用
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            CateDialogHelper.showToastDialog("当前订单已经结账了", 1);
                        }
                    });

                }
                afterCheckout();
            }
        });
    }

    /**
     * Closes the progress dialog, flags a reload and returns to the main pane. The next
     * onStartRepeat then loads a fresh order.
     */
    @MXRunOnFx
    private void afterCheckout() {
		 CheckoutProgressDialog.close();
		 cateSM.setNeedRefreshCheckout(true);
	    cateApp.go2MainPane();
	}	

    public void addPayType(String code, BigDecimal amount, MemberInfoData memberData, long paidTradeId, long unionRecordId) {
        // Records a combined payment and recomputes totals. For wx, alipay (setting open) and
        // wallet, it also writes PaidInfoData JSON into the order and saves it, so
        // showCheckoutData can restore these amounts, and it locks combined payment.
        paidDataMap.put(code, amount);
        payMember = memberData;
        aboutPrice();
        if (code.equals("wx")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            curPaidInfo.setWxPaidAmount(amount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            curOrderInfoData.setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(curOrderInfoData);
        }
        if (code.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            curPaidInfo.setAliPaidAmount(amount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            curOrderInfoData.setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(curOrderInfoData);
        }
        if (code.equals("member_wallet")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            checkBoxPay.setDisable(true);
            curPaidInfo.setMember(memberData);
            curPaidInfo.setWalletPaidAmount(amount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            curOrderInfoData.setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(curOrderInfoData);
        }
        // The online tile cannot be rolled back to, so the selection moves to the first mode.
        selectOLdPayModel();
    }

    /**
     * 事件定制和数据加载
     */
    @Override
    protected void onControl() {

        // Each listener is removed before it is added, so repeated onControl calls keep one
        // registration.
        tfProductSearch.textProperty().removeListener(tfProductSearchChangeListener);
        tfProductSearch.textProperty().addListener(tfProductSearchChangeListener);
        lfPayment.getTextField().focusedProperty().removeListener(lfPaymentChangeListener);
        lfPayment.getTextField().focusedProperty().addListener(lfPaymentChangeListener);

        tfProductSearch.focusedProperty().removeListener(tfProductSearchFocusedListener);
        tfProductSearch.focusedProperty().addListener(tfProductSearchFocusedListener);
        // Enter orders a product only when the search left exactly one hit, then clears the box.
        tfProductSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    //回车点菜
                    if (tfProductSearch.getText().trim().isEmpty()) {
                        return;
                    }
                    if (flowCellList.size() == 1) {
                        ProductData productData = flowCellList.get(0);
                        if (productData != null) {
                            createOrderDetail(productData);
                            tfProductSearch.clear();
                        }
                    }

                }
            }
        });


        // Keeps the last non-null selection as the line the edit buttons act on, scrolls to it and
        // tells the second screen the index.
        lvProduct.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
                if (newValue != null) {
                    curOrderDetailData = newValue;
                }
                if (lvProduct.getItems().size() > 0) {

                    int selectIndex = lvProduct.getSelectionModel().getSelectedIndex();
                    if (selectIndex >= 0) {
                        lvProduct.scrollTo(selectIndex);
                    }

                }
                cateApp.getRestaurantWorker().dualPanelSelect(lvProduct.getSelectionModel().getSelectedIndex());
            }
        });
        // Any add or remove in the list recomputes the footer and the checkout totals.
        lvProduct.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends OrderDetailData> c) {
                setBottom();
            }
        });

        // Keeps the payment field numeric. A full-width minus, a lone dot, more than 2 decimals or
        // more than 1000000 revert to the old text; "12.345" becomes "12.34" again. The amount is
        // then recorded in paidDataMap when positive, and removed otherwise.
        lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    if (newValue.equals("－")) {
                        lfPayment.getTextField().setText(oldValue);
                    } else if (newValue.equals(".")) {
                        lfPayment.getTextField().setText(oldValue);
                    } else if (!newValue.matches("\\d*([.]\\d{0,2})?$")) {
                        //小数点后两位
                        lfPayment.getTextField().setText(oldValue);
                    } else if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                        //支付长度
                        lfPayment.getTextField().setText(oldValue);
                    }

                    if (curPayModelData == null) {
                        return;
                    }
                    curPayModelData.setPayAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
                    if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        //动态填入支付方式
                        paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                    } else {
                        paidDataMap.remove(curPayModelData.getPayType());
                    }
                    aboutPrice();
                    initPayModel();
                }
            }
        });

        // Ticking re-pay needs eat_re_checkout, directly or through another staff member.
        // Confirming hides the re-checkout row and runs goAllRecheckout; cancelling unticks.
        // Unticking shows the row again, resets statuses and restores havePaid from havePaidTemp.
        chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout")) {
                        CateDialogHelper.showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？", new ConfirmController.ConfirmListener() {
                            @Override
                            public void onSubmit() {
                                if (curOrderInfoData.getTradeId() != 0) {
                                    hboxReCheckout.setVisible(false);
                                    hboxReCheckout.setManaged(false);
                                }
                                goAllRecheckout();

                            }

                            @Override
                            public void onCancel() {
                                chbRePay.setSelected(false);
                            }
                        });
                    } else {
                        CateDialogHelper.showToastDialog("您没有该权限", 1);
                        CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                                if (staffAccountData.getPermissionList().contains("eat_re_checkout")) {

                                    CateDialogHelper.showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？", new ConfirmController.ConfirmListener() {
                                        @Override
                                        public void onSubmit() {
                                            if (curOrderInfoData.getTradeId() != 0) {
                                                hboxReCheckout.setVisible(false);
                                                hboxReCheckout.setManaged(false);
                                            }
                                            goAllRecheckout();

                                        }

                                        @Override
                                        public void onCancel() {
                                            chbRePay.setSelected(false);
                                        }
                                    });
                                } else {
                                    CateDialogHelper.showToastDialog("您没有该权限", 1);
                                    chbRePay.setSelected(false);
                                }
                            }
                        });
                    }
                } else {
                    if (curOrderInfoData.getTradeId() != 0) {
                        hboxReCheckout.setVisible(true);
                        hboxReCheckout.setManaged(true);
                    }
                    aboutPaymentStatus(isRecheckout, false, true);
                    havePaid = havePaidTemp;
                    aboutPrice();
                }
            }
        });

        // Table observers: payment modes merge through setPayment, store settings also recompute
        // prices, products reload the tiles, and coupons redraw the coupon page.
        addObservable(db.getPayModelTable().getTableObservable(), (MXDataObserverFx) observable -> setPayment());
        addObservable(db.getSubbranchSettingTable().getTableObservable(), (MXDataObserverFx) observable -> {
            setPayment();
            aboutPrice();
        });
        //增加产品监听
        addObservable(CateAppManager.getInstance().getCateTableManager().getProductTable().getTableObservable(), (MXDataObserverFx) observable -> initProductData());
        //增加优惠券监听
        addObservable(cateApp.getCateTableManager().getCouponTable().getTableObservable(), (MXDataObserverFx) observable -> showCouponData());

        // Switching combined payment clears every amount and resets the tile states. The clear
        // button stays hidden while the checkbox is disabled by earlier online payments.
        checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                //清空支付信息
                clearPaymentDatas();
                aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
                aboutPrice();
                btnClearPayModel.setManaged(checkBoxPay.isSelected() && paidDataMap.size() != 0);
                btnClearPayModel.setVisible(checkBoxPay.isSelected() && paidDataMap.size() != 0);
                if (checkBoxPay.isDisable()) {
                    btnClearPayModel.setVisible(false);
                    btnClearPayModel.setManaged(false);
                }
            }
        });
    }

    /**
     * 重新支付：载入订单已支付信息
     */
    private void goAllRecheckout() {
        // Re-pay makes the whole due payable again by zeroing havePaid. Earlier online amounts
        // from paidInfo return to paidDataMap, and combined mode is locked when any exist.
        havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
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
            }
            aboutPaymentStatus(isRecheckout, true, true);
        } else {
            checkBoxPay.setDisable(false);
            aboutPaymentStatus(isRecheckout, true, false);
        }
        aboutPrice();
    }

    /**
     * 底部货单
     */
    private void setBottom() {
        // Counts lines without a package id, so package children are not counted. Three lines
        // where one has packageId 7 show 2 items. It then recomputes checkout and updates the
        // second screen.
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderDetailData data : lvProduct.getItems()) {
            if (!data.isBackTemp()) {
                detailDatas.add(data);
            }
        }
        int orderCount = 0;
        for (OrderDetailData data : detailDatas) {
            if (data.getPackageId() == 0) {
                orderCount++;
            }
        }
        // Reselects the tracked line after list changes, if it is still in the list.
        if (curOrderDetailData != null && detailDatas.contains(curOrderDetailData)) {
            lvProduct.getSelectionModel().select(curOrderDetailData);
        }
        lbOrderNum.setText(String.format("单号：%s", curOrderInfoData == null ? "——" : String.valueOf(curOrderInfoData.getId())));
        lbOrderCount.setText(String.format("共%d项，金额：￥%s", orderCount, MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(detailDatas))));
        lbOrderAmount.setText(String.format("订单金额：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(detailDatas))));
        showCheckoutData();
        if (lvProduct.getItems().size() == 0) {
            curOrderDetailData = null;
        }
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas, "", curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(), detailDatas);
    }


    @Override
    public void refresh() {
        // Redraws the cells, then recomputes the footer and checkout figures.
        lvProduct.refresh();
        setBottom();
    }

	private void searchProductData(String code) {
		ArrayList<ProductData> productDatas = CateAppManager.getInstance()
				.getCateTableManager().getProductTable()
				.findDataBySearch(code);
		// Each hit is mapped to the cached product in cateSM by id. Unshelved products and
		// duplicates are skipped, and the hits keep search order without sorting.
		if (productDatas != null) {
			curProductPage = 1;
			flowCellList.clear();
			for (ProductData productData : productDatas) {
				ProductData product = CateSerializableManager.getInstance()
						.findProductData(productData.getId());
				// 寻找在productslist里面得对应商品数据
				if (product != null) {
					// 再过滤已删除得商品id
					if (product.getStatus() != ProductData.STATUS_UNSHELVE) {
						if (!flowCellList.contains(product)) {
							flowCellList.add(product);
						}
					}
				}
			}
			showProductData();
		}
	}

	/** 加载数据 */
	private void initProductData() {

		// All eat-in products except unshelved ones, without duplicates, sorted before paging.
		curProductPage = 1;
		flowCellList.clear();
		ArrayList<ProductData> productDatas = CateSerializableManager
				.getInstance().findProductList("eatIn");
		for (ProductData productData : productDatas) {
			// 再过滤已删除得商品id
			if (productData.getStatus() != ProductData.STATUS_UNSHELVE) {
				if (!flowCellList.contains(productData)) {
					flowCellList.add(productData);
				}
			}
		}
		Collections.sort(flowCellList);// 排序
		showProductData();
	}

	/** 显示数据 */
	private void showProductData() {
		// Same paging as the coupons: the slice is capped at the list size, and a page past the
		// end starts from index 0.
		productPageBean = new PageBean(flowCellList.size(), MAX_SHOW_PRODUCT_COUNT);
		productPageBean.setCurPage(curProductPage);
		int pagesSize = productPageBean.getPageSize();
		int firstIndex = (curProductPage - 1) * pagesSize;
		int toIndex = curProductPage * pagesSize;
		if (toIndex > flowCellList.size()) {
			toIndex = flowCellList.size();
		}
		if (firstIndex > toIndex) {
			firstIndex = 0;
			productPageBean.setCurPage(1);
		}
		List<ProductData> datas = flowCellList.subList(firstIndex, toIndex);
		productFlowManager.initDatas(new ArrayList<ProductData>(datas));
		// 商品分页按钮
		if (curProductPage == 1) { // 隐藏上翻页按钮
			btnProductPageUp.getStyleClass().removeAll(
					new String[] { "button-arrows-exceed" });
		} else { // 显示上翻页按钮
			btnProductPageUp.getStyleClass().add("button-arrows-exceed");
		}
		if (curProductPage == productPageBean.getPageCount()
				|| (productPageBean.getPageCount() == 0)) { // 隐藏下翻页按钮
			btnProductPageDown.getStyleClass().removeAll(
					new String[] { "button-arrows-exceed" });
		} else { // 显示下翻页按钮
			btnProductPageDown.getStyleClass().add("button-arrows-exceed");
		}
		btnProductPageUp.setDisable(curProductPage == 1);
		btnProductPageDown
				.setDisable(curProductPage == productPageBean.getPageCount()
						|| (productPageBean.getPageCount() == 0));
	}

	/** 打开钱箱 */
	@FXML
	public void onOpenCashBox() {
		/** 权限 */
		if (cateSM.getCurStaffAccountData().getPermissionList()
				.contains("eat_open_cash_box")) {
			// Opens the cash box with eat_open_cash_box permission, or after another staff member
			// authorizes.
			CateAppManager.getInstance().getCatePrinterManager().openCashBox();
		} else {
			CateDialogHelper.showToastDialog("您没有该权限", 1);
			CateDialogHelper
					.showDialog(PermissionVerificationController.class)
					.setConfirmListener(
							new PermissionVerificationController.PermissionListener() {

								@Override
								public void onConfirm(
										StaffAccountData staffAccountData,
										StaffAuthorizationRecordsData recordsData) {
									if (staffAccountData.getPermissionList()
											.contains(
													"eat_open_cash_box")) {
										CateAppManager
												.getInstance()
												.getCatePrinterManager()
												.openCashBox();
									} else {
										CateDialogHelper.showToastDialog(
												"您没有该权限", 1);
									}
								}
							});
		}

	}

	// FXML键盘按钮绑定事件
	@FXML
	public void setKeyboardClick(ActionEvent btn) {
		// The keypad edits the text of the focused field, read fresh on each press, then writes
		// the result back.
		if (isSearchFocus) {
			keyboardValue = tfProductSearch.getText().trim();
		} else if (isPayMemtFocus) {
			keyboardValue = lfPayment.getTextField().getText().trim();
		}

		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		// A second checkout press within 3 seconds is refused. The time is taken before the
		// empty-order and no-amount checks, so a refused press also starts the window.
		if (button == btnCheckout) {
			if ((System.currentTimeMillis() - currentTime) > 3000) {
				currentTime = System.currentTimeMillis();
				if (((shouldAmount.compareTo(MXUtilsBigDecimal
						.getBigDecimal("0.00")) == 0) && (shouldRefund
						.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0))
						&& (lvProduct.getItems().size() == 0)) {
					CateDialogHelper.showToastDialog("当前菜品为空，不能结账！", 1);
					return;
				}
				if ((allPayAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0)
						&& lfPayment.getTextField().getText().isEmpty()) {
					CateDialogHelper.showToastDialog("请输入支付金额", 1);
					return;
				}
				goCheckout();// 转到结算界面
			} else {
				CateDialogHelper.showToastDialog("点击过频繁!", 1);
			}
		} else if (button == btnDel) {
			// Delete removes the last character.
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0,
						keyboardValue.length() - 1);
			}
		} else if (button == btnPoint) {
			keyboardValue = sb.append(".").toString();
		} else if (button == btnFull) {// 全款支付
			if (curPayModelData == null) {
				CateDialogHelper.showToastDialog("请选择一种支付方式", 1);
				return;
			}
			isPayMemtFocus = true;
			isSearchFocus = false;
			if (curPayModelData.getPayType().equals("wx")
					|| (curPayModelData.getPayType().equals("alipay") && cateSM
							.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN)
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")) {
				return;
			}

			BigDecimal otherPayAmount = havePaid;
			for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
				if (!payData.getKey().equals(curPayModelData.getPayType())) {
					otherPayAmount = otherPayAmount.add(payData.getValue());
				}
			}
			keyboardValue = shouldAmount.subtract(otherPayAmount).compareTo(
					MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
					: MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount
							.subtract(otherPayAmount));
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText())
					.toString();
		}

		// Online and credit amounts come from their dialogs, so the keypad does not write into the
		// payment field for them.
		if (isSearchFocus) {
			tfProductSearch.setText(keyboardValue.trim());
		} else if (isPayMemtFocus) {
			if (curPayModelData == null) {
				return;
			}
			if ((curPayModelData.getPayType().equals("alipay") && cateSM
					.getCurSubbranchSettingData().getIsUseAlipay() == ApplicationConfig.IS_USE_ALIPAY_OPEN)
					|| curPayModelData.getPayType().equals("wx")
					|| curPayModelData.getPayType().equals("member_wallet")
					|| curPayModelData.getPayType().equals("credit")) {
				return;
			}
			lfPayment.getTextField().setText(keyboardValue.trim());
		}
	}

	/** 加 */
	@FXML
	public void onAdd() {

		// Time-priced lines and submitted lines (non-zero order id) cannot be changed.
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getTimePrice().compareTo(
					MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				return;
			}
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}

			curOrderDetailData.plusCount();

			ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
			for (OrderDetailData data : lvProduct.getItems()) {
				if (!data.isBackTemp()) {
					detailDatas.add(data);
				}
			}
			// The count is raised first, and the line is already in the list, so the check
			// compares sold plus unsubmitted counts with stock. Stock 10 and sold 7 refuse going
			// from 3 to 4, and the count drops back.
			if (!isStock(curOrderDetailData, detailDatas, false,
					curOrderDetailData.getCount())) {
				curOrderDetailData.minusCount();
			}

			lvProduct.refresh();
			/* 设置底部价格栏 */
			setBottom();
		}
	}

	/** 减 */
	@FXML
	public void onMinus() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getTimePrice().compareTo(
					MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				return;
			}
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// At 0 the line is removed, together with its package children for a package.
			if (curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();
				if (curOrderDetailData.getCount() <= 0) {
					if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {// 套餐删数量为0，删除整个
						lvProduct.getItems().removeAll(
								curOrderDetailData.getOrderDetailDatas());
					}
					lvProduct.getItems().remove(curOrderDetailData);
				}
				lvProduct.refresh();
				/* 设置底部价格栏 */
				setBottom();
			}
		}
	}

	/** 改数量 */
	@FXML
	public void onChangeCount() {
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getTimePrice().compareTo(
					MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				return;
			}
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// The new count is checked against stock and reverted to the old count if it exceeds
			// it.
			CateDialogHelper.showDialog(ProductCountDialogController.class)
					.setProductCountListener(
							new ProductCountDialogController.productCountListener() {

								@Override
								public void setProductCount(int count) {
									int oCount = curOrderDetailData.getCount();
									curOrderDetailData.setCount(count);
									ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
									for (OrderDetailData data : lvProduct
											.getItems()) {
										if (!data.isBackTemp()) {
											detailDatas.add(data);
										}
									}
									if (!isStock(curOrderDetailData,
											detailDatas, false,
											curOrderDetailData.getCount())) {
										curOrderDetailData.setCount(oCount);
									}
									refresh();
								}
							});
		}
	}

	/** 删除 */
	@FXML
	public void onDelete() {
		// Removing a package removes its children too. The list listener then recomputes totals.
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
				lvProduct.getItems().removeAll(
						curOrderDetailData.getOrderDetailDatas());
			}
			lvProduct.getItems().remove(curOrderDetailData);

			if (lvProduct.getItems().size() == 0) {
				curOrderDetailData = null;
			}
		}
	}

	/** 属性 */
	@FXML
	public void onProperty() {
		// Submitted lines, temporary products and multi-method products are refused.
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP) {// 临时商品不设置属性和做法
				CateDialogHelper.showToastDialog("临时商品没有属性", 1);
				return;
			}
			if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_MORE_METHOD) {// 一菜多味
				CateDialogHelper.showToastDialog("一菜多味商品没有属性", 1);
				return;
			}
			ProductData productData = curOrderDetailData.getProductData();
			if (productData.getProperties() != null
					&& productData.getProperties().size() > 0) {

				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<OrderDetailPropertyData>();
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData
						.getPropertyDataList()) {
					propertys.add(data);
				}

				ArrayList<OrderDetailMethodData> methods = new ArrayList<OrderDetailMethodData>();
				methods.clear();
				for (OrderDetailMethodData data : curOrderDetailData
						.getMethodDataList()) {
					methods.add(data);
				}
			} else {
				// The "no properties" toast is skipped once after an automatic call from
				// afterCreateOrderDetail.
				if (!isAutoProperty) {
					CateDialogHelper.showToastDialog("该商品没有设置属性", 1);
				}
				isAutoProperty = false;
			}
		}
	}

	/** 做法 */
	@FXML
	public void onMethod() {
		// Submitted lines and packages are refused; the store also needs at least one method
		// defined.
		if (curOrderDetailData != null) {
			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
				CateDialogHelper.showToastDialog("套餐暂时不能选择做法", 1);
				return;
			}
			ArrayList<ProductMethodData> methodDatas = cateSM
					.getProductMethodDatas();

			if (methodDatas.size() > 0) {

				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<OrderDetailPropertyData>();
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData
						.getPropertyDataList()) {
					propertys.add(data);
				}

				ArrayList<OrderDetailMethodData> methods = new ArrayList<OrderDetailMethodData>();
				methods.clear();
				for (OrderDetailMethodData data : curOrderDetailData
						.getMethodDataList()) {
					methods.add(data);
				}
			} else {
				CateDialogHelper.showToastDialog("该门店没有设置做法", 1);
			}
		}
	}

	/** 临时商品 */
	@FXML
	public void onTemp() {
		// The temporary product line is appended and selected without a stock check.
		CateDialogHelper.showDialog(TempProductController.class)
				.setTempProductConfirm(new TempProductController.TempProductListener() {
					@Override
					public void onConfirm(OrderDetailData curOrderDetailData) {
						lvProduct.getItems().add(curOrderDetailData);
						lvProduct.getSelectionModel().select(
								lvProduct.getItems().size() - 1);
					}
				});
	}

	/** 商品备注 **/
	@FXML
	public void onRemark() {

		if (curOrderDetailData == null) {
			return;
		}

		if (curOrderDetailData.getOrderId() != 0) {
			CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
			return;
		}

		// The remark takes part in the merge key, so lines with different remarks no longer merge.
		CateDialogHelper.showTextInputDialog("请输入备注：", "",
				new Consumer<String>() {

					@Override
					public void accept(String t) {
						curOrderDetailData.setRemark(t);
						refresh();
					}
				});
	}

	/** 修改价格 */
	@FXML
	public void onChangePrice() {

		// Gifted lines (coupon type 2) and weighed lines cannot be repriced. Repricing needs
		// eat_product_change_price, directly or through another staff member.
		if (curOrderDetailData != null) {

			if (curOrderDetailData.getOrderId() != 0) {
				CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if (curOrderDetailData.getCouponType() == 2) {
				CateDialogHelper.showToastDialog("已赠送的商品不能改价", 1);
				return;
			}
			if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {// 称重商品不能改价
				CateDialogHelper.showToastDialog("称重商品不能改价", 1);
				return;
			}
			if (CateSerializableManager.getInstance().getCurStaffAccountData()
					.getPermissionList()
					.contains("eat_product_change_price")) {

				changePrice(CateSerializableManager.getInstance()
						.getCurStaffAccountData());
			} else {
				CateDialogHelper.showToastDialog("您没有菜品改价权限！", 1);
				CateDialogHelper
						.showDialog(PermissionVerificationController.class)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(
									StaffAccountData staffAccountData,
									StaffAuthorizationRecordsData recordsData) {
								if (staffAccountData.getPermissionList()
										.contains(
												"eat_product_change_price")) {
									changePrice(staffAccountData);
								} else {
									CateDialogHelper.showToastDialog(
											"您没有菜品改价权限！", 1);
								}
							}
						});
			}
		}
	}

	private void changePrice(StaffAccountData staffAccountData) {
		CateDialogHelper.showDialog(ProductChangePriceDialogController.class)
				.setStaffAccount(staffAccountData,
						curOrderDetailData.getBasePrice())
				.setProductChangePriceListener(
						new ProductChangePriceDialogController.productChangePriceListener() {

							@Override
							public void setProductNewPrice(String price) {

								// The new base price clears the line's discount factor and
								// privilege, so the line costs exactly the new price times its
								// count.
								BigDecimal newBasePrice = MXUtilsBigDecimal
										.getBigDecimal(price);
								curOrderDetailData
										.setBaseDiscount(MXUtilsBigDecimal
												.getBigDecimal("1"));
								curOrderDetailData
										.setBaseCoupon(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
								curOrderDetailData.setBasePrice(newBasePrice);
								refresh();
							}
						});
	}

    /**
     * 打折
     */
    @FXML
    public void onDiscount() {
        // Line discounts need eat_product_discount; gifted and time-priced lines are refused in
        // discount().
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            } else {
                if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
                    discount(CateSerializableManager.getInstance().getCurStaffAccountData());
                } else {
                    CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                    //权限验证
                    CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                discount(staffAccountData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 打折
     */
    private void discount(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能打折！", 1);
        } else if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            CateDialogHelper.showToastDialog("临时价商品不能打折！", 1);
        } else {
            CateDialogHelper.showDialog(ProductDiscountDialogController.class).setStaffAccount(staffAccountData).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
                @Override
                public void setProductDiscount(String discount) {
                    // The percent becomes a factor: "85" gives 0.85. If the line amount would go
                    // negative, the old factor is restored.
                    if (!discount.isEmpty() && Integer.parseInt(discount) <= 100) {
                        BigDecimal discountTemp = curOrderDetailData.getBaseDiscount();
                        curOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal(discount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP));
                        if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                            curOrderDetailData.setBaseDiscount(discountTemp);
                            CateDialogHelper.showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                        } else {
                            refresh();
                        }
                    } else {
                        CateDialogHelper.showToastDialog("商品折扣设置数据异常！", 1);
                    }
                }
            });
        }
    }

    /**
     * 优惠
     */
    @FXML
    public void onPrivilege() {
        // Same permission as discounts; gifted and time-priced lines are refused in privilege().
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            } else {
                if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
                    privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
                } else {
                    CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                    //权限验证
                    CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                privilege(staffAccountData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 优惠
     */
    private void privilege(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能优惠！", 1);
        } else if (curOrderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            CateDialogHelper.showToastDialog("临时价商品不能优惠！", 1);
        } else {
            CateDialogHelper.showDialog(ProductCouponDialogController.class).setStaffAccount(staffAccountData).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
                @Override
                public void setProductCoupon(String privilege) {
                    // The line privilege is reverted if it would make the line amount negative.
                    BigDecimal privilegeTemp = curOrderDetailData.getBaseCoupon();
                    curOrderDetailData.setBaseCoupon(MXUtilsBigDecimal.getBigDecimal(privilege));
                    if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                        curOrderDetailData.setBaseCoupon(privilegeTemp);
                        CateDialogHelper.showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                    } else {
                        refresh();
                    }
                }
            });
        }
    }

    /**
     * 点击向上按钮
     */
    @FXML
    public void onProductUp() {
        // Paging stays within 1 and the page count; the list is unchanged.
        if (curProductPage > 1) {
            curProductPage--;
            showProductData();
        }
    }
    /**
     * 点击向下按钮
     */
    @FXML
    public void onProductDown() {
        if (productPageBean != null && curProductPage < productPageBean.getPageCount()) {
            curProductPage++;
            showProductData();
        }
    }
    /**
     * 全部订单
     */
    @FXML
    public void onAllOrder(){
        // Opens the order list screen in the root pane.
        cateApp.initRootPaneByFxmlName(FastFoodAllOrderController.PANE_NAME);
    }

    /**
     * 优惠折扣
     */
    @FXML
    public void onConponDiscount() {
        // The current order is passed to the dialog.
        CateDialogHelper.showDialog(CheckoutDiscountCouponController.class).showCouponDiscount(couponPrivilege, curDiscount,curOrderInfoData).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
            @Override
            public void onConfirm(BigDecimal coupon, BigDecimal discount) {
                // Confirming clears the zeroing. A discount of 0 is replaced by 100 (no discount)
                // with an error toast.
                maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                curDiscount = discount;
                if (curDiscount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==0){
                    curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_discount_error"), 2);
                }
                couponPrivilege = coupon;
                aboutPrice();
            }

        });
    }

    /**
     * 魔零
     */
    @FXML
    public void onMoLing() {
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
            // Zeroing is the fractional part of the current due: 84.50 gives 0.50, and the due
            // becomes 84.00. Pressed again on 84.00 the remainder is 0, which sets the zeroing
            // back to 0.
            maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
            aboutPrice();
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
            CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_order_zero")) {
                        maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
                        aboutPrice();
                    } else {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
                    }
                }
            });
        }
    }

    /**
     * 核销券转券
     */
    @FXML
    public void onVerifyCoupon(){
        // Sends a scanned card code to the server for lookup. A null code and a disconnected
        // server end the call.
        CateDialogHelper.showDialog(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isScanCode) {
                if (code==null){
                    return;
                }
                if (isScanCode) {
                    if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()){
                        return;
                    }
                    // Codes holding Chinese characters are refused with a hint to switch the input
                    // method.
                    if (isContainChinese(code)) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                            }
                        });
                        return;
                    }
                    HashMap<String, String> couponParams = new HashMap<>();
                    // All-digit codes are sent as a coupon number; anything else as QR content.
                    if (code.matches("[0-9]*")) {//若为数字，传couponNum参数
                        couponParams.put("couponNum", code);
                    } else {
                        couponParams.put("couponQrcode", code);
                    }
                    // 按券号或二维码向服务端查询卡券
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.ACTION_GET_CARD_INFO).setData(couponParams));
                }
            }
        });
    }

    /**
     * 判断字符串是否包含中文，包含则返回true
     */
    private boolean isContainChinese(String str) {
        // True when any character falls in the range U+4E00 to U+9FA5.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 初始化卡券信息
     */
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
        // Same order-limit rule as paper coupons: a CASH card with a limit list needs a matching
        // product in the order.
        boolean isOpen=false;
        if (couponData.getCardType().equals("CASH")){
            if (!couponData.getLimitProduct().isEmpty()){
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(),Long.class);
                for(OrderDetailData detailData:curOrderInfoData.getOrderDetailDatas()){
                    if (limitIdList.contains(detailData.getProductId())){
                        isOpen = true;
                        break;
                    }
                }
            }else {
                isOpen = true;
            }
        }else {
            isOpen = true;
        }
        if (isOpen){
            boolean isEdit = false;
            // isEdit is true when the order already has saved card info or this session used paper
            // coupons.
            if (!curOrderInfoData.getCouponCardInfo().isEmpty()||cateSM.getCurCouponsData() != null&& cateSM.getUsedCouponHahsMap().size()>0){//有券的使用则不可再添加
                isEdit = true;
            }
            CateDialogHelper.showDialog(VerifyCouponsController.class).initData(curOrderInfoData.getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, memberData, isEdit,new ArrayList<>(lvProduct.getItems())).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {

                @Override
                public void onVerifyConfirm(BigDecimal couponMoney, BigDecimal discount, ProductData productData) {
                    //与服务端交互，核算卡券的使用
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
                    hashMap.put("orderId", String.valueOf(curOrderInfoData.getId()));
                    hashMap.put("memberId", String.valueOf(couponData.getMemberId()));
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setData(hashMap).setAction(SocketAction4Internet.ACTION_VERIFY_CARD));
                    //发券
                    CouponsData couponsData = JSON.parseObject(curOrderInfoData.getCouponCardInfo(),CouponsData.class);//取出订单卡券信息
                    if (couponsData==null){
                        couponsData = new CouponsData();
                    }
                    if (couponMoney!= null){
                        couponsData.getCouponList().add(couponMoney);
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        cardCouponPrivilege = cardCouponPrivilege.add(couponMoney);
                        aboutPrice();
                    }
                    if (discount != null){
                        couponsData.getDiscountList().add(discount);
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        aboutPrice();
                    }
                    if (productData!=null){
                        couponsData.getGiftIdList().add(productData.getId());
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        if ( productData.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) { // 时价商品界面
                            CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData,"eatIn");
                            InputProductTimePriceController inputProductTimePriceController = getController(InputProductTimePriceController.class);
                            inputProductTimePriceController.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData data) {
                                    afterCreateOrderDetail(data, productData);
                                }
                            });
                        } else if (productData.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) { // 称重商品界面
                            CateDialogHelper.showDialog(FastFoodWeighProductController.class).setProduct(productData,"eatIn").setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener() {
                                @Override
                                public void createOrderDetail(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        }else{
                            OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                            if (giveOrderDetailData.getIsPackage() != MixunTableData.TRUE) {
                                afterCreateOrderDetail(giveOrderDetailData, productData);
                            }
                        }
                    }
                    // The order becomes a live record once a card is used on it, and is saved with
                    // its card info.
                    curOrderInfoData.setIsDelete(MixunTableData.FALSE);
                    db.getOrderInfoTable().update(curOrderInfoData);
                }
                //商品赠送
                private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData,ProductData productData){
                    // The gift line is priced to zero as with paper coupons. It is bound to the
                    // order id and saved, which makes the edit buttons treat it as submitted. It
                    // prints when the store's online method setting equals 1.
                    giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);//打印份数
                    giveOrderDetailData.setOrderId(curOrderInfoData.getId());
                    db.getOrderDetailTable().addData(giveOrderDetailData);
                    lvProduct.getItems().add(0,giveOrderDetailData);
                    showCheckoutData();
                    if(cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
                        CateAppManager.getInstance().getCatePrinterManager().printOrder(curOrderInfoData,giveOrderDetailData,true);
                    }
                }
            });
        }else {
            CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件",2);
        }

    }
    @FXML
    public void onCouponUp() {
        // Paging only within 1 and the page count.
        if (curCouponPage > 1) {
            curCouponPage--;
            showCouponData();
        }
    }
    @FXML
    public void onCouponDown() {
        if (couponPageBean != null && curCouponPage < couponPageBean.getPageCount()) {
            curCouponPage++;
            showCouponData();
        }
    }

	@FXML
    public void onBackFood() {
		// Cancelling dishes needs eat_product_cancel. The dialog gets only submitted lines with a
		// count; any returned cancel rows are added at the top, followed by a checkout recompute.
		if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")){
        	ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
        	ArrayList<OrderDetailData> unOrderDetails = new ArrayList<>();
        	ArrayList<OrderDetailData> orderDetails = curOrderInfoData.getOrderDetailDatas();
        	for(OrderDetailData data : curOrderInfoData.getOrderDetailDatas()){
        		if (data.getOrderId() == 0 || data.getCount() == 0) {
					unOrderDetails.add(data);
				}
        	}
        	// The dialog takes the order with a copy of its detail list that drops lines not yet
        	// submitted (orderId 0) and lines with zero count, so only ordered dishes can be
        	// returned. The order's own list is put back once the dialog holds its lines, so the
        	// dropped lines stay in the order's later price and checkout figures.
        	curOrderInfoData.setOrderDetailDatas(new ArrayList<>(orderDetails));
        	curOrderInfoData.getOrderDetailDatas().removeAll(unOrderDetails);
        	if (curOrderInfoData.getOrderDetailDatas().size() == 0) {
				curOrderInfoData.setOrderDetailDatas(orderDetails);
				CateDialogHelper.showToastDialog("当前没有已点菜品，不能退菜", 1);
				return;
			}
        	
			orderInfoDatas.add(curOrderInfoData);
	        CateDialogHelper.showDialog(CheckoutOrderFoodBackController.class).setOrderData(orderInfoDatas).setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {
				@Override
				public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
					// The returned rows go into the list, which recomputes the totals through the
					// list listener; showCheckoutData then runs once more.
					if (orderDetailDatas.size()> 0) {
						lvProduct.getItems().addAll(0,orderDetailDatas);
					}
				showCheckoutData();
				}
			});
			// The order's full list is restored right after the dialog is shown, without waiting
			// for its confirm.
			curOrderInfoData.setOrderDetailDatas(orderDetails);
			return;
        }
       CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
       CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
           @Override
           public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData){
               // After authorization only unsubmitted lines are dropped; zero-count lines stay in
               // the copy given to the dialog.
               if(staffAccountData.getPermissionList().contains("eat_product_cancel")){
               	ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
               	ArrayList<OrderDetailData> unOrderDetails = new ArrayList<>();
               	ArrayList<OrderDetailData> orderDetails = curOrderInfoData.getOrderDetailDatas();
               	for(OrderDetailData data : curOrderInfoData.getOrderDetailDatas()){
                		if (data.getOrderId() == 0) {
							unOrderDetails.add(data);
						}
                }
               	// As above, the lines are dropped from a copy and the order's own list is put back.
               	curOrderInfoData.setOrderDetailDatas(new ArrayList<>(orderDetails));
               	curOrderInfoData.getOrderDetailDatas().removeAll(unOrderDetails);
               	orderInfoDatas.add(curOrderInfoData);
				if (curOrderInfoData.getOrderDetailDatas().size() == 0) {
					curOrderInfoData.setOrderDetailDatas(orderDetails);
					CateDialogHelper.showToastDialog("当前没有已点菜品，不能退菜", 1);
					return;
				}
   	        CateDialogHelper.showDialog(CheckoutOrderFoodBackController.class).setOrderData(orderInfoDatas).setFoodBackListenner(new CheckoutOrderFoodBackController.FoodBackListenner() {
   				@Override
   				public void onConfirm(ArrayList<OrderDetailData> orderDetailDatas) {
						if (orderDetailDatas.size()> 0) {
							lvProduct.getItems().addAll(0,orderDetailDatas);
						}
   					showCheckoutData();
   				}
   			});
				curOrderInfoData.setOrderDetailDatas(orderDetails);
                   return;				
               }
               CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
           }
       });		
	
    }	

	private void isHybridPay(boolean isPay) {
		// Clears payments only when combined payment is off; combined entries are kept.
		if (!isPay) {
			clearPaymentDatas();
		}
	}
	@FXML
	public void onClearPayModel() {
		CateDialogHelper.showConfirmDialog("确定则会清除所有已经支付的选择！是否继续进行？", new ConfirmController.ConfirmListener() {
			@Override
			public void onSubmit() {
				// Clears every entered amount without changing combined mode, then recomputes.
				paidDataMap.clear();
	            for(PayModelData data : payModelDatas){
	            	data.setPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
	            }
	            showCheckoutData();				
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	
	}
	public HashMap<String, BigDecimal> getPaidDataMap() {
		// Returns the live map, so changes by callers affect this screen's totals.
		return paidDataMap;
	}	
	  @FXML
	    public void onClearCoupon(){
	        CateDialogHelper.showConfirmDialog("确定清空所有纸质优惠券？", new ConfirmController.ConfirmListener(){
	            @Override
	            public void onSubmit(){
	                // Removes the gift lines from paper coupons, clears the session coupons and
	                // counts, then redraws. Card info saved on the order is not touched.
	                lvProduct.getItems().removeAll(cateSM.getCouponOrderDetails());
	                cateSM.getCouponOrderDetails().clear();
	                cardDiscountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
	            cateSM.getUsedCouponHahsMap().clear();
	            cateSM.setCurCouponsData(null);
	            showCouponData();
	            aboutPrice();
	            }
	            @Override
	            public void onCancel(){
	            	
	            }
	        });
	    }

	  public void plusCoupon(CouponData item) {
		  CouponsData couponsData = cateSM.getCurCouponsData();
		  if (couponsData == null) {
			  couponsData = new CouponsData();
              cateSM.setCurCouponsData(couponsData);
		  }
		  // CASH adds its amount and DISCOUNT adds its factor; other types only raise the use
		  // count.
		  switch (item.getCardType()) {
		  case "CASH":
				couponsData.getCouponList().add(item.getCashAmount());
				aboutPrice();
				break;
		  case "DISCOUNT":
				couponsData.getDiscountList().add(item.getDiscount());
				break;
		  default:
			  break;
		 }
		  aboutPrice();
		if (cateSM.getUsedCouponHahsMap().get(item.getId()) == null) {
			cateSM.getUsedCouponHahsMap().put(item.getId(), 1);
		}else {
			Integer count = cateSM.getUsedCouponHahsMap().get(item.getId());
			count = count +1 ;
			cateSM.getUsedCouponHahsMap().put(item.getId(), count);
		}
		showCouponData();
	  }
	
	
	@FXML
	public void onCheckMember(){
		// Member lookup and wallet payment from the member button, using the full outstanding due.
		// A confirmed payment goes through useWalletPay; otherwise the selection rolls back.
		ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
		if (curOrderInfoData.getOrderDetailDatas() != null) {
			orderDeitalList.addAll(curOrderInfoData.getOrderDetailDatas());
		}
		// In single-method mode, entered amounts are cleared first.
		isHybridPay(checkBoxPay.isSelected());
		aboutPrice();
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
		if (curOrderInfoData != null && curOrderInfoData.getOrderDetailDatas() != null) {
			orderInfoDatas.add(curOrderInfoData);
		}
		CateDialogHelper.showDialog(FastFoodMemberPayController.class)
				.initMemberInfoData(shouldAmount.subtract(havePaid),checkBoxPay.isSelected(),
						curOrderInfoData.getModuleKey(),orderInfoDatas,couponPrivilege.
						add(cardCouponPrivilege).add(maLingPrivilege), payMember, paidDataMap.containsKey("member_wallet"), curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,RoundingMode.HALF_UP))
				.setScanMemberPaySuccessLintener(new FastFoodMemberPayController.FastFoodMemberPayLintener() {
					@Override
					public void onFastFoodListener(MemberInfoData member, BigDecimal payAmount, BigDecimal curMemberDiscountPercent,
							boolean paySuccessFlag) {
						// A confirmed payment replaces curMemberDiscount before useWalletPay
						// builds its checkout data.
						if (paySuccessFlag) {
							curMemberDiscount = curMemberDiscountPercent;
							useWalletPay(member,payAmount,checkBoxPay.isSelected());
							lfPayment.getTextField().setEditable(false);;
						}else {
							selectOLdPayModel();
							}
						}
				});
	}
	
	// Checks whether the ordered quantity still fits into the remaining stock of the product
	private boolean isStock(OrderDetailData data,ArrayList<OrderDetailData> orderDetailList,boolean isAdd,int count){
    	// Lines without product data, and products not tracking stock, always pass.
    	if(data.getProductData() == null || data.getProductData().getIsStock() == MixunTableData.FALSE) return true;
    	HashMap<Long,Integer> submitProductCountMap = new HashMap<>();
    		// Sums the counts of unsubmitted stock-tracked lines per product id; submitted lines
    		// are assumed to be in the sale number already.
    		for(OrderDetailData orderDetailData : orderDetailList){
    			if (orderDetailData.getOrderId() != 0 || orderDetailData.getProductData() == null ||
    					orderDetailData.getProductData().getIsStock() != MixunTableData.TRUE) {
					continue;
				}else {
					if (submitProductCountMap.containsKey(orderDetailData.getProductData().getId())) {
						submitProductCountMap.put(orderDetailData.getProductData().getId(),
								submitProductCountMap.get(orderDetailData.getProductData().getId()) + orderDetailData.getCount());
					}else {
						submitProductCountMap.put(orderDetailData.getProductData().getId(), orderDetailData.getCount());
					}
				}
    		}
    		ProductData curProduct = cateSM.getProductMap().get(data.getProductId());
    		int curProductCount = 0;
    		if(submitProductCountMap.get(data.getProductId()) != null){
				// A new line is not in the list yet, so its count is added on top. Stock 10, sold
				// 6 and 3 in the list allow adding 1 (10), but another one gives 11 and is refused
				// with 4 left.
				if(isAdd){
					curProductCount = curProduct.getSaleNum() + submitProductCountMap.get(data.getProductId())+ data.getCount();
				}else{
					// An edited line is already in the list, and count equals its new count, so
					// the two cancel: sold plus the list sum is compared with stock.
					curProductCount = curProduct.getSaleNum() + submitProductCountMap.get(data.getProductId())+ data.getCount()-count;
				}
				if(curProductCount > curProduct.getStockNum()){
					CateDialogHelper.showToastDialog(String.format("【%s】点餐数量超过剩余库存数量:%s ", curProduct.getName(), curProduct.getStockNum() - curProduct.getSaleNum()), 2);
					return false;
				}
        	}else{
				// No other unsubmitted line of this product: only the sale number and this line
				// count.
				if(isAdd){
					curProductCount = curProduct.getSaleNum()+ data.getCount();
				}else{
					curProductCount = curProduct.getSaleNum()+ data.getCount()-count;
				}
				if(curProductCount > curProduct.getStockNum()){
					CateDialogHelper.showToastDialog(String.format("【%s】点餐数量超过剩余库存数量:%s ", curProduct.getName(), curProduct.getStockNum() - curProduct.getSaleNum()), 2);
					return false;
				}        		
        	}
    		return true;
	}
	
    @FXML
    public void onPosRecord(){
        // Opens the POS pay record screen in the root pane.
        cateApp.initRootPaneByFxmlName(PosPayRecordController.PANE_NAME);
    }	

    //---------------------------------------优惠券模块end------------------------------------//
}
