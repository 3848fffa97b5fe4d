/*
 * Shows a coupon verification dialog. initData fills the card, usage-rule and member labels from a
 * CardInfoData, works out whether the coupon can be used now, and for gift coupons lists the
 * products that can be exchanged. The click handler built in onCreate keeps at most one product
 * cell selected. onConfirm closes the dialog and opens a confirmation dialog. On submit it passes
 * a cash amount, a discount or the chosen product to the VerifyConfirmListener, according to the
 * card type. initData must run before a confirm that has a listener, because that path reads
 * curCouponData.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.flowcell.CouponProductCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.cashdesk.model.table.GiftProduct;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.UseTimeData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

public class VerifyCouponsController extends MXDialogController {

    public static String PANE_NAME = "dialog/verify_coupons";

    @FXML
    private Label lbCardMain; // 卡片数值

    @FXML
    private Label lbCardType; // 卡片类型

    @FXML
    private Label lbCardTitle; // 卡片标题

    @FXML
    private Label lbCardKeyWord; // 卡片描述

    @FXML
    private Label lbCardCode;

    @FXML
    private Label lbVerifyStatus; //核销状态

    @FXML
    private Label lbVerifyAble; //是否符合

    @FXML
    private Label lbChooseProduct; //是否有商品选择

    @FXML
    private Label lbDetailOne;

    @FXML
    private Label lbDetailTwo;

    @FXML
    private Label lbDetailThree;

    @FXML
    private Label lbDetailFour;

    @FXML
    private Label lbNickName;

    @FXML
    private Label lbLevel;

    @FXML
    private Label lbSex;

    @FXML
    private Label lbBirthday;

    @FXML
    private Label lbPhone;

    @FXML
    private Label lbMemberNum;

    @FXML
    private Label lbWxNumber;

    @FXML
    private Label lbWalletAmount;

    @FXML
    private Label lbMemberPoint;

    @FXML
    private Button buttonConfirm;

    @FXML
    private ScrollPane sl_product;

    @FXML
    private FlowPane flowProduct;

    /**
     * Builds one coupon product cell per ProductData inside flowProduct. curProduceCellcontroller
     * is the cell the user clicked, or null while nothing is chosen.
     */
    private MXPaneCellManager<ProductData> productFlowManager;
    private CouponProductCellController curProduceCellcontroller;

    /**
     * Starts true, and only the checks in initData clear it, apart from the module match that sets
     * its first value. It decides whether the confirm button is shown.
     */
    private boolean isUseful = true;

    private VerifyConfirmListener verifyConfirmListener;

    /**
     * Set by initData. Later read by onConfirm and its submit callback to choose what is passed to
     * the listener.
     */
    private CardInfoData curCouponData;

    @Override
    protected void onCreate() {
        sl_product.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        flowProduct.setOrientation(Orientation.HORIZONTAL);
        // Unselects the previous cell before selecting the clicked one, so only one cell looks
        // selected. The cast expects each cell node's user data to hold its
        // CouponProductCellController.
        productFlowManager = new MXPaneCellManager<ProductData>(flowProduct, "flowcell/coupon_product_flow_cell", mouseEvent -> {
            if (curProduceCellcontroller != null) curProduceCellcontroller.initUnSelected();
            curProduceCellcontroller = (CouponProductCellController) ((Node) mouseEvent.getSource()).getUserData();
            curProduceCellcontroller.initSelected();
        });
    }

    @Override
    protected void onStartRepeat() {
        // Clears the verdict and the product choice each time the dialog is shown again, so a
        // choice from an earlier coupon is not reused.
        isUseful = true;
        curProduceCellcontroller = null;
    }

    @Override
    protected void onControl() {
    }

    @FXML
    public void onConfirm() {
        // A gift coupon cannot be confirmed until a product cell is selected. The toast keeps the
        // dialog open so the user can pick one.
        if (verifyConfirmListener != null && "GIFT".equals(curCouponData.getCardType()) && curProduceCellcontroller == null) {
            CateDialogHelper.showToastDialog("请选择兑换商品", 1);
            return;
        }
        // The dialog is closed before the confirmation appears. Cancelling that confirmation does
        // nothing, so the coupon dialog is not shown again.
        close();
        if (verifyConfirmListener != null) {
            Stage stage = null;
            // The confirmation uses the checkout dialog as its owner stage only while that dialog
            // is showing; otherwise the stage passed is null.
            PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
            if (payEatCheckoutController != null && payEatCheckoutController.isShowing()) {
                stage = payEatCheckoutController.getDialog();
            }
            CateDialogHelper.showConfirmDialog(stage, "该卡券一经核销，无法撤回！", new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {
                    // Exactly one listener argument is non-null for each handled type: CASH passes
                    // the cash amount, GIFT the product and DISCOUNT the discount. Any other type,
                    // such as MEMBER, triggers no callback.
                    switch (curCouponData.getCardType()) {
                        case "CASH":
                            verifyConfirmListener.onVerifyConfirm(curCouponData.getCashAmount(), null, null);
                            break;
                        case "GIFT":
                            // The selection is checked again here because the callback runs later.
                            // Without a selection it shows the toast and makes no callback.
                            if (curProduceCellcontroller == null) {
                                CateDialogHelper.showToastDialog("请选择兑换商品", 1);
                                return;
                            }
                            ProductData product = curProduceCellcontroller.getData();
                            // A cell with no data produces no callback.
                            if (product != null) verifyConfirmListener.onVerifyConfirm(null, null, product);
                            break;
                        case "DISCOUNT":
                            verifyConfirmListener.onVerifyConfirm(null, curCouponData.getDiscount(), null);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    @FXML
    public void onCancel() {
        close();
    }

    @SuppressWarnings("Duplicates")
    public VerifyCouponsController initData(String moduleKey, BigDecimal checkAmount, CardInfoData couponData, MemberInfoData memberData, boolean isUseCoupons, ArrayList<OrderDetailData> detailDatas) {
        curCouponData = couponData;

        // A coupon for another module starts as unusable. That case adds no reason text, so the
        // label reads only 不可使用.
        isUseful = moduleKey.equals(couponData.getModuleKey());

        StringBuilder usefullLabel = new StringBuilder();

        lbCardTitle.setText(couponData.getTitle());
        lbCardCode.setText(String.valueOf(couponData.getCouponRelationId()));

        // compareTo > -1 means a limit of zero or more, so a limit of 0 still shows 满0元可用. A limit
        // of 50 shows 满50元可用.
        if (couponData.getLimitLeastCost().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            lbCardKeyWord.setText(String.format("满%s元可用", couponData.getLimitLeastCost()));
        }

        // Status 1 is unverified, 2 verified and 3 gifted. Statuses 2 and 3 make the coupon
        // unusable. Any other value leaves the label and the verdict unchanged.
        switch (couponData.getCouponStatus()) {
            case 1:
                lbVerifyStatus.setText("未核销");
                lbVerifyStatus.setStyle("-fx-background-color: #EC7E4D;");
                break;
            case 2:
                lbVerifyStatus.setText("已核销");
                lbVerifyStatus.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
                isUseful = false;
                break;
            case 3:
                lbVerifyStatus.setText("已赠送");
                lbVerifyStatus.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
                isUseful = false;
                break;
        }

        // Fails when the total is below the minimum. For example, a checkAmount of 30 against a
        // limit of 50 appends 不满消费.
        if (checkAmount.compareTo(couponData.getLimitLeastCost()) == -1) {
            usefullLabel.append("不满消费 ");
            isUseful = false;
        }

        if (couponData != null) {
            switch (couponData.getCardType()) {
                case "DISCOUNT": //折扣券
                    lbCardType.setText("折扣券");
                    // The discount is stored as a fraction and multiplied by 10 for display, so
                    // 0.85 becomes 8.5 followed by 折.
                    lbCardMain.setText(String.format("%s折", MXUtilsBigDecimal.bigDecimal2String_1(couponData.getDiscount().multiply(MXUtilsBigDecimal.getBigDecimal("10")))));
                    break;
                case "CASH": //代金券
                    lbCardType.setText("代金券");
                    lbCardMain.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(couponData.getCashAmount())));
                    break;
                case "GIFT": //兑换券
                    lbCardType.setText("兑换券");
                    // giftProductList is a JSON array of ids, and only its size is shown. For
                    // example, [11,12,13] shows 3选1. The selectable products below come from
                    // getGiftList instead.
                    List<Long> giftIdList = JSON.parseArray(couponData.getGiftProductList(), Long.class);
                    lbCardMain.setText(String.format("%s选1", giftIdList.size()));
                    break;
                case "MEMBER": //会员卡
                    break;
            }

            switch (couponData.getSystemType()) {
                case "CHANGE":
                    break;
                case "COMMON":
                    break;
                case "MEMBER": // 会员卡
                    break;
            }

            // The first rule line names the module the coupon belongs to. Other keys leave
            // lbDetailOne unchanged.
            switch (couponData.getModuleKey()) {
                case "appoint":
                    lbDetailOne.setText(String.format(" 1.可自取使用"));
                    break;
                case "eatIn":
                    lbDetailOne.setText(String.format(" 1.可堂食使用"));
                    break;
                case "takeOut":
                    lbDetailOne.setText(String.format(" 1.可外卖使用"));
                    break;
            }

            // limitSuperposed equal to TRUE means the coupon cannot be combined, so it fails only
            // when another coupon is already in use.
            if (isUseCoupons && couponData.getLimitSuperposed() == MixunTableData.TRUE) {
                usefullLabel.append("不可叠加 ");
                isUseful = false;
            }
            // A null or empty limitSubbranch allows every branch. Otherwise the current branch id
            // must appear in it, checked with String.contains.
            if (couponData.getLimitSubbranch() != null
                    && !couponData.getLimitSubbranch().isEmpty()
                    && !couponData.getLimitSubbranch().contains(String.valueOf(CateSerializableManager.getInstance().getCurSubbranchData().getId()))) {
                usefullLabel.append("门店不适用 ");
                isUseful = false;
            }

            lbDetailTwo.setText((couponData.getLimitSuperposed() == MixunTableData.TRUE ? " 2.不可叠加使用" : " 2.可叠加使用"));

            lbDetailThree.setText(String.format(" 3.使用期限：%s至%s", couponData.getCouponStartTime(), couponData.getCouponExpireTime()));

            // Current time in whole seconds. A value before the start time or after the expire
            // time fails the date check.
            long curDate = System.currentTimeMillis() / 1000;

            boolean isDateUsefull = true;

            if (curDate < couponData.getStartTime().getTime() || curDate > couponData.getExpireTime().getTime()
                    ) {
                isDateUsefull = false;
            }

            //判断星期及时段
            boolean isTimeUsefull = true;

            // An empty limitUseTime means there is no weekday or time limit, and the fourth rule
            // line is hidden. Otherwise it is a JSON list of UseTimeData. It passes if any entry
            // contains today's weekday and the current time falls within its start and end values,
            // both ends included.
            if (!couponData.getLimitUseTime().isEmpty()) {
                boolean checkTimeUsefull = false;
                StringBuilder useTime = new StringBuilder("  ");
                List<UseTimeData> useTimeList = JSON.parseArray(couponData.getLimitUseTime(), UseTimeData.class);
                int curWeekDay = getWeekOfDate(new Date());
                int curTime = getHourMinute();

                for (UseTimeData useTimeData : useTimeList) {
                    if (useTimeData.getDate().contains(curWeekDay)
                            && (curTime >= useTimeData.getStartTime() && curTime <= useTimeData.getEndTime())
                            ) {
                        checkTimeUsefull = true;
                    }
                }

                // The displayed text comes from getLimitUseTimeText, one line per entry,
                // separately from the parsed list used for the check.
                for (String limitUseTime : couponData.getLimitUseTimeText()) {
                    useTime.append(String.format(" %s\n", limitUseTime));
                }

                lbDetailFour.setText(useTime.toString());
                lbDetailFour.setVisible(true);
                // setManaged is paired with setVisible so that a hidden label takes no layout
                // space.
                lbDetailFour.setManaged(true);
                isTimeUsefull = checkTimeUsefull;
            } else {
                lbDetailFour.setVisible(false);
                lbDetailFour.setManaged(false);
            }


            // Date and time-window failures share the single reason 使用期限不符.
            if (!isDateUsefull || !isTimeUsefull) {
                isUseful = false;
                usefullLabel.append("使用期限不符 ");
            }

            // The product picker appears only when the coupon carries a non-empty gift list.
            if (couponData.getGiftList() != null && couponData.getGiftList().size() != 0) {
                sl_product.setVisible(true);
                lbChooseProduct.setVisible(true);
                ArrayList<ProductData> productist = new ArrayList<>();

                for (GiftProduct gp : couponData.getGiftList()) {
                    // Looks the product up by id in the cached product map first, then by name in
                    // the product table. Only products found by name get their order-detail
                    // property and package data created.
                    ProductData data = CateSerializableManager.getInstance().getProductMap().get(gp.getProductId());
                    if (data == null) {
                        data = CateAppManager.getInstance().getCateTableManager()
                                .getProductTable()
                                .findDataByProductName(gp.getName());
                        if (data != null) {
                            data.createOrderDetailPropertyData();
                            data.createOrderDetailPackage();
                        }
                    }
                    // Only on-sale products are listed. Stock is compared only when the branch's
                    // online method is 3 and the product tracks stock.
                    if (data != null && data.getStatus() == ProductData.STATUS_ONSELL) {
                        //库存处理
                        if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 3) {
                            if (data.getIsStock() != MixunTableData.FALSE) {
                                if (detailDatas != null && detailDatas.size() != 0) {

                                    //对表格中的符合条件的进行整理
                                    HashMap<Long, Integer> submitProductCountMap = new HashMap<>();

                                    for (OrderDetailData orderDetailData : detailDatas) {
                                        if (orderDetailData.getOrderId() == 0
                                                && orderDetailData.getProductData() != null
                                                && orderDetailData.getProductData().getIsStock() == MixunTableData.TRUE) {
                                            if (submitProductCountMap.containsKey(orderDetailData.getProductData().getId())) {
                                                submitProductCountMap.put(orderDetailData.getProductData().getId(), submitProductCountMap.get(orderDetailData.getProductData().getId()) + orderDetailData.getCount());
                                            } else {
                                                submitProductCountMap.put(orderDetailData.getProductData().getId(), orderDetailData.getCount());
                                            }
                                        }
                                    }

                                    if (submitProductCountMap.get(data.getId()) != null) {
                                        // Keeps the product only if one more unit fits. For
                                        // example, saleNum 8 plus 1 pending plus 1 gives 10, which
                                        // passes with a stockNum of 10 and fails with 9.
                                        if ((data.getSaleNum() + submitProductCountMap.get(data.getId()) + 1) <= (data.getStockNum())) {
                                            productist.add(data);
                                        }
                                    } else {
                                        if ((data.getSaleNum() + 1) <= (data.getStockNum())) {
                                            productist.add(data);
                                        }
                                    }

                                } else {
                                    // With no order lines there is nothing pending, so the product
                                    // is listed without any stock comparison.
                                    productist.add(data);
                                }
                            } else {
                                productist.add(data);
                            }
                        } else {
                            productist.add(data);
                        }
                    }

                }
                // Called even with an empty list, so the flow pane shows only products that passed
                // the filters.
                productFlowManager.initDatas(productist);
                // A gift coupon with nothing left to choose cannot be used.
                if (productist.size() == 0) {
                    isUseful = false;
                    usefullLabel.append("无可选商品 ");
                }
            } else {
                // Non-gift coupons hide both the product picker and its prompt.
                sl_product.setVisible(false);
                lbChooseProduct.setVisible(false);
            }

        }

        // An unusable coupon hides the confirm button and removes it from layout, so onConfirm
        // cannot be reached through it.
        buttonConfirm.setManaged(isUseful);
        buttonConfirm.setVisible(isUseful);


        // The label lists the failure reasons followed by the verdict, for example 不满消费 门店不适用
        // 不可使用.
        if (isUseful) {
            usefullLabel.append("可使用");
            lbVerifyAble.setStyle("-fx-background-color: #5BAF23;");
        } else {
            usefullLabel.append("不可使用");
            lbVerifyAble.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
        }
        lbVerifyAble.setText(usefullLabel.toString());

        // Member labels are filled only when member data is given; otherwise they keep their
        // previous text.
        if (memberData != null) {
            lbNickName.setText(memberData.getName());
            lbLevel.setText(CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findLevelNameById(memberData.getMemberLevelId()));
            // Any sex value other than SEX_MAN is shown as 女.
            lbSex.setText(memberData.getSex() == ApplicationConfig.SEX_MAN ? "男" : "女");
            lbBirthday.setText(MXUtilsDateTime.date2String(memberData.getBirthday().getTime(), "yyyy-MM-dd"));
            lbPhone.setText(memberData.getPhone());
            lbMemberNum.setText(memberData.getCardNumber());
            lbWxNumber.setText(memberData.getNumber());
            lbWalletAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(memberData.getRemainAmount())));
            lbMemberPoint.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberData.getRemainPoint()));
        }

        return this;
    }

    /**
     * Calendar numbers Sunday through Saturday as 1 to 7, so this returns 0 for Sunday through 6
     * for Saturday, the form checked against UseTimeData dates.
     */
    public int getWeekOfDate(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return w;
    }

    /**
     * Joins the hour and the zero-padded minute into one number: 9:05 becomes 905 and 23:59
     * becomes 2359, so times within a day compare in order.
     */
    public int getHourMinute() {
        Calendar calendar = new GregorianCalendar();
        String hm = String.format("%d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        return Integer.valueOf(hm);
    }


    /**
     * Without a listener, confirming only closes the dialog and makes no callback.
     */
    public void setVerifyConfirmListener(VerifyConfirmListener verifyConfirmListener) {
        this.verifyConfirmListener = verifyConfirmListener;
    }

    /**
     * Receives the result of a confirmed verification. Only the argument that matches the coupon's
     * type is non-null.
     */
    public interface VerifyConfirmListener {
        void onVerifyConfirm(BigDecimal cashAmount, BigDecimal discount, ProductData product);
    }
}
