/*
 * Shows one MarketSecondKillRecordData record in a dialog and lets staff verify or refund it.
 * setOrderInfo must be called after onCreate, because it fills the labels from the templates
 * onCreate saves. It also stores the record that the verify and refund paths later read and
 * change. Verifying goes through MarketingVerifyOrderController, whose callback marks the record
 * verified, may assign a table, prints, and saves the record. Refunding checks the
 * eat_anti_checkout permission, either directly or through PermissionVerificationController, then
 * opens ChooseRefundMethod, whose callback builds a VoidCheckoutData for a background checkout.
 * Both paths save the record, trigger a sync and close the dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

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
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MarketingFoundTheOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/marketing_found_the_order";

    @FXML
    private ImageView imgProduct;
    @FXML
    private Label labelStatus;
    @FXML
    private Label labelName;
    @FXML
    private Label labelOriginPrice;
    @FXML
    private Label labelKillPrice;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelPanicTime;
    /**
     * Label texts as loaded from the layout, kept as String.format templates. Each setOrderInfo
     * call then formats from the original text rather than from a label that is already filled.
     */
    private String labelOriginPriceText;
    private String labelKillPriceText;
    private String labelOrderNumText;
    private String labelPanicTimeText;

    /**
     * Record shown by the dialog. setOrderInfo sets it, and the verify and refund callbacks change
     * it and save it back to its table.
     */
    private MarketSecondKillRecordData item;
    @FXML
    private Button buttonVerify;
    @FXML
    private Button buttonRefound;
    /**
     * Holds the single order being refunded. checkRefund clears and refills it, and the same list
     * object is handed to VoidCheckoutData.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private ResourceBundle rb;
    private CateDatabaseManager db;
    private ProductData productData;

    @Override
    protected void onCreate() {
        db = CateAppManager.getInstance().getCateTableManager();
        rb = MXUtilsResources.getDefaultResourceBundle();
        // Must run before setOrderInfo overwrites these labels, or the format templates would be
        // lost.
        labelOriginPriceText = labelOriginPrice.getText();
        labelKillPriceText = labelKillPrice.getText();
        labelOrderNumText = labelOrderNum.getText();
        labelPanicTimeText = labelPanicTime.getText();
        //退单信息
        currOrderInfoDataList = new ArrayList<>();
    }

    public void setOrderInfo(MarketSecondKillRecordData item) {
        this.item = item;
        // Adds one status style class and removes the other, so only the class matching this
        // record stays, whatever a previous record left.
        if (item.getIsVerify() == ApplicationConfig.MARKET_KILL_ACTIVITY_ISVERIFY) {//核销的
            labelStatus.setText(rb.getString("label_verification_ed"));
            labelStatus.getStyleClass().add("label-status-isverify");
            labelStatus.getStyleClass().removeAll("label-status-unverify");
        } else {//未核销的
            labelStatus.setText(rb.getString("label_un_verification"));
            labelStatus.getStyleClass().add("label-status-unverify");
            labelStatus.getStyleClass().removeAll("label-status-isverify");
        }
        // The button text only reflects the refund state; a click still reaches onRefound, where
        // checkRefund stops an already refunded record.
        if (item.getStatus() == ApplicationConfig.MARKET_KILL_ACTIVITY_REFOUND) {
            buttonRefound.setText("已退款");
        } else {
            buttonRefound.setText("退款");
        }

        labelName.setText(item.getProductName());
        labelOriginPrice.setText(String.format(labelOriginPriceText, item.getOriginPrice()));
        labelKillPrice.setText(String.format(labelKillPriceText, item.getKillPrice()));
        // Keeps only the last seven characters of the order id, e.g. 9812345678 shows as 2345678.
        // An id shorter than seven digits makes substring throw.
        labelOrderNum.setText(String.format(labelOrderNumText, String.valueOf(item.getOrderId()).substring(String.valueOf(item.getOrderId()).length() - 7, String.valueOf(item.getOrderId()).length())));
        labelPanicTime.setText(String.format(labelPanicTimeText, MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        // Resolves the product through the kill product that item.getKillId() points to.
        // getProductId is called on that lookup's result, so the kill product row has to exist.
        productData = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(CateAppManager
                .getInstance().getCateTableManager().getMarketSecondKillProductTable().findDataById(item.getKillId())
                .getProductId());
        if (productData != null) {
            // Only thumbnails that end in one of the listed image extensions, upper or lower case,
            // are fetched; any other name gets the placeholder logo.
            if (productData.getThumbnail().matches(".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$")) {
                // The download runs on a cached worker thread so opening the dialog does not wait
                // for it; the image is then set on the FX thread.
                MXThreadManager.executeCached(() -> {
                    //1.下载图片
                    //2.加载本地资源图片
                    CountDownLatch countDown = new CountDownLatch(1);
                    // The worker waits on the latch passed to downProductLogo and continues only
                    // once the latch reaches zero. Only this cached thread blocks, not the dialog.
                    CateAppManager.getInstance().getRestaurantWorker().downProductLogo(
                            CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(CateAppManager
                                    .getInstance().getCateTableManager().getMarketSecondKillProductTable().findDataById(item
                                            .getKillId()).getProductId()), countDown);
                    try {
                        countDown.await();
                        // Checks the cache file after the download attempt. When it is absent, the
                        // placeholder logo is shown instead.
                        File sf = new File("data/cache/image//" + productData.getThumbnail());
                        if (sf.exists()) {
                            // Builds a file URL from the absolute path of the data folder, because
                            // Image takes a URL string rather than a plain file path.
                            String filepath = String.format("file:///%s/", new File("data").getAbsolutePath());
                            Image image = new Image(filepath + "/cache/image/" + productData.getThumbnail());
                            // The ImageView is changed through Platform.runLater because this
                            // lambda runs on a worker thread.
                            Platform.runLater(() -> imgProduct.setImage(image));
                        } else {
                            Platform.runLater(() -> imgProduct.setImage(MXResourcesManager.getDataImage("product_flow_cell_no_logo.png")));
                        }
                    } catch (InterruptedException e) {
                        // If the wait is interrupted, no image is set.
                        e.printStackTrace();
                    }
                });
            } else {
                imgProduct.setImage(MXResourcesManager.getDataImage("product_flow_cell_no_logo.png"));
            }
        } else {
            imgProduct.setImage(MXResourcesManager.getDataImage("product_flow_cell_no_logo.png"));
        }

    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onVerify() {
        //核销
        if (CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()) == null) {
            // Stops before the verify dialog opens when the order row is missing, or when the
            // record is already verified (next check). All changes happen only in the confirm
            // callback below.
            CateDialogHelper.showToastDialog("数据异常，请查看数据是否正确", 1);
            return;
        }
        if (item.getIsVerify() == ApplicationConfig.MARKET_KILL_ACTIVITY_ISVERIFY) {
            CateDialogHelper.showToastDialog("已经核销过的商品不能再进行核销", 1);
            return;
        }

        CateDialogHelper.showDialog(MarketingVerifyOrderController.class, getDialog())
                .setOnVerifyListener(new MarketingVerifyOrderController.OnVerifyListener() {
                    @Override
                    public void setComfirmVerify(boolean isNeedTable, SubbranchTableData tableData) {
                        // The verified flag and time are set on the in-memory record first; they
                        // reach the database only through the record update near the end.
                        item.setIsVerify(ApplicationConfig.MARKET_KILL_ACTIVITY_ISVERIFY);
                        item.setVerifyTime(MXUtilsDateTime.getCurrentTimestamp());
                        OrderInfoData orderInfoData = db.getOrderInfoTable().findDataById(item.getOrderId());
                        if(orderInfoData == null){
                            CateDialogHelper.showToastDialog("数据异常,核销失败!",1);
                            return;
                        }
                        if (isNeedTable && tableData != null) {//外卖时选择不需要桌子不需要记录桌号
                            // Copies the floor id, table id and table name of the chosen table
                            // onto the order and saves the order before printing.
                            orderInfoData.setSubbranchFloorId(tableData.getFloorId());
                            orderInfoData.setTableId(tableData.getId());
                            orderInfoData.setTableName(tableData.getTableName());
                            db.getOrderInfoTable().update(orderInfoData);
                        }
                        ArrayList<OrderDetailData> orderDetailDatas = db.getOrderDetailTable().findDataListByOrderId(item.getOrderId());
                        if (orderInfoData != null && orderDetailDatas != null) {//打印
                            // Printing needs both the order and its detail list; without details
                            // nothing is printed, but verification still goes on.
                            CateAppManager.getInstance().getCatePrinterManager().printKillSplitOrder(orderInfoData, orderDetailDatas, "");
                        }
                        // Looks up the kill product by kill id and activity id and raises its
                        // verified count by one, e.g. 4 becomes 5. A missing row is skipped.
                        MarketSecondKillProductData marketSecondKillProductData = db.getMarketSecondKillProductTable()
                                .getMarketSecondKillProductDataByKidAid(item.getKillId(), item.getActivityId());
                        if (marketSecondKillProductData != null) {
                            marketSecondKillProductData.setVerifiedNum(marketSecondKillProductData.getVerifiedNum() + 1);
                            db.getMarketSecondKillProductTable().update(marketSecondKillProductData);
                        }
                        // The record is saved after the order, print and count steps; then a sync
                        // is triggered and the dialog closes.
                        db.getMarketSecondKillRecordTable().update(item);//更新
                        CateAppManager.getInstance().syncCurrentControl();//触发同步
                        close();
                    }
                });
    }

    @FXML
    public void onRefound() {
        //退款
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_anti_checkout")) {
            checkRefund();
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"), 1);
            OrderInfoData orderInfoData = new OrderInfoData();
            orderInfoData.setId(item.getOrderId());
            CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                    .initData("kill", "eat_anti_checkout", orderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_anti_checkout")) {
                                checkRefund();
                            } else {
                                CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"), 1);
                            }
                        }
                    });
        }
    }

    private void checkRefund() {
        //退款
        if (item.getStatus() == ApplicationConfig.MARKET_KILL_ACTIVITY_REFOUND) {//已退款
            CateDialogHelper.showToastDialog(rb.getString("tips_had_return"), 1);
            return;
        }
        if (currOrderInfoDataList != null) {
            currOrderInfoDataList.clear();
        }
        // The list now holds one entry, so get(0) below is this order. It may be null, which the
        // next check handles before the trade id is read.
        currOrderInfoDataList.add(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(item.getOrderId()));
        // Both the order row and its trade row must exist; otherwise a toast is shown and no
        // refund dialog opens.
        if (currOrderInfoDataList.get(0) == null || CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                .findDataById(currOrderInfoDataList.get(0).getTradeId()) == null) {
            CateDialogHelper.showToastDialog("数据异常，请查看数据是否正确", 1);
            return;
        }
        //退款 (原路退回)
        CateDialogHelper.showDialog(ChooseRefundMethod.class, getDialog())
                .setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                    // The refund-method dialog is shown with the trade's detail list and zero
                    // minus the payable amount, e.g. payable 15.50 is passed as -15.50. This
                    // callback runs with the pay model picked there.
                    @Override
                    public void onListening(PayModelData payModelData) {
                        //kill 退单
                        ArrayList<OrderDetailData> data = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable()
                                .findDataListByOrderId(item.getOrderId());
                        // Marks every detail line for full cancellation, e.g. count 3 sets
                        // applyCancelCount 3, so the void covers the whole order.
                        for (OrderDetailData orderDetailData : data) {
                            orderDetailData.setApplyCancelCount(orderDetailData.getCount());
                        }
                        // The edited details are attached to the order inside
                        // currOrderInfoDataList, which the checkout data then carries.
                        currOrderInfoDataList.get(0).setOrderDetailDatas(data);

                        VoidCheckoutData checkoutData = new VoidCheckoutData();
                        checkoutData.setOrderInfoDatas(currOrderInfoDataList);
                        // Fixed values for a plain full refund: no coupon, a discount of 100, and
                        // zero for every privilege and for the should-amount.
                        checkoutData.setCouponType(1);//不优惠券
                        checkoutData.setCurDiscount(MXUtilsBigDecimal.getBigDecimal("100"));
                        // allAmount is computed from a detail list loaded again from the table,
                        // not from the data list edited above.
                        checkoutData.setAllAmount(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable()
                                .findDataListByOrderId(item.getOrderId())));//原来的订单总金额
                        checkoutData.setDiscountPrivilege(MXUtilsBigDecimal.getBigDecimal("0"));//优惠的金额
                        checkoutData.setCouponPrivilege(MXUtilsBigDecimal.getBigDecimal("0"));//优惠券的金额
                        checkoutData.setMaLingPrivilege(MXUtilsBigDecimal.getBigDecimal("0"));//优惠的抹零金额
                        checkoutData.setShouldAmount(MXUtilsBigDecimal.getBigDecimal("0"));//去掉优惠券后的总金额

                        //下面是原路退回
                        //退款

                        ArrayList<OrderTradeDetailData> orderTrades = CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId());
                        // Sums every trade detail of the trade, e.g. 12.00 + 3.50 gives 15.50, into
                        // one "wx" trade detail for checkout. The loop also sets each loaded
                        // detail's payType to "wx".
                        BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        ArrayList<OrderTradeDetailData> orderTradeDetails = new ArrayList<>();
                        OrderTradeDetailData orderTradeDetail = new OrderTradeDetailData();
                        for (OrderTradeDetailData orderTradeDetailData : orderTrades
                        ) {
                            orderTradeDetailData.setPayType("wx");//微信支付类型
                            allPayAmount = allPayAmount.add(orderTradeDetailData.getAmount());
                            orderTradeDetail.setAmount(allPayAmount);
                            orderTradeDetail.setPayType("wx");//微信支付类型
                        }
                        // With no trade details, the list stays empty and allPayAmount stays zero.
                        if (!orderTrades.isEmpty()) {
                            orderTradeDetails.add(orderTradeDetail);
                        }

                        checkoutData.setTradeDetailDatas(orderTradeDetails);//支付的金额的详情列表
                        checkoutData.setAllPayAmount(allPayAmount);//实际支付金额
                        checkoutData.setChangeAmount(MXUtilsBigDecimal.getBigDecimal("0"));//找回的金额
                        checkoutData.setReceipt(false);//是否是开票的
                        checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
                        // The paid amount and the refund amount come from the trade row: its paid
                        // amount and its payable amount. The payable amount is the same figure the
                        // refund-method dialog showed negated.
                        checkoutData.setPaidAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()).getPaidAmount());
                        checkoutData.setRefundAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()).getPayableAmount());

                        checkoutData.setPayModelData(payModelData);
                        // goCheckoutWithRefund only schedules the checkout on a cached thread, so
                        // the record is marked refunded, saved and synced without waiting for the
                        // checkout result.
                        goCheckoutWithRefund(checkoutData);
                        item.setStatus(ApplicationConfig.MARKET_KILL_ACTIVITY_REFOUND);
                        CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().update(item);
                        CateAppManager.getInstance().syncCurrentControl();//触发同步
                        close();
                    }
                })
                .show(
                        CateAppManager.getInstance().getCateTableManager().getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId())
                        , MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(CateAppManager.getInstance().getCateTableManager()
                                .getOrderTradeTable().findDataById(currOrderInfoDataList.get(0).getTradeId()).getPayableAmount()))
                );
    }

    /**
     * Runs the restaurant worker's checkOut on a cached thread and returns at once; its outcome is
     * not passed back to this dialog.
     */
    private void goCheckoutWithRefund(VoidCheckoutData checkoutData) {
        //退款
        MXThreadManager.executeCached(() -> {
            CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, false, "", true);
        });
    }

}
