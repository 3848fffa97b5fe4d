/*
 * Checkout screen controller that runs the cash desk payment flow for the orders in
 * currOrderInfoDataList. The first element is treated as the primary order for the module key,
 * coupons and table labels. UI events such as payment input, coupon clicks, the re-checkout box
 * and the multi-payment box update shared BigDecimal fields (shouldAmount, allPayAmount,
 * shouldRefund, cardCouponPrivilege, paidDataMap) and then call aboutPrice to recompute totals.
 * Checkout and pre-checkout cancellation requests are written as JSON actions to the "cate" socket
 * client. refresh1 reloads the screen when pushed order updates touch the orders being settled.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCash;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.aspectj.lang.JoinPoint;

/**
 * 描述:结账界面
 */
public class CheckoutController extends MXController {

    @FXML // 桌号
    private Label labelTableName;
    @FXML // 就餐人数
    private Label labelEatCount;
    @FXML // 已点产品
    private ToggleButton tbOrderedProduct;
    @FXML
    CheckBox chbRePay;//是否重新结账

    @FXML // 优惠券
    private VBox vbCoupons;

    @FXML//擦除票券
    private Button btnCleaPaperCoupon;
    /**
     * Pages the coupon cells shown in vbCoupons; showCouponData switches its page size between
     * maxShowCountOne and maxShowCountTwo.
     */
    private MXPaneCellManager<CouponData> couponCellManager;              //分页管理器
    private PageController couponPageController;                //分页控制器
    /**
     * Filled from cateSM's coupon map in refreshCouponData and kept in CouponData's natural order;
     * each showCouponData call rewrites every item's selected flag and use count from the primary
     * order.
     */
    private ArrayList<CouponData> couponDatas;//优惠券数据集

    /**
     * Page size used when the paid-flow box is hidden and coupons get the two-column style.
     */
    private int maxShowCountTwo = 10;                  //二列显示时最多显示条数
    /**
     * Page size used while vboxPaidInfo is visible, so coupons take one column.
     */
    private int maxShowCountOne = 5;                   //一列显示时最多显示条数

    @FXML//支付
    private TextFieldDecimalImagePane lfPayment;
    /**
     * onPaymentInputChanged validates the text but records nothing while this is null.
     */
    private PayModelData curPayModelData = null; // 当前选中的支付方式（结账窗口）
    private PayModelData curPayModelDataTemp = null; // 当前选中的支付方式（充值窗口）
    private CateSerializableManager cateSM;

    //全局变量
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    /**
     * Used by the checkout guard: a zero count together with zero shouldAmount and zero
     * shouldRefund blocks checkout.
     */
    private int count = 0; //选中商品总份数
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //参与抹零的金额
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Total entered across payment methods; online pay types in multi-payment mode cap their input
     * at shouldAmount minus this value.
     */
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * clearPaperCoupon resets this and re-sums it from the stored coupon JSON, and plusCoupon
     * raises it by each cash coupon.
     */
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //票券优惠
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //已付金额
    /**
     * Copied back into havePaid when the re-checkout box is unticked.
     */
    private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //已付金额（用于切换该订单重新结账选项时的临时变量）
    /**
     * While this is negative, the non-online payment branch forces any positive input back to
     * 0.00.
     */
    private BigDecimal shouldRefund = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //应退金额
    /**
     * Keyed by pay type code and holding the entered amount; an entry exists only while its amount
     * is above zero. In multi-payment mode the other entries bound how much the current method may
     * take.
     */
    private HashMap<String, BigDecimal> paidDataMap; //已选中支付方式
    private boolean isRecheckout = false; // 是否是反结账
    private int peopleCount = 0; //就餐人数


    @FXML
    private CheckBox checkBoxPay;      //左侧是否使用多种支付方式
    private MXPaneCellManager<PayModelData> payFlowCellManager; //支付流水
    @FXML
    private VBox vboxPaidInfo;      //左侧是否显示流水支付
    @FXML//菜品列表
    ListView<OrderDetailData> listViewProduct;

    /**
     * Set when the re-checkout permission dialog is cancelled; the next time the box is ticked,
     * the flag is cleared and goAllRecheckout(false) runs instead of the permission check.
     */
    private boolean isRepay = false;


    /**
     * 功能 : 取消预结账
     */
    private void goCancelPreCheckout(SubbranchTableData currTableData, StaffAccountData accountData) {
        // A null table sends nothing.
        if (currTableData != null) {
            SubbranchTableData mainTable = null;
            // A table is standalone when it has no combine id and at most one table in its combine
            // list. Otherwise a child table resolves to its parent, and a parent resolves to
            // itself.
            if (currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() <= 1) { //普通桌台
                mainTable = currTableData;
            } else { //拼台
                if (currTableData.getParentData() != null) {//子桌
                    mainTable = currTableData.getParentData();
                } else {
                    mainTable = currTableData;
                }
            }

            // Action 2155 is written only when the main table's pre-checkout flag is nonzero,
            // carrying the main table and the acting staff account.
            if (mainTable.getHasPreCheckout() != 0) {
                ActionOperateOrder cancelPreCheckout = new ActionOperateOrder();
                cancelPreCheckout.setTableData(mainTable);
                cancelPreCheckout.setAccountData(accountData);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2155).setData(cancelPreCheckout));
            }
        }
    }

    public void cancelPreCheckoutSucceed(StaffAccountData accountData) {
        // Resets product prices for the orders on this screen, then makes the order pane the root
        // and hands it the primary order's module key and the staff account.
        CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        // When the online method setting is 2, the primary order also becomes cateSM's current
        // order.
        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
            cateSM.setCurrOrderInfoData(currOrderInfoDataList.get(0));
        }
        CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
        ((OrderPaneController) MXController.getController(OrderPaneController.class)).orderType(currOrderInfoDataList.get(0).getModuleKey(), accountData);
    }

    public void refresh1(ArrayList<OrderInfoData> orderInfoDatas) {
        // Both lists are copied so the nested id scan below walks snapshots rather than the live
        // lists.
        ArrayList<OrderInfoData> list = new ArrayList<>();
        list.addAll(orderInfoDatas);

        ArrayList<OrderInfoData> curInfos = new ArrayList<>();
        curInfos.addAll(currOrderInfoDataList);

        // Set as soon as any incoming order shares an id with an order on this screen; the inner
        // break only leaves the inner loop, so the outer loop checks the flag to stop too.
        boolean isNeedRefresh = false;
        for (OrderInfoData orderInfoData : list) {
            for (OrderInfoData data : curInfos) {
                if (orderInfoData != null && data != null) {
                    if (orderInfoData.getId() == data.getId()) {
                        isNeedRefresh = true;
                        break;
                    }
                }
            }
            if (isNeedRefresh) {
                break;
            }
        }

        if (isNeedRefresh) {
            // The replacement orders come from cateSM's current order list, not from the
            // orderInfoDatas argument.
            currOrderInfoDataList.clear();
            currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());
            initProduct();
            aboutPrice();
            // When this screen is the root, the primary order is dine-in and it is already checked
            // out, every showing dialog is closed and the main pane is shown, skipping the label
            // updates below.
            if (MXAppManager.getRootController() instanceof CheckoutController && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
                for (MXDialogController dialogController : MXDialogController.showing) {
                    if (dialogController != null && dialogController.isShowing()) {
                        dialogController.close();
                    }
                }
                CateAppManager.getInstance().go2MainPane();
                return;
            }

            String floorTable;

            // Floor id 0 shows the bare table name. Otherwise the label is floor_table, for
            // example floor "A" and table "8" give "A_8"; a floor missing from the map leaves the
            // floor part empty, giving "_8".
            if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
                floorTable = currOrderInfoDataList.get(0).getTableName();
            } else {
                SubbranchFloorData data = CateSerializableManager.getInstance().getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId());
                floorTable = String.format("%s_%s", data == null ? "" : data.getFloorName(), currOrderInfoDataList.get(0).getTableName());
            }

            if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                // Online method 1 shows only the floor and table; any other value appends the
                // daily serial number in parentheses.
                if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                    labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
                } else {
                    labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
                }
            } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
                labelTableName.setText(String.format("%s", "自取"));
            }

            // Diners are summed over all orders, so two merged orders with 4 and 2 people show
            // "6人".
            int pCount = 0;
            for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                pCount += orderInfoData.getPeopleCount();
            }
            peopleCount = pCount;

            labelEatCount.setText(String.format("%d人", peopleCount));
        }
    }

    @FXML
    public void clearPaperCoupon() { // 擦除票券
        // The coupon card info JSON is parsed to recover the cash coupon amounts; a stored list of
        // 5 and 10 gives a privilege of 15 after the reset to zero.
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }

        // Removes coupon usage from the primary order: its coupon data, used coupon ids and
        // coupon-linked order details.
        currOrderInfoDataList.get(0).setCouponsData(null);
        currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
        if (currOrderInfoDataList.get(0).getCouponOrderDetailDatas().size() > 0) {
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();
        }
        // The product list is rebuilt only when the ordered-products tab is the one shown.
        if (tbOrderedProduct.isSelected()) {
            initProduct();
        }
        showCouponData();
        aboutPrice();
    }
    public void refreshCouponData() { // 刷新优惠券数据
        // Clearing first makes the list mirror cateSM's map without duplicates across repeated
        // refreshes.
        couponDatas.clear();
        couponDatas.addAll(cateSM.getCouponDataHashMap().values());
        Collections.sort(couponDatas);
        showCouponData();
    }
    private void showCouponData() { // 更新UI
        // The page is read before initDatas so the user can return to the same page afterwards, if
        // that page still exists.
        int curPage = couponCellManager.getCurPage();
        // The clear button shows only while the primary order holds coupon data.
        btnCleaPaperCoupon.setVisible(currOrderInfoDataList.get(0).getCouponsData() != null);
        if (couponDatas.size() > 0) {
            // 修改最大显示行数
            vbCoupons.getStyleClass().clear();
            // When paid-flow info is visible there is room for one column of 5 coupons; otherwise
            // two columns of 10 are used.
            if (vboxPaidInfo.isVisible()) {
                vbCoupons.getStyleClass().add("vb-coupons-one");
                couponCellManager.setPageSize(maxShowCountOne);
            } else {
                vbCoupons.getStyleClass().add("vb-coupons-two");
                couponCellManager.setPageSize(maxShowCountTwo);
            }

            for (CouponData data : couponDatas) {
                // Use counts come from the primary order: a coupon with a count of 2 shows as
                // selected with 2, and one with no uses is reset to unselected with 0.
                int useCount = currOrderInfoDataList.get(0).getUsedCouponCountById(data.getId());
                if (useCount > 0) {
                    data.setSelected(true);
                    data.setUseCount(useCount);
                } else {
                    data.setSelected(false);
                    data.setUseCount(0);
                }
            }

            couponCellManager.initDatas(couponDatas);
            // Example: on page 3 with 5 per page and 12 coupons, switching to 10 per page gives 2
            // pages, so page 3 is not restored.
            if (curPage <= couponCellManager.getPageCount()) {
                couponCellManager.setCurPage(curPage);
            }
            couponPageController.init();

            vbCoupons.setVisible(true);
            vbCoupons.setManaged(true);
        } else {
            // With no coupons the box is hidden and unmanaged, so it takes no layout space.
            vbCoupons.setVisible(false);
            vbCoupons.setManaged(false);
        }
    }

    public void plusCoupon(CouponData item) {
        // The primary order gets a new CouponsData on first use so both coupon lists can be
        // appended to.
        CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
        if (couponsData == null) {
            couponsData = new CouponsData();
            currOrderInfoDataList.get(0).setCouponsData(couponsData);
        }

        // CASH coupons add their amount to the coupon list and to cardCouponPrivilege. DISCOUNT
        // coupons only record their discount. Other card types add nothing here but are still
        // marked as used below.
        switch (item.getCardType()) {
            case "CASH":
                couponsData.getCouponList().add(item.getCashAmount());
                cardCouponPrivilege = cardCouponPrivilege.add(item.getCashAmount());
                aboutPrice();
                break;
            case "DISCOUNT":
                couponsData.getDiscountList().add(item.getDiscount());
                break;
        }
        aboutPrice();
        // The id is appended on every call, so repeated clicks on the same coupon add repeated
        // entries.
        currOrderInfoDataList.get(0).getUsedCouponIdList().add(item.getId());
        showCouponData();
    }


    @Override
    public void onHide() {
        // Drops the coupon cells, the coupon list, both selected pay methods and the product rows
        // so the next show starts empty.
        couponCellManager.clear();
        couponDatas.clear();
        curPayModelData = null;
        curPayModelDataTemp = null;
        listViewProduct.getItems().clear();
        super.onHide();
    }

    // 返回事件
    private void onBackMouseClicked(MouseEvent event) {
        onBcak();
    }



    //商品面板切换事件
    private void onTabToggleChanged(ObservableValue observable, Toggle oldValue, Toggle newValue) {

        // 已点商品
        MXOptions.IfNotNull(newValue)
                .then_(this::initProduct)
                .else_(v -> oldValue.setSelected((Boolean) v));

    }


    //输入框输入信息切换
    private void onPaymentInputChanged(ObservableValue observable, String oldValue, String newValue) {
        try {
            // A null new value is ignored.
            if (newValue == null) {
                return;
            }

            // Reverts to the old text for a lone "－" or ".", for any text that is not digits with
            // at most two decimals, and for amounts above 1000000; for example "12.345" and
            // "1000000.01" are both reverted.
            if (newValue.equals("－") || newValue.equals(".") || (!newValue.matches("\\d*([.]\\d{0,2})?$")) || MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                if (oldValue != null) {
                    lfPayment.getTextField().setText(oldValue);
                }
                return;
            }

            if (curPayModelData == null) {
                return;
            }

            if (checkBoxPay.isSelected()) // 多方式支付：输入金额超出流水可输入金额
            {
                // In multi-payment mode the cap is shouldAmount minus what other pay types already
                // hold, floored at zero. For example, shouldAmount 100 with 30 in cash and 80
                // typed for another method rewrites the field to "70.00".
                BigDecimal addAmount = MXUtilsBigDecimal.getBigDecimal(newValue);
                if (addAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    BigDecimal allPayAmountTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    for (Map.Entry<String, BigDecimal> paidType : paidDataMap.entrySet()) {
                        if (!paidType.getKey().equals(curPayModelData.getPayType())) {
                            allPayAmountTemp = allPayAmountTemp.add(paidType.getValue());
                        }
                    }
                    BigDecimal maxAmount = shouldAmount.subtract(allPayAmountTemp);
                    maxAmount = maxAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : maxAmount;
                    if (addAmount.compareTo(maxAmount) == 1) {
                        lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                        return;
                    }
                }
            }

            // In multi-payment mode, online pay types are capped at shouldAmount minus
            // allPayAmount, at least zero and rounded half up to two places. They return without
            // touching paidDataMap or the totals.
            if (checkBoxPay.isSelected() && (curPayModelData.getPayType().equals("wx") || (cateSM.getSubbranchSettingData().getIsUseAlipay() == 1 && curPayModelData.getPayType().equals("alipay")) || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online"))) // 微信、支付宝、会员卡协议在线支付
            {
                BigDecimal maxAmount = shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, RoundingMode.HALF_UP); // 最大支付金额
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(maxAmount) == 1) // 输入金额大于最大支付金额
                {
                    lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                }
                return;
            } else if (curPayModelData.getPayType().equals("wx") || (curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit") || curPayModelData.getPayType().equals("union_online") || curPayModelData.getPayType().equals("free")) // 微信、支付宝、会员卡协议在线支付、免单
            {
                // In single-payment mode, online pay types and "free" take no typed amount, so the
                // field is emptied.
                lfPayment.getTextField().setText("");
                return;
            } else // 其它支付方式
            {
                // While shouldRefund is negative, a positive amount is replaced by 0.00 before it
                // is recorded.
                if (shouldRefund.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO));
                }

                // The amount is read back from the field rather than from newValue, so a reset to
                // 0.00 above is what gets stored.
                curPayModelData.setPayAmount(MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
                if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    // A positive amount is stored under its pay type and zero removes it, so
                    // paidDataMap holds only methods that pay something.
                    paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
                } else {
                    paidDataMap.remove(curPayModelData.getPayType());
                }

                // Totals are recomputed before the payment flow cells redraw, so the cells show
                // the new amounts.
                aboutPrice();
                payFlowCellManager.refresh();
            }

        } catch (Exception e) {
            // Parse or UI errors are printed and the input is left as it is.
            e.printStackTrace();
        }

    }


    //重结账切换
    private void onRepayToggleChanged(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            if (isRepay) {
                isRepay = false;
                goAllRecheckout(false);
            } else if (cateSM.getStaffAccount().getPermissionList().contains("eat_re_checkout")) {
                rechectout();
            } else {
                CateDialogHelper.showToastDialog("您没有该权限", 1);

                PermissionVerificationController permissionVerificationController = CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_re_checkout", currOrderInfoDataList.get(0));
                // Cancelling the dialog sets isRepay and unticks the box.
                permissionVerificationController.setCancelListener(result -> {
                    isRepay = true;
                    chbRePay.setSelected(false);
                });

                // Confirming the dialog runs the same re-checkout path as a permitted user.
                permissionVerificationController.setConfirmListener(result -> {
                    isRepay = false;
                    rechectout();
                });
            }
        } else {
            // On unticking, the paid-info box reappears if the primary order has a trade id, the
            // payment status is rebuilt for the current re-checkout mode, and the saved paid
            // amount is restored before totals are recomputed.
            if (currOrderInfoDataList.get(0).getTradeId() != 0) {
                vboxPaidInfo.setVisible(true);
                vboxPaidInfo.setManaged(true);
            }
            aboutPaymentStatus(isRecheckout, false, true);
            havePaid = havePaidTemp;
            aboutPrice();
        }
    }

    //多种支付方式切换
    private void onPayModeChanged(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        // Switching between single and multiple payment resets the ma-ling amount and all entered
        // payments, rebuilds the payment area for the new mode, then reselects the earlier pay
        // method.
        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        clearPaymentDatas();
        aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
        selectOLdPayModel();
    }

    // 键盘监听事件
    private void onEnterKeyPressed(KeyEvent event) {

        // Only Enter triggers checkout; other keys are ignored.
        if (event.getCode() == KeyCode.ENTER) {
            onCheckout();
        }
    }



    // 发送结账请求
    static final void sendCheckout_aroundBody0(CheckoutController controller, ActionCash actionCash, JoinPoint point) {

        // Each configured print type (checkout, total order, split order) routes its print job to
        // "local_printer" on the request.
        if (controller.cateSM.existPrintSetting("checkout")) {
            actionCash.setIp("local_printer");
        }

        if (controller.cateSM.existPrintSetting("total_order2c")) {
            actionCash.setTotalOrderIp("local_printer");
        }

        if (controller.cateSM.existPrintSetting("split_order")) {
            actionCash.setSplitIp("local_printer");
        }

        // With multiple shifts enabled, the current work record id is attached.
        if (controller.cateSM.isMultiShif()) {
            actionCash.setWorkRecordId(controller.cateSM.getWorkRecordDataId());
        }
        // A progress message is shown before action 2117 is written with the request.
        CateAppManager.getInstance().showMessageDialog("订单收银中");
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2117).setData(actionCash));
    }

    // 结账
    static final void onCheckout_aroundBody2(CheckoutController controller, JoinPoint point) {

        // 当前账单金额为0时不能结账
        if (controller.shouldAmount.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && controller.shouldRefund.compareTo(MXUtilsBigDecimal.getBigDecimal("0.00")) == 0 && controller.count == 0) {
            // Blocks checkout when the amount due, the refund and the selected item count are all
            // zero.
            CateDialogHelper.showToastDialog("当前没有菜品或应付金额为0，不能结账！", 1);
            return;
        }

        // 当前未输入金额时不能结账
        if (controller.allPayAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && controller.lfPayment.getTextField().getText().isEmpty()) {
            // Blocks checkout when nothing has been paid and the payment field is empty; any text
            // in the field, even "0", passes this check.
            CateDialogHelper.showToastDialog("请输入支付金额", 1);
            return;
        }
        // Once both checks pass, goCheckout carries on with the checkout.
        controller.goCheckout();
    }
}
