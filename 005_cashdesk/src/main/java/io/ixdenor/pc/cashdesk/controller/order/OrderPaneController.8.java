package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceCancelController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputProductTimePriceController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputWeighPreController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderDetailChooseController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductGiveDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanBarCodeFoundTheOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.TempProductController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

/**
 * This controller keeps submitted and unsubmitted lines in separate lists. Edits shown in this
 * class act only on the unsubmitted list and the current selection.
 */
@MXBindTag
public class OrderPaneController extends MXController {
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;

    private String moduleKey;

    private List<OrderInfoData> curOrderInfoDataList; //当前订单信息集合

    private OrderInfoData curOrderInfoData;

    private ArrayList<OrderDetailData> submintOrderDetails; // 已下单集合
    /**
     * Every edit in this class rebuilds the list view from this list.
     */
    private ArrayList<OrderDetailData> unSubmitOrderDetails; // 未下单集合
    private OrderDetailData orderDetailData; //已选购菜品
    private OrderDetailData curOrderDetailData; //当前选中菜品


    //@ tbOrdered 已下单按钮
    @FXML
    private ToggleButton tbOrdered;
    //@ tbUnOrder 未下单按钮
    @FXML
    private ToggleButton tbUnOrder;
    // 用于存待选择菜品
    private ArrayList<OrderDetailData> ready4SelectList;

    // 多选按钮框
    @FXML
    private CheckBox cbMoreSelect;
    //@ lvOrderInfo 菜品订单展示列表
    @FXML
    ListView<OrderDetailData> lvOrderInfo;

    /**
     * When false, a new temp line is marked as ordered instead of selected.
     */
    private boolean orderOperationModel; //true 时新加菜品设为选中

    private ArrayList<ProductData> productDatas;

    /***************************** 以下为赠送 ************************/
    /**
     * 单品赠送
     */
    @FXML
    public void onGive() {
        // Gifting works on a single selected line only.
        if (cbMoreSelect.isSelected()) {//多选
            CateDialogHelper.showToastDialog("多选不可操作赠送", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        }
        // A nonzero order id means the line was already submitted. Only unsubmitted lines can be
        // gifted.
        if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            return;
        }
        // Products flagged as not taking part in single-item gifts are refused before any
        // permission check.
        if (curOrderDetailData.getIsSelfGift() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不参与单品赠送", 1);
            return;
        }
        // With the permission held, no authorization record is passed. Otherwise another staff
        // member must verify, and that record is attached to the gift line.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_gift")) {
            give(null);
        } else {
            CateDialogHelper.showToastDialog("您没有赠送权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_product_gift", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_gift")) {
                                give(recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有赠送权限！", 1);
                            }
                        }
                    });
        }
    }

    private void give(StaffAuthorizationRecordsData recordsData) {
        // Lines already marked by the gift path below carry coupon type 2.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能重复赠送！", 1);
        } else {
            CateDialogHelper
                    .showDialog(ProductGiveDialogController.class)
                    .setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
                        @Override
                        public void setProductGive(int count, DictReasonData dictReasonData) {
                            StaffAccountData staffAccountData = cateSM.getCurStaffAccountData();
                            // The limit is checked against the submitted orders and the
                            // unsubmitted lines together, using the staff member signed in here
                            // rather than the one who authorized.
                            if (!cateApp.getRestaurantWorker().isOverMaxGiftCount(count, staffAccountData, curOrderInfoDataList, unSubmitOrderDetails)) {
                                // The count must be from 1 up to the selected line's count. The
                                // gift-limit check above runs first, so an over-limit request
                                // shows that message even when the count is also out of range.
                                if (count > 0 && count <= curOrderDetailData.getCount()) {
                                    try {
                                        // The clone is taken before any count changes. If cloning
                                        // fails, the catch below is reached with both lists and
                                        // the selection still unchanged.
                                        OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                                        giveOrderDetailData.setUserId(staffAccountData.getId());
                                        // A partial gift splits the line. The original keeps the
                                        // rest and the clone carries the gifted count. For
                                        // example, a line of 5 with 2 given leaves 3 on the
                                        // original and adds a new gift line of 2. Giving the whole
                                        // count removes the original and clears the selection
                                        // instead.
                                        if (curOrderDetailData.getCount() > count) {
                                            curOrderDetailData.minusCount(count);
                                            giveOrderDetailData.setCount(count);
                                        } else {
                                            giveOrderDetailData.setCount(curOrderDetailData.getCount());
                                            unSubmitOrderDetails.remove(curOrderDetailData);
                                            curOrderDetailData = null;
                                        }
                                        // The gift line is never the selection. The remaining
                                        // original line keeps its selected state.
                                        giveOrderDetailData.setCheck(false);
                                        if (dictReasonData != null) {
                                            giveOrderDetailData.setGiftReasonId(dictReasonData.getId());
                                            giveOrderDetailData.setGiftReasonText(dictReasonData.getReason());
                                        }
                                        // The gift line gets a discount of 1 and a coupon equal to
                                        // its amount without privilege, so the coupon covers the
                                        // line's full undiscounted amount.
                                        giveOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                                        giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                                        // Coupon type 2 is what give() checks to refuse gifting
                                        // the same line twice.
                                        giveOrderDetailData.setCouponType(2);
                                        giveOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                                        if (recordsData != null) {
                                            giveOrderDetailData.updateAuthorizationRecordsDatas(recordsData);
                                        }
                                        unSubmitOrderDetails.add(giveOrderDetailData);
                                        // The list view holds a copy, not the backing list, so
                                        // every change to the unsubmitted lines must rebuild its
                                        // items.
                                        lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
                                        setBottom();
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    CateDialogHelper.showToastDialog("商品赠送数量异常！", 1);
                                }
                            } else {
                                CateDialogHelper.showToastDialog(String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s", staffAccountData.getMaxGiftCount()), 2);
                            }

                        }
                    });

        }
    }

    /******************************** 临时菜、条码查询 *****************************/
    /**
     * 临时菜
     */
    @FXML
    public void onTemp() {
        // This permission is a prohibition, so holding it blocks the action. The authorizing staff
        // member must also lack it, which is the reverse of the gift check.
        if (!cateSM.getCurStaffAccountData().getPermissionList().contains("prohibit_temp_product")) {
            tempProduct(null);
        } else {
            CateDialogHelper.showToastDialog("您没有下临时菜权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "prohibit_temp_product", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (!staffAccountData.getPermissionList().contains("prohibit_temp_product")) {
                                tempProduct(recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有下临时菜权限！", 1);
                            }
                        }
                    });
        }

    }

    private void tempProduct(StaffAuthorizationRecordsData recordsData) {
        CateDialogHelper.showDialog(TempProductController.class)
                .initData()
                .setTempProductConfirm(new TempProductController.TempProductListener() {
                    @Override
                    public void onConfirm(OrderDetailData orderDetailData) {
                        if (recordsData != null) {
                            orderDetailData.updateAuthorizationRecordsDatas(recordsData);
                        }
                        setOrderDetailNewUserId(orderDetailData);
                        // New lines always go into the unsubmitted list, so the view is switched
                        // to that tab to show them.
                        if (tbOrdered.isSelected()) {
                            tbUnOrder.setSelected(true);
                        }
                        if (OrderPaneController.this.orderDetailData != null) {
                            OrderPaneController.this.orderDetailData.setOrder(false);
                        }

                        if (curOrderDetailData != null) { //取消当前选中
                            curOrderDetailData.setCheck(false);
                            curOrderDetailData = null;
                        }

                        // In operation mode the new line becomes the selection. Otherwise it
                        // becomes the single line marked as ordered, and the previous mark is
                        // cleared just above.
                        if (orderOperationModel) {
                            orderDetailData.setCheck(true);
                            curOrderDetailData = orderDetailData;
                            unSubmitOrderDetails.add(curOrderDetailData);
                        } else {// 默认 下单操作的
                            OrderPaneController.this.orderDetailData = orderDetailData;
                            OrderPaneController.this.orderDetailData.setOrder(true);
                            unSubmitOrderDetails.add(OrderPaneController.this.orderDetailData);
                        }
                        lvOrderInfo.setVisible(true);
                        lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
                        setBottom();
                    }
                });
    }


    /***************************** 以下为菜品状态 ******************************/
    /**
     * 下单免做：所选未下单菜品设为免做
     */
    @FXML
    public void onNotPrintDetail() {
        // The shared candidate list is cleared first so entries from an earlier chooser are not
        // carried over.
        ready4SelectList.clear();
        for (OrderDetailData od : unSubmitOrderDetails) {
            // Status 3 lines are the ones offered for calling in, so they are excluded here, as
            // are lines with split printing already off.
            if (od.getStatus() != 3 && od.isPrintSplitOrder()) {
                ready4SelectList.add(od);
            }
        }
        if (ready4SelectList.size() > 0) {
            CateDialogHelper.showDialog(OrderDetailChooseController.class)
                    .setDataList("下单免做", ready4SelectList)
                    .setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                        @Override
                        public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                            for (OrderDetailData orderDetailData : dataList) {
                                orderDetailData.setPrintSplitOrder(false);
                            }
                            // The chosen items were changed in place, so the list is re-rendered
                            // rather than replaced.
                            lvOrderInfo.refresh();
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("购物车中没有可以操作的菜品!", 1);
        }
    }

    /**
     * 手动叫起
     */
    @FXML
    public void onCallUp() {
        ready4SelectList.clear();
        for (OrderDetailData od : unSubmitOrderDetails) {
            if (od.getStatus() != 3 && od.isPrintSplitOrder()) {
                ready4SelectList.add(od);
            }
        }

        if (ready4SelectList.size() > 0) {
            CateDialogHelper.showDialog(OrderDetailChooseController.class)
                    .setDataList("叫起", ready4SelectList)
                    .setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                        @Override
                        public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                            // The full candidate list is passed along with the chosen subset. The
                            // callback reads the shared field when confirmed, not a copy taken
                            // when the dialog opened.
                            CateAppManager.getInstance().getRestaurantWorker().handUpDish(ready4SelectList, dataList);
                            lvOrderInfo.refresh();
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("购物车中没有可以操作的菜品!", 1);
        }
    }

    /**
     * 起菜
     */
    @FXML
    public void onCallIn() {
        ArrayList<OrderDetailData> handUpOrDownDetailDataList = new ArrayList<>();
        for (OrderDetailData od : submintOrderDetails) {
            // Only submitted lines with status 3 are offered, the reverse of the filter used for
            // call-up and no-print.
            if (od.getStatus() == 3) {
                handUpOrDownDetailDataList.add(od);
            }
        }
        // Without a current order list the same empty-cart message is shown.
        if (curOrderInfoDataList != null && handUpOrDownDetailDataList.size() > 0) {
            CateDialogHelper.showDialog(OrderDetailChooseController.class).setDataList("起菜", handUpOrDownDetailDataList)
                    .setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                        @Override
                        public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                            CateAppManager.getInstance().getRestaurantWorker().callUpDish(dataList);
                            lvOrderInfo.refresh();
                            // After calling in, the whole current order list is written back to
                            // the order info table.
                            CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().updateList(curOrderInfoDataList);
                        }
                    });
        } else {
            CateDialogHelper.showToastDialog("购物车中没有可以操作的菜品!", 1);
        }
    }

    /******************************* 其他操作  ******************************/
    /**
     * 打印总单
     */
    @FXML
    public void onPrint() {
        // With no current orders nothing happens and no message is shown. Null orders and null
        // detail lists count as zero lines.
        if (curOrderInfoDataList != null && curOrderInfoDataList.size() > 0) {
            int count = 0;
            for (OrderInfoData orderInfoData : curOrderInfoDataList) {
                if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null) {
                    count += orderInfoData.getOrderDetailDatas().size();
                }
            }
            if (count > 0) {//存在数据
                CateDialogHelper
                        .showDialog(ChoosePrinterDeviceCancelController.class)
                        .initData()
                        .setPrinterDeviceSelectListener(new ChoosePrinterDeviceCancelController.PrinterDeviceSelectListener() {
                            @Override
                            public void onListening(ArrayList<PrinterDeviceData> datas) {
                                boolean isPrint = false;
                                // Printing happens once for each chosen printer with a non-empty
                                // IP. The warning appears only when none of them had one.
                                for (PrinterDeviceData data : datas) {
                                    if (!data.getIp().isEmpty()) {
                                        isPrint = true;
                                        cateApp.getCatePrinterManager().printTotalOrderWithoutCache(curOrderInfoDataList, data.getIp(), cateSM.getCurStaffAccountData().getRealName());
                                    }
                                }
                                if (!isPrint) {
                                    CateDialogHelper.showToastDialog("存在所选的打印机没有设置ip地址，请配置好打印机IP", 2);
                                }
                            }
                        });
            } else {
                CateDialogHelper.showToastDialog("您当前还未下单", 1);
            }
        }
    }


    /**
     * 扫描添加商品
     */
    @FXML
    public void onScanFind() {
        CateDialogHelper.showDialog(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
            @Override
            public void onScanSucceedListener(ProductData productData) {
                if (productData.getType() == 2) {//时价
                    CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData, moduleKey).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else if (productData.getType() == 4) {//称重时输入
                    CateDialogHelper.showDialog(InputWeighInfoController.class)
                            .setProduct(productData, moduleKey)
                            .setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else if (productData.getType() == 8) {//称重预打包
                    CateDialogHelper.showDialog(InputWeighPreController.class).setProduct(productData, moduleKey).
                            setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                } else {
                    CateDialogHelper.showDialog(ScanBarCodeFoundTheOrderController.class)
                            .getProductData(productData, OrderPaneController.this.moduleKey)
                            .setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
                                @Override
                                public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                }
            }
        });
    }

    /**
     * 条码下单 点菜
     */
    public void scan(String code) {
        // Null or empty codes are ignored.
        if (code == null || code.isEmpty()) {
            return;
        }
        // 是否开启条码自动下单
        if (CateXmlConfig.getUserConfig().getBoolean("scan_auto_order", false)) {
            //查询商品
            ArrayList<ProductData> productDatas = db.getProductTable().findDataByScanOrder(code);
            // The local list shadows the productDatas field. Auto ordering needs exactly one
            // match, and zero or several matches do nothing without a message.
            if (productDatas.size() == 1) {
                // 判断是否可点
                ProductData pd = productDatas.get(0);
                if (cateApp.getRestaurantWorker().productOfferTime(pd)) {
                    // The offer-time check uses the database row, but the line is built from the
                    // cached product with the same id. It must exist and have status 1.
                    ProductData productData = cateSM.findProductData(productDatas.get(0).getId());
                    if (productData != null && productData.getStatus() == 1) {
                        // 判断类别
                        if (productData.getType() == 2) {// 时价
                            CateDialogHelper.showDialog(InputProductTimePriceController.class).setProduct(productData, OrderPaneController.this.moduleKey).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                                                                                                                                                                                       @Override
                                                                                                                                                                                                       public void onConfirm(OrderDetailData orderDetailData) {
                                                                                                                                                                                                           afterCreateOrderDetail(orderDetailData, productData);
                                                                                                                                                                                                       }
                                                                                                                                                                                                   }
                            );
                        } else if (productData.getType() == 4) {//称重时输入
                            CateDialogHelper.showDialog(InputWeighInfoController.class).setProduct(productData, OrderPaneController.this.moduleKey).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                        } else {
                            afterCreateOrderDetail(cateApp.getRestaurantWorker().createOrderDetailDataByProduct(productData, moduleKey, 1), productData);
                        }
                    }
                }
            }
        }
    }

}
