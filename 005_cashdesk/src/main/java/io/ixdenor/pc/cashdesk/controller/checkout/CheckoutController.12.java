package io.ixdenor.pc.cashdesk.controller.checkout;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.CashBoxPwdController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.PreCheckOutConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

/**
 * Checkout screen for the orders in currOrderInfoDataList. Permission checks fall back to a
 * verification dialog that retries the action under another staff account.
 */
public class CheckoutController extends MXController {

    @FXML
    private TextFieldDecimalImagePane lfPayment;//支付金额


    private PayModelData curPayModelData = null;//当前的支付方式

    CateSerializableManager cateSM;
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private CateDatabaseManager db;

    /**
     * Used for single-item discount calculation under a whole-order discount.
     */
    private int count = 0;//用于全单折扣的单个产品折扣计算时候所用

    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//应收金额(所有菜品的总价)

    //订单的总优惠信息(需要入库)
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");//成员变量定义折扣
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//整单折扣优惠
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠券的金额
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//抹零优惠
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//订单最终支付金额

    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//订单的总已收金额
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //会员优惠是需要分开记录的
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//会员卡的优惠券
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");


    private String remark = "";//订单备注信息

    private MemberInfoData payMember;

    HashMap<String, BigDecimal> paidDataMap;//混合付款信息Map

    private CreditUserData curCreditUser;//挂账的用户

    @FXML
    private CheckBox checkBoxPay;//是否多种方式支付


    /**
     * 预结账事件
     */
    @FXML
    public void onPreCheckout() {

        // Every check and update acts on the first order only, so the list must be non-empty.
        // Pre-checkout is limited to eatIn orders.
        if (!currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            CateDialogHelper.showToastDialog("该订单不能进行预结账！", 1);
            return;
        }
        // A non-zero tradeId blocks pre-checkout.
        if (currOrderInfoDataList.get(0).getTradeId() != 0L) {
            CateDialogHelper.showToastDialog("该订单不能进行预结账！", 1);
            return;
        }
        if(isContains(cateSM.getCurStaffAccountData().getPermissionList(), "eat_pre_order")) {
            //添加权限判断
            preCheckout();
        } else {
            //提示
            CateDialogHelper.showToastDialog("您没有该权限！", 1);
            //打开权限
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_pre_order", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    //验证权限
                    if (isContains(staffAccountData.getPermissionList(), "eat_pre_order")) {
                        preCheckout();
                    } else {
                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Matches whole comma-separated entries only, with no trimming.
     * "eat_pre_order,eat_open_cash_box" contains "eat_pre_order", but " eat_pre_order" with a
     * space does not. An empty list gives [""] and returns false for any non-empty permission.
     */
    private boolean isContains(String permissionList, String permission) {
        String[] list = permissionList.split(",");
        for (String s : list) {
            if (s.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    protected void preCheckout() {
        final PreCheckOutConfirmController preCheckOutConfirmController = CateDialogHelper.showDialog(PreCheckOutConfirmController.class);
        preCheckOutConfirmController.setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
            @Override
            public void onListening() {
                if (currOrderInfoDataList != null) {
                    //预结账则打上标记
                    if (currOrderInfoDataList.get(0).getTableId() != 0L) {
                        cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()).setHasPreCheckout(1);
                    }

                    //保存之前的优惠金额
                    currOrderInfoDataList.get(0).setCheckoutCoupon(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                    currOrderInfoDataList.get(0).setCheckoutDiscount(MXUtilsBigDecimal.bigDecimal2String_2(curDiscount));
                    // BigDecimal.equals compares scale as well as value, so only a zero of the
                    // same scale as BIG_DECIMAL_ZERO is stored as "". A value such as 0.00 is
                    // stored as "0.00".
                    currOrderInfoDataList.get(0).setCheckoutZeroAmount(maLingPrivilege.equals(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) ? "" : MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));

                    //打印之前的赋值
                    ArrayList<OrderInfoData> orderInfoPrintList = (ArrayList<OrderInfoData>) currOrderInfoDataList.clone();
                    // Printed discount rate is curDiscount times member and card rates, rounded to
                    // a whole number: 90 x 0.95 x 1 = 85.5, printed as 86. With the defaults 100 x
                    // 1 x 1 it prints 100. Printed coupon includes the card coupon, and printed
                    // rounding-off includes roundAmount.
                    CateAppManager.getInstance().getCatePrinterManager().printPreCheckout(orderInfoPrintList, allAmount, couponPrivilege.add(cardCouponPrivilege)
                            , discountPrivilege, maLingPrivilege.add(roundAmount),
                            shouldAmount,MXUtilsBigDecimal.bigDecimal2String_2(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,BigDecimal.ROUND_HALF_UP)),
                             MXUtilsBigDecimal.bigDecimal2String_2(curDiscount),couponPrivilege,serverAmount,"");

                    cateSM.setNeedRefresh(true);//这里需要刷新页面
                    if (currOrderInfoDataList.get(0).getTableId() != 0L) {
                        // Persists the pre-checkout flag set on the in-memory table above.
                        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()));
                    }

                    //是否直接打开主面板
                    if(!CateXmlConfig.getUserConfig().getBoolean("switch_pre_checkout_go_2_main", false)){
                        CateAppManager.getInstance().go2MainPane();
                    }
                }
            }
        });
    }


    /**
     * 备注
     */
    @FXML
    public void onRemark() {
        CateDialogHelper.showDialog(RemarkController.class).setRemark(remark).setRemarkListener(new RemarkController.RemarkListener() {
            @Override
            public void onConfirm(String remarkStr) {
                // null is treated as cancel and keeps the old remark. An empty string is accepted
                // and clears it.
                if (remarkStr != null) {
                    remark = remarkStr;
                }

            }
        });
    }

    /**
     * 打开钱箱
     */
    @FXML
    public void onOpenCashBox() {
        // This check is a substring test on the whole list string, not a per-entry match like
        // isContains.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {//验证权限
            openCashBox(cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showToastDialog("您没有该权限", 1);
            //弹出权限验证
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_open_cash_box", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_open_cash_box")) {
                        openCashBox(staffAccountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }
    }

    private void openCashBox(StaffAccountData staffAccountData) {
        //设置了钱箱密码则先验证密码
        if (staffAccountData.getCashBoxPwd() != null && !staffAccountData.getCashBoxPwd().isEmpty()) {
            CateDialogHelper.showDialog(CashBoxPwdController.class).initData(staffAccountData, MixunTableData.FALSE).setCashBoxPwdListener(() -> {
                //打开钱箱
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            });
        } else {
            //打开钱箱
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
    }

    private void isHybridPay(boolean isCanHybridPay) {//是否能多种方式支付
        // Only switching hybrid pay off clears the entered payments. Switching it on changes
        // nothing.
        if (!isCanHybridPay) {
            clearPaymentDatas();
        }
    }

    public HashMap<String, BigDecimal> getPaidDataMap() {
        return paidDataMap;
    }


    /***********************以下是订单基本修改*********************/


    /**
     * 修改订单的信息(人数、桌台)
     */
    @FXML
    public void onEditInfo() {
        // People count is edited directly only for eatIn orders with online method 1. All other
        // cases use the general info dialog.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn") && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_CHANGE_PEOPLE, "修改人数", "人数:", "").setConfirmListener(new CountController.CountConfirmListener() {//修改人数
                @Override
                public void onConfirm(int count) {
                    SubbranchTableData curTableData = cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId());
                    OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
                    // If the order's table is not in the map, nothing is changed or saved.
                    if (curTableData != null) {
                        curTableData.setPeopleCount(count);
                        //更新人数
                        orderInfoData.setPeopleCount(count);
                        // Both rows are saved before the table page is synced and this view is
                        // refreshed.
                        db.getSubbranchTableTable().update(curTableData);
                        db.getOrderInfoTable().update(orderInfoData);
                        CateAppManager.getInstance().syncCurrentControl();//同步改变开台页面
                        showData();//更新ui
                    }
                }
            });
        } else {//其余的订单信息修改
            CateDialogHelper.showDialog(OrderUpdateInfoController.class).initData()
                    .setOrderUpdateInfoListener(new OrderUpdateInfoController.OrderUpdateInfoListener() {
                        @Override
                        public void setConfirm(SubbranchTableData tableData) {
                            if (tableData != null) {
                                OrderInfoData orderInfoData = currOrderInfoDataList.get(0);
                                if (tableData != null) {
                                    orderInfoData.setPeopleCount(tableData.getPeopleCount());
                                    orderInfoData.setTableId(tableData.getId());
                                    orderInfoData.setTableName(tableData.getTableName());
                                    orderInfoData.setTakeNumber(tableData.getTableCode());
                                    orderInfoData.setHoldCount(tableData.getNum());
                                    orderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                }
                                db.getOrderInfoTable().update(orderInfoData);
                                CateAppManager.getInstance().syncCurrentControl();//同步改变开台页面
                                showData();//更新ui
                            }

                        }
                    });
        }
    }


    /***********************以下是订单支付混合支付事件*********************/


    /**
     * 会员支付 开启会员支付
     */
    @FXML
    public void onMember() {
        CateDialogHelper.showDialog(CheckoutMemberController.class).initMemberInfo(payMember, false).setCheckoutMemberListener(new CheckoutMemberController.CheckoutMemberListener() {
            @Override
            public void onConfirm(MemberInfoData memberData) {
                //重置抹零
                maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                initMemberData(memberData, true);
                //金额默认为最大额度
                if (checkBoxPay.isSelected()) { //混合支付
                    // The cap applies only to wx, to alipay when the branch has it enabled, to
                    // member_wallet and to credit. Other modes keep the typed amount.
                    if (curPayModelData.getPayType().equals("wx") || (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && curPayModelData.getPayType().equals("alipay")) || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit")) {
                        // The cap is the unpaid remainder, floored at zero and rounded to 2
                        // places. shouldAmount 88.50 with 50 paid gives 38.50. With 90 paid it
                        // gives 0.
                        BigDecimal maxAmount = (shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
                        // Only lowers an amount above the cap. A smaller amount is left as typed.
                        if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(maxAmount) == 1) {
                            lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                        }
                    }
                }
            }
        });
    }

    /**
     * 多种方式结账支付
     */
    @FXML
    public void onHybridPay() {
        if (checkBoxPay.isSelected() && curPayModelData != null) {
            // compareTo < 1 rejects both zero and negative amounts.
            if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                CateDialogHelper.showToastDialog("支付金额必须大于0!", 1);
                return;
            }
            // Any pay type not listed here does nothing.
            switch (curPayModelData.getPayType()) {
                case "union_online"://银联
                    unionOnline();//银联
                    break;
                case "wx"://微信
                    // 判断是否组合支付   目前只有微信和支付宝可以  组合支付
                    if (curPayModelData.isCombine()) {
                        wxOrAlipay();
                    } else {
                        wx();
                    }
                    break;
                case "alipay"://支付宝
                    // 判断是否组合支付   目前只有微信和支付宝可以  组合支付
                    if (curPayModelData.isCombine()) {
                        wxOrAlipay();
                    } else {
                        alipay();
                    }
                    break;
                case "member_wallet"://会员支付
                    member();
                    break;
                case "credit"://挂账
                    CateDialogHelper.showDialog(FindDebtorController.class).initData(false).setConfirmListener(new FindDebtorController.ConfirmListener() {
                        @Override
                        public void onConfirm(CreditUserData data) {
                            curCreditUser = data;
                            creditCheckout(curCreditUser);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling the debtor lookup falls back to the previously selected
                            // pay mode.
                            selectOLdPayModel();
                        }
                    });
                    break;
            }
        }
    }

    /***********************以下是订单继续点餐事件*********************/

    /**
     * 继续点餐
     */
    @FXML
    public void onGonoOrder() {

        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            //是否开启员工切换,来修改历史订单里面的订单的员工信息
            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)) {
                CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                    @Override
                    public void onConfirm(StaffAccountData accountData) {
                        gonoOrder(accountData);
                    }
                });
            }else{
                gonoOrder(null);
            }
        } else {
            CateDialogHelper.showToastDialog("该订单暂时不支持继续点餐", 1);
        }

    }

    private void gonoOrder(StaffAccountData accountData) {
        //继续点餐则跳转到点餐页面,已预结账的桌台需先取消预结账
        if (currOrderInfoDataList.get(0).getTableId() != 0L) {
            //处理预结账
            SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId());
            if (tableData != null && tableData.getHasPreCheckout() == 1) {//预结账
                // Returns here because the cancel path itself resets prices and opens the order
                // pane.
                cancelPreCheckout(tableData,accountData);
                return;
            }
        }
        // Prices are reset before leaving for the order pane. Online method 2 also needs the
        // current order set on cateSM.
        CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
            cateSM.setCurrOrderInfoData(currOrderInfoDataList.get(0));
        }
        CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
        ((OrderPaneController) getController(OrderPaneController.class)).orderType(currOrderInfoDataList.get(0).getModuleKey(),accountData);
    }

    private void cancelPreCheckout(SubbranchTableData currTableData,StaffAccountData accountData) {
        // Substring test on the permission string, as in onOpenCashBox.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_pre_order_cancel")) {
            goCancelPreCheckout(currTableData,accountData);
        } else {
            //如果没有,则弹出提示
            CateDialogHelper.showToastDialog("该订单已经做了预结账处理，继续下单需先取消预结账，您没有取消预结账的权限",3);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(currOrderInfoDataList.get(0).getModuleKey(), "eat_pre_order_cancel", currOrderInfoDataList.get(0)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_pre_order_cancel")) {
                        //继续执行
                        goCancelPreCheckout(currTableData,accountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有取消预结账权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Clears the pre-checkout flag and saved discounts, then opens the order pane. A null table
     * does nothing at all, not even navigation.
     */
    private void goCancelPreCheckout(SubbranchTableData currTableData,StaffAccountData accountData) {
        if (currTableData != null) {
            SubbranchTableData tableData;
            // A table counts as standalone when combineId is 0 and at most one table is in its
            // combined list. Otherwise the flag is read from the parent table when one is set.
            if (currTableData.getCombineId() == 0L && currTableData.getCombineTableDataList().size() <= 1) {
                tableData = currTableData;
            } else {
                //并台时取主桌
                if (currTableData.getParentData() != null) {
                    tableData = currTableData.getParentData();
                } else {
                    tableData = currTableData;
                }
            }
            if (tableData != null && tableData.getHasPreCheckout() == 1) {
                tableData.setHasPreCheckout(0);
                OrderInfoData theOrderInforData = tableData.getOrderInfoData();
                // The table row is saved only when it has an order. Without one, the flag is
                // cleared in memory only.
                if (theOrderInforData != null) {
                    //移除预结账时保存的优惠信息
                    theOrderInforData.setCheckoutDiscount("");
                    theOrderInforData.setCheckoutCoupon("");
                    theOrderInforData.setCheckoutZeroAmount("");
                    db.getSubbranchTableTable().update(tableData);
                }
            }
            // Same steps as the end of gonoOrder. Keep the two in step.
            CateAppManager.getInstance().getRestaurantWorker().productPriceDataReset(currOrderInfoDataList);
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
                cateSM.setCurrOrderInfoData(currOrderInfoDataList.get(0));
            }
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
            ((OrderPaneController) getController(OrderPaneController.class)).orderType(currOrderInfoDataList.get(0).getModuleKey(), accountData);
        }
    }


}
