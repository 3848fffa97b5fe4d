/*
 * Handles the checkout-screen actions for the current order: discount and coupon entry, rounding
 * off the fractional amount, scanning and verifying member cards, and returning dishes. Each
 * handler opens a dialog through CateDialogHelper. In the dialog's confirm callback it either
 * updates the shared privilege fields and calls aboutPrice, or builds an action object and writes
 * it as JSON over the "cate" socket client. Permission-guarded actions first check the logged-in
 * staff's permission list. If that fails, they open a verification dialog and repeat the check
 * against the account it returns. Every handler treats element 0 of currOrderInfoDataList as the
 * current order, so that list must be filled and non-empty before any handler runs.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutDiscountCouponController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.InputWeighPreController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodeFindCardController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.VerifyCouponsController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionFastOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetCoupons;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOperateOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderDish;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionVerifyCard;
import io.ixdenor.pc.extend.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;

public class CheckoutController extends MXController {

    //当前订单详情数据集合

    private ObservableList<OrderDetailData> orderDetailDatas;
    /**
     * Source of the logged-in staff account, the table map keyed by table id, the print settings
     * and the branch settings used below.
     */
    private CateSerializableManager cateSM;
    /**
     * Orders being checked out. Most code reads only element 0, but cancelDish collects returnable
     * lines from every order in the list, and the online-method return request sends all of them.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private ResourceBundle rb;


    /**
     * Discount passed to and returned from the discount dialog. It starts at 100 and is put back
     * to 100 whenever the dialog confirms a zero discount.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");


    //优惠券累计优惠价格
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //抹零累计优惠价格
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Amount whose fractional part onMoLing turns into maLingPrivilege. initCardInfo passes it to
     * the coupon dialog with the accumulated cash-coupon total added back.
     */
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //现金卷累计总金额
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Opens the coupon/discount dialog preloaded with the current coupon value, the current
     * discount and the first order, and applies whatever the dialog confirms.
     */
    @FXML
    public void onConponDiscount() {
        CateDialogHelper.showDialog(CheckoutDiscountCouponController.class)
                .showCouponDiscount(couponPrivilege, curDiscount, currOrderInfoDataList.get(0)).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
            @Override
            public void onConfirm(BigDecimal coupon, BigDecimal discount) {
                // The rounding privilege was taken from the previous amount, so it is cleared
                // before the new coupon and discount change the price.
                maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                curDiscount = discount;
                // A zero discount is rejected with a toast and replaced by 100. The coupon value
                // from the same confirmation is still stored below.
                if (curDiscount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                    curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_discount_error"), 2);
                }
                couponPrivilege = coupon;
                aboutPrice();
            }
        });
    }

    /**
     * Rounding ("moling") needs the eat_order_zero permission, either from the logged-in staff or
     * from an authorizing account entered in the verification dialog.
     */
    @FXML
    public void onMoLing() {
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_zero")) {
            // remainder by 1 keeps only the fractional part, e.g. 57.83 gives 0.83. For a negative
            // amount the sign follows the dividend, so -3.25 gives -0.25.
            maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
            aboutPrice();
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
            // 跳转到account输入界面
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_order_zero", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    // Checks the account returned by the verification dialog, not the logged-in
                    // one, so another staff member can authorize the rounding.
                    if (staffAccountData.getPermissionList().contains("eat_order_zero")) {
                        maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
                        aboutPrice();
                    } else {
                        CateDialogHelper.showToastDialog(rb.getString("dialog_moling_permission_denied"), 2);
                    }
                }
            });
        }
    }

    @FXML
    public void onVerifyCoupon() {
        // Waits for a scanned code and ignores failed scans; only a successful scan leads to a
        // coupon lookup request.
        CateDialogHelper.showDialog(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    // A code containing CJK characters means the scanner typed through a Chinese
                    // input method, so the user is warned instead of sending the code. The warning
                    // is wrapped in Platform.runLater so it is shown on the JavaFX application
                    // thread.
                    if (isContainChinese(code)) {
                        Platform.runLater(() -> CateDialogHelper.showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码"));
                    } else {
                        // Sends the QR code and the staff username as a request with action 3012.
                        // No response is read here, so the card details arrive through some other
                        // path.
                        ActionGetCoupons actionGetCoupons = new ActionGetCoupons();
                        actionGetCoupons.setCouponQrcode(code);
                        actionGetCoupons.setUsername(cateSM.getStaffAccount().getAccount());
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3012).setData(actionGetCoupons));
                    }
                }
            }
        });
    }

    /**
     * Returns true if any character falls in the range U+4E00 to U+9FA5. An empty string has no
     * match and returns false. The pattern is compiled again on each call.
     */
    private boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }


    /**
     * 初始化会员卡券信息
     */
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
        // Only CASH cards with a non-empty limitProduct list are restricted. Such a card passes if
        // any line of the current order has a product id in that JSON list. For example,
        // "[101,205]" passes when one line has product 205. Any other card type, or an empty list,
        // is always allowed.
        boolean canVerify = false;
        if (couponData.getCardType().equals("CASH")) {
            if (!couponData.getLimitProduct().isEmpty()) {
                // limitProduct is parsed as a JSON array of Long, so the membership test compares
                // against getProductId values as Longs.
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                for (OrderDetailData detailData : orderDetailDatas) {
                    if (limitIdList.contains(detailData.getProductId())) {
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
        if (canVerify) {
            // The dialog receives the module key, the amount before cash coupons (shouldAmount
            // plus the cash-coupon total already applied), the card, the member, and whether the
            // order already carries coupon card info.
            CateDialogHelper.showDialog(VerifyCouponsController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, memberData, !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty()).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                @Override
                public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                    // The verification request (action 3013) is written before any local change,
                    // whichever benefit the dialog returned.
                    ActionVerifyCard actionVerifyCard = new ActionVerifyCard();
                    actionVerifyCard.setCouponeRelationId(String.valueOf(couponData.getCouponRelationId()));
                    actionVerifyCard.setOrderId(String.valueOf(currOrderInfoDataList.get(0).getId()));
                    actionVerifyCard.setMemberId(String.valueOf(couponData.getMemberId()));
                    actionVerifyCard.setUsername(cateSM.getStaffAccount().getAccount());
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setData(actionVerifyCard).setAction(3013));
                    // Existing coupon info on the order is parsed from its JSON string. A null
                    // result is replaced by an empty CouponsData so the lists below can be
                    // appended to.
                    CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
                    if (couponsData == null) couponsData = new CouponsData();
                    // A cash-coupon amount is added to the order's coupon list and to the running
                    // cardCouponPrivilege total. The order JSON is rewritten, rounding is cleared,
                    // and the whole order is resubmitted.
                    if (couponAmount != null) {
                        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        couponsData.getCouponList().add(couponAmount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                        cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                        aboutPrice();
                        verifyCardSucceed(null);
                    }
                    // A discount is recorded the same way but does not add to cardCouponPrivilege.
                    // The branches are independent, so if the dialog returns several benefits,
                    // each one triggers its own resubmission.
                    if (discount != null) {
                        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        couponsData.getDiscountList().add(discount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                        aboutPrice();
                        verifyCardSucceed(null); //提交
                    }
                    // A gift product's id is recorded on the order. Then a line is built using the
                    // dialog its type needs: type 2 asks for a time price, type 4 for weigh info,
                    // type 8 for a pre-weigh. Any other type is created directly.
                    if (productData != null) {
                        couponsData.getGiftIdList().add(Long.valueOf(productData.getId()));
                        currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                        if (productData.getType() == 2) {
                            CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData, "eatIn").setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else if (productData.getType() == 4) {
                            CateDialogHelper.showDialog(InputWeighInfoController.class).setProduct(productData, "eatIn").setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else if (productData.getType() == 8) {
                            CateDialogHelper.showDialog(InputWeighPreController.class).setProduct(productData, "eatIn").setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else {
                            OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                            // Package products open the package dialog first. The line is
                            // submitted only when that dialog confirms.
                            if (giveOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
                                CateDialogHelper.showDialog(PackageManageController.class).setPackageManageListener(new PackageManageController.PackageManageListener() {
                                    @Override
                                    public void onConfrim() {
                                        afterCreateOrderDetail(giveOrderDetailData, productData);
                                    }
                                });
                                // The package details are set on the controller instance looked up
                                // by class, after the listener is registered on the dialog just
                                // shown.
                                MXController.<PackageManageController>getController(PackageManageController.class).setProductDetails(giveOrderDetailData, true);
                            } else {
                                afterCreateOrderDetail(giveOrderDetailData, productData);
                            }
                        }
                    }

                }

                // Marks a created gift line as fully covered: discount factor 1 and a base coupon
                // equal to the full amount without privilege. It also sets coupon type 2, print
                // count 1 and the current order id, then submits it. cancelDish later keeps lines
                // of coupon type 2 from having their privileges reset.
                private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData productData) {

                    giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);
                    giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                    verifyCardSucceed(giveOrderDetailData);
                }
            });
        } else {
            // Reached only for a CASH card whose product limit matches no line of the order.
            CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
        }
    }

    /**
     * 核销成功后的操作
     */
    private void verifyCardSucceed(OrderDetailData orderDetailData) {
        // Without a line, the updated first order is resubmitted as a whole (action 24009) with
        // its message suppressed. With a line, only that single gift line is submitted.
        if (orderDetailData == null) {
            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
            actionOrderOperate.setOrderInfoData(currOrderInfoDataList.get(0));
            actionOrderOperate.setShowMessage(false);
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24009).setData(actionOrderOperate));
        } else {
            ArrayList<OrderDetailData> submitOrderDetailDatas = new ArrayList<>();
            submitOrderDetailDatas.add(orderDetailData);
            SubbranchTableData tableData = cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
            // With online method 1 the submission needs the order's table. If the table id is not
            // in the table map, nothing is sent. Local printing is requested only when the
            // matching print settings exist.
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                if (tableData != null) {
                    ActionOrderDish actionOrderDish = new ActionOrderDish();
                    if (cateSM.existPrintSetting("total_order2c")) {
                        actionOrderDish.setIp("local_printer");
                    }
                    if (cateSM.existPrintSetting("split_order")) {
                        actionOrderDish.setSplitIp("local_printer");
                    }
                    actionOrderDish.setTableData(tableData).setOrderDetailDataList(submitOrderDetailDatas);
                    actionOrderDish.setVerifyCard(true);
                    actionOrderDish.setOrderInfoData(currOrderInfoDataList.get(0));
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2102).setData(actionOrderDish));
                }
            } else {
                // Other online methods send the line with action 2118 even when tableData is null.
                ActionOrderDish actionPEOrderDish = new ActionOrderDish();
                actionPEOrderDish.setOrderDetailDataList(submitOrderDetailDatas).setTableData(tableData).setOrderInfoData(currOrderInfoDataList.get(0)).setVerifyCard(true);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2118).setData(actionPEOrderDish));
            }
        }
    }

    /**
     * 退菜
     */
    @FXML
    public void onFoodBack() {
        // Returning dishes needs the eat_product_cancel permission, checked first on the logged-in
        // staff and otherwise through the verification dialog.
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_cancel")) {
            cancelDish();
        } else {
            CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
            // 跳转到account输入界面
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_product_cancel", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_product_cancel")) {
                        cancelDish();
                    } else {
                        CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
                    }
                }
            });
        }
    }

    private void cancelDish() {
        // Collects every line with a positive count from all current orders, skipping null orders,
        // null detail lists and null lines.
        ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                if (orderInfoData == null || orderInfoData.getOrderDetailDatas() == null) {
                    return;
                }
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData != null && orderDetailData.getCount() > 0) {
                        // Lines that were not changed by hand and are not coupon gifts have their
                        // privileges reset before the return dialog: coupon 0, discount factor 1,
                        // and true price set to the privileged amount, after which setTrueAmount
                        // runs.
                        if (orderDetailData.getIsHandChanged() == MixunTableData.FALSE && orderDetailData.getCouponType() != 2) {
                            orderDetailData.setBaseCoupon(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                            orderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                            orderDetailData.setTruePrice(orderDetailData.getAmountWithPrivilege());
                            orderDetailData.setTrueAmount();
                        }
                        detailDataList.add(orderDetailData);
                    }
                }
            }
        });
        // With no returnable lines, only a toast is shown and no dialog opens.
        if (detailDataList.size() > 0) {
            //初始化退菜
            cateSM.setActionCode(4);
            CateDialogHelper.showDialog(ProductReturnController.class).initOrderDetail(detailDataList, currOrderInfoDataList.get(0).getModuleKey()).setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {
                @Override
                public void onConfirm() {
                    // allReturn stays true only if every listed line asks to cancel at least its
                    // full count. A line with count 3 and apply count 3 keeps it true; apply count
                    // 2 makes it false.
                    boolean allReturn = true;
                    ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
                    for (OrderDetailData orderDetailData : detailDataList) {
                        if (orderDetailData.getApplyCancelCount() > 0) {
                            cancelDetailDataList.add(orderDetailData);
                        }
                        if (orderDetailData.getCount() > orderDetailData.getApplyCancelCount()) {
                            allReturn = false;
                        }
                    }
                    // If no line has a positive apply count, confirming sends nothing.
                    if (cancelDetailDataList.size() > 0) {
                        // 自取订单全退时直接走整单退菜
                        if (allReturn && currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
                            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                            actionOrderOperate.setOrderInfoData(currOrderInfoDataList.get(0));
                            actionOrderOperate.setActionCode(4);
                            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2115).setData(actionOrderOperate));
                            onBcak();
                        } else {
                            //退菜
                            cateSM.setActionCode(4);
                            // A progress message is shown before the return request is written.
                            CateAppManager.getInstance().showMessageDialog("退菜中...");
                            // Online method 1 on a non-self-take order sends the selected lines
                            // with the table and all current orders. Every other case takes the
                            // fast path below, which carries only the first order.
                            if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1 && !currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
                                ActionOperateOrder actionOperateOrder = new ActionOperateOrder();
                                actionOperateOrder.setTableData(cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()));
                                if (cateSM.existPrintSetting("cancel_product")) {
                                    actionOperateOrder.setIp("local_printer");
                                }
                                actionOperateOrder.getOrderDetailDataList().addAll(cancelDetailDataList);
                                actionOperateOrder.getOrderInfoDataList().addAll(currOrderInfoDataList);
                                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2123).setData(actionOperateOrder));
                            } else {
                                if (currOrderInfoDataList != null) {
                                    ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
                                    if (cateSM.existPrintSetting("cancel_product")) {
                                        actionFastOperateOrder.setIp("local_printer");
                                    }
                                    actionFastOperateOrder.getOrderDetailDataList()
                                            .addAll(cancelDetailDataList);
                                    actionFastOperateOrder.setOrderInfoData(currOrderInfoDataList.get(0));
                                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2132).setData(actionFastOperateOrder));
                                }
                            }
                        }
                    }
                }
            });
        } else {
            CateDialogHelper.showToastDialog("当前没有可退菜品", 1);
        }
    }
}
