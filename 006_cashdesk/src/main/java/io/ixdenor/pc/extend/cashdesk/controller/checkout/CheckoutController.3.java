package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberExactly;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

public class CheckoutController extends MXController {
    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    CheckBox chbRePay;//挂账还款
    private ArrayList<CouponData> couponDatas;
    @FXML
    private TextFieldDecimalImagePane lfPayment;//付款输入框

    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;
    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData> currOrderInfoDataList;//当前订单列表

    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠券优惠了多少
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");//会员折扣
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private String remark = "";//订单备注

    private MemberInfoData payMember;//当前订单所选的会员
    private HashMap<String, BigDecimal> paidDataMap;


    private CreditUserData curCreditUser;   // 被挂账的用户

    @FXML
    private CheckBox checkBoxPay;//混合支付

    @FXML
    Button btnEditInfo;
    @FXML
    ListView<OrderDetailData> listViewProduct;

    private boolean isRefreshProductPrice = false;

    private int maxShowCountTwo = 10;
    private int maxShowCountOne = 5;

    @FXML
    private Button btnScan;

    private int MAX_NUM = 11;

    /**
     * 根据屏幕尺寸做处理
     */
    private void doWithScreenSize() {
        // The key has the form "s<width>x<height>", for example a 1366 by 768 screen gives
        // "s1366x768". Any size not listed falls to the default of 5, 5 and 11.
        int x = (int) MXAppConfig.getScreenWidth(), y = (int) MXAppConfig.getScreenHeight();
        String f = String.format("s%sx%s", x, y);
        switch (f) {
            case "s1280x1024":
                maxShowCountTwo = 5;
                maxShowCountOne = 5;
                MAX_NUM = 14;
                break;
            case "s1360x768":
            case "s1366x768":
                maxShowCountTwo = 10;
                maxShowCountOne = 5;
                MAX_NUM = 11;
                break;
            case "s1680x1050":
                maxShowCountTwo = 10;
                maxShowCountOne = 5;
                MAX_NUM = 9;
                break;
            case "s1440x900":
                maxShowCountTwo = 10;
                maxShowCountOne = 5;
                MAX_NUM = 11;
                break;
            case "s1024x768":
                maxShowCountTwo = 5;
                maxShowCountOne = 5;
                MAX_NUM = 9;
                break;
            case "s1920x1080":
                maxShowCountTwo = 10;
                maxShowCountOne = 5;
                MAX_NUM = 11;
                break;
            default:
                maxShowCountTwo = 5;
                maxShowCountOne = 5;
                MAX_NUM = 11;
                break;
        }
    }

    @Override
    protected void onStartRepeat() {
        // The flag is cleared before the reset, so later calls keep the entered payment state
        // until the flag is set again.
        if (cateSM.isNeedRefreshCheckout()) {
            cateSM.setNeedRefreshCheckout(false);
            listViewProduct.getItems().clear();
            remark = "";
            // These repeat the field initialisers, so each new checkout starts with curDiscount
            // 100 and member and card discounts of 1.
            curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
            couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            payMember = null;
            curCreditUser = null;
            curPayModelData = null;
            paidDataMap.clear();
            payModelDatas.clear();

            // Only enabled pay modes are listed, each as a clone so that changes made on this page
            // stay out of the entries cached in cateSM. If cloning fails, that mode is left out
            // and the error is only printed.
            for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
                if (payModelData.getIsUse() == MixunTableData.TRUE) {
                    // 开启银联支付时不加入"union"支付方式
                    if(cateSM.isOpenUnionPay()
                            && payModelData.getPayType().equals("union")) {
                    } else {
                        try {
                            payModelDatas.add(payModelData.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            currOrderInfoDataList.clear();
            currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());
            // The first order is treated as the primary one. A null first entry aborts checkout
            // and returns to the main pane.
            if (currOrderInfoDataList.get(0) == null) {
                CateDialogHelper.showToastDialog("订单数据异常，请检查!", 1);
                CateAppManager.getInstance().go2MainPane();
                return;
            }

            tbOrderedProduct.setSelected(true);
            lfPayment.getTextField().setEditable(true);
            checkBoxPay.setSelected(false);
            chbRePay.setSelected(false);
            btnScan.setManaged(false);
            btnScan.setVisible(false);

            isRefreshProductPrice = true;

            clearPaymentDatas();
            chbRePay.setSelected(false);
            showData();

            // A member id of 0 means no member, so no lookup is sent. The lookup goes out as
            // action 3010 only when the "cate" client has a worker; otherwise nothing is sent.
            if (currOrderInfoDataList != null
                    && currOrderInfoDataList.size() > 0
                    && currOrderInfoDataList.get(0).getMemberId() != 0) {
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));
                actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("cate").getWorker().
                            writeJsonData(new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
                }
            }
            if (currOrderInfoDataList != null
                    && currOrderInfoDataList.size() > 0
            ) {
                // The edit-info button is shown and laid out only for eat-in orders.
                btnEditInfo.setManaged(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"));
                btnEditInfo.setVisible(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"));
            }
            couponDatas.clear();
            couponDatas.addAll(cateSM.getCouponDataHashMap().values());
            // Sorting relies on the natural ordering of CouponData.
            Collections.sort(couponDatas);
            showCouponData();
        }
        // This table check runs on every start, not just after a refresh, but only when this
        // controller is the root and onlineMethod is 1. An eat-in order whose table is missing
        // from the table map sends the user back to the main pane.
        if (MXAppManager.getRootController() instanceof CheckoutController) {
            if(cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
                if (currOrderInfoDataList != null) {
                    if (currOrderInfoDataList.size() > 0) {
                        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                            if (cateSM.getSubbranchTableMap().get(((OrderInfoData) currOrderInfoDataList.get(0)).getTableId()) == null) {
                                CateDialogHelper.showToastDialog("餐桌异常，请检查!", 1);
                                CateAppManager.getInstance().go2MainPane();
                                return;
                            }
                        }
                    }
                }
            }
        }
        if(currOrderInfoDataList != null) {
            if(currOrderInfoDataList.get(0) != null) {
                // Hybrid pay visibility is set only for eat-in orders, from the user config with
                // true as the default. For other modules it keeps its previous state.
                if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                    checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
                }
            }


        }
    }

}
