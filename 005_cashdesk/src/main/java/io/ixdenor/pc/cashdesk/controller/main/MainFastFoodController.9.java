package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaidInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

public class MainFastFoodController extends MXController {

    @FXML
    private TextField tfProductSearch;
    private ArrayList<ProductData> flowCellList;


    //当前选中订单明细行
    private OrderDetailData curOrderDetailData = null;
    //当前订单
    private OrderInfoData curOrderInfoData;
    private ArrayList<OrderInfoData> orderInfoDatas;
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;


    //订单列表选择
    @FXML
    private ListView<OrderDetailData> lvProduct;

    @FXML
    private Label lbOrderNum;
    @FXML
    private Label lbOrderCount;
    @FXML
    private Label lbOrderAmount;

    /**
     * Entered payment amounts, keyed by payment type code.
     */
    private HashMap<String, BigDecimal> paidDataMap;
    private PayModelData curPayModelData = null;
    @FXML
    private LabelTextFieldImagePane lfPayment;

    //重新支付
    private boolean isRecheckout = false;
    private MemberInfoData payMember;
    private PaidInfoData curPaidInfo;

    @FXML
    private HBox hboxReCheckout;
    @FXML
    private CheckBox chbRePay;
    //旧支付总额
    private BigDecimal havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Paid total restored when re-pay is unchecked.
     */
    private BigDecimal havePaidTemp = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private Button btnClearPayModel;


    private void goCheckout(final VoidCheckoutData checkoutData) {
        // With the choose-printer switch on, checkout starts only after a printer is picked in the
        // dialog. Otherwise an empty printer address is passed.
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
        // Checkout runs on a pooled background thread, so the failure toast is posted to the FX
        // thread with Platform.runLater.
        MXThreadManager.executeCached(new Runnable() {
            @Override
            public void run() {
                OrderInfoData orderInfoData = CateAppManager.getInstance().getRestaurantWorker().fastFoodCheckout(checkoutData, printerIp, true, true, true, true);
                // A null order means this order was already checked out. afterCheckout still runs
                // in both cases.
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

    @MXRunOnFx
    private void afterCheckout() {
    }

    /**
     * Stores the amount under its payment code, replacing any earlier amount for the same code.
     * For wx, alipay and member_wallet the paid info is written to the current order, so
     * curOrderInfoData must be set. Each such call overwrites paidTradeId and unionRecordId, so
     * the last call wins.
     */
    public void addPayType(String code, BigDecimal amount, MemberInfoData memberData, long paidTradeId, long unionRecordId) {
        paidDataMap.put(code, amount);
        payMember = memberData;
        aboutPrice();
        if (code.equals("wx")) {
            if (curPaidInfo == null) {
                curPaidInfo = new PaidInfoData();
            }
            // Once an online or wallet payment is recorded, the payment checkbox is locked so it
            // cannot be toggled off.
            checkBoxPay.setDisable(true);
            curPaidInfo.setWxPaidAmount(amount);
            curPaidInfo.setPaidTradeId(paidTradeId);
            curPaidInfo.setUnionRecordId(unionRecordId);
            curOrderInfoData.setPaidInfo(JSON.toJSONString(curPaidInfo));
            db.getOrderInfoTable().update(curOrderInfoData);
        }
        // Alipay is recorded on the order only when the branch setting isUseAlipay is 1.
        if (code.equals("alipay") && cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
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
        selectOLdPayModel();
    }

    /**
     * 事件定制和数据加载
     */
    @Override
    protected void onControl() {

        // Removing each listener before adding it keeps a single registration if onControl runs
        // more than once on this controller.
        tfProductSearch.textProperty().removeListener(tfProductSearchChangeListener);
        tfProductSearch.textProperty().addListener(tfProductSearchChangeListener);
        lfPayment.getTextField().focusedProperty().removeListener(lfPaymentChangeListener);
        lfPayment.getTextField().focusedProperty().addListener(lfPaymentChangeListener);

        tfProductSearch.focusedProperty().removeListener(tfProductSearchFocusedListener);
        tfProductSearch.focusedProperty().addListener(tfProductSearchFocusedListener);
        tfProductSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    //回车点菜
                    if (tfProductSearch.getText().trim().isEmpty()) {
                        return;
                    }
                    // Enter adds a product only when the search leaves exactly one match. Blank
                    // text is ignored, and the field is cleared after adding.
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


        lvProduct.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
                if (newValue != null) {
                    // curOrderDetailData keeps the last non-null selection, so clearing the
                    // selection does not forget it.
                    curOrderDetailData = newValue;
                }
                if (lvProduct.getItems().size() > 0) {

                    int selectIndex = lvProduct.getSelectionModel().getSelectedIndex();
                    if (selectIndex >= 0) {
                        lvProduct.scrollTo(selectIndex);
                    }

                }
                // The dual panel gets -1 when nothing is selected.
                cateApp.getRestaurantWorker().dualPanelSelect(lvProduct.getSelectionModel().getSelectedIndex());
            }
        });
        // Any change to the order lines refreshes the totals at the bottom.
        lvProduct.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends OrderDetailData> c) {
                setBottom();
            }
        });

        // Rejected input is undone by writing oldValue back. That write fires this listener again
        // with the restored text, and the code below then reads the field's current text rather
        // than newValue. For example, "12.5" is kept, while "12.345" and "1000001" revert. Exactly
        // "1000000" passes, because only values greater than it revert.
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
                    // A payment type stays in paidDataMap only while its amount is above zero, so
                    // clearing the field or typing 0 drops that type from the totals.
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

        chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    // Re-pay needs the eat_re_checkout permission. Without it, another staff
                    // account must be verified and also hold that permission. Cancelling or
                    // failing that check unchecks the box again.
                    if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_re_checkout")) {
                        CateDialogHelper.showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！，是否继续进行？", new ConfirmController.ConfirmListener() {
                            @Override
                            public void onSubmit() {
                                // The re-checkout row is hidden only for orders with a nonzero
                                // trade id. Unchecking shows it again under the same condition.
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
                    // Unchecking re-pay restores the earlier paid total from havePaidTemp before
                    // prices are recomputed.
                    havePaid = havePaidTemp;
                    aboutPrice();
                }
            }
        });

        addObservable(db.getPayModelTable().getTableObservable(), (MXDataObserverFx) observable -> setPayment());
        addObservable(db.getSubbranchSettingTable().getTableObservable(), (MXDataObserverFx) observable -> {
            // A change to branch settings reloads the payment models and recomputes prices.
            setPayment();
            aboutPrice();
        });
        //增加产品监听
        addObservable(CateAppManager.getInstance().getCateTableManager().getProductTable().getTableObservable(), (MXDataObserverFx) observable -> initProductData());
        //增加优惠券监听
        addObservable(cateApp.getCateTableManager().getCouponTable().getTableObservable(), (MXDataObserverFx) observable -> showCouponData());

        checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                //清空支付信息
                clearPaymentDatas();
                aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
                aboutPrice();
                // The clear button shows only when the box is checked and at least one payment is
                // entered, and never while the box is disabled.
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
        havePaid = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Re-pay starts from zero already paid and reloads the order's stored paid info. Only
        // amounts above zero go back into paidDataMap.
        curPaidInfo = JSON.parseObject(curOrderInfoData.getPaidInfo(), PaidInfoData.class);

        if (curPaidInfo != null) {
            // Disabling before selecting matters. If setSelected changes the value, checkBoxPay's
            // listener runs at once, before the map is refilled below, and the disabled state
            // makes it keep the clear button hidden.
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
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderDetailData data : lvProduct.getItems()) {
            // Lines flagged isBackTemp are left out of the count, the amount and the dual-panel
            // data.
            if (!data.isBackTemp()) {
                detailDatas.add(data);
            }
        }
        int orderCount = 0;
        for (OrderDetailData data : detailDatas) {
            // Only lines with packageId 0 are counted as items, while the amount includes every
            // kept line. For example, two plain lines plus one line with packageId 5 show "共2项"
            // with all three amounts summed.
            if (data.getPackageId() == 0) {
                orderCount++;
            }
        }
        // The earlier selection is restored only if that line is still among the kept lines.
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
        // The dual panel always receives a one-element list, which holds null when there is no
        // current order.
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas, "", curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(), detailDatas);
    }


    @Override
    public void refresh() {
        lvProduct.refresh();
        setBottom();
    }

    private ChangeListener<String> tfProductSearchChangeListener = null;
    private ChangeListener<Boolean> lfPaymentChangeListener = null;
    private ChangeListener<Boolean> tfProductSearchFocusedListener = null;
}
