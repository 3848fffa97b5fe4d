/*
 * Shows one MarketSecondKill purchase record in a list row and handles two actions on it:
 * verifying and refunding. initialize caches the database manager, a one-order working list and
 * the refund label's FXML text, which later serves as a format pattern. initView stores the record
 * for the handlers. Verifying opens a verify dialog; its callback marks the record verified, may
 * assign a table to the order, prints the order, raises the product's verified count and saves the
 * record. Refunding checks the eat_anti_checkout permission, asking for authorization if needed,
 * then opens a refund-method dialog. That dialog's callback builds a VoidCheckoutData for the
 * whole order, runs checkout with it and marks the record refunded.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.ChooseRefundMethod;
import io.ixdenor.pc.cashdesk.controller.dialog.MarketingVerifyOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillProductData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillRecordData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.resident.CheckoutProgressDialog;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class MarketingProductDetailsCellController implements MXListCellController<MarketSecondKillRecordData> {

    public final static String PANE_NAME = "listcell/marketing_product_details_list_cell";
    @FXML
    private Label labelCode, labelOrderNumber, labelStatus, labelBuyTime, labelDestroyTime, labelRefundAccount;
    @FXML
    private Button buttonRefund;

    /**
     * Captured once in initialize, before any initView call overwrites the label. It is later
     * passed to String.format with the kill price.
     */
    private String labelRefundAccountText;

    private MarketSecondKillRecordData item;
    /**
     * checkRefund clears this list and refills it with exactly one element, the looked-up order,
     * which may be null. The code then always reads that order at index 0.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    /**
     * Set in initialize. The verify callback reads it, so initialize must run before a
     * verification.
     */
    private CateDatabaseManager db;


    public void initialize(URL location, ResourceBundle resources) {
        db = CateAppManager.getInstance().getCateTableManager();
        currOrderInfoDataList = new ArrayList<>();
        labelRefundAccountText = labelRefundAccount.getText();

    }

    @Override
    public void initView(int index, MarketSecondKillRecordData item, boolean empty) {
        this.item = item;
        // The row number is the list index plus one.
        labelCode.setText(String.valueOf(index + 1));
        // Shows only the last seven characters of the order id, so 9876543210 gives "6543210". The
        // id needs at least seven characters; otherwise the start index is negative and substring
        // throws.
        labelOrderNumber.setText(String.valueOf(item.getOrderId())
                .substring(String.valueOf(item.getOrderId()).length() - 7, String.valueOf(item.getOrderId()).length()));
        if (item.getIsVerify() == ApplicationConfig.MARKET_KILL_ACTIVITY_NOVERIFY) {
            //未核销
            labelStatus.setText("未核销");
            labelStatus.setStyle("-fx-background-color: -mx-color-orange;");
            labelDestroyTime.setText("——");

        } else {
            //已核销
            labelStatus.setText("已核销");
            labelStatus.setStyle("-fx-background-color: -mx-color-blue;");
            labelDestroyTime.setText(MXUtilsDateTime.date2String(item.getVerifyTime().getTime(), "yyyy-MM-dd HH:mm"));
        }
        buttonRefund.getStyleClass().removeAll("button-refound-yes", "button-refound-no");
        // This check runs after the verify branch. A refunded record therefore ends with the
        // refunded status text and colour whatever its verify state, while the destroy time set
        // above is kept.
        if (item.getStatus() == ApplicationConfig.MARKET_KILL_ACTIVITY_REFOUND) {
            //已退款
            labelStatus.setText("已退款");
            labelStatus.setStyle("-fx-background-color: -mx-color-bg;");
            buttonRefund.setText("已退款");
            buttonRefund.getStyleClass().add("button-refound-yes");
        } else {
            //可退款
            buttonRefund.setText("退款");
            buttonRefund.getStyleClass().add("button-refound-no");
        }

        labelBuyTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
        // Only refunded records show an amount, made by formatting the kill price into the
        // captured pattern. All others show a dash.
        labelRefundAccount.setText(item.getStatus() != ApplicationConfig.MARKET_KILL_ACTIVITY_REFOUND ? "——" : String.format(labelRefundAccountText, item.getKillPrice()));

    }

    @FXML
    public void buttonDestory() {
        // Refunded records are rejected before the verify state is looked at.
        if (item.getStatus() == ApplicationConfig.MARKET_KILL_ACTIVITY_REFOUND) {
            CateDialogHelper.showToastDialog("已经退款的不能核销", 1);
            return;
        }

        if (item.getIsVerify() == ApplicationConfig.MARKET_KILL_ACTIVITY_ISVERIFY) {
            CateDialogHelper.showToastDialog("您已经做过核销处理了!", 1);
        } else {
            // The order must exist before the dialog opens. The callback looks it up again because
            // it runs only after the user confirms.
            if (CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()) == null) {
                CateDialogHelper.showToastDialog("数据异常，请查看数据是否正确", 1);
                return;
            }
            CateDialogHelper.showDialog(MarketingVerifyOrderController.class)
                    .setOnVerifyListener(new MarketingVerifyOrderController.OnVerifyListener() {
                @Override
                public void setComfirmVerify(boolean isNeedTable, SubbranchTableData tableData) {

                    // The verified flag and time are set on the bound record before the order is
                    // checked again. The record is written to its table only at the end of this
                    // callback.
                    item.setIsVerify(ApplicationConfig.MARKET_KILL_ACTIVITY_ISVERIFY);
                    item.setVerifyTime(MXUtilsDateTime.getCurrentTimestamp());
                    OrderInfoData orderInfoData = db.getOrderInfoTable().findDataById(item.getOrderId());
                    if (orderInfoData == null) {
                        CateDialogHelper.showToastDialog("数据异常,核销失败!", 1);
                        return;
                    }
                    // A table is assigned only when the dialog asks for one and a table was
                    // chosen. The order's floor id, table id and table name are then updated and
                    // saved together.
                    if (isNeedTable) {
                        //需要台号
                        if (tableData != null && orderInfoData != null) {
                            orderInfoData.setSubbranchFloorId(tableData.getFloorId());
                            orderInfoData.setTableId(tableData.getId());
                            orderInfoData.setTableName(tableData.getTableName());
                            db.getOrderInfoTable().update(orderInfoData);
                        }
                    }


                    // Printing needs both the order and its detail list; if either is null,
                    // printing is skipped.
                    ArrayList<OrderDetailData> orderDetailDatas = db.getOrderDetailTable().findDataListByOrderId(item.getOrderId());
                    if (orderInfoData != null && orderDetailDatas != null) {
                        CateAppManager.getInstance().getCatePrinterManager().printKillSplitOrder(orderInfoData, orderDetailDatas, "");
                    }
                    // The product row is found by kill id and activity id, and its verified count
                    // goes up by one, for example from 3 to 4. If no row matches, the count is
                    // left alone.
                    MarketSecondKillProductData marketSecondKillProductData = db.getMarketSecondKillProductTable().getMarketSecondKillProductDataByKidAid(item.getKillId(), item.getActivityId());
                    if (marketSecondKillProductData != null) {
                        marketSecondKillProductData.setVerifiedNum(marketSecondKillProductData.getVerifiedNum() + 1);
                        db.getMarketSecondKillProductTable().update(marketSecondKillProductData);
                    }

                    //数据操作
                    db.getMarketSecondKillRecordTable().update(item);
                    // Called after the record is saved.
                    CateAppManager.getInstance().syncCurrentControl();
                }
            });
        }

    }

    @FXML
    public void buttonRefund() {
        // The current staff member needs eat_anti_checkout. Without it, a toast is shown and a
        // permission dialog opens for another staff member. checkRefund runs only if that
        // authorizing account also has the permission.
        if (CateSerializableManager.
                getInstance().getCurStaffAccountData().getPermissionList().contains("eat_anti_checkout")) {
            checkRefund();
        } else {
            CateDialogHelper.showToastDialog("您没有该权限！", 1);
            // The permission dialog is given a new OrderInfoData that carries only the order id,
            // which supplies its module key and the data passed along.
            OrderInfoData orderInfoData = new OrderInfoData();
            orderInfoData.setId(item.getOrderId());
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(orderInfoData.getModuleKey(), "eat_anti_checkout", orderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_anti_checkout")) {
                        checkRefund();
                    } else {
                        CateDialogHelper.showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }
    }

    private void checkRefund() {
        // A record already refunded stops here with a toast.
        if (item.getStatus() == ApplicationConfig.MARKET_KILL_ACTIVITY_REFOUND) {
            CateDialogHelper.showToastDialog("你已退款", 1);
            return;
        }
        if (currOrderInfoDataList != null) {
            currOrderInfoDataList.clear();
        }
        // The order is looked up by id. The check below shows the data-error toast if the order is
        // missing, or if no trade detail or trade row exists for its trade id.
        currOrderInfoDataList.add(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()));
        if (currOrderInfoDataList.get(0) == null || CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()) == null
                || CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()) == null) {
            CateDialogHelper.showToastDialog("数据异常，请查看数据是否正确", 1);
            return;
        }


        // The listener is registered before show is called, so the method picked in the dialog
        // reaches this callback.
        CateDialogHelper.showDialog(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
            @Override
            public void onListening(PayModelData payModelData) {
                // Each detail line's cancel count is set to its full count, so every line of the
                // order is included in the void.
                ArrayList<OrderDetailData> data = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(item.getOrderId());
                for (OrderDetailData orderDetailData : data) {
                    orderDetailData.setApplyCancelCount(orderDetailData.getCount());
                }
                currOrderInfoDataList.get(0).setOrderDetailDatas(data);
                VoidCheckoutData checkoutData = new VoidCheckoutData();
                checkoutData.setOrderInfoDatas(currOrderInfoDataList);
                // Coupon type, a discount of 100, zero privileges and a zero should amount are
                // fixed values. The all-amount is computed from a fresh lookup of the order's
                // detail rows.
                checkoutData.setCouponType(1);
                checkoutData.setCurDiscount(MXUtilsBigDecimal.getBigDecimal("100"));
                checkoutData.setAllAmount(
                        OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderId(item.getOrderId())));
                checkoutData.setDiscountPrivilege(MXUtilsBigDecimal.getBigDecimal("0"));
                checkoutData.setCouponPrivilege(MXUtilsBigDecimal.getBigDecimal("0"));
                checkoutData.setMaLingPrivilege(MXUtilsBigDecimal.getBigDecimal("0"));
                checkoutData.setShouldAmount(MXUtilsBigDecimal.getBigDecimal("0"));
                ArrayList<OrderTradeDetailData> orderTrades = CateAppManager.getInstance().getCateTableManager().
                        getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId());
                BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                ArrayList<OrderTradeDetailData> orderTradeDetails = new ArrayList<>();
                OrderTradeDetailData orderTradeDetail = new OrderTradeDetailData();
                // Sums every trade detail amount, e.g. 12.00 and 8.50 give 20.50, and sets each
                // one's pay type to wx; the sum goes to checkout as one wx trade detail.
                for (OrderTradeDetailData orderTradeDetailData : orderTrades) {
                    orderTradeDetailData.setPayType("wx");
                    allPayAmount = allPayAmount.add(orderTradeDetailData.getAmount());
                    orderTradeDetail.setAmount(allPayAmount);
                    orderTradeDetail.setPayType("wx");
                }
                // The merged detail is added only when trade details exist. With none, the list
                // stays empty and the pay amount stays zero.
                if (!orderTrades.isEmpty()) {
                    orderTradeDetails.add(orderTradeDetail);
                }
                checkoutData.setTradeDetailDatas(orderTradeDetails);
                checkoutData.setAllPayAmount(allPayAmount);
                checkoutData.setChangeAmount(MXUtilsBigDecimal.getBigDecimal("0"));
                checkoutData.setReceipt(false);
                checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
                // The paid amount comes from the trade's paid amount, and the refund amount from
                // its payable amount, both read by the order's trade id.
                checkoutData.setPaidAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().
                        findDataById(currOrderInfoDataList.get(0).getTradeId()).getPaidAmount());
                checkoutData.setRefundAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().
                        findDataById(currOrderInfoDataList.get(0).getTradeId()).getPayableAmount());
                checkoutData.setPayModelData(payModelData);
                // Checkout runs first. Only then is the record marked refunded, saved and followed
                // by syncCurrentControl.
                goCheckoutWithRefund(checkoutData);
                item.setStatus(ApplicationConfig.MARKET_KILL_ACTIVITY_REFOUND);
                CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().update(item);
                CateAppManager.getInstance().syncCurrentControl();
            }
        });
        // The dialog gets the trade's detail rows and the payable amount negated and formatted by
        // bigDecimal2String_2. For example, a payable of 20.50 is passed as the string for -20.50.
        MXController.getController(ChooseRefundMethod.class).
                show(CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId()),
                        MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(CateAppManager.getInstance().getCateTableManager().
                                getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()).getPayableAmount())));
    }

    /**
     * Passes the checkout data to the restaurant worker's checkOut with the arguments false, ""
     * and true. CheckoutProgressDialog is closed after that call returns.
     */
    @MXRunOnCache
    private void goCheckoutWithRefund(VoidCheckoutData checkoutData) {
        CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, false, "", true);
        CheckoutProgressDialog.close();
    }

}
