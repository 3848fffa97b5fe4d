package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class PayEatCheckoutController extends MXDialogController {

    private CateDatabaseManager db;
    CateSerializableManager cateSM;

    @FXML
    TextFieldDecimalImagePane lfPayment;
    @FXML
    CheckBox checkBoxPay;
    private PayModelData curPayModelData = null;
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * curDiscount is on a 100 scale, while the member and card discounts below are factors on a 1
     * scale. The pre-checkout print multiplies all three together.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curMemberDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    private String remark="";
    private MemberInfoData payMember;
    ArrayList<OrderInfoData> currOrderInfoDataList;
    private boolean isSpecialLevel=false;

    @FXML
    public void onVerifyCoupon(){
        // A special member level blocks coupon verification before the scan dialog opens.
        if(isSpecialLevel){
            CateDialogHelper.showToastDialog(getDialog(),"该会员等级不能核销卡券",1);
            return;
        }
        CateDialogHelper.showDialog(ScanCodeFindCardController.class, getDialog())
                .setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
                    @Override
                    public void onScanListener(String s, boolean success) {
                        if(s==null){
                            return;
                        }
                        //处理卡券
                        if(success){
                            // With the server disconnected, the scan is dropped without any
                            // message.
                            if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()){
                                return;
                            }
                            // Any Chinese character means the scanner typed through a Chinese
                            // input method. The warning is posted with Platform.runLater so it
                            // shows on the JavaFX application thread.
                            if(isContainChinese(s)){
                                // 提示切换
                                Platform.runLater(()->
                                        CateDialogHelper.showWaringDialog(getDialog(),"由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码"));
                            }else {
                                HashMap<String, String> stringStringHashMap = new HashMap<>();
                                // A digits-only scan is sent as couponNum and anything else as
                                // couponQrcode. "[0-9]*" also matches an empty string.
                                if (s.matches("[0-9]*")) {
                                    stringStringHashMap.put("couponNum", s);
                                } else {
                                    stringStringHashMap.put("couponQrcode", s);
                                }
                                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(
                                        new MixunSocketData()
                                                .setAction(6011)
                                                .setData(stringStringHashMap)
                                );
                            }
                        }
                    }
                });
    }

    private boolean isContainChinese(String str) {
        // A single character in the range 4e00–9fa5 is enough for a true result.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }


    //获取现金卡券核销结果后 , 需计算金额
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
        boolean canVerify = false;
        // Only CASH cards are checked against limited products. Every other card type may always
        // be verified.
        if (couponData.getCardType().equals("CASH")) {
            //查看卡券限制商品 (判断购物车中是否存在该商品)
            if (!couponData.getLimitProduct().isEmpty()) {
                // limitProduct holds a JSON array of product ids. One matching detail line in the
                // first order is enough to allow verification.
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(), Long.class);
                for (OrderDetailData detailData : currOrderInfoDataList.get(0).getOrderDetailDatas()) {
                    //判断当前是否有相同商品
                    if (limitIdList.contains(detailData.getProductId())) {
                        canVerify = true;
                        break;
                    }
                }
            } else {//无限制商品
                canVerify = true;
            }
        } else {//非现金卡券 选择赠送商品
            canVerify = true;
        }
        if (canVerify) {
            // The amount handed to the verify dialog is shouldAmount with the card coupon
            // privileges gathered so far added back. For example, 80 due plus 20 in card coupons
            // passes 100.
            CateDialogHelper.showDialog(VerifyCouponsController.class, getDialog())
                    .initData(currOrderInfoDataList.get(0).getModuleKey(),shouldAmount.add(cardCouponPrivilege), couponData, memberData, !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty(), null)
                    .setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                        @Override
                        public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                            //已核销 通知PC移动端发生减少公共优惠卷消息
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
                            hashMap.put("orderId", String.valueOf(currOrderInfoDataList.get(0).getId()));
                            hashMap.put("memberId", String.valueOf(couponData.getMemberId()));
                            MixunSocketMain.getInstance().getClient("server").getWorker().
                                    writeJsonData(new MixunSocketData().setData(hashMap).setAction(6012));
                            // A null parse result is replaced by a new CouponsData, so the lists
                            // below can be appended to.
                            CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
                            if (couponsData == null) {
                                couponsData = new CouponsData();
                            }
                            // A cash amount is also added to cardCouponPrivilege, so later verify
                            // dialogs see it added back. A discount below changes only the coupon
                            // info.
                            if (couponAmount != null) {
                                // maLingPrivilege is cleared before aboutPrice recomputes the
                                // amounts. The discount path and a member change do the same.
                                maLingPrivilege=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                                couponsData.getCouponList().add(couponAmount);
                                currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                                cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                                aboutPrice();
                            }
                            if (discount != null) {
                                maLingPrivilege=MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                                couponsData.getDiscountList().add(discount);
                                currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));
                                aboutPrice();
                            }
                            if (productData != null) {
                                couponsData.getGiftIdList().add(productData.getId());
                                // The product type chooses the input dialog. For these types the
                                // gift line is added only when that dialog's confirm listener
                                // fires.
                                if(productData.getType()==2){
                                    CateDialogHelper.showDialog(InputProductTimePriceController.class,getDialog())
                                            .setProduct(productData,"eatIn")
                                            .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData,productData);
                                                }
                                            });
                                }else if(productData.getType()==4){
                                    CateDialogHelper.showDialog(InputWeighInfoController.class,getDialog())
                                            .setProduct(productData,"eatIn")
                                            .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData,productData);
                                                }
                                            });
                                }else if(productData.getType()==8){
                                    CateDialogHelper.showDialog(InputWeighPreController.class,getDialog())
                                            .setProduct(productData,"eatIn")
                                            .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData detailData) {
                                                    afterCreateOrderDetail(detailData,productData);
                                                }
                                            });
                                }else {
                                    OrderDetailData giveOrderDetailData=CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData,"eatIn",1);
                                    // A package product is added only after the package manager
                                    // confirms. Any other product is added at once with quantity
                                    // 1.
                                    if (giveOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
                                        CateDialogHelper.showDialog(PackageManageController.class,getDialog()).setPackageManageListener(new PackageManageController.PackageManageListener() {
                                            @Override
                                            public void onConfrim() {
                                                // 添加套餐或者商品
                                                afterCreateOrderDetail(giveOrderDetailData, productData);

                                            }
                                        }).setProductDetails(giveOrderDetailData, true);

                                    } else {
                                        afterCreateOrderDetail(giveOrderDetailData,productData);
                                    }
                                }
                                currOrderInfoDataList.get(0).setCouponCardInfo(JSON.toJSONString(couponsData));

                            }
                            // The first order is saved through updateNotUpload whichever of the
                            // coupon, discount or gift paths ran, and then the current view is
                            // synced.
                            db.getOrderInfoTable().updateNotUpload(currOrderInfoDataList.get(0));
                            CateAppManager.getInstance().syncCurrentControl();
                        }

                        private BigDecimal afterCreateOrderDetail(OrderDetailData giveOrderDetailData,ProductData productData){
                            // A gift line gets a base discount of 1 and a base coupon equal to its
                            // full amount before privileges. This way the coupon covers the whole
                            // line.
                            giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            giveOrderDetailData.setPrintCount(1);
                            giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                            // The line is stored in the table first and then appended to the first
                            // order's details. It must be in the details before showData refreshes
                            // the view.
                            db.getOrderDetailTable().addData(giveOrderDetailData);
                            currOrderInfoDataList.get(0).getOrderDetailDatas().add(giveOrderDetailData);
                            showData();//刷新页面
                            //打印
                            if(cateSM.getCurSubbranchSettingData().getOnlineMethod()==1) {
                                CateAppManager.getInstance().getCatePrinterManager().printOrder(currOrderInfoDataList.get(0), giveOrderDetailData, true);
                            }
                            return giveOrderDetailData.getBaseCoupon();
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog(getDialog(), "当前订单菜品不满足使用现金券的条件", 2);
        }

    }



    @FXML
    public void onRemark(){
        CateDialogHelper.showDialog(RemarkController.class,getDialog())
                .setRemark(remark)
                .setRemarkListener(new RemarkController.RemarkListener() {
                    @Override
                    public void onConfirm(String remark1) {
                        // A null remark leaves the previous remark in place.
                        if(remark1!=null){
                            remark=remark1;
                        }
                    }
                });
    }

    @FXML
    public void onPreCheckout(){
        // 堂食可预结账

        if(!currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")){
            CateDialogHelper.showToastDialog(getDialog(),"该订单不能进行预结账！",1);
            return;
        }
        if(currOrderInfoDataList.get(0).getTradeId()!=0){
            CateDialogHelper.showToastDialog(getDialog(),"该订单不能进行预结账！",1);
            return;
        }
        if (isContains(cateSM.getCurStaffAccountData().getPermissionList(), "eat_pre_order")) {
            preCheckout();

        }else {
            CateDialogHelper.showToastDialog(getDialog(), "您没有该权限！", 1);
            // When the current staff lacks the permission, the verification dialog checks another
            // account. preCheckout runs only if that account holds eat_pre_order.
            CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                    .initData("eatIn", "eat_pre_order", currOrderInfoDataList.get(0))
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData accountData, StaffAuthorizationRecordsData authorizationRecordsData) {
                            if (isContains(accountData.getPermissionList(), "eat_pre_order")) {
                                preCheckout();
                            }else {
                                CateDialogHelper.showToastDialog(getDialog(), "您没有该权限！", 1);
                            }
                        }
                    });
        }
    }

    private boolean isContains(String permissionList, String belongToPermission) {
        // The list must be comma-separated with exact entries, since nothing is trimmed, so "
        // eat_pre_order" would not match. An empty list never matches.
        String[] list = permissionList.split(",");
        for (String s : list) {
            if (s.equals(belongToPermission)) {
                return true;
            }
        }
        return false;
    }

    protected void preCheckout() {
        CateDialogHelper.showDialog(PreCheckOutConfirmController.class,getDialog())
                .setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
                    @Override
                    public void onListening() {
                        // 可以预结账
                        if(currOrderInfoDataList!=null){
                            // 准备打印数据
                            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                                cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()).setHasPreCheckout(1);
                            }
                            currOrderInfoDataList.get(0).setCheckoutCoupon(MXUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                            currOrderInfoDataList.get(0).setCheckoutDiscount(MXUtilsBigDecimal.bigDecimal2String_2(curDiscount));
                            // BigDecimal.equals also compares scale. Only a value whose scale
                            // matches BIG_DECIMAL_ZERO's gives the empty string; another zero is
                            // formatted instead.
                            currOrderInfoDataList.get(0).setCheckoutZeroAmount(maLingPrivilege.equals(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)? "" : MXUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));
                            // ArrayList.clone copies the list but not its elements. The print gets
                            // its own list, but the OrderInfoData objects are shared with this
                            // dialog.
                            ArrayList<OrderInfoData> orderInfoPrintList = (ArrayList<OrderInfoData>) currOrderInfoDataList.clone();
                            // The printed rate multiplies the percentage curDiscount by both
                            // factor discounts and rounds to a whole number. For example, 100 ×
                            // 0.9 × 0.95 = 85.5 prints as 86. Card coupons are printed together
                            // with couponPrivilege, and roundAmount together with maLingPrivilege.
                            CateAppManager.getInstance().getCatePrinterManager().printPreCheckout(orderInfoPrintList, allAmount, couponPrivilege.add(cardCouponPrivilege), discountPrivilege, maLingPrivilege.add(roundAmount),shouldAmount,
                                    MXUtilsBigDecimal.bigDecimal2String_2(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP)),MXUtilsBigDecimal.bigDecimal2String_2(curDiscount),couponPrivilege,serverAmount,"");

                            // 更新数据
                            cateSM.setNeedRefresh(true);
                            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                                CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(cateSM.getSubbranchTableDataMap().get(currOrderInfoDataList.get(0).getTableId()));
                            }
                            //判断是否回到主页
                            if (!CateXmlConfig.getUserConfig().getBoolean("switch_pre_checkout_go_2_main", false)) {
                                onClose();
                            }
                        }

                    }
                });
    }

    @FXML
    public void onMember() {
        CateDialogHelper.showDialog(CheckoutMemberController.class, getDialog()).initMemberInfo(payMember, false)
                .setCheckoutMemberListener(new CheckoutMemberController.CheckoutMemberListener() {
                    @Override
                    public void onConfirm(MemberInfoData memberInfoData) {
                        maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        initMemberData(memberInfoData, true);
                        // Because && binds tighter than ||, the IsUseAlipay setting gates only the
                        // alipay type. Selected wx, member_wallet and credit payments are always
                        // capped.
                        if (checkBoxPay.isSelected() && (curPayModelData.getPayType().equals("wx") || cateSM.getCurSubbranchSettingData().getIsUseAlipay() == 1 && curPayModelData.getPayType().equals("alipay") || curPayModelData.getPayType().equals("member_wallet") || curPayModelData.getPayType().equals("credit"))) {
                            // The cap is the amount still due, shouldAmount minus allPayAmount,
                            // floored at zero and rounded to 2 places half-up. For example, 58.345
                            // due with 20 paid gives 38.35, and with 60 paid it gives 0.
                            BigDecimal maxAmount = shouldAmount.subtract(allPayAmount).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? MXUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // The entered amount is only ever lowered to the cap, never raised. A
                            // value at or below the cap is left as typed.
                            if (MXUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim()).compareTo(maxAmount) == 1) {
                                lfPayment.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
                            }
                        }
                    }
                });
    }

}
