package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.view.LabelTextFieldImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class MainFastFoodController extends MXController {

    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    //---------------------------------------支付模块start----------------------------------//

    private ArrayList<PayModelData> payModelDatas;
    private HashMap<String, BigDecimal> paidDataMap;//已支付的金额（不是当前设置的）  <支付方式 ,要支付的钱>

    private PayModelData curPayModelData = null;//当前所选中的支付方式
    private PayModelData curPayModelDataTemp = null;//临时保存的支付方式

    @FXML private LabelTextFieldImagePane lfPayment;

    //---------------------------------------支付模块end------------------------------------//

    //---------------------------------------优惠券模块start----------------------------------//
    private PageBean couponPageBean = null;
    private int curCouponPage = 1;
    @FXML private FlowPane flowPaneCoupon;
    private MXPaneCellManager<CouponData> couponCellManager;
    @FXML private Button btnCouponPageUp;
    @FXML private Button btnCouponPageDown;
    @FXML private Button btnClearCoupon;
    //---------------------------------------优惠券模块end----------------------------------//

    /**
     * 是不是混合支付外的其他支付方式
     */
    protected boolean isNotAdaptHybridPay(PayModelData payData) {
        switch (payData.getPayType()) {
            case "alipay":
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
                    // With the alipay setting on, alipay is refused once wx or the currently
                    // selected type already has a paid amount. The check reads curPayModelData's
                    // type, not payData's.
                    if (paidDataMap.containsKey("wx") || paidDataMap.containsKey(curPayModelData.getPayType())) {
                        return true;
                    }
                }
                break;
            case "member_wallet":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                break;
            case "wx":
                if (paidDataMap.containsKey(curPayModelData.getPayType())) {
                    return true;
                }
                if (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1) {
                    if (paidDataMap.containsKey("alipay")) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * 清空支付金额
     */
    private void clearPaymentDatas() {
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        for (PayModelData data : payModelDatas) {
            data.setPayAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }

        // Only a selected type whose amount is still above zero is recorded again, so the map
        // never holds a zero entry from this path.
        if (curPayModelData != null) {
            if (curPayModelData.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
            }
        }
        initPayModel();
    }

    /**
     * 重新设置支付方式
     */
    private void resetPayway() {
        lfPayment.getTextField().setEditable(true);
    }

    /**
     * 选中上一次的支付方式
     */
    private void selectOLdPayModel() {
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }
            // Types in isOldPayModel cannot be selected again, so the first listed type is used
            // instead. payModelDatas must not be empty here, or get(0) throws.
            if (isOldPayModel(curPayModelDataTemp)) {
                curPayModelDataTemp = payModelDatas.get(0);
            }
            curPayModelDataTemp.setSelected(true);
            curPayModelData = curPayModelDataTemp;
            initPayModel();
        }

        // 切换支付方式回显实付对应的金额
        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
            // A recorded amount of exactly zero shows as an empty field rather than a formatted
            // zero.
            lfPayment.getTextField().setText(
                    paidDataMap.get(curPayModelData.getPayType()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                            "" : MXUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }
        aboutPrice();
    }

    /**
     * 是否为不能回选的支付方式（是则改选第一个支付方式）
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        // These types are never restored as the previous selection. Alipay counts only while the
        // alipay setting is 1.
        if (payModelData.getPayType().equals("wx") ||
                payModelData.getPayType().equals("free") ||
                payModelData.getPayType().equals("member_wallet") ||
                payModelData.getPayType().equals("credit") ||
                (cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && payModelData.getPayType().equals("alipay"))) {
            return true;
        }
        return false;
    }


    /**
     * 根据结账状态设置支付方式是否可用
     */
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
        for (PayModelData payModelData : payModelDatas) {
            // On re-checkout, isRePay enables every type; otherwise only cash and union stay
            // enabled.
            if (isRechcekout) { // 是重新结账
                if (isRePay) {
                    payModelData.setDisable(false);
                } else {
                    if (payModelData.getPayType().equals("cash") ||
                            payModelData.getPayType().equals("union")) {
                        payModelData.setDisable(false);
                    } else {
                        payModelData.setDisable(true);
                    }
                }
            } else {
                if (isHybirdPay) {
                    payModelData.getPayType().equals("free");
                } else {
                    payModelData.setDisable(false);
                }
            }
        }
        initPayModel();
    }

    /**
     * 设置支付方式
     */
    private void setPayment() {
        // Keyed by pay type, this map keeps the current list's order; types new in the table are
        // appended at the end, and a repeated type keeps only the last row.
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<String, PayModelData>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }

        for(PayModelData data : db.getPayModelTable().getAllDataList()) {
            // When union is hidden, union rows are skipped entirely, so an existing union entry
            // stays in the list unchanged rather than being removed or refreshed.
            if (!cateSM.getUnionShow()) {
                if (data.getPayType().equals("union")) {
                    continue;
                }
            }
            if (payMedelHashmap.get(data.getPayType())  != null) {
                // A deleted row drops its type. If it was the selected type, curPayModelData
                // becomes null.
                if (data.getIsDelete() == MixunTableData.TRUE){
                    payMedelHashmap.remove(data.getPayType());
                    if (curPayModelData != null) {
                        if (curPayModelData.getPayType().equals(data.getPayType())) {
                            curPayModelData = null;
                        }
                    }
                } else {
                    // A surviving type is replaced by the fresh table row, but it keeps the
                    // amount, selection and disable flag of the old object. curPayModelData is
                    // repointed so it stays the same instance as the list entry.
                    data.setPayAmount(payMedelHashmap.get(data.getPayType()).getPayAmount());
                    data.setSelected(payMedelHashmap.get(data.getPayType()).isSelected());
                    data.setDisable(payMedelHashmap.get(data.getPayType()).isDisable());
                    payMedelHashmap.put(data.getPayType(), data);
                    if (curPayModelData != null) {
                        if (curPayModelData.getPayType().equals(data.getPayType())) {
                            curPayModelData = data;
                        }
                    }
                }
            } else {
                if (data.getIsDelete() == MixunTableData.FALSE){
                    payMedelHashmap.put(data.getPayType(), data);
                }
            }
        }
        payModelDatas.clear();

        for (PayModelData data : payMedelHashmap.values()) {
            payModelDatas.add(data);
        }
        initPayModel();
    }

    //---------------------------------------支付模块end------------------------------------//

    //---------------------------------------优惠券模块start----------------------------------//

    private void showCouponData() {
        flowPaneCoupon.getChildren().clear();
        ArrayList<CouponData> couponDatas = db.getCouponTable().getDataByFastFood();

        couponPageBean = new PageBean(couponDatas.size(),13);
        couponPageBean.setCurPage(curCouponPage);
        int pagesSize = couponPageBean.getPageSize();

        // With a page size of 13, page 2 covers indexes 13 to 26, clamped to the list size below.
        int firstIndex = (curCouponPage - 1) * pagesSize;
        int toIndex = curCouponPage * pagesSize;

        if(toIndex > couponDatas.size()){
            toIndex = couponDatas.size();
        }
        // If the stored page starts past the end, the slice starts at 0 and the bean is set back
        // to page 1. curCouponPage itself is left as it was.
        if (firstIndex > toIndex) {
            firstIndex = 0;
            couponPageBean.setCurPage(1);
        }

        List<CouponData> cardInfoDatas = couponDatas.subList(firstIndex, toIndex);
        for(CouponData data : cardInfoDatas) {
            // Selection and use count come from the used-coupon map keyed by coupon id. Coupons
            // missing from it are reset to unselected with a count of 0, and map values must be
            // Integer for the cast.
            if (cateSM.getUsedCouponHahsMap().get(data.getId()) != null) {
                data.setSelected(true);
                data.setUseCount((Integer) cateSM.getUsedCouponHahsMap().get(data.getId()));
            } else {
                data.setSelected(false);
                data.setUseCount(0);
            }
        }
        // subList is a view of couponDatas, so the cells get their own copy.
        couponCellManager.initDatas(new ArrayList<>(cardInfoDatas));

        if (curCouponPage == 1) {
            // Repeated calls may add the style class more than once; removeAll strips every copy.
            btnCouponPageUp.getStyleClass().removeAll("button-coupon-exceed");
        } else {
            btnCouponPageUp.getStyleClass().add("button-coupon-exceed");
        }
        // A page count of 0 means there are no coupons, so down counts as being at the last page.
        if (curCouponPage == couponPageBean.getPageCount() ||
                couponPageBean.getPageCount() == 0) {
            btnCouponPageDown.getStyleClass().removeAll("button-coupon-exceed");
        } else {
            btnCouponPageDown.getStyleClass().add("button-coupon-exceed");
        }

        // The paging buttons are hidden and take no layout space when every coupon fits on one
        // page of 13.
        btnCouponPageUp.setManaged(couponDatas.size() > 13);
        btnCouponPageUp.setVisible(couponDatas.size() > 13);
        btnCouponPageDown.setManaged(couponDatas.size() > 13);
        btnCouponPageDown.setVisible(couponDatas.size() > 13);

        btnCouponPageUp.setDisable(curCouponPage == 1);
        btnCouponPageDown.setDisable(curCouponPage == couponPageBean.getPageCount() ||
                couponPageBean.getPageCount() == 0);

        // The clear button appears only while at least one coupon is in use.
        btnClearCoupon.setManaged(cateSM.getUsedCouponHahsMap().size() > 0);
        btnClearCoupon.setVisible(cateSM.getUsedCouponHahsMap().size() > 0);
    }

    //---------------------------------------优惠券模块end------------------------------------//
}
