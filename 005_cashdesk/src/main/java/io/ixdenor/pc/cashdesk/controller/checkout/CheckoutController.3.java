package io.ixdenor.pc.cashdesk.controller.checkout;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.listener.MXChangeListener;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

public class CheckoutController extends MXController {

    @FXML private ToggleButton tbOrderedProduct;
    private ToggleGroup productGroup;

    @FXML CheckBox chbRePay;
    private List<CouponData> couponDatas;
    @FXML
    private TextFieldDecimalImagePane lfPayment;

    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;

    CateSerializableManager cateSM;
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private CateDatabaseManager db;

    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private String remark = "";
    private MemberInfoData payMember;
    HashMap<String, BigDecimal> paidDataMap;
    private CreditUserData curCreditUser;


    @FXML private CheckBox checkBoxPay;
    @FXML private HBox hboxClose;
    @FXML private Button btnScan, btnEditInfo;
    private ChangeListener<String> payInputchangeListener;
    @FXML ListView<OrderDetailData> listViewProduct;

    @Override
    protected void onControl() {
        hboxClose.setOnMouseClicked(event -> onHboxCloseClicked(event));

        productGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> onProductGroupChanged(observable, oldValue, newValue));


        // Guarded so a repeated onControl never attaches a second listener to the payment text.
        if (payInputchangeListener == null) {
            payInputchangeListener = (observable, oldValue, newValue) -> onPayInputChanged(observable, oldValue, newValue);
            lfPayment.getTextField().textProperty().addListener(payInputchangeListener);
        }


        cateSM.getCurSubbranchSettingData().getOnlineMethod();

        chbRePay.selectedProperty().addListener((observable, oldValue, newValue) -> onChbRePayChanged(observable, oldValue, newValue));

        // Each table observer recomputes what depends on that table, so the screen follows
        // database changes while it is open.
        addObservable(db.getPayModelTable().getTableObservable(), (MXDataObserverFx) data -> setPayment());

        addObservable(db.getMarketDiscountTable().getTableObservable(), (MXDataObserverFx) data -> aboutPrice());
        // A subbranch setting change affects both the payment options and the prices, so both are
        // refreshed.
        addObservable(db.getSubbranchSettingTable().getTableObservable(), (MXDataObserverFx) data -> {
            setPayment();
            aboutPrice();
        });
        addObservable(db.getProductPriceSettingTable().getTableObservable(), (MXDataObserverFx) data -> aboutPrice());
        addObservable(db.getProductPriceConditionTable().getTableObservable(), (MXDataObserverFx) data -> aboutPrice());

        addObservable(db.getCouponTable().getTableObservable(), (MXDataObserverFx) data -> refreshCouponData());

        checkBoxPay.selectedProperty().addListener((ChangeListener) MXChangeListener.newInstance(newValue -> onCheckBoxPayChanged((Boolean) newValue)));

        lfPayment.getTextField().setOnKeyPressed(event -> onPayInputKeyPressed(event));
    }

    protected void onStart() {
        doWithScreenSize();
    }

    @Override
    protected void onStartRepeat() {
        // State is rebuilt only when the refresh flag is set. The flag is cleared first, so later
        // repeats keep the discounts, member and paid amounts already entered.
        if (cateSM.isNeedRefreshCheckout()) {
            cateSM.setNeedRefreshCheckout(false);


            listViewProduct.getItems().clear();


            // These resets use the same starting values as the field initialisers, so every
            // refresh begins like a fresh screen.
            remark = "";
            curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
            couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
            payMember = null;
            curCreditUser = null;
            curPayModelData = null;

            paidDataMap.clear();
            payModelDatas.clear();

            // Union records from an earlier checkout are cleared along with the paid amounts.
            cateSM.getUnionRecordHashMap().clear();

            // Only pay models in use are offered. The "union" type is also dropped unless
            // getUnionShow is true.
            for (PayModelData payModelData : db.getPayModelTable().getAllDataListNotDelete())
                if (payModelData.getIsUse() == MixunTableData.TRUE && (cateSM.getUnionShow() ? true : !payModelData.getPayType().equals("union")))
                    payModelDatas.add(payModelData);

            currOrderInfoDataList.clear();
            currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());


            tbOrderedProduct.setSelected(true);
            // An empty order list or a null first order leaves the screen before any code reads
            // get(0). The refresh flag stays cleared, so the next repeat will not rebuild state
            // unless the flag is set again.
            if (currOrderInfoDataList.size() == 0 || currOrderInfoDataList.get(0) == null) {
                CateDialogHelper.showToastDialog("订单数据异常，请检查!", 1);
                CateAppManager.getInstance().go2MainPane();
                return;
            }

            //清除掉原有的优惠券数据
            currOrderInfoDataList.get(0).setCouponsData(null);
            currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();

            lfPayment.getTextField().setEditable(true);
            checkBoxPay.setSelected(false);
            chbRePay.setSelected(false);
            // Scan is hidden and removed from layout on each refresh.
            btnScan.setManaged(false);
            btnScan.setVisible(false);
            clearPaymentDatas();
            showData();
            //判断会员是否存在，如果存在则向服务器查询会员信息
            if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0).getMemberId() != 0) {
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));
                // If the "server" client has no worker, no member query is sent and no error is
                // shown.
                if (MixunSocketMain.getInstance().getClient("server").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction
                            (6007).setData(actionQueryMemberExactly));
                }
            }

            if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0) {
                // Edit info is shown only for "eatIn" orders. Clearing managed as well removes its
                // layout space when hidden.
                btnEditInfo.setManaged(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"));
                btnEditInfo.setVisible(currOrderInfoDataList.get(0).getModuleKey().equals("eatIn"));
            }

            // Coupons are sorted by CouponData's natural order before they are shown.
            couponDatas = db.getCouponTable().getDataByFastFood();
            Collections.sort(couponDatas);
            showCouponData();
        }

        // The table check runs on every repeat, not only after a refresh, but only when this
        // screen is root, the online method is 1 and the order is "eatIn".
        if (MXAppManager.getRootController() instanceof CheckoutController) {//当前为结账界面
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 &&
                        currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {//堂食
                    if (cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {//餐桌异常
                        CateDialogHelper.showToastDialog("餐桌异常，请检查!", 1);
                        CateAppManager.getInstance().go2MainPane();
                        return;
                    }
                }
            }
        }

        // The hybrid pay box follows the "switch_hybrid_pay" config key, default true, and only
        // for "eatIn" orders. For other orders its visibility is left as it was.
        if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 && currOrderInfoDataList.get(0) != null && currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {//堂食
            //根据配置文件决定是否显示混合支付复选框
            checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
        }
    }
}
