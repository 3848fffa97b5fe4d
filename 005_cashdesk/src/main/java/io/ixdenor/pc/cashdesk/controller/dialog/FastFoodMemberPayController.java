/*
 * Runs a member-wallet payment dialog for a fast-food order. The cashier finds a member by phone
 * or card-number search, a 10-character card swipe, a numeric barcode or a signed QR code, and
 * each path sends a query through the "server" socket client. The member found comes back through
 * the public methods initMemberInfoData, swipingCardPay, scanCodeSucceed or scanCodeFail. Once a
 * member is known, marketDiscount may recompute payAmount. goCheckout then checks the balance,
 * reports through FastFoodMemberPayLintener and closes the dialog. The 8-argument
 * initMemberInfoData and the listener setter must be called before a member arrives, because the
 * discount code reads orderInfoDatas and goCheckout calls the listener without a null check.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionGetMemberByBarcode;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FastFoodMemberPayController extends MXDialogController {

    /**
     * Pane identifier for this dialog; it is public, static and not final, so every instance
     * shares it.
     */
    public static String PANE_NAME = "dialog/fast_food_member_pay";
    @FXML
    private Label lbAmount;
    @FXML
    private Label lbMemberCoupon;
    @FXML
    private Button btnScan;
    @FXML
    private Button btnSwipingCard;
    @FXML
    private Button btnSearch;
    @FXML
    private Button btnPay;
    @FXML
    private TextField tfScan;
    @FXML
    private TextField tfSwiping;
    @FXML
    private MXFieldInteger tfPhone;
    @FXML
    private MXFieldInteger tfNumber;

    // 查找到的会员数据
    private MemberInfoData memberInfoData = null;
    @FXML
    private Label lbName;
    @FXML
    private Label lbBalance;
    @FXML
    private Label lbPoint;

    /**
     * Label texts captured once in onCreate and then used as String.format templates with one
     * argument, so clearing or filling a label never loses its original wording.
     */
    private String lbNameText;
    private String lbBalanceText;
    private String lbPointText;
    /**
     * Last text collected by eventHandler; scan() and its helpers read it.
     */
    private String barCode = null;

    // 混合支付(是否有其它支付方式)
    private boolean isHybridPay = false;

    /**
     * Module key passed unchanged to findUsefulMarketDiscount to select which market discounts
     * apply.
     */
    private String moduleKey = "";

    /**
     * Orders being paid; marketDiscount takes freight, booking amount and lowest difference from
     * the first element only, so the list must not be empty when that path runs.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    // 支付金额
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 其它优惠金额
    private BigDecimal otherPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Dialog-level discount as a percentage: 100 means no discount, and 90 becomes 0.9 after the
     * division by 100 in marketDiscount.
     */
    private BigDecimal discount = MXUtilsBigDecimal.getBigDecimal("100");

    /**
     * Listener instances are built once in onCreate, added in onStartRepeat and removed in
     * removeAllListener; keeping these references lets removeListener find the same objects.
     */
    private ChangeListener<String> tfPhoneTextListener = null;
    private ChangeListener<String> tfNumberTextListener = null;
    private ChangeListener<String> tfSwipingTextListener = null;
    private ChangeListener<Boolean> tfScanFocusedListener = null;
    private ChangeListener<Boolean> tfSwipingFocusedListener = null;

    /**
     * True when the caller passed a member to initMemberInfoData; the payment paths then skip
     * marketDiscount and check out with the caller's payAmount and a discount of 1.
     */
    private boolean isUseMarket = false;
    /**
     * When true, the caller has already chosen member payment: buttons are disabled, the scan and
     * swipe fields are hidden, and Enter does not search.
     */
    private boolean isMemberPay = false;

    private FastFoodMemberPayLintener listener = null;
    /**
     * Time in milliseconds of the last accepted scan, used by scan() for its two-second throttle.
     */
    private long currentTime = 0L;
    /**
     * Key filter that gathers scanner input; it is attached to the dialog only while tfScan has
     * focus.
     */
    private MixunEventHandler eventHandler;

    /**
     * Captures the label templates before any later format call overwrites them, and builds the
     * listeners without attaching them.
     */
    @Override
    protected void onCreate() {
        lbNameText = lbName.getText();
        lbBalanceText = lbBalance.getText();
        lbPointText = lbPoint.getText();

        //扫会员支付的输入框Listener
        tfScanFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // On focus gain the dialog-wide filter is installed so scanner keystrokes reach
                // eventHandler; it is removed on focus loss so that ordinary typing in other
                // fields never triggers a scan.
                if (newValue) {
                    btnScan.setText("请扫客户微信会员付款码");
                    btnScan.getStyleClass().add("button-succeed");
                    if (getDialog() != null)
                        getDialog().addEventFilter(InputEvent.ANY, eventHandler);
                } else {
                    btnScan.setText("点我\n扫会员二维码支付");
                    btnScan.getStyleClass().removeAll("button-succeed");
                    if (getDialog() != null)
                        getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                }
            }
        };
        //刷卡支付的输入框Listener
        tfSwipingFocusedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    btnSwipingCard.setText("请读卡");
                    btnSwipingCard.getStyleClass().add("button-succeed");
                } else {
                    btnSwipingCard.setText("请点击本区域后刷卡");
                    btnSwipingCard.getStyleClass().removeAll("button-succeed");
                }
            }
        };
        //手机号码Listener
        tfPhoneTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // Caps the phone field at 11 characters by restoring the previous value; a
                    // 12th digit typed after "13800001111" leaves the field at those 11 digits.
                    if (newValue.length() > 11) {
                        tfPhone.setText(oldValue);
                    }
                }
            }
        };
        //会员编号Listener
        tfNumberTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // Same cap for the member number, at 20 characters.
                    if (newValue.length() > 20) {
                        tfNumber.setText(oldValue);
                    }
                }
            }
        };
        //刷卡号码Listener
        tfSwipingTextListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // A card reader is taken to be finished once exactly 10 characters are in the
                    // field, and that value is sent as a chip-number query. Nothing is sent when
                    // no worker is connected.
                    if (newValue.length() == 10) {
                        ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                        actionQueryMemberExactly.getSearch().setChipNumber(newValue);
                        if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                            MixunSocketMain.getInstance().getClient("server").getWorker()
                                    .writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY)
                                            .setData(actionQueryMemberExactly));
                        }
                        // The clear is deferred, so the text property is not changed while its own
                        // listener is still running; the clear fires this listener again with an
                        // empty string, which sends nothing.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                tfSwiping.setText("");
                            }
                        });
                    }
                }
            }
        };

    }

    @Override
    protected void onControl() {
        // Enter in either input field runs the same search as the search button, except in
        // isMemberPay mode.
        tfNumber.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    if (!isMemberPay) {
                        onSearch();
                    }
                }
            }
        });
        tfPhone.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    if (!isMemberPay) {
                        onSearch();
                    }
                }
            }
        });
    }

    protected void onStart() {
        // isEnd receives the text the scanner produced; blank input is ignored, so a stray key
        // does not start a lookup.
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String text) {
                //扫码内容不为空时处理
                if (!text.trim().isEmpty()) {
                    barCode = text;
                    scan();
                }
            }
        };
    }

    /**
     * Resets inputs and labels each time the dialog is shown, then attaches the listeners. Every
     * exit path calls removeAllListener, so a later showing does not stack duplicate listeners.
     * The fields are cleared before the swipe listener is added, so the clear sends no query.
     */
    @Override
    protected void onStartRepeat() {
        tfPhone.clear();
        tfNumber.clear();
        tfSwiping.clear();
        tfScan.clear();
        lbName.setText(String.format(lbNameText, ""));
        lbBalance.setText(String.format(lbBalanceText, ""));
        lbPoint.setText(String.format(lbPointText, ""));
        lbMemberCoupon.setText("");
        tfSwiping.textProperty().addListener(tfSwipingTextListener);
        tfScan.focusedProperty().addListener(tfScanFocusedListener);
        tfSwiping.focusedProperty().addListener(tfSwipingFocusedListener);
        tfNumber.textProperty().addListener(tfNumberTextListener);
        tfPhone.textProperty().addListener(tfPhoneTextListener);
        tfPhone.requestFocus();

        btnSwipingCard.setText("请点击本区域后刷卡");
        btnSwipingCard.getStyleClass().removeAll("button-succeed");
        btnScan.setText("点我\n扫会员二维码支付");
        btnScan.getStyleClass().removeAll("button-succeed");

        // The scan filter is dropped here; it comes back only when tfScan gains focus.
        if (getDialog() != null)
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
    }

    /**
     * Detaches everything onStartRepeat attached plus the scan filter; it runs on every path that
     * closes the dialog.
     */
    private void removeAllListener() {
        if (getDialog() != null)
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        tfSwiping.textProperty().removeListener(tfSwipingTextListener);
        tfScan.focusedProperty().removeListener(tfScanFocusedListener);
        tfSwiping.focusedProperty().removeListener(tfSwipingFocusedListener);
        tfNumber.textProperty().removeListener(tfNumberTextListener);
        tfPhone.textProperty().removeListener(tfPhoneTextListener);
    }

    /**
     * Stores the payment context and shows the amount, for example 12.5 shown as "会员支付：￥12.50".
     * The stored member is reset first; a member passed in here is shown through the one-argument
     * overload and sets isUseMarket. Returns this so calls can be chained.
     */
    public FastFoodMemberPayController initMemberInfoData(BigDecimal payAmount, boolean isHybridPay, String moduleKey,
                                                          ArrayList<OrderInfoData> orderInfoDatas, BigDecimal discountPrivilege, MemberInfoData memberInfoData, boolean isMemberPay, BigDecimal discount) {
        this.memberInfoData = null;
        this.payAmount = payAmount;
        this.isHybridPay = isHybridPay;
        this.moduleKey = moduleKey;
        this.orderInfoDatas = orderInfoDatas;
        this.otherPrivilege = discountPrivilege;
        this.discount = discount;
        this.isMemberPay = isMemberPay;

        lbAmount.setText(String.format("会员支付：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(payAmount)));

        // The parameter shadows the field; the field was nulled above and is set again only if the
        // overload below accepts the member.
        if (memberInfoData != null) {
            isUseMarket = true;
            initMemberInfoData(memberInfoData);
        } else {
            isUseMarket = false;
            initMemberInfoData(null);
        }

        // In isMemberPay mode the dialog only displays the preset member, and every lookup and pay
        // control is disabled or hidden.
        btnScan.setDisable(isMemberPay);
        btnSwipingCard.setDisable(isMemberPay);
        btnSearch.setDisable(isMemberPay);
        btnPay.setDisable(isMemberPay);

        tfScan.setVisible(!isMemberPay);
        tfScan.setManaged(!isMemberPay);
        tfSwiping.setManaged(!isMemberPay);
        tfSwiping.setVisible(!isMemberPay);

        return this;
    }

    /**
     * Shows a member's name, balance and points, and previews the market discount. A null member
     * clears the labels. A card reported lost raises a toast and returns without storing the
     * member, so onPay still reports that no member was found.
     */
    public void initMemberInfoData(MemberInfoData memberInfoData) {

        if (memberInfoData != null) {

            if (memberInfoData.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS) {
                CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }

            this.memberInfoData = memberInfoData;
            lbName.setText(String.format(lbNameText, memberInfoData.getName()));
            lbBalance.setText(String.format(lbBalanceText,
                    String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount()))));
            lbPoint.setText(String.format(lbPointText, MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint())));

            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            // Collects all item details and adds up discount base amounts; orders that are null,
            // or have null details, add to neither.
            for (OrderInfoData orderInfoData : orderInfoDatas) {
                if (orderInfoData != null) {
                    if (orderInfoData.getOrderDetailDatas() != null) {
                        orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
                        orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
                    }
                }
            }

            MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                    orderDiscountBaseAmount, memberInfoData.getMemberLevelId(), moduleKey, "member_wallet",
                    orderDeitalList);

            if (marketDiscountData != null) {
                // The discount rate is multiplied by 10 for display, so a rate of 0.8 is shown as
                // "8" 折, together with the minimum spend to 2 decimals.
                lbMemberCoupon.setText(String.format("使用会员支付可享受%s折优惠(最低消费%s元)", MXUtilsBigDecimal
                        .bigDecimal2String_0(marketDiscountData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10"))), MXUtilsBigDecimal
                        .bigDecimal2String_2(marketDiscountData.getLimitLeastCost())));
            } else {
                lbMemberCoupon.setText("无");
            }
        } else {
            this.memberInfoData = null;
            lbName.setText(String.format(lbNameText, ""));
            lbBalance.setText(String.format(lbBalanceText, ""));
            lbPoint.setText(String.format(lbPointText, ""));
            lbMemberCoupon.setText("");
        }
    }


    /**
     * Handles a member found by a card swipe. It stores the member and cancels the "fastVerify"
     * timeout. A card reported lost is reported as a cancel with all nulls and closes the dialog;
     * otherwise it checks out directly or goes through the discount confirmation.
     */
    public void swipingCardPay(MemberInfoData memberInfoData) {
        if (memberInfoData != null) {
            this.memberInfoData = memberInfoData;
            MXThreadManager.cancelScheduledTask("fastVerify");
            if (memberInfoData.getCardStatus()==ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS){
                CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                if (listener != null) {
                    listener.onFastFoodListener(null, null, null, false);
                }
                removeAllListener();
                close();
                return;
            }
            // With a hybrid payment or a caller-supplied member, payAmount is kept as given and
            // the member discount reported is 1.
            if (isHybridPay || isUseMarket) {
                goCheckout(memberInfoData, MXUtilsBigDecimal.getBigDecimal("1"));
            } else {
                marketDiscount();
            }
        }
    }

    /**
     * 扫描转码成功
     */
    public void scanCodeSucceed(MemberInfoData memberInfoData) {
        // A null member is reported to the listener the same way as a cancel, with all nulls and
        // false.
        if (memberInfoData == null) {
            CateDialogHelper.showToastDialog("会员数据异常，请重新支付", 1);
            if (listener != null) {
                listener.onFastFoodListener(null, null, null, false);
            }
            removeAllListener();
            close();
            return;
        }
        this.memberInfoData = memberInfoData;
        // Closes the pending verification dialog opened by barCodePay or checkMemberScanPay before
        // going on.
        if (MXController.getController(MemberPayVerifyController.class) != null) {
            if (MXController.getController(MemberPayVerifyController.class).isShowing()) {
                MXController.getController(MemberPayVerifyController.class).close();
            }
        }
        MXThreadManager.cancelScheduledTask("fastVerify");
        if (memberInfoData.getCardStatus()==ApplicationConfig.MEMBER_CARD_STATUS_REPORT_LOSS){
            CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
            if (listener != null) {
                listener.onFastFoodListener(null, null, null, false);
            }
            removeAllListener();
            close();
            return;
        }
        if (isHybridPay || isUseMarket) {
            goCheckout(memberInfoData, MXUtilsBigDecimal.getBigDecimal("1"));
        } else {
            marketDiscount();
        }
    }

    /**
     * Recomputes payAmount for the current member from the order lines, not from the value passed
     * in. Example: line total 100, otherPrivilege 5, and freight, booking and lowest difference
     * all 0 give 95.00. The discount and service charge are then applied.
     */
    private void marketDiscount() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        BigDecimal orderDiscountBaseAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

        for (OrderInfoData orderInfoData : orderInfoDatas) {
            if (orderInfoData != null) {
                if (orderInfoData.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
                    orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());

                    allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
                }
            }
        }

        // Dividing by 1 at scale 2 with HALF_UP only rounds, so 95.005 becomes 95.01.
        payAmount = allAmount.subtract(otherPrivilege)
                .add(orderInfoDatas.get(0).getFreight())
                .add(orderInfoDatas.get(0).getBookingAmount())
                .add(orderInfoDatas.get(0).getLowestDifference())
                .divide(MXUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);

        BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        final MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker()
                .findUsefulMarketDiscount(orderDiscountBaseAmount, memberInfoData.getMemberLevelId(), moduleKey,
                        "member_wallet", orderDeitalList);
        // A market discount is applied only when its real discount amount is strictly positive
        // (compareTo returns 1).
        if (marketDiscountData != null && marketDiscountData.getRealDiscountAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            //有会员优惠 动态计算折扣
            BigDecimal allDiscount = discount.multiply(marketDiscountData.getDiscount()).divide(MXUtilsBigDecimal.getBigDecimal("100"));
            //计算出最终折扣优惠金额
            discountPrivilege = orderDiscountBaseAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2, BigDecimal.ROUND_HALF_UP);
            // The service charge is worked out after the discount, from the line total, the
            // tea/seat amount and the privilege, then added while the privilege is taken off.
            serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
            payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);
            // The cashier confirms the discounted amount. Submit checks out with the market rate
            // as the member discount; cancel reports all nulls, detaches listeners, cancels the
            // timeout and closes.
            CateDialogHelper.showConfirmDialog(getDialog(), String.format("该会员享受%s折优惠，应付金额为%s元，是否继续支付？",
                    MXUtilsBigDecimal.bigDecimal2String_0(marketDiscountData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10"))),
                    MXUtilsBigDecimal.bigDecimal2String_2(payAmount)),
                    new ConfirmController.ConfirmListener() {
                        @Override
                        public void onSubmit() {
                            goCheckout(memberInfoData, marketDiscountData.getDiscount());
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null) {
                                listener.onFastFoodListener(null, null, null, false);
                            }
                            removeAllListener();
                            MXThreadManager.cancelScheduledTask("fastVerify");
                            FastFoodMemberPayController.this.close();
                        }
                    }
            );
        } else {
            // 无会员优惠

            //计算初始折扣
            BigDecimal allDiscount = discount.divide(MXUtilsBigDecimal.getBigDecimal("100"));
            //计算出最终折扣优惠金额
            discountPrivilege = orderDiscountBaseAmount.multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount)).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Without a market discount, only the dialog discount applies: 90 gives 0.9, so a base
            // of 100 gives a privilege of 10.00. Checkout follows at once with a member discount
            // of 1.
            serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
            payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);
            goCheckout(memberInfoData, MXUtilsBigDecimal.getBigDecimal("1"));
        }

    }

    /**
     * 判断余额是否足够
     */
    private void goCheckout(MemberInfoData memberInfoData, BigDecimal memberDiscount) {
        removeAllListener();
        MXThreadManager.cancelScheduledTask("fastVerify");
        if (memberInfoData.getRemainAmount().compareTo(payAmount) == -1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
            listener.onFastFoodListener(memberInfoData, payAmount, memberDiscount, false);
            close();
            return;
        }
        listener.onFastFoodListener(memberInfoData, payAmount, memberDiscount, true);
        close();
    }


    /**
     * 请扫二维码
     */
    private void scan() {
        //距上次扫码不足两秒视为扫码过于频繁
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            // Chinese characters in the scanned text mean the scanner typed through a Chinese
            // input method, so the cashier is told to switch input method. All-digit codes go to
            // the barcode lookup, and anything else is parsed as a member QR code.
            if (isContainChinese(barCode)) {
                Platform.runLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.showWaringDialog(getDialog(), "由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                                barCode = "";
                            }
                        }
                );

            } else {
                if (barCode.matches("[0-9]*")) {
                    barCodePay(barCode);
                } else {
                    checkMemberScanPay(barCode);
                }
            }
        } else {
            CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
        }

    }

    /**
     * 检查字符串是否包含中文
     * 不能校验中文标点符号
     *
     * @param str 待校验字符串
     * @return 是否包含中文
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
     * @param barCode 请求二维码支付
     */
    private void barCodePay(String barCode) {

        ActionGetMemberByBarcode actionGetMemberByBarcode = new ActionGetMemberByBarcode();
        actionGetMemberByBarcode.setBarcode(barCode);
        if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
                    new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY_BARCODE).setData(actionGetMemberByBarcode));
        }
        final MemberPayVerifyController controller = CateDialogHelper.showDialog(MemberPayVerifyController.class,
                getDialog());
        MXThreadManager.scheduleWithFixedDelayCancelOld(30000L, 1000L, () -> {
            Platform.runLater(() -> {
                if (controller.isShowing()) {
                    CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                    controller.close();
                    MXThreadManager.cancelScheduledTask("fastVerify");
                }
            });
        }, "fastVerify");
    }


    /**
     * 扫描-会员-验证卡
     */
    private void checkMemberScanPay(String code) {
        String state = codeIsPass(code);
        if (state.isEmpty()) {
            String[] split = code.split("&");
            String mId = split[0];

            mId = mId.substring(mId.indexOf("=") + 1, mId.length());

            try {
                long memberId = Long.valueOf(mId);
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(memberId));

                if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker()
                            .writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY)
                                    .setData(actionQueryMemberExactly));
                }

                final MemberPayVerifyController controller = CateDialogHelper.showDialog(MemberPayVerifyController.class,
                        getDialog());
                MXThreadManager.scheduleWithFixedDelayCancelOld(30000L, 1000L, () -> {
                    Platform.runLater(() -> {
                        if (controller.isShowing()) {
                            CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                            controller.close();
                            MXThreadManager.cancelScheduledTask("fastVerify");
                        }
                    });
                }, "fastVerify");
            } catch (NumberFormatException e) {
                CateDialogHelper.showToastDialog("二维码无效，请重扫！", 2);
            }
        } else {
            CateDialogHelper.showToastDialog(state, 2);
        }
        tfScan.setText("");
        tfScan.requestFocus();
    }


    /**
     * 扫描-会员-检查条码
     */
    private String codeIsPass(String code) {
        String[] split = code.split("&");
        //判断是否是用户的二维码，不是就直接返回
        if (split == null || split.length != 3) {
            //无效的二维码，请重扫
            return "无效的二维码，请重扫！";
        }
        String mId = "";
        String cTime = "";
        String md5 = "";

        mId = split[0];
        cTime = split[1];
        md5 = split[2];

        //判断是否包含有=号
        if (!(mId.contains("=")) || !(cTime.contains("=")) || !(md5.contains("="))) {
            return "无效的二维码，请重扫！";
        }

        // Each value must be non-empty, meaning "=" cannot be the last character of its part.
        if (mId.length() > (mId.indexOf("=") + 1)
                && cTime.length() > (cTime.indexOf("=") + 1)
                && md5.length() > (md5.indexOf("=") + 1)) {

            mId = mId.substring(mId.indexOf("=") + 1, mId.length());
            cTime = cTime.substring(cTime.indexOf("=") + 1, cTime.length());
            md5 = md5.substring(md5.indexOf("=") + 1, md5.length());

            //判断MD5是否正常
            if (!(md5.equals(MXUtilsMD5.getMD5Code(mId + cTime + "SALT_PLACEHOLDER")))) {
                //无效的二维码，请重扫
                return "无效的二维码，请重扫！";
            } else {
                try {
                    long nowTime = Long.valueOf(cTime);
                    // A code more than 5×60×1000 ms (five minutes) old is rejected as a timeout; a
                    // time that is not a number falls to the invalid-code message.
                    if (System.currentTimeMillis() - nowTime * 1000 > 5 * 60 * 1000) {
                        //二维码生成时间超过五分钟视为超时
                        return "支付超时，请客户刷新二维码信息！或者检查收银系统时间！";
                    } else {
                        return "";
                    }
                } catch (NumberFormatException e) {
                    //无效的二维码，请重扫
                    return "无效的二维码，请重扫！";
                }

            }
        } else {
            //无效的二维码，请重扫
            return "无效的二维码，请重扫！";

        }
    }

    /**
     * Handles a failed lookup: closes the verification dialog with a toast if it is showing, and
     * stops the timeout; the payment dialog itself stays open.
     */
    public void scanCodeFail() {
        if (MXController.getController(MemberPayVerifyController.class) != null) {
            if (MXController.getController(MemberPayVerifyController.class).isShowing()) {
                CateDialogHelper.showToastDialog("验证失败，请重新扫客户支付码", 1);
                MXController.getController(MemberPayVerifyController.class).close();
            }
        }
        MXThreadManager.cancelScheduledTask("fastVerify");
    }


    /**
     * Cancel button; reports a cancel with all nulls, and does nothing when the dialog is not
     * attached.
     */
    @FXML
    public void onClose() {
        if (getDialog() != null) {
            removeAllListener();
            MXThreadManager.cancelScheduledTask("fastVerify");
            if (listener != null) {
                listener.onFastFoodListener(null, null, null, false);
            }
            close();
        }
    }

    /**
     * Focusing tfScan triggers tfScanFocusedListener, which installs the scanner filter and
     * highlights the button.
     */
    @FXML
    public void onScan() {
        tfScan.requestFocus();
        tfScan.clear();
    }

    @FXML
    public void onSwiping() {
        tfSwiping.requestFocus();
        tfSwiping.clear();
    }

    /**
     * Sends the phone and/or card number, trimmed; both are sent when both are filled. Nothing is
     * sent when no worker is connected.
     */
    @FXML
    public void onSearch() {
        if (tfNumber.getText().isEmpty() && tfPhone.getText().isEmpty()) {
            CateDialogHelper.showToastDialog("手机号码或会员编号不能为空，请输入。", 1);
            return;
        }

        ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
        if (!tfPhone.getText().isEmpty()) {
            actionQueryMemberExactly.getSearch().setPhone(tfPhone.getText().trim());
        }
        if (!tfNumber.getText().isEmpty()) {
            actionQueryMemberExactly.getSearch().setCardNumber(tfNumber.getText().trim());
        }

        if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
            MixunSocketMain.getInstance().getClient("server").getWorker()
                    .writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY)
                            .setData(actionQueryMemberExactly));
        }
    }

    /**
     * Opens the member payment confirmation with the current payAmount; when that dialog confirms
     * with isClose, this follows the same checkout branch as the swipe and scan paths.
     */
    @FXML
    public void onPay() {
        if (memberInfoData == null) {
            CateDialogHelper.showToastDialog("请先查找会员", 1);
            return;
        }
        CateDialogHelper.showDialog(MemberPayController.class, getDialog()).initMemberInfoData(memberInfoData, payAmount,
                false).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
            @Override
            public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                if (isClose) {
                    if (isHybridPay || isUseMarket) {
                        goCheckout(memberInfoData, MXUtilsBigDecimal.getBigDecimal("1"));
                    } else {
                        marketDiscount();
                    }
                }
            }
        });
    }

    /**
     * Result callback: all nulls with false means cancel, a lost card or bad data; a member and
     * amount with false means too little balance; true means the balance covers payAmount.
     */
    public interface FastFoodMemberPayLintener {

        public abstract void onFastFoodListener(MemberInfoData memberInfoData, BigDecimal payAmount, BigDecimal memberDiscount,
                                                boolean isClose);

    }

    /**
     * Must be set before any checkout, since goCheckout calls the listener without a null check.
     */
    public void setScanMemberPaySuccessLintener(FastFoodMemberPayLintener listener) {
        this.listener = listener;
    }


}
