package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.core.CateDialogConfirmListener;
import io.ixdenor.pc.cashdesk.core.CateDialogController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.reflect.Factory;

/**
 * Order-taking pane for the eat-in, take-out and self-take flows. Every method below receives the
 * controller as a parameter and reads or writes its fields directly.
 */
@MXBindTag
public class OrderPaneController extends MXController {
    public static String PANE_NAME;

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private String moduleKey;

    private List<OrderInfoData> curOrderInfoDataList;        // 当前操作的数据集合
    private OrderInfoData curOrderInfoData;                  // 当前操作的订单信息数据
    private SubbranchTableData curTableData;
    private OrderDetailData curOrderDetailData;              // 当前选中的订单详情

    /**
     * Details already submitted for the current orders. The list is kept sorted after each
     * rebuild.
     */
    private ArrayList<OrderDetailData> submintOrderDetails;      // 已经提交的订单信息
    private ArrayList<OrderDetailData> unSubmitOrderDetails;     // 未提交的订单信息
    @FXML
    private ToggleButton tbOrdered;
    @FXML
    ListView<OrderDetailData> lvOrderInfo;

    /**
     * Set when customer info is incomplete; it blocks the take-out and self-take commits.
     */
    private boolean isNeedInputInfo;

    /**
     * Set when a commit was requested while customer info was incomplete.
     */
    private boolean isNeedCommit;

    private static StaticPart ajc$tjp_0;
    private static StaticPart ajc$tjp_1;
    private static StaticPart ajc$tjp_2;
    private static StaticPart ajc$tjp_3;
    private static StaticPart ajc$tjp_4;
    private static StaticPart ajc$tjp_5;
    private static StaticPart ajc$tjp_6;
    private static StaticPart ajc$tjp_7;

    /**
     * Rebuilds this pane after order data changes elsewhere. It does nothing when the input is
     * null, when another controller is the root, or when the module is not "eatIn". It refreshes
     * only if an incoming order shares an id with one of the current orders. The input is copied
     * first, so the loop does not walk the caller's list directly.
     */
    static final void syncOrderInfoData_aroundBody2(OrderPaneController orderPaneController, List orderInfoDatas, JoinPoint joinPoint) {

        if (orderInfoDatas == null)
            return;

        ArrayList<OrderInfoData> infoDatas = new ArrayList<>();
        infoDatas.addAll(orderInfoDatas);
        if (MXAppManager.getRootController() instanceof OrderPaneController) {
            if (!orderPaneController.moduleKey.equals("eatIn")) {
                return;
            }
            boolean isNeedRefresh = false;
            for (OrderInfoData orderInfoData : infoDatas) {
                if (orderPaneController.curOrderInfoDataList != null) {

                    ArrayList<OrderInfoData> tempInfoData = new ArrayList<>();
                    tempInfoData.addAll(orderPaneController.curOrderInfoDataList);
                    for (OrderInfoData data : tempInfoData) {
                        if (data != null && orderInfoData != null)
                            if (data.getId() == orderInfoData.getId())
                                isNeedRefresh = true;
                    }
                }
            }

            if (isNeedRefresh && orderPaneController.curOrderInfoDataList != null) {
                if (orderPaneController.curOrderInfoDataList.size() > 0) {
                    // Only the first current order is rechecked. If it is gone from the local
                    // table, the table has been cleared and the pane leaves for the main screen
                    // before anything is rebuilt.
                    OrderInfoData tempInfoData = orderPaneController.cateApp.getCateTableManager().getOrderInfoTable().findDataById(orderPaneController.curOrderInfoDataList.get(0).getId());
                    if (tempInfoData == null) {
                        CateDialogHelper.showToastDialog("当前餐台已被消台", 1);
                        orderPaneController.cateApp.go2MainPane();
                        return;
                    }
                    // A non-zero trade id means the order is paid, unless it is flagged for
                    // re-checkout.
                    if (tempInfoData.getTradeId() != 0 && tempInfoData.getIsReCheckout() == MixunTableData.FALSE) {
                        CateDialogHelper.showToastDialog("当前订单已结账", 1);
                        orderPaneController.cateApp.go2MainPane();
                        return;
                    }
                }
                //判断是否是联机状态下
                if (orderPaneController.cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {

                    orderPaneController.curOrderInfoDataList = orderPaneController.cateSM.getCurOrderInfoDatas();
                    orderPaneController.curOrderInfoData = orderPaneController.curOrderInfoDataList.get(0);
                    orderPaneController.curTableData = orderPaneController.cateSM.getSubbranchTableDataMap().get(orderPaneController.curOrderInfoData.getTableId());
                    orderPaneController.showButton(true);
                } else {
                    // Offline path: the current order is reloaded by id and its detail list is
                    // rebuilt in two passes. Package items can come before their parent header, so
                    // headers are first indexed by id and children are attached afterwards.
                    orderPaneController.curOrderInfoData = orderPaneController.cateApp.getCateTableManager().getOrderInfoTable().findDataById(orderPaneController.curOrderInfoData.getId());
                    ArrayList<OrderDetailData> combinedDetailData = new ArrayList<>();
                    HashMap<Long, OrderDetailData> comboOrderDetailMap = new HashMap<>();
                    for (OrderDetailData orderDetailData : orderPaneController.cateApp.getCateTableManager().getOrderDetailTable().findDataListByOrderId(orderPaneController.curOrderInfoData.getId())) {
                        if (orderDetailData.getPackageId() == 0) {   // 排除加到套餐里的菜品
                            orderPaneController.curOrderInfoData.getOrderDetailDatas().add(orderDetailData);
                            if (orderDetailData.getIsPackage() == 1)
                                comboOrderDetailMap.put(orderDetailData.getId(), orderDetailData);
                        } else {

                            combinedDetailData.add(orderDetailData);
                        }
                    }
                    for (OrderDetailData orderDetailData : combinedDetailData) {
                        // A child whose parentId matches no loaded package header is left out of
                        // both the order and the map.
                        if (comboOrderDetailMap.get(orderDetailData.getParentId()) != null) {
                            comboOrderDetailMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
                        }

                    }
                    orderPaneController.cateSM.setCurrOrderInfoData(orderPaneController.curOrderInfoData);
                    // The list is cleared and refilled rather than reassigned, and afterwards
                    // holds exactly the one reloaded order.
                    orderPaneController.curOrderInfoDataList.clear();
                    orderPaneController.curOrderInfoDataList.add(orderPaneController.curOrderInfoData);
                }

                orderPaneController.initInfo();
                orderPaneController.submintOrderDetails.clear();
                //处理已提交的订单信息
                ArrayList<OrderDetailData> tempDetailList = new ArrayList<>();
                if (orderPaneController.curOrderInfoDataList != null) {
                    ArrayList<OrderInfoData> tempInfoList = new ArrayList<>();
                    tempInfoList.addAll(orderPaneController.curOrderInfoDataList);
                    for (OrderInfoData item : tempInfoList) {

                        ArrayList<OrderDetailData> tempDetailDataList = new ArrayList<>();
                        tempDetailDataList.addAll(item.getOrderDetailDatas());
                        for (OrderDetailData data : tempDetailDataList) {
                            // An id of 0 means the detail has no stored row yet, so there are no
                            // properties or methods to look up.
                            if (data.getId() != 0) {
                                data.setPropertyDataList(orderPaneController.cateApp.getCateTableManager().getOrderDetailPropertyTable().findDataByOrderDetailId(data.getId()));
                                data.setMethodDataList(orderPaneController.cateApp.getCateTableManager().getOrderDetailMethodTable().findDataByOrderDetailId(data.getId()));
                            }
                            tempDetailList.add(data);
                        }
                    }
                }
                Collections.sort(tempDetailList);
                orderPaneController.submintOrderDetails.addAll(tempDetailList);

                // The selection is moved to the fresh instance with the same id, keeping its check
                // state. If no fresh detail has that id, the selection is dropped. This is done
                // only when the ordered tab is showing.
                if (orderPaneController.tbOrdered.isSelected()) {
                    if (orderPaneController.curOrderDetailData != null) {
                        boolean needCheck = true;
                        for (OrderDetailData data : orderPaneController.submintOrderDetails) {
                            if (orderPaneController.curOrderDetailData.getId() == data.getId()) {
                                data.setCheck(orderPaneController.curOrderDetailData.isCheck());
                                orderPaneController.curOrderDetailData = data;
                                needCheck = false;
                                break;
                            }
                        }
                        if (needCheck) {
                            orderPaneController.curOrderDetailData = null;
                        }
                    }
                    orderPaneController.lvOrderInfo.setItems(FXCollections.observableArrayList(orderPaneController.submintOrderDetails));
                    orderPaneController.lvOrderInfo.refresh();
                }
                // The bottom bar is updated even when the ordered tab is not selected.
                orderPaneController.setBottom();
            }
        }

    }

    /**
     * Guards run in this order: bad pending details, then the parent of a combined table, a
     * missing order, and an order already checked out. Each failing guard returns before the
     * loading dialog opens. The dialog is closed in submit_.
     */
    static final void submit_aroundBody4(OrderPaneController orderPaneController, JoinPoint joinPoint) {
        if (orderPaneController.cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(orderPaneController.unSubmitOrderDetails)))
            return;
        SubbranchTableData parentTableData;
        //判断是否联台
        if (orderPaneController.curTableData.getCombineId() == 0 && orderPaneController.curTableData.getCombineTableDataList().size() <= 1) {
            parentTableData = orderPaneController.curTableData;
        } else {
            if (orderPaneController.curTableData.getParentData() != null) {
                parentTableData = orderPaneController.curTableData.getParentData();
            } else {
                parentTableData = orderPaneController.curTableData;
            }
        }
        if (parentTableData.getOrderInfoData() == null) {
            orderPaneController.cateApp.go2MainPane();
            CateDialogHelper.showToastDialog("当前餐台数据异常，不能提交，为保证数据正常建议重启系统！", 1);
            return;
        }
        if (orderPaneController.cateApp.getRestaurantWorker().isOrderHasCheckouted(parentTableData.getOrderInfoData())) {
            orderPaneController.cateApp.go2MainPane();
            CateDialogHelper.showToastDialog("当前餐台已经结账了，不能提交！", 1);
            return;
        }

        LoadingDialog.show("提交订单中...");

        orderPaneController.submit_();
    }

    /**
     * Submits the merged pending details for every current order, then rebuilds the submitted list
     * from the orders' own detail lists.
     */
    static final void submit__aroundBody6(OrderPaneController orderPaneController, JoinPoint joinPoint) {
        ArrayList<OrderDetailData> submitOrderDetailDatas = orderPaneController.cateApp.getRestaurantWorker().combineOrderDetailList4Order(orderPaneController.unSubmitOrderDetails);
        orderPaneController.cateApp.getRestaurantWorker().orderSubmit(true, orderPaneController.curOrderInfoDataList, submitOrderDetailDatas, true, true, true, "", false);
        LoadingDialog.close();
        //提交成功后清空已提交的菜品
        for (OrderInfoData item : orderPaneController.curOrderInfoDataList) {
            if (orderPaneController.cateSM.getOrderDetailDataHsahMap().get(item.getId()) != null) {
                orderPaneController.cateSM.getOrderDetailDataHsahMap().get(item.getId()).clear();
                break;
            }
        }
        //刷新
        orderPaneController.submintOrderDetails.clear();
        for (OrderInfoData item : orderPaneController.curOrderInfoDataList) {
            if (item.getOrderDetailDatas() != null && item.getOrderDetailDatas().size() > 0) {
                orderPaneController.submintOrderDetails.addAll(item.getOrderDetailDatas());
            }
        }
        try {
            // Nulls are stripped because sorting compares the elements. Any exception is
            // swallowed, so the list may stay unsorted.
            orderPaneController.submintOrderDetails.removeAll(Collections.singleton(null));
            Collections.sort(orderPaneController.submintOrderDetails);
        } catch (Exception e) {
        }

        // The list view update is posted to the JavaFX application thread.
        Platform.runLater(() -> orderPaneController._lambda$19());
    }

    /**
     * Checkout is refused while unsubmitted details exist, and also when the order has no details.
     */
    static final void cashier_aroundBody8(OrderPaneController orderPaneController, JoinPoint joinPoint) {
        if (orderPaneController.unSubmitOrderDetails.size() > 0) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_sumbit_order_detail_first"), 1);
        } else {
            if (orderPaneController.curOrderInfoData.getOrderDetailDatas().size() > 0) {

                //判断联台
                if (orderPaneController.curTableData.getCombineId() != 0 || orderPaneController.curTableData.getCombineTableDataList().size() > 1) {
                    // For combined tables, the shared current-order list is replaced with the
                    // order of every table under the parent. This happens before the pick-product
                    // check, so the list stays replaced even when that check blocks checkout.
                    orderPaneController.cateSM.getCurOrderInfoDatas().clear();
                    SubbranchTableData parentTableData;
                    if (orderPaneController.curTableData.getParentData() != null) {
                        parentTableData = orderPaneController.curTableData.getParentData();
                    } else {
                        parentTableData = orderPaneController.curTableData;
                    }
                    for (SubbranchTableData item : parentTableData.getCombineTableDataList()) {
                        orderPaneController.cateSM.getCurOrderInfoDatas().add(item.getOrderInfoData());
                    }
                    if (orderPaneController.cateApp.getRestaurantWorker().existPickProduct(orderPaneController.cateSM.getCurOrderInfoDatas())) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"), 2);
                    } else {
                        //清除所有已点菜提交的数据
                        if (orderPaneController.curOrderInfoDataList != null) {
                            for (OrderInfoData item : orderPaneController.curOrderInfoDataList) {
                                if (item != null && orderPaneController.cateSM.getOrderDetailDataHsahMap().get(item.getId()) != null) {
                                    orderPaneController.cateSM.getOrderDetailDataHsahMap().get(item.getId()).clear();
                                }
                            }
                        }
                        // The refresh flag is set before the checkout pane is created.
                        orderPaneController.cateSM.setNeedRefreshCheckout(true);
                        orderPaneController.cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    }
                } else {
                    //判断当前订单中时候含有取菜中的菜品
                    if (orderPaneController.cateApp.getRestaurantWorker().existPickProduct(orderPaneController.cateSM.getCurOrderInfoDatas())) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"), 2);
                    } else {
                        orderPaneController.cateSM.getCurOrderInfoDatas().clear();
                        orderPaneController.cateSM.getCurOrderInfoDatas().add(orderPaneController.curTableData.getOrderInfoData());
                        orderPaneController.cateSM.setNeedRefreshCheckout(true);
                        //清除所有已点菜提交的数据
                        if (orderPaneController.curOrderInfoDataList != null) {
                            for (OrderInfoData item : orderPaneController.curOrderInfoDataList) {
                                if (item != null && orderPaneController.cateSM.getOrderDetailDataHsahMap().get(item.getId()) != null) {
                                    orderPaneController.cateSM.getOrderDetailDataHsahMap().get(item.getId()).clear();
                                }
                            }
                        }
                        orderPaneController.cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    }
                }
            } else {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_empty_order_detail"), 1);
            }
        }
    }

    /**
     * Staff with the "eat_checkout" permission go straight to fast checkout. Others get a toast
     * and a verification dialog.
     */
    static final void payEat_aroundBody10(OrderPaneController orderPaneController, JoinPoint joinPoint) {

        if (orderPaneController.cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            orderPaneController.goCashierFast();
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(orderPaneController.moduleKey, "eat_checkout", orderPaneController.curOrderInfoData)
                    .setConfirmListener(new CateDialogConfirmListener<StaffAccountData>() {
                        @Override
                        public void onConfirm(CateDialogController dialogController, boolean isConfirm) {
                            if (isConfirm) {
                                LoadingDialog.show("正在验证权限");
                                // The checkout is deferred with runLater so the loading dialog is
                                // shown before it runs.
                                Platform.runLater(() -> {
                                    LoadingDialog.close();
                                    orderPaneController.goCashierFast();
                                });
                            } else {
                                LoadingDialog.close();
                            }
                        }
                    });
        }

    }

    /**
     * Take-out needs at least one unsubmitted detail. If customer info is incomplete, isNeedCommit
     * is set before the editor opens, to record that a commit was requested.
     */
    static final void takeOut_aroundBody12(OrderPaneController orderPaneController, JoinPoint joinPoint) {
        if (orderPaneController.unSubmitOrderDetails.size() > 0) {
            if (orderPaneController.cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(orderPaneController.unSubmitOrderDetails)))
                return;
            if (orderPaneController.isNeedInputInfo) {
                CateDialogHelper.showToastDialog("客户信息不完整，请修改填写客户信息", 1);
                orderPaneController.isNeedCommit = true;
                orderPaneController.onEditInfo();
            } else {
                orderPaneController.takeoutCommit();
            }
        } else {
            CateDialogHelper.showToastDialog("您没有点任何菜品，不能结账", 1);
        }
    }

    /**
     * Same flow as take-out. It also returns silently when there is no current order. After the
     * self-take submit it always goes back to the main pane.
     */
    static final void selfTake_aroundBody14(OrderPaneController orderPaneController, JoinPoint joinPoint) {
        if (orderPaneController.unSubmitOrderDetails.size() > 0) {
            if (orderPaneController.cateApp.getRestaurantWorker().isExistExceptionOrderDetail(FXCollections.observableArrayList(orderPaneController.unSubmitOrderDetails)))
                return;
            if (orderPaneController.curOrderInfoData == null)
                return;
            if (orderPaneController.isNeedInputInfo) {
                CateDialogHelper.showToastDialog("客户信息不完整，请修改填写客户信息", 1);
                orderPaneController.isNeedCommit = true;
                orderPaneController.onEditInfo();
            } else {
                ArrayList<OrderDetailData> orderDetailDataArrayList = orderPaneController.cateApp.getRestaurantWorker().combineOrderDetailList4Order(orderPaneController.unSubmitOrderDetails);
                orderPaneController.cateApp.getRestaurantWorker().takeselfOrderSubmit(orderPaneController.curOrderInfoData, orderDetailDataArrayList, orderPaneController.cateSM.getCurStaffAccountData());
                orderPaneController.cateApp.go2MainPane();
            }
        } else {
            CateDialogHelper.showToastDialog("您没有点任何菜品，不能结账", 1);
        }
    }

    // 初始化切面连接点
    private static void ajc$preClinit() {
        Factory factory = new Factory("OrderPaneController.java", OrderPaneController.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "io.ixdenor.pc.cashdesk.controller.order.OrderPaneController", "", "",
                        ""), 133);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("22", "syncOrderInfoData",
                        "io.ixdenor.pc.cashdesk.controller.order.OrderPaneController", "java.util.List", "orderInfoDatas", "",
                        "void"), 1647);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "submit", "io.ixdenor.pc.cashdesk.controller.order.OrderPaneController", "",
                        "", "", "void"), 2001);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "submit_", "io.ixdenor.pc.cashdesk.controller.order.OrderPaneController", "",
                        "", "", "void"), 2033);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "cashier", "io.ixdenor.pc.cashdesk.controller.order.OrderPaneController", "",
                        "", "", "void"), 2073);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "payEat", "io.ixdenor.pc.cashdesk.controller.order.OrderPaneController", "",
                        "", "", "void"), 2140);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "takeOut", "io.ixdenor.pc.cashdesk.controller.order.OrderPaneController", "",
                        "", "", "void"), 2167);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "selfTake", "io.ixdenor.pc.cashdesk.controller.order.OrderPaneController", "",
                        "", "", "void"), 2189);
    }

    /**
     * Throws any Throwable without declaring it. The unchecked cast to T is erased, so checked
     * exceptions pass through unwrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }


}
