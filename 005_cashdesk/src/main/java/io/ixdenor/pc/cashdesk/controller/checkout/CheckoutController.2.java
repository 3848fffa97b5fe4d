package io.ixdenor.pc.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.CouponPaperController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CheckoutPaymentController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CouponCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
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
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * Checkout screen. It lists payment methods and coupons in paged flow panes and shows the order's
 * products. It tracks the amount due (shouldAmount), what has been paid (havePaid) and the coupon
 * reductions (cardCouponPrivilege). Amounts typed per payment type are kept in paidDataMap, keyed
 * by pay type.
 */
public class CheckoutController extends MXController {

    @FXML
    private Label labelOrderNum;

    @FXML
    private Label labelOrderTime;

    private String fmtOrderNum;
    private String fmtOrderTime;

    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    private ToggleButton tbCanceledProduct;

    private ToggleGroup productGroup;
    private ObservableList<OrderDetailData> orderDetailDatas;
    private String fmtPayableAmount;

    /*
     * 支付方式控件
     */
    @FXML
    private FlowPane flowPanePayment;

    private MXPaneCellManager<PayModelData> payFlowCellManager;
    private PageController payPageController;

	@FXML
    private Button btnLast;
	@FXML
    private Button btnNext;

    /**
	 * 优惠券信息
	 */
    @FXML
    private FlowPane flowPaneCoupon;

    private MXPaneCellManager<CouponData> couponCellManager;
    private PageController couponPageController;
	private List<CouponData> couponDatas;

	/**
     * 应付金额
     */
    @FXML
    private Label labelPayableAmount;

    /**
     * 收款金额
     */
    @FXML
    private TextFieldDecimalImagePane lfPayment;

    @FXML
    private Label lbNeedPay;
    private String lbNeedPayText;

    private ArrayList<PayModelData> payModelDatas;

    /**
     * The current payment method and the one selected before it.
     */
    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;

    CateSerializableManager cateSM;

    /**
     * Orders being checked out. Coupon, credit and free flows read get(0), so at least one order
     * must be loaded before they run.
     */
    ArrayList<OrderInfoData> currOrderInfoDataList;

    private ResourceBundle rb;
    private CateDatabaseManager db;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 卡券优惠总和
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; // 已支付
    /**
     * Amount entered per pay type, keyed by getPayType().
     */
    HashMap<String, BigDecimal> paidDataMap;

    private CreditUserData curCreditUser;


    @FXML
	private CheckBox checkBoxPay;

    @FXML
    private Button btnScan;

    /**
     * 当前支付方式
     */
    @FXML
    private Label lbPaymentName;

	@FXML
    private Button btnPaymentUp;

	@FXML
    private Button btnPaymentDown;

    /**
     * Number of cells per page, default 11, changed by screen resolution in onCreate.
     */
    private int MAX_NUM = 11;

    @FXML
    ListView<OrderDetailData> listViewProduct;

    @Override
    protected void onCreate() {


        // 设置页面大小
        int x = (int) MXAppConfig.getScreenWidth();
        int y = (int) MXAppConfig.getScreenHeight();
        // Builds a key such as "s1024x768" from the truncated screen size. Sizes not listed keep
        // MAX_NUM at 11.
        String f = String.format("s%sx%s", x, y);
        switch (f) {
            case "s1024x768":
                MAX_NUM = 9;
                break;
            case "s1280x1024":
                MAX_NUM = 14;
                break;
            case "s1680x1050":
                MAX_NUM = 9;
                break;
        }


        db = CateAppManager.getInstance().getCateTableManager();

        rb = MXUtilsResources.getDefaultResourceBundle();

        cateSM = CateSerializableManager.getInstance();

        orderDetailDatas = FXCollections.observableArrayList();

        currOrderInfoDataList = new ArrayList<>();

        // The FXML label texts are read as format templates. This must happen in onCreate, before
        // any code overwrites these labels with real values.
        fmtOrderNum = labelOrderNum.getText();
        fmtOrderTime = labelOrderTime.getText();

        fmtPayableAmount = labelPayableAmount.getText();

        lbNeedPayText = lbNeedPay.getText();

        productGroup = new ToggleGroup();
        tbOrderedProduct.setToggleGroup(productGroup);
        tbCanceledProduct.setToggleGroup(productGroup);


        payModelDatas = new ArrayList<>();
        paidDataMap = new HashMap<>();
        couponDatas = new ArrayList<>();

        payFlowCellManager = new MXPaneCellManager<>(flowPanePayment, "flowcell/checkout_payment", new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {

                // Each payment cell carries its controller as user data. Clicks on a disabled
                // method are ignored.
                CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event.getSource()).getUserData();

                if (controller.getData().isDisable()) {
                    return;
                }

                // The previous method is kept in curPayModelDataTemp so it can be restored when
                // the new choice is rejected.
                if (curPayModelData != null) {
                    curPayModelData.setSelected(false); // 上一个选中的设置为没有选中状态
                    curPayModelDataTemp = curPayModelData;

                }
                curPayModelData = controller.getData();
                curPayModelData.setSelected(true);

                payFlowCellManager.refresh();

                if (curPayModelData != null) {
                    lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));
                }



                // In hybrid mode, a method that isNotAdaptHybridPay rejects is undone. The
                // previous method is reselected, or the first entry of payModelDatas if the
                // previous one is also unfit, so payModelDatas must not be empty here. The field
                // then shows that method's stored amount, and the handler returns before any
                // per-type payment flow starts.
                if (checkBoxPay.isSelected() && isNotAdaptHybridPay(curPayModelData)) {

                    if (curPayModelDataTemp != null) {
                        if (curPayModelData != null) {

                            curPayModelData.setSelected(false);
                        }

                        if (isNotAdaptHybridPay(curPayModelDataTemp)) {
                            curPayModelDataTemp = payModelDatas.get(0);
                        }
                        curPayModelDataTemp.setSelected(true);
                        curPayModelData = curPayModelDataTemp;

                        payFlowCellManager.refresh();

                        lbPaymentName.setText(String.format("%s：", curPayModelData.getPayName()));

                        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                            (lfPayment.getTextField()).setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                            (lfPayment.getTextField()).selectEnd();
                        } else {
                            (lfPayment.getTextField()).clear();
                        }
                    }
                    return;
                }

                // The input shows the amount already stored for this pay type, with zero shown as
                // empty.
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    (lfPayment.getTextField()).setText(paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
                } else {
                    (lfPayment.getTextField()).clear();
                }

                (lfPayment.getTextField()).requestFocus();
                (lfPayment.getTextField()).selectEnd();

                resetPayway();
                isHybridPay(checkBoxPay.isSelected());
                // The scan button shows only in hybrid mode and only for credit, wx, alipay,
                // union_online and member_wallet. Its style classes are removed first so they do
                // not pile up across clicks. setManaged(false) also frees its layout space.
                btnScan.setManaged(true);
                btnScan.setVisible(true);
                btnScan.getStyleClass().removeAll("button-credit","button-scan","button-payment");
                if (curPayModelData != null && checkBoxPay.isSelected()) {
                    if (curPayModelData.getPayType().equals("credit")) {
                        btnScan.getStyleClass().add("button-credit");
                    } else if (curPayModelData.getPayType().equals("wx") || curPayModelData.getPayType().equals("alipay") || curPayModelData.getPayType().equals("union_online")) {
                        btnScan.getStyleClass().add("button-scan");
                    } else if (curPayModelData.getPayType().equals("member_wallet")) {
                        btnScan.getStyleClass().add("button-payment");
                    } else {
                        btnScan.setManaged(false);
                        btnScan.setVisible(false);
                    }
                } else {
                    btnScan.setManaged(false);
                    btnScan.setVisible(false);
                }

                // Every listed pay type ends in return, so the aboutPrice call after the switch
                // runs only for types handled by default.
                switch (curPayModelData.getPayType()) {
                    // 会员卡支付
                    case "member_wallet":
                        // compareTo == 1 means strictly positive. With 100 due and 100 paid the
                        // remainder is 0, so the wallet is refused and the old method is
                        // reselected.
                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                            if (checkBoxPay.isSelected()) {
                                aboutPrice();
                            } else {
                                member();
                            }
                        } else {
                            CateDialogHelper.showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
                            selectOLdPayModel();
                        }
                        return;

                    case "wx":// 微信支付
                        // compareTo < 1 means nothing is left to pay (zero or overpaid).
                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            CateDialogHelper.showToastDialog("应付金额为零，不能使用微信支付", 1);
                            selectOLdPayModel();
                        }

                        // On a union POS, online payment needs the union_type_kuai_qian_com port
                        // setting. An empty value refuses it and restores the previous method.
                        if (cateSM.isUnionPos()) {
                            // 判断是否配置了对应的刷卡串口
                            String type = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
                            if (type.isEmpty()) {
                                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                selectOLdPayModel();
                                return;
                            }
                        }
                        if (checkBoxPay.isSelected()) {
                            aboutPrice();
                        } else {
                            // The isCombine flag sends both the wx and alipay cases to the
                            // combined wxOrAlipay flow.
                            if (curPayModelData.isCombine()) { // 是否关联支付宝
                                wxOrAlipay();
                            } else {
                                wx();
                            }

                        }
                        return;

                    case "alipay":// 支付宝支付

                        // When the branch setting getIsUseAlipay() is 0, alipay is taken as a
                        // manually entered amount with no online flow. The amount goes into
                        // paidDataMap only the first time and only when it is above zero.
                        if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 0) {

                            lfPayment.getTextField().setText(getCurPayAmount(curPayModelData));
                            if (!paidDataMap.containsKey(curPayModelData.getPayType())) {
                                if (!lfPayment.getTextField().getText().trim().isEmpty() && (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim())).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                                    paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                                }
                            }
                            return;
                        }

                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付", 1);
                            selectOLdPayModel();
                        }

                        if (cateSM.isUnionPos()) {
                            // 判断是否配置了对应的刷卡串口
                            String type = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "");
                            if (type.isEmpty()) {
                                CateDialogHelper.showToastDialog("请先往堂食设置端口再进行线上支付!", 2);
                                selectOLdPayModel();
                                return;
                            }
                        }
                        if (checkBoxPay.isSelected()) {
                            aboutPrice();
                        } else {

                            if (curPayModelData.isCombine()) { // 是否关联支付宝
                                wxOrAlipay();
                            } else {
                                alipay();
                            }

                        }
                        return;


                    case "union_online":// 聚合支付

                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            CateDialogHelper.showToastDialog("应付金额为零，不能支付宝支付", 1);
                            selectOLdPayModel();
                        }
                        if (checkBoxPay.isSelected()) {
                            aboutPrice();
                        } else {
                            unionOnline();
                        }
                        return;

                    case "credit": // 记账挂账

                        if (shouldAmount.subtract(havePaid).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                            CateDialogHelper.showToastDialog("应付金额为零，不能使用挂账", 1);
                            selectOLdPayModel();
                        }

                        StaffAccountData staffAccountData = cateSM.getCurStaffAccountData();
                        // Credit needs the eat_credit_pay permission on the current staff account.
                        // Without it, another account can authorize through the permission dialog,
                        // which reads the first order in currOrderInfoDataList.
                        if (staffAccountData.getPermissionList().contains("eat_credit_pay")) {
                            if (checkBoxPay.isSelected()) {
                                aboutPrice();
                            } else {
                                // Prices are recomputed before the debtor dialog opens. Choosing a
                                // debtor checks out on credit, and cancelling restores the
                                // previous method.
                                aboutPrice();
                                (CateDialogHelper.<FindDebtorController>showDialog(FindDebtorController.class)).initData(false)
                                        .setConfirmListener(new FindDebtorController.ConfirmListener() {
                                            @Override
                                            public void onConfirm(CreditUserData data) {
                                                curCreditUser = data;
                                                creditCheckout(curCreditUser);
                                            }

                                            @Override
                                            public void onCancel() {
                                                selectOLdPayModel();
                                            }
                                        });
                            }

                        } else {

                            CateDialogHelper.showToastDialog("您没有该权限", 1);
                            (CateDialogHelper.<PermissionVerificationController>showDialog(PermissionVerificationController.class))
                                    .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_credit_pay", currOrderInfoDataList.get(0))
                                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                        @Override
                                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                            if (staffAccountData.getPermissionList().contains("eat_credit_pay")) {
                                                if (checkBoxPay.isSelected()) {
                                                    aboutPrice();
                                                } else {


                                                    aboutPrice();
                                                    (CateDialogHelper.<FindDebtorController>showDialog(FindDebtorController.class)).initData(false)
                                                            .setConfirmListener(new FindDebtorController.ConfirmListener() {
                                                                @Override
                                                                public void onConfirm(CreditUserData data) {
                                                                    curCreditUser = data;
                                                                    creditCheckout(curCreditUser);
                                                                }

                                                                @Override
                                                                public void onCancel() {
                                                                    selectOLdPayModel();
                                                                }
                                                            });
                                                }

                                            } else {
                                                selectOLdPayModel();
                                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                                            }
                                        }
                                    });
                            (MXController.<PermissionVerificationController>getController(PermissionVerificationController.class)).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                                @Override
                                public void onCancel() {
                                    selectOLdPayModel();
                                }
                            });
                        }
                        return;

                    case "free": // 免单
                        // Free of charge is refused once any amount is recorded in paidDataMap.
                        // The message tells online methods apart from others, and alipay counts as
                        // online only when getIsUseAlipay() is 1.
                        if (paidDataMap.size() > 0) {

                            selectOLdPayModel();
                            if (paidDataMap.get("wx") != null || paidDataMap.get("member_wallet") != null || paidDataMap.get("credit") != null || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && paidDataMap.get("alipay") != null) || paidDataMap.get("union_online") != null) {
                                CateDialogHelper.showWaringDialog("您已经选择了其他的线上支付方式，不可用免单!");
                            } else {
                                CateDialogHelper.showWaringDialog("您已经使用了其他的支付方式，请进行消除再进行免单!");
                            }
                            return;
                        }


                        // Free of charge needs eat_order_free, either on the current staff account
                        // or on the account that authorizes in the permission dialog.
                        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_free")) {
                            free();
                        } else {
                            CateDialogHelper.showToastDialog("您没有该权限", 1);
                            (CateDialogHelper.<PermissionVerificationController>showDialog(PermissionVerificationController.class))
                                    .initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_order_free", currOrderInfoDataList.get(0))
                                    .setCancelListener(new PermissionVerificationController.PermissionCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            selectOLdPayModel();
                                        }
                                    })
                                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                        @Override
                                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                            if (staffAccountData.getPermissionList().contains("eat_order_free")) {
                                                free();
                                            } else {
                                                selectOLdPayModel();
                                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                                            }
                                        }
                                    });
                        }
                        return;
                    default:
                        break;

                }
                aboutPrice();
			}
        });
		// Paging buttons for the payment flow pane.
		payPageController = new PageController(payFlowCellManager, btnPaymentUp, btnPaymentDown);
        couponCellManager = new MXPaneCellManager<CouponData>(flowPaneCoupon, "flowcell/coupon_flow_cell", new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				CouponCellController controller = (CouponCellController) ((Node) event.getSource()).getUserData();
                CouponData couponData = controller.getData();
                // A coupon that is already selected and has getLimitSuperposed() == 1 cannot be
                // stacked, so a second click does nothing.
                if(couponData.isSelected() && couponData.getLimitSuperposed() == 1){
                    return;
                }
                // A selected stackable coupon that is not GIFT adds one more use through
                // plusCoupon instead of reopening the dialog. A selected GIFT coupon falls through
                // to the dialog.
                if(couponData.isSelected() && !couponData.getCardType().equals("GIFT") && couponData.getLimitSuperposed() != 1){
                    plusCoupon(couponData);
                    return;
                }
                boolean canVerify = false; //判断当前订单菜品是否符合使用的条件，只针对现金券。
                // Only CASH coupons check products. getLimitProduct is a JSON array of product
                // ids, and the coupon qualifies if any line of any current order matches. An empty
                // limit qualifies any order.
                if (couponData.getCardType().equals("CASH")){
                    if (!couponData.getLimitProduct().isEmpty()) {
                        // 判断菜品
                        List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                        A:
                        for (OrderInfoData order : currOrderInfoDataList) {
                            for (OrderDetailData detailData : order.getOrderDetailDatas()) {
                                if (limitIdList.contains(detailData.getProductId())) {
                                    canVerify = true;
                                    // The labelled break leaves both loops on the first matching
                                    // line.
                                    break A;
                                }
                            }
                        }
                    } else { // 没有限制菜品，符合
                        canVerify = true;
                    }
                } else {
                    canVerify = true;
                }
                if (canVerify) {
                    // The && binds tighter than ||. The order counts as already using coupons if
                    // it has coupon card info, or if it has a CouponsData with at least one used
                    // coupon id.
                    boolean isUsed = !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty()
                            || currOrderInfoDataList.get(0).getCouponsData() != null && currOrderInfoDataList.get(0).getUsedCouponIdList().size() > 0;
                    (CateDialogHelper.<CouponPaperController>showDialog(CouponPaperController.class)).initData(currOrderInfoDataList.get(0).getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, isUsed);
                    (MXController.<CouponPaperController>getController(CouponPaperController.class)).setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
                        @Override
                        public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                            // CouponsData is created lazily on the first coupon applied to the
                            // order.
                            CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
                            if (couponsData == null) {
                                couponsData = new CouponsData();
                                currOrderInfoDataList.get(0).setCouponsData(couponsData);
                            }
                            // One confirmation may carry any mix of cash amount, discount and gift
                            // product, and each non-null part is applied.
                            if (couponAmount != null) { // 优惠券
                                couponsData.getCouponList().add(couponAmount);
                                // The running coupon total is added back to shouldAmount when
                                // later coupon dialogs are opened.
                                cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                                aboutPrice();

                            }
                            if (discount != null) { // 折扣券
                                couponsData.getDiscountList().add(discount);
                                aboutPrice();
                            }
                            if (productData != null) { // 礼品券
                                couponsData.getGiftIdList().add(productData.getId());

                                // Product type 2 goes through the time-price input and type 4
                                // through the weigh input. Any other type gets a line with count
                                // 1, and a package first opens package editing.
                                if (productData.getType() == 2) {
                                    CateDialogHelper.showDialog(InputProductTimePriceController.class);
                                    ((InputProductTimePriceController) getController(InputProductTimePriceController.class)).setProduct(productData, "eatIn");
                                    ((InputProductTimePriceController) getController(InputProductTimePriceController.class)).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                                } else if (productData.getType() == 4) {
                                    CateDialogHelper.showDialog(InputWeighInfoController.class);
                                    (getController(InputWeighInfoController.class)).setProduct(productData, "eatIn");
                                    (getController(InputWeighInfoController.class)).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                                } else {
                                    OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                                    if (giveOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
                                        CateDialogHelper.showDialog(PackageManageController.class)
                                                .setPackageManageListener(new PackageManageController.PackageManageListener() {
                                                    @Override
                                                    public void onConfrim() {
                                                        // 这里获取用户修改后的套餐菜品
                                                        afterCreateOrderDetail(giveOrderDetailData, productData);
                                                    }
                                                }).setProductDetails(giveOrderDetailData, true);
                                    } else {
                                        afterCreateOrderDetail(giveOrderDetailData, productData);
                                    }

                                }
                            }
                            // The coupon id is recorded as soon as the coupon dialog confirms,
                            // before any gift sub-dialog confirms.
                            currOrderInfoDataList.get(0).getUsedCouponIdList().add(couponData.getId());
                            showCouponData();
                        }

                        // Turns a gift line into a free item. The base discount is 1, the base
                        // coupon equals its full pre-privilege amount, coupon type 2 is set, it
                        // prints once, and it belongs to the first order.
                        private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {
                            giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            giveOrderDetailData.setPrintCount(1);
                            giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                            giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            giveOrderDetailData.setPrintCount(1);
                            giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                            // The visible list changes only while the ordered-products tab is
                            // selected and the line has a positive count. The line is always
                            // stored in the order's coupon order details.
                            if (tbOrderedProduct.isSelected()) { // 是否显示当前列表
                                if (giveOrderDetailData.getCount() > 0) {
                                    // The list is sorted before the gift is added, so the gift
                                    // line shows at the end.
                                    Collections.sort(orderDetailDatas);
                                    orderDetailDatas.add(giveOrderDetailData);
                                }
                                // The ListView is given a new list copied from orderDetailDatas.
                                listViewProduct.setItems(FXCollections.observableArrayList(orderDetailDatas));

                            }
                            // 添加优惠券菜品
                            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().add(giveOrderDetailData);
                        }
                    });
                } else {
                    CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
                }

			}
		});
		// Paging buttons for the coupon flow pane.
		couponPageController = new PageController(couponCellManager, btnLast, btnNext);
		listViewProduct.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell"));

    }

}
