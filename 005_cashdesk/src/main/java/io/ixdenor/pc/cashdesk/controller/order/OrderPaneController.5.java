package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.tag.MXTag;
import com.drasatro.frame.tag.MXTagObject;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXLimitMethod;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.MXAspectj;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductTurnController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

@MXBindTag
public class OrderPaneController extends MXController {

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private String moduleKey;

    private List<OrderInfoData> curOrderInfoDataList;//当前桌台订单集合
    private OrderInfoData curOrderInfoData;//当前选中订单

    private SubbranchTableData curTableData;//当前桌台数据
    //已提交菜品列表、未提交菜品列表
    private ArrayList<OrderDetailData> submintOrderDetails, unSubmitOrderDetails;
    //单位菜品
    private OrderDetailData orderDetailData;

    private OrderDetailData curOrderDetailData;//当前所点中的菜品

    private MXTagObject tagObject;

    private static JoinPoint.StaticPart ajc$tjp_2;
    private static Annotation ajc$anno$1;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static Annotation ajc$anno$2;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static Annotation ajc$anno$3;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static Annotation ajc$anno$4;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static Annotation ajc$anno$5;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static Annotation ajc$anno$6;

    @FXML
    public void onCommit() {
        // moduleKey picks the handler whose @MXTag value has the same name, such as "eatIn",
        // "takeOut" or "selfTake". A key with no matching tag reaches no handler.
        tagObject.doMethod(moduleKey);
    }

    /**
     * 堂食时选择,调用对应的堂食方式
     */
    @MXTag("eatIn")
    private void eatIn() {
        // The subbranch setting's online method value is used directly as the tag name, so it must
        // equal the tag of one of this class's handlers.
        tagObject.doMethod(cateSM.getCurSubbranchSettingData().getOnlineMethod());
    }

    /**
     * 根据未提交菜品和已提交菜品的情况,分发到对应的提交操作
     */
    @MXTag(intValue = 1)
    private void eatPay() {
        // Unsubmitted dishes take priority. With 2 unsubmitted and 5 submitted, goTag is 1 and the
        // call reaches submit. With 0 unsubmitted and 3 submitted, goTag is 0 and the call reaches
        // cashier. With both lists empty, goTag is -1 and the call reaches failure. The built
        // names must match those @MXTag values exactly.
        int goTag = unSubmitOrderDetails.size() > 0 ? 1 : submintOrderDetails.size() > 0 ? 0 : -1;
        tagObject.doMethod("unSubmitOrderDetails" + goTag);
    }

    /**
     * 未提交菜品的提交,经切面限制点击频率后执行
     */
    @MXTag("unSubmitOrderDetails1")
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void submit() {
        try {
            // The body does not run here directly. It is wrapped as a proceeding join point and
            // handed to MXAspectj.limitMethod, which applies this method's MXLimitMethod settings:
            // a 1000 ms interval and a toast message.
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] args = new Object[2];
            args[0] = this;
            args[1] = point;
            ProceedingJoinPoint proceedingPoint = new OrderPaneController$AjcClosure5(args)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            // The first call reads the annotation by reflection and stores it in the static field.
            // Later calls reuse the stored value, so renaming the method breaks the
            // getDeclaredMethod lookup.
            if (annotation == null) {
                annotation = OrderPaneController.class.getDeclaredMethod("submit").getAnnotation(MXLimitMethod.class);
                ajc$anno$1 = annotation;
            }
            aspectj.limitMethod(proceedingPoint, (MXLimitMethod) annotation);
        } catch (Throwable thrown) {
            // Every throwable goes through rethrow$, including checked ones from the reflection
            // lookup.
            throw rethrow$(thrown);
        }
    }

    /**
     * 未提交订单的提交操作,经切面放到缓存线程中执行
     */
    @MXRunOnCache
    private void submit_() {
        try {
            // The body is passed to MXAspectj.runOnCachedThread with this method's MXRunOnCache
            // annotation, rather than being run inline.
            JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] args = new Object[2];
            args[0] = this;
            args[1] = point;
            ProceedingJoinPoint proceedingPoint = new OrderPaneController$AjcClosure7(args)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$2;
            if (annotation == null) {
                annotation = OrderPaneController.class.getDeclaredMethod("submit_").getAnnotation(MXRunOnCache.class);
                ajc$anno$2 = annotation;
            }
            aspectj.runOnCachedThread(proceedingPoint, (MXRunOnCache) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 已提交订单直接到收银台付款
     */
    @MXTag("unSubmitOrderDetails0")
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void cashier() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] args = new Object[2];
            args[0] = this;
            args[1] = point;
            ProceedingJoinPoint proceedingPoint = new OrderPaneController$AjcClosure9(args)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$3;
            if (annotation == null) {
                annotation = OrderPaneController.class.getDeclaredMethod("cashier").getAnnotation(MXLimitMethod.class);
                ajc$anno$3 = annotation;
            }
            aspectj.limitMethod(proceedingPoint, (MXLimitMethod) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 没有点任何菜品时不能提交
     */
    @MXTag("unSubmitOrderDetails-1")
    private void failure() {
        CateDialogHelper.showToastDialog("您当前没有点任何菜品，不能提交！", 1);
    }

    @MXTag(intValue = 2)
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void payEat() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] args = new Object[2];
            args[0] = this;
            args[1] = point;
            ProceedingJoinPoint proceedingPoint = new OrderPaneController$AjcClosure11(args)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$4;
            if (annotation == null) {
                annotation = OrderPaneController.class.getDeclaredMethod("payEat").getAnnotation(MXLimitMethod.class);
                ajc$anno$4 = annotation;
            }
            aspectj.limitMethod(proceedingPoint, (MXLimitMethod) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 外卖订单
     */
    @MXTag("takeOut")
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void takeOut() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] args = new Object[2];
            args[0] = this;
            args[1] = point;
            ProceedingJoinPoint proceedingPoint = new OrderPaneController$AjcClosure13(args)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$5;
            if (annotation == null) {
                annotation = OrderPaneController.class.getDeclaredMethod("takeOut").getAnnotation(MXLimitMethod.class);
                ajc$anno$5 = annotation;
            }
            aspectj.limitMethod(proceedingPoint, (MXLimitMethod) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @MXTag("selfTake")
    @MXLimitMethod(value = "点击过于频繁", interval = 1000L, toast = 1)
    private void selfTake() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
            MXAspectj aspectj = MXAspectj.aspectOf();
            Object[] args = new Object[2];
            args[0] = this;
            args[1] = point;
            ProceedingJoinPoint proceedingPoint = new OrderPaneController$AjcClosure15(args)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$6;
            if (annotation == null) {
                annotation = OrderPaneController.class.getDeclaredMethod("selfTake").getAnnotation(MXLimitMethod.class);
                ajc$anno$6 = annotation;
            }
            aspectj.limitMethod(proceedingPoint, (MXLimitMethod) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * 外卖或自取的提交
     */
    private void takeoutCommit() {
        // Without a current order nothing is submitted, and the takeout order state stays as it
        // is.
        if (curOrderInfoData != null) {
            ArrayList<OrderDetailData> orderDetailDataArrayList = cateApp.getRestaurantWorker()
                    .combineOrderDetailList4Order(unSubmitOrderDetails);

            OrderTradeData orderTradeData = new OrderTradeData();

            cateApp.getRestaurantWorker().takeoutOrderSubmit(orderTradeData,
                    curOrderInfoData, orderDetailDataArrayList,
                    cateSM.getCurStaffAccountData(), "", "");//提交数据

            // The takeout order and detail list held in cateSM are cleared only after switching to
            // the main pane.
            cateApp.go2MainPane();

            // 顺便把外卖订单的信息给设空了
            cateSM.setCurrTakeoutOrderInfoData(null);
            cateSM.setCurTakeoutOrderDetailList(null);
        }
    }

    /**
     * 快速收银:提交菜品后跳转到结账界面
     */
    final void goCashierFast() {
        // Cashing out needs either unsubmitted dishes or an existing order that has details. A
        // null current order with no unsubmitted dishes only shows the toast.
        if (unSubmitOrderDetails.size() <= 0 &&
                (curOrderInfoData == null || curOrderInfoData.getOrderDetailDatas().size() <= 0)) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_empty_order_detail"), 1);
            return;
        }

        // Only unsubmitted dishes are checked for abnormal details. If any is found, the method
        // returns without submitting.
        if (unSubmitOrderDetails.size() > 0 && cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(unSubmitOrderDetails))) {
            return;
        }

        // The setting defaults to false when absent, so a missing table blocks cashing out only
        // when this switch is on.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_required_table", false)
                && curTableData == null) {//如果开启选桌后再点餐的配置为真,且当前餐台数据为空
            onEditInfo();
            CateDialogHelper.showToastDialog("请先选择一个餐桌才能进行收银操作", 1);
            return;
        }
        ArrayList<OrderDetailData> orderDetailDataArrayList =
                cateApp.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);
        // The people count comes from the table when there is one, and is 0 otherwise.
        if (curTableData != null) {
            cateApp.getRestaurantWorker().fastOrderSubmit(curOrderInfoData, true,
                    orderDetailDataArrayList, curTableData.getPeopleCount(), curTableData,
                    cateSM.getCurStaffAccountData().getId(), 2, true);
        } else {
            cateApp.getRestaurantWorker().fastOrderSubmit(curOrderInfoData, true,
                    orderDetailDataArrayList, 0, curTableData,
                    cateSM.getCurStaffAccountData().getId(), 2, true);
        }
        // After submission the cached detail list for this order id is emptied in place. An order
        // id with no cached entry is skipped.
        if (curOrderInfoData != null && cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()) != null) {
            cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()).clear();
        }

        //清空当前订单
        cateSM.setCurrOrderInfoData(null);

        // 设置需要刷新结账界面数据标识
        cateSM.setNeedRefreshCheckout(true);

        // 跳转到结账对应的面板
        cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
    }

    /**
     * 已提交菜品的退菜
     */
    @FXML
    public void onOrderCancel() {
        // Dishes can be returned only if at least one order on the table has a detail. A null
        // order list counts as having none.
        boolean isTrue = false;
        if (curOrderInfoDataList != null) {
            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                if (orderInfoData.getOrderDetailDatas() != null && orderInfoData.getOrderDetailDatas().size() > 0) {
                    isTrue = true;
                    break;
                }
            }
        }
        if (isTrue) {
            // Without the permission, a toast is shown and then the verification dialog opens. Its
            // listener checks the permission list of the verifying staff account, not the current
            // one.
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
                cancelDish();
            } else {
                //弹窗输入权限密码
                CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData(moduleKey, "eat_product_cancel",
                        curOrderInfoData)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData curStaffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                                if (curStaffAccountData.getPermissionList().contains("eat_product_cancel")) {
                                    cancelDish();
                                } else {
                                    CateDialogHelper.showToastDialog("您没有退菜权限！", 1);
                                }
                            }
                        });
            }
        } else {
            CateDialogHelper.showToastDialog("当前还没下单，没有可退菜品", 1);
        }
    }

    private void cancelDish() {
        ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
        // Only dishes with a count above 0 are offered for return, because fully returned dishes
        // have count 0.
        for (OrderDetailData orderDetailData : submintOrderDetails) {
            if (orderDetailData.getCount() > 0) {
                detailDataList.add(orderDetailData);
            }
        }
        if (detailDataList.size() > 0) {
            cateSM.setActionCode(4);
            CateDialogHelper.showDialog(ProductReturnController.class)
                    .initOrderDetail(detailDataList, moduleKey)
                    .setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {
                        @Override
                        public void onConfirm() {
                            ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
                            // After the dialog confirms, only dishes with an applied cancel count
                            // above 0 are cancelled. If none have one, nothing happens and no
                            // toast appears.
                            for (OrderDetailData orderDetailData : detailDataList) {
                                if (orderDetailData.getApplyCancelCount() > 0) {
                                    cancelDetailDataList.add(orderDetailData);
                                }
                            }
                            if (cancelDetailDataList.size() > 0) {
                                // The selection is cleared before cancelling, so that later edits
                                // do not act on a dish that may have just been returned.
                                curOrderDetailData = null;//选空菜品
                                cateApp.getRestaurantWorker().cancelProduct(curOrderInfoDataList,
                                        cancelDetailDataList, true, "", true);
                                CateDialogHelper.showToastDialog("退单成功", 1);
                            }
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("当前没有可退菜品", 1);
        }
    }

    /**
     * 转菜功能
     */
    @FXML
    public void onOrderTurn() {
        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        for (OrderDetailData data : submintOrderDetails) {
            if (data.getCount() > 0 && data.getCouponType() != 2) { //只有有份的菜位和非赠送的菜品能够进行转菜操作
                orderDetailDatas.add(data);
            }
        }

        if (orderDetailDatas.size() == 0) {
            CateDialogHelper.showToastDialog("当前没有可转菜品", 1);
            return;
        }

        // 取出对应的桌台信息
        ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
        if (curOrderInfoDataList != null) {
            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                // Orders whose table id is missing from the table map are skipped. If no table is
                // found at all, an error toast is shown instead of the dialog.
                if (orderInfoData != null && cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()) != null) {
                    tableDatas.add(cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()));
                }
            }
        }

        if (tableDatas.size() == 0) {
            CateDialogHelper.showToastDialog("餐台数据异常，请重试！！！", 1);
            return;
        }

        CateDialogHelper.showDialog(ProductTurnController.class)
                .setDataList(orderDetailDatas, tableDatas);
    }

    /**
     * 称重商品的编辑
     */
    @FXML
    public void onWeighEdit() {
        // A dish counts as selected only if it exists, has a non-zero order id and is checked.
        if (curOrderDetailData == null || curOrderDetailData.getOrderId() == 0 || !curOrderDetailData.isCheck()) {//没有选择菜品
            CateDialogHelper.showToastDialog("请先选择菜品", 1);
            return;
        }
        // Product type 4 opens the weighing dialog only in the "eatIn" module. In any other case
        // the call does nothing and shows no message.
        if (curOrderDetailData.getProductType() == 4 && moduleKey.equals("eatIn")) {
            //称重
            CateDialogHelper.showDialog(EditWeighInfoController.class)
                    .setOrderDetailData(curOrderDetailData);
        }
    }


    /**
     * 赠送菜品
     */
    @FXML
    public void onOrderGive() {
        if (curOrderDetailData == null || curOrderDetailData.getOrderId() == 0 || !curOrderDetailData.isCheck()) {//没有选择菜品
            CateDialogHelper.showToastDialog("请先选择菜品", 1);
            return;
        }
        // The checks run in this order: returned dish (count 0), dish not eligible for single-item
        // gifting, dish already gifted (coupon type 2). The first one that fails shows its toast
        // and stops.
        if (curOrderDetailData.getCount() == 0) {
            CateDialogHelper.showToastDialog("已退的菜品不能参与赠送", 1);
            return;
        }
        if (curOrderDetailData.getIsSelfGift() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不参与单品赠送", 1);
            return;
        }
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能重复赠送！", 1);
            return;
        }
        //判断权限表中是否有赠送权限
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_gift")) {
            // With the permission, the gift is recorded against the current staff account. Through
            // verification, it is recorded against the staff account that confirmed.
            gift(cateSM.getCurStaffAccountData());
        } else {
            //弹窗输入权限密码
            CateDialogHelper.showToastDialog("您没有赠送权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(moduleKey, "eat_product_gift",
                    curOrderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData curStaffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                            if (curStaffAccountData.getPermissionList().contains("eat_product_gift")) {
                                gift(curStaffAccountData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有赠送权限！", 1);
                            }
                        }
                    });
        }
    }
}
