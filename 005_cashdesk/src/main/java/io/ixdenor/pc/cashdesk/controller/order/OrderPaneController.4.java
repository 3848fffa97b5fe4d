package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.observer.MXDataObserver;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.dialog.BigDecimalController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputTakeoutInfoDialog;
import io.ixdenor.pc.cashdesk.controller.dialog.InputTakeselfInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighPreController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderUpdateInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductGiveDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.PropertyMethodPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PackageDetailData;
import io.ixdenor.pc.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;

@MXBindTag
public class OrderPaneController extends MXController {
    private CateAppManager cateApp;

    private CateSerializableManager cateSM;

    private CateDatabaseManager db;

    @FXML
    private HBox hboxClose;

    private String moduleKey;

    private List<OrderInfoData> curOrderInfoDataList;

    private OrderInfoData curOrderInfoData;

    private SubbranchTableData curTableData;

    /**
     * Lines already submitted. When this is non-empty, onEditInfo limits the change to the people
     * count.
     */
    private ArrayList<OrderDetailData> submintOrderDetails;
    /**
     * Lines not yet submitted. They are refreshed on product changes and cached on close.
     */
    private ArrayList<OrderDetailData> unSubmitOrderDetails;

    private OrderDetailData curOrderDetailData;

    @FXML
    private HBox hboxProductStatus;

    @FXML
    private Label lbTableName;

    @FXML
    private Label lbPeopleCount;

    @FXML
    private ToggleButton tbUnOrder;

    @FXML
    private TextField tfSearch;

    @FXML
    ListView<OrderDetailData> lvOrderInfo;

    private ArrayList<ProductData> productDatas;

    /**
     * A scan adds a product only when exactly one product matches, it is inside its offer time,
     * and the cached copy has status 1. Types 2, 4 and 8 first open an input dialog and add the
     * line only on confirm. Any other type is added at once with count 1.
     */
    final void searchOrder(String code) {
        // An empty code returns before the lookup and before the field is cleared.
        if (code.isEmpty()) return;
        ArrayList<ProductData> productDatas = db.getProductTable().findDataByScanOrder(code);
        if (productDatas.size() == 1) {
            if (cateApp.getRestaurantWorker().productOfferTime(productDatas.get(0))) {
                ProductData productData = cateSM.findProductData(productDatas.get(0).getId());
                if (productData != null && productData.getStatus() == 1) {
                    if (productData.getType() == 2) {
                        CateDialogHelper.showDialog(InputProductTimePriceController.class)
                                .setProduct(productData, moduleKey)
                                .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });
                    } else if (productData.getType() == 4) {
                        CateDialogHelper.showDialog(InputWeighInfoController.class)
                                .setProduct(productData, moduleKey)
                                .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });

                    } else if (productData.getType() == 8) {
                        CateDialogHelper.showDialog(InputWeighPreController.class)
                                .setProduct(productData, moduleKey)
                                .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });
                    } else {
                        OrderDetailData orderDetailData = cateApp.getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1);
                        afterCreateOrderDetail(orderDetailData, productData);
                    }
                }
            }
        }

        // The search field is cleared whether or not anything was added, including while a dialog
        // from this scan is still open.
        if (!tfSearch.getText().trim().isEmpty()) tfSearch.clear();
    }

    @Override
    protected void onControl() {
        hboxClose.setOnMouseClicked(event -> onClose());
        hboxProductStatus.setOnMouseClicked(event -> {
            // In eat-in mode this area edits table or people info. In every other mode it toggles
            // the product display model.
            if (moduleKey.equals("eatIn")) {
                onEditInfo();
            } else {
                onProductStatus();
            }
        });

        addObservable(cateApp.getCateTableManager().getProductCategoryTable().getTableObservable(), (MXDataObserverFx) observable -> {
            syncCategroy();
        });

        // An update both rebuilds the product list and refreshes the pending lines. An add or a
        // delete only rebuilds the product list.
        addObservable(cateApp.getCateTableManager().getProductTable().getTableObservable(), new MXDataObserver<ProductData>() {
            @Override
            protected void dataUpdate(List<ProductData> datas) {
                initProduct();
                updateCurOrderDetialList(datas);
            }

            @Override
            protected void dataAdd(List<ProductData> datas) {
                initProduct();
            }

            @Override
            protected void dataDelete(List<ProductData> datas) {
                initProduct();
            }
        });

        addObservable(cateApp.getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observable -> {
            syncOrderInfoData(observable);
        });

        tfSearch.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // Focusing the search box while another controller is current sends the app back to
            // the main pane.
            if (newValue && !cateApp.getCurrentController().equals(this))
                cateApp.go2MainPane();
        });
        tfSearch.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER)
                searchOrder(tfSearch.getText());
        });
    }

    private void syncCategroy() {
        initCategoryOneData();
    }

    /**
     * Replaces pending lines whose product changed in the product table. It works on a copy
     * because lines are removed while unSubmitOrderDetails itself is being iterated. Replaced
     * lines keep their list position. The selected line keeps its check and order flags, so the
     * selection survives a price or name edit.
     */
    private void updateCurOrderDetialList(List<ProductData> newProductList) {
        if (unSubmitOrderDetails.size() == 0) {
            return;
        }
        OrderDetailData data = curOrderDetailData;
        ArrayList<OrderDetailData> curOrderDetialList = new ArrayList<>();
        curOrderDetialList.addAll(unSubmitOrderDetails);
        for (ProductData productData : newProductList) {
            if (productData.getIsDelete() == MixunTableData.TRUE) {
                //当前点单中置为删除的商品从列表中删除
                for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
                    if (curOrderDetail.getProductId() == productData.getId()) {
                        curOrderDetialList.remove(curOrderDetail);
                        // The selected line is gone, so any count, price, give or property dialog
                        // still open for it is closed.
                        if (curOrderDetail == data) {
                            curOrderDetailData = null;
                            //某些弹出框正好是弹出状态，需要关闭
                            closeAllDialog();
                        }
                    }
                }
                continue;
            }
            ProductData newProduct = cateSM.getProductMap().get(productData.getId());
            if (newProduct == null) continue;

            for (OrderDetailData curOrderDetail : unSubmitOrderDetails) {
                if (curOrderDetail.getProductId() == newProduct.getId()) {
                    //更换商品
                    int index = curOrderDetialList.indexOf(curOrderDetail);
                    // indexOf finds the exact object. It returns -1 when this line was already
                    // removed or replaced earlier in the same pass, for example when a deleted
                    // product also appears in newProductList.
                    if (index == -1) continue;
                    curOrderDetialList.remove(index);
                    OrderDetailData newOrderDetail = cateApp.getRestaurantWorker().createODByProAndOD(newProduct, curOrderDetail);
                    curOrderDetialList.add(index, newOrderDetail);
                    //取出当前选中的点单列表
                    if (data == curOrderDetail) {
                        //给新集合元素原来的状态
                        newOrderDetail.setCheck(data.isCheck());
                        newOrderDetail.setOrder(data.isOrder());
                        data = newOrderDetail;
                    }
                }
            }
        }
        // Refills the same list object rather than assigning a new one, so any holder of
        // unSubmitOrderDetails sees the new lines.
        unSubmitOrderDetails.clear();
        unSubmitOrderDetails.addAll(curOrderDetialList);
        // The list view only shows the new lines while the pending-lines toggle is selected.
        // Otherwise only the backing list changes and the view is left untouched.
        if (tbUnOrder.isSelected()) {
            if (!lvOrderInfo.isVisible()) lvOrderInfo.setVisible(true);
            lvOrderInfo.setItems(FXCollections.observableArrayList(curOrderDetialList));
            //更新当前集合刷新商品信息
            if (data != null) {
                curOrderDetailData = data;
                if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
                    // The selected package line's chosen ids are rebuilt from the product's
                    // groups. Groups of type 1 are skipped.
                    curOrderDetailData.getSelectPackageIds().clear();
                    ProductData product = cateSM.getProductMap().get(curOrderDetailData.getProductId());
                    if (product != null && product.getGroupList() != null) {
                        for (PackageGroupData packageGroupData : product.getGroupList()) {
                            if (packageGroupData != null && packageGroupData.getType() != 1) {
                                if (packageGroupData != null && packageGroupData.getDetailList() != null) {
                                    for (PackageDetailData packageDetailData : packageGroupData.getDetailList()) {
                                        if (curOrderDetailData.getSelectPackageIds().contains(packageDetailData.getId())) {
                                            packageDetailData.setSelect(true);
                                        }
                                        // A detail with a minimum above zero is forced into the
                                        // selection. It adds min copies of its template line. For
                                        // example, min 2 adds two lines, each with the package
                                        // detail count.
                                        if (packageDetailData.getMin() > 0 && !packageDetailData.isSelect()) {
                                            packageDetailData.setSelect(true);
                                            ProductData productDataTemp = cateSM.getProductMap().get(packageGroupData.getProductId());
                                            OrderDetailData detailData = productDataTemp.getPackageOrderDetail(packageDetailData.getId());
                                            for (int j = 0; j < packageDetailData.getMin(); j++) {
                                                try {
                                                    OrderDetailData addData = detailData.clone();
                                                    // The property and method lists are cloned so each
                                                    // added copy has its own list objects instead of
                                                    // sharing the template's. The list elements
                                                    // themselves are still shared.
                                                    addData.setPropertyDataList((ArrayList) detailData.getPropertyDataList().clone());
                                                    addData.setMethodDataList((ArrayList) detailData.getMethodDataList().clone());
                                                    addData.setCount(detailData.getPackageDetailCount());
                                                    curOrderDetailData.getOrderDetailDatas().add(addData);
                                                } catch (CloneNotSupportedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (packageDetailData.isSelect()) {
                                                curOrderDetailData.getSelectPackageIds().add(packageDetailData.getId());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            setBottom();
        }
    }

    @MXRunOnFx
    private synchronized void syncOrderInfoData(List<OrderInfoData> orderInfoDatas) {
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            if (curOrderInfoData != null && orderInfoData.getId() == curOrderInfoData.getId() && curOrderInfoData.getStatus() == orderInfoData.getStatus()) {
                // In POS mode a self-take order change closes the pane. Otherwise the newer order
                // object replaces the held one.
                if (moduleKey.equals("selfTake")) {
                    if (cateSM.isPosModel()) {
                        onClose();
                    } else {
                        this.curOrderInfoData = orderInfoData;
                    }
                } else {
                    // An eat-in order moved to another table id closes this pane. It does so only
                    // when the new table's name differs from the current one, so a move to a
                    // same-named table is ignored.
                    if (moduleKey.equals("eatIn")
                            && orderInfoData.getTableId() != curTableData.getId()) {
                        SubbranchTableData tableData = cateApp.getCateTableManager().getSubbranchTableTable().findDataById(orderInfoData.getTableId());
                        if (tableData != null && !tableData.getTableName().equals(curTableData.getTableName())) {
                            CateDialogHelper.showToastDialog("订单异常，该订单所在餐台被更换为" + tableData.getTableName() + ",取消正在操作的订单！", 2000);
                            onClose();
                        }
                    }
                }
            }
        }
    }

    public OrderDetailData getCurOrderDetailData() {
        return curOrderDetailData;
    }

    //商品价格输入框，数量输入框弹出状态需要关闭
    private void closeAllDialog() {
        if (MXController.getController(CountController.class) != null
                && getController(CountController.class).isShowing()) {
            getController(CountController.class).close();
        }
        if (MXController.getController(ProductGiveDialogController.class) != null
                && getController(ProductGiveDialogController.class).isShowing()) {
            getController(ProductGiveDialogController.class).close();
        }
        if (MXController.getController(BigDecimalController.class) != null
                && getController(BigDecimalController.class).isShowing()) {
            getController(BigDecimalController.class).close();
        }
        if (MXController.getController(PropertyMethodPaneController.class) != null
                && getController(PropertyMethodPaneController.class).isShowing()) {
            getController(PropertyMethodPaneController.class).close();
        }
    }

    /**
     * When true, the info dialogs submit the order right after their input is confirmed.
     */
    private boolean isNeedCommit;

    private OrderDetailData orderDetailData;

    @FXML
    public void onClose() {
        // Both the selected line and orderDetailData lose their check and order flags, so they are
        // not shown as selected when the pane is reopened.
        if (curOrderDetailData != null) {
            curOrderDetailData.setCheck(false);
            curOrderDetailData.setOrder(false);
        }
        if (orderDetailData != null) {
            orderDetailData.setCheck(false);
            orderDetailData.setOrder(false);
        }
        // Listeners are removed before caching and navigation, so table updates during the switch
        // no longer reach this pane.
        removeListener();

        // Only for eat-in, and only when clearing products on switch is off. Pending lines are
        // cached under every order id of this table, so reopening the table restores them. Each id
        // gets its own list copy, but the detail objects are shared.
        if (curOrderInfoData != null && moduleKey.equals("eatIn")) {
            if (!CateXmlConfig.getUserConfig().getBoolean("switch_order_clear_product", false)) {
                //针对同一桌面点单界面回退，若不清空商品，则把点餐商品存入静态缓存
                if (unSubmitOrderDetails.size() > 0) {
                    for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                        cateSM.getOrderDetailDataHsahMap().put(orderInfoData.getId(), (ArrayList<OrderDetailData>) unSubmitOrderDetails.clone());
                    }
                } else {
                    for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                        if (cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) != null) {
                            cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).clear();
                        }
                    }
                }
            }
        }
        cateApp.go2MainPane();
    }

    @FXML
    public void onProductStatus() {
        // Flips the stored model flag, which defaults to true when unset, and saves it. The model
        // and product list are then reapplied to match.
        CateXmlConfig.getUserConfig().setValue("switch_order_model", !CateXmlConfig.getUserConfig().getBoolean("switch_order_model", true)).saveConfig();
        orderModel();
        initProduct();
    }

    @FXML
    public void onEditInfo() {
        if (moduleKey.equals("eatIn")) {
            // 获取基础数据中堂吃模式（扫常模式可换台，餐台模式可换餐台）
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                // Under online method 1, once lines have been submitted only the people count may
                // be changed.
                if (submintOrderDetails.size() > 0) {
                    CateDialogHelper.showDialog(CountController.class)
                            .setType(
                                    CountController.COUNT_TYPE_CHANGE_PEOPLE,
                                    "修改人数", "人数:", ""
                            )
                            .setConfirmListener(new CountController.CountConfirmListener() {
                                @Override
                                public void onConfirm(int count) {
                                    if (curTableData == null || curOrderInfoData == null)
                                        return;
                                    curTableData.setPeopleCount(count);
                                    curOrderInfoData.setPeopleCount(count);
                                    db.getSubbranchTableTable().update(curTableData);
                                    db.getOrderInfoTable().update(curOrderInfoData);
                                    cateApp.syncCurrentControl();
                                    initInfo();
                                }
                            });
                } else {
                    CateDialogHelper.showDialog(OrderUpdateInfoController.class).initData().setOrderUpdateInfoListener(new OrderUpdateInfoController.OrderUpdateInfoListener() {
                        @Override
                        public void setConfirm(SubbranchTableData tableData) {
                            // A returned table with id 0 carries only a new people count. The
                            // table and the order are both updated in the database.
                            if (tableData != null && tableData.getId() == 0) {
                                if (curTableData == null || curOrderInfoData == null)
                                    return;
                                curTableData.setPeopleCount(tableData.getPeopleCount());
                                curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                db.getSubbranchTableTable().update(curTableData);
                                db.getOrderInfoTable().update(curOrderInfoData);
                                cateApp.syncCurrentControl();
                                initInfo();
                            } else {
                                // A table change needs the target at status 1 and the current
                                // table at status 2. Any other state is shown as taken on another
                                // device.
                                if ((tableData != null && tableData.getStatus() != 1) ||
                                        (curTableData != null && curTableData.getStatus() != 2)) {
                                    CateDialogHelper.showToastDialog("更换餐台失败，该餐桌已经在其他设备操作了！", 1);
                                    return;
                                }
                                // A null result from turnTable means the change failed.
                                if (cateApp.getRestaurantWorker().turnTable(curTableData, tableData, false, "") == null) {
                                    CateDialogHelper.showToastDialog("更换餐台失败！", 1);
                                }
                            }
                        }
                    });
                }
            } else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
                // Under online method 2 the table is changed on the in-memory order only. Nothing
                // is written to the database here.
                CateDialogHelper.showDialog(OrderUpdateInfoController.class).initData().setOrderUpdateInfoListener(new OrderUpdateInfoController.OrderUpdateInfoListener() {
                    @Override
                    public void setConfirm(SubbranchTableData tableData) {
                        if (tableData != null) {
                            // Moving an existing order to a different table asks for confirmation
                            // first, but only when the unchecked-print switch is on.
                            if (curOrderInfoData == null || curOrderInfoData.getTableId() == tableData.getId()
                                    || !CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print",false)) {
                                curTableData = tableData;
                                cateSM.setCurSubbranchTableId(tableData.getId());
                                if (curOrderInfoData != null) {
                                    curOrderInfoData.setTableId(tableData.getId());
                                    curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                    curOrderInfoData.setTableName(tableData.getTableName());
                                    curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                }
                                initInfo();
                                lbTableName.setText(curTableData.getTableName());
                                lbPeopleCount.setText(String.format("%d人", tableData.getPeopleCount()));
                            } else {
                                CateDialogHelper.showConfirmDialog("此操作相当于转台，是否继续进行？", new ConfirmController.ConfirmListener() {
                                    @Override
                                    public void onSubmit() {
                                        curTableData = tableData;
                                        cateSM.setCurSubbranchTableId(tableData.getId());
                                        if (curOrderInfoData != null) {
                                            curOrderInfoData.setTableId(tableData.getId());
                                            curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                            curOrderInfoData.setTableName(tableData.getTableName());
                                            curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                                        }
                                        initInfo();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else if (moduleKey.equals("takeOut")) {
            CateDialogHelper.showDialog(InputTakeoutInfoDialog.class)
                    .initData()
                    .setOnConfirmListener(new InputTakeoutInfoDialog.TakeoutInfoConfirmListener() {
                        @Override
                        public void onConfirmListener() {
                            // The takeout order is rebuilt from the dialog input before any
                            // pending commit.
                            initTakeoutOrder();
                            if (isNeedCommit) {
                                takeoutCommit();
                            }
                        }
                    });
        } else if (moduleKey.equals("selfTake")) {
            CateDialogHelper.showDialog(InputTakeselfInfoController.class)
                    .initData()
                    .setInputTakeselfInfoListener(new InputTakeselfInfoController.InputTakeselfInfoListener() {
                        @Override
                        public void onConfirm() {
                            initTakeselfOrder();
                            // After self-take info is confirmed, a pending commit merges the lines
                            // and submits them. This needs a current order.
                            if (isNeedCommit && curOrderInfoData != null) {
                                ArrayList<OrderDetailData> orderDetailDataArrayList = cateApp.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);
                                cateApp.getRestaurantWorker().takeselfOrderSubmit(curOrderInfoData, orderDetailDataArrayList, cateSM.getCurStaffAccountData());
                                cateApp.go2MainPane();
                            }
                        }
                    });
        }
    }

}
