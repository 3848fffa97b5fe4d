package io.ixdenor.pc.cashdesk.controller.main;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutDiscountCouponController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodWeighProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductCouponDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductDiscountDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.VerifyCouponsController;
import io.ixdenor.pc.cashdesk.controller.main.child.FastFoodAllOrderController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class MainFastFoodController extends MXController{
    private PageBean productPageBean;//“商品”当前分页数据
    private int curProductPage = 1;//“商品”当前页码
    // 结算：右侧
    @FXML
    private ListView<OrderDetailData> lvProduct;

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    // 当前选择的订单明细项
    private OrderDetailData curOrderDetailData = null;
    //当前选择的订单
    private OrderInfoData curOrderInfoData;
    private ArrayList<OrderInfoData> orderInfoDatas;
    // 菜品折扣
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    // 菜品优惠
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 磨零优惠
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 当前还要付款的总额(订单总额-优惠(实时计算))
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    // 现金券优惠(用于实时计算)
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private PageBean couponPageBean = null;//“卡券”当前分页数据
    private int curCouponPage = 1;//“卡券”当前页码

    /**
     * 打折
     */
    @FXML
    public void onDiscount() {
        if (curOrderDetailData != null) {
            // A non-zero order id means the line was already submitted, so only new lines can be
            // changed.
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            } else {
                // If the cashier lacks the permission, another staff account may authorize through
                // the verification dialog. That account is the one passed on.
                if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
                    discount(CateSerializableManager.getInstance().getCurStaffAccountData());
                } else {
                    CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                    //权限验证
                    CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                discount(staffAccountData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 打折
     */
    private void discount(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能打折！", 1);
        } else if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.showToastDialog("临时价商品不能打折！", 1);
        } else {
            CateDialogHelper.showDialog(ProductDiscountDialogController.class).setStaffAccount(staffAccountData).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
                @Override
                public void setProductDiscount(String discount) {
                    // An empty value or a value above 100 is rejected. Input must parse as an
                    // integer, or parseInt throws.
                    if (!discount.isEmpty() && Integer.parseInt(discount) <= 100) {
                        // The old value is kept so it can be restored if the new discount drives
                        // the line amount below zero.
                        BigDecimal discountTemp = curOrderDetailData.getBaseDiscount();
                        // The dialog returns a percentage, which is stored as a fraction with two
                        // decimals: "85" becomes 0.85 and "100" becomes 1.00.
                        BigDecimal discountt = MXUtilsBigDecimal.getBigDecimal(discount).divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                        curOrderDetailData.setBaseDiscount(discountt);
                        if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                            curOrderDetailData.setBaseDiscount(discountTemp);
                            CateDialogHelper.showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                        } else {
                            refresh();
                        }
                    } else {
                        CateDialogHelper.showToastDialog("商品折扣设置数据异常！", 1);
                    }
                }
            });
        }
    }

    /**
     * 优惠
     */
    @FXML
    public void onPrivilege() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            } else {
                if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
                    privilege(CateSerializableManager.getInstance().getCurStaffAccountData());
                } else {
                    CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                    //权限验证
                    CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                privilege(staffAccountData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 优惠
     */
    private void privilege(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能优惠！", 1);
        } else if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.showToastDialog("临时价商品不能优惠！", 1);
        } else {
            CateDialogHelper.showDialog(ProductCouponDialogController.class).setStaffAccount(staffAccountData).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
                @Override
                public void setProductCoupon(String privilege) {
                    // Unlike the discount, the privilege is an absolute amount. The old value is
                    // restored if it exceeds the line amount.
                    BigDecimal privilegeTemp = curOrderDetailData.getBaseCoupon();
                    BigDecimal privilegeE = MXUtilsBigDecimal.getBigDecimal(privilege);
                    curOrderDetailData.setBaseCoupon(privilegeE);
                    if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                        curOrderDetailData.setBaseCoupon(privilegeTemp);
                        CateDialogHelper.showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                    } else {
                        refresh();
                    }
                }
            });
        }
    }

    /**
     * 点击向上按钮
     */
    @FXML
    public void onProductUp() {
        // The page number never drops below 1.
        if (curProductPage > 1) {
            curProductPage--;
            showProductData();
        }
    }
    /**
     * 点击向下按钮
     */
    @FXML
    public void onProductDown() {
        // With no page loaded yet, paging down does nothing. The page number never passes the page
        // count.
        if (productPageBean != null && curProductPage < productPageBean.getPageCount()) {
            curProductPage++;
            showProductData();
        }
    }
    /**
     * 全部订单
     */
    @FXML
    public void onAllOrder(){
        cateApp.initRootPaneByFxmlName(FastFoodAllOrderController.PANE_NAME);
    }

    /**
     * 优惠折扣
     */
    @FXML
    public void onConponDiscount() {
        // orderInfoDatas must be non-empty here; only the first order is passed to the dialog.
        CateDialogHelper.showDialog(CheckoutDiscountCouponController.class).showCouponDiscount(couponPrivilege, curDiscount,orderInfoDatas.get(0)).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
            @Override
            public void onConfirm(BigDecimal coupon, BigDecimal discount) {
                // Any earlier rounding was based on the old amount due, so it is cleared before
                // the new discount and coupon are applied.
                maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                curDiscount = discount;
                // curDiscount uses the 0–100 scale, unlike the per-line baseDiscount. A zero
                // discount is rejected and reset to 100, meaning no discount, so the total cannot
                // collapse to zero.
                if (curDiscount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==0){
                    curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_input_discount_error"), 2);
                }
                couponPrivilege = coupon;
                aboutPrice();
            }

        });
    }

    /**
     * 魔零
     */
    @FXML
    public void onMoLing() {
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_zero")) {
            // The remainder by 1 is the fractional part of the amount due, so 37.60 gives a
            // rounding privilege of 0.60 and leaves 37.00 to pay.
            maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
            aboutPrice();
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
            CateDialogHelper.showDialog(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                    if (staffAccountData.getPermissionList().contains("eat_order_zero")) {
                        maLingPrivilege = shouldAmount.remainder(MXUtilsBigDecimal.getBigDecimal("1"));
                        aboutPrice();
                    } else {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_moling_permission_denied"), 2);
                    }
                }
            });
        }
    }

    /**
     * 核销券转券
     */
    @FXML
    public void onVerifyCoupon(){
        CateDialogHelper.showDialog(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isScanCode) {
                if (code==null){
                    return;
                }
                if (isScanCode) {
                    // With the server disconnected the scan is dropped silently, since the lookup
                    // needs the server.
                    if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()){
                        return;
                    }
                    if (isContainChinese(code)) {
                        // The warning is posted through Platform.runLater, so it reaches the FX
                        // thread even if this callback runs elsewhere.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                            }
                        });
                        return;
                    }
                    HashMap<String, String> couponParams = new HashMap<>();
                    // Digit-only codes are sent as a coupon number and anything else as a QR code.
                    // An empty string also matches and goes as couponNum.
                    if (code.matches("[0-9]*")) {//若为数字，传couponNum参数
                        couponParams.put("couponNum", code);
                    } else {
                        couponParams.put("couponQrcode", code);
                    }
                    // 按券号或二维码向服务端查询卡券
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(6011).setData(couponParams));
                }
            }
        });
    }

    /**
     * 判断字符串是否包含中文，包含则返回true
     */
    private boolean isContainChinese(String str) {
        // The range covers the common CJK ideographs. The input method turns the scanner's
        // keystrokes into such characters.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 初始化卡券信息
     */
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
        // A CASH card with a product limit applies only if at least one order line has a listed
        // product id. An empty limit or any other card type always applies.
        boolean isOpen=false;
        if (couponData.getCardType().equals("CASH")){
            if (!couponData.getLimitProduct().isEmpty()){
                List<Long> limitIdList = JSON.parseArray(couponData.getLimitProduct(),Long.class);
                for(OrderDetailData detailData:curOrderInfoData.getOrderDetailDatas()){
                    if (limitIdList.contains(detailData.getProductId())){
                        isOpen = true;
                        break;
                    }
                }
            }else {
                isOpen = true;
            }
        }else {
            isOpen = true;
        }
        if (isOpen){
            boolean isEdit = false;
            // && binds tighter than ||, so editing is locked when the order already carries coupon
            // info, or when a current coupon exists and the used-coupon map is non-empty.
            if (!curOrderInfoData.getCouponCardInfo().isEmpty()||cateSM.getCurCouponsData() != null&& cateSM.getUsedCouponHahsMap().size()>0){//有券的使用则不可再添加
                isEdit = true;
            }
            // Cash coupons already applied are added back, so the dialog receives the amount
            // before cash coupons. The list items are passed as a new list rather than the live
            // one.
            CateDialogHelper.showDialog(VerifyCouponsController.class).initData(curOrderInfoData.getModuleKey(), shouldAmount.add(cardCouponPrivilege), couponData, memberData, isEdit,new ArrayList<>(lvProduct.getItems())).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {

                @Override
                public void onVerifyConfirm(BigDecimal couponMoney, BigDecimal discount, ProductData productData) {
                    //与服务端交互，核算卡券的使用
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("couponeRelationId", String.valueOf(couponData.getCouponRelationId()));
                    hashMap.put("orderId", String.valueOf(curOrderInfoData.getId()));
                    hashMap.put("memberId", String.valueOf(couponData.getMemberId()));
                    // The server is told about the coupon use before the local coupon record is
                    // updated.
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setData(hashMap).setAction(6012));
                    //发券
                    CouponsData couponsData = JSON.parseObject(curOrderInfoData.getCouponCardInfo(),CouponsData.class);//取出订单卡券信息
                    if (couponsData==null){
                        couponsData = new CouponsData();
                    }
                    if (couponMoney!= null){
                        couponsData.getCouponList().add(couponMoney);
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        // The value accumulates, so each further cash coupon adds to the privilege
                        // already granted.
                        cardCouponPrivilege = cardCouponPrivilege.add(couponMoney);
                        aboutPrice();
                    }
                    if (discount != null){
                        couponsData.getDiscountList().add(discount);
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        aboutPrice();
                    }
                    if (productData!=null){
                        couponsData.getGiftIdList().add(productData.getId());
                        curOrderInfoData.setCouponCardInfo(JSON.toJSONString(couponsData));
                        if ( productData.getType() == 2) { // 时价商品界面
                            CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData,"eatIn");
                            // The controller of the dialog just shown is looked up so the listener
                            // can be attached after the dialog opens.
                            InputProductTimePriceController inputProductTimePriceController = getController(InputProductTimePriceController.class);
                            inputProductTimePriceController.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData data) {
                                    afterCreateOrderDetail(data, productData);
                                }
                            });
                        } else if (productData.getType() == 4) { // 称重商品界面
                            CateDialogHelper.showDialog(FastFoodWeighProductController.class).setProduct(productData,"eatIn").setFastFoodWeighProductListener(new FastFoodWeighProductController.FastFoodWeighProductListener() {
                                @Override
                                public void createOrderDetail(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        }else{
                            OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                            // Package products get no gift line here.
                            if (giveOrderDetailData.getIsPackage() != MixunTableData.TRUE) {
                                afterCreateOrderDetail(giveOrderDetailData, productData);
                            }
                        }
                    }
                    // The order is marked not deleted and saved after every confirm, whichever
                    // branch ran.
                    curOrderInfoData.setIsDelete(MixunTableData.FALSE);
                    db.getOrderInfoTable().update(curOrderInfoData);
                }
                //商品赠送
                private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData,ProductData productData){
                    // A gift line keeps no discount and a coupon equal to its full amount, so its
                    // price with privilege is zero. couponType 2 makes discount() and privilege()
                    // refuse it.
                    giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);//打印份数
                    // Setting the order id marks the gift as already ordered, so onDiscount and
                    // onPrivilege will not touch it.
                    giveOrderDetailData.setOrderId(curOrderInfoData.getId());
                    db.getOrderDetailTable().addData(giveOrderDetailData);
                    // New gift lines are shown at the top of the list.
                    lvProduct.getItems().add(0,giveOrderDetailData);
                    showCheckoutData();
                    // The gift is printed only when the online method is 1.
                    if(cateSM.getCurSubbranchSettingData().getOnlineMethod()==1){
                        CateAppManager.getInstance().getCatePrinterManager().printOrder(curOrderInfoData,giveOrderDetailData,true);
                    }
                }
            });
        }else {
            CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件",2);
        }

    }
    @FXML
    public void onCouponUp() {
        if (curCouponPage > 1) {
            curCouponPage--;
            showCouponData();
        }
    }
    @FXML
    public void onCouponDown() {
        // Coupon paging follows the same bounds as product paging.
        if (couponPageBean != null && curCouponPage < couponPageBean.getPageCount()) {
            curCouponPage++;
            showCouponData();
        }
    }
}
