package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.BigDecimalController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductGiveDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

/**
 * Controller for the order pane: edits the order's detail lines, either the current one or, with
 * the multi-select box ticked, every line in moreSelectOrderDetails.
 */
@MXBindTag
public class OrderPaneController extends MXController {

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private String moduleKey;
    @FXML
    ListView<OrderDetailData> lvOrderInfo;

    // 点菜数据源
    private List<OrderInfoData> curOrderInfoDataList;
    private OrderInfoData curOrderInfoData;
    private ArrayList<OrderDetailData> unSubmitOrderDetails;
    private OrderDetailData curOrderDetailData;
    private ChangeListener<Boolean> cbProductSelectListener;

    @FXML
    private CheckBox cbMoreSelect;
    @FXML
    private CheckBox cbProductSelect;
    private ArrayList<OrderDetailData> moreSelectOrderDetails;


    /**
     * Opens the gift dialog. The gift is checked against the granting staff member's limit before
     * it is checked against the line's count.
     */
    private void gift(StaffAccountData curStaffAccountData){
        CateDialogHelper.showDialog(ProductGiveDialogController.class).setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
            @Override
            public void setProductGive(int count, DictReasonData dictReasonData) {
                // The limit counts gifts across both the submitted orders and the unsubmitted
                // details, so it is checked before anything on the line changes.
                if (cateApp.getRestaurantWorker().isOverMaxGiftCount(count, curStaffAccountData, curOrderInfoDataList, unSubmitOrderDetails)) {
                    CateDialogHelper.showToastDialog(String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s", curStaffAccountData.getMaxGiftCount()), 2);
                    return;
                }
                // The gift count may equal the line's count but not exceed it.
                if (curOrderDetailData.getCount() < count) {
                    CateDialogHelper.showToastDialog("赠送数量不能大于菜品数量！", 1);
                } else {
                    curOrderDetailData.setGiveCount(count);
                    curOrderDetailData.setCheck(false);  // 赠送商品时取消该商品的选中状态
                    if (dictReasonData != null) {
                        curOrderDetailData.setGiftReasonId(dictReasonData.getId());//存入赠送原因的id
                        curOrderDetailData.setGiftReasonText(dictReasonData.getReason());
                    }
                    cateApp.getRestaurantWorker().giveOrder(curOrderInfoDataList, curOrderDetailData, curStaffAccountData);
                    CateDialogHelper.showToastDialog("赠送成功！", 1);
                }
            }
        });
    }

    @FXML
    public void onOrderDiscount() {//原价折扣
        // Discount and coupon apply only to ticked lines that are already submitted (orderId not
        // 0). Add, minus, count, delete and remark require the opposite.
        if (curOrderDetailData == null || curOrderDetailData.getOrderId() == 0 || !curOrderDetailData.isCheck()) {
            CateDialogHelper.showToastDialog("请先选择菜品", 1);
            return;
        }
        if (curOrderDetailData.getCount() == 0) {
            CateDialogHelper.showToastDialog("已退的菜品不能进行原价折扣", 1);
            return;
        }
        // A couponType of 2 is refused here with the "already gifted" message.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.showToastDialog("临时价商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getIsSelfDiscount() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不可以设置单品折扣", 1);
            return;
        }
        // When the current staff lacks the permission, another account can authorize through the
        // verification dialog. That account's own permission list is checked again before anything
        // is applied.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            orderDiscount(cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(moduleKey, "eat_product_discount", curOrderInfoData).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecords) {
                    if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                        orderDiscount(staffAccountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * The discount is only stored as a temporary factor until the range and coupon checks pass.
     * Only then does the restaurant worker apply it.
     */
    private void orderDiscount(StaffAccountData staffAccountData) {
        CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_DISCOUNT,
                "原价折扣", "请输入折扣(1-100):", "%").setStaffAccount(staffAccountData).setConfirmListener(new CountController.CountConfirmListener() {
            @Override
            public void onConfirm(int count) {
                // Only the upper bound is checked here. Any value up to 100 is accepted.
                if (count <= 100) {
                    // The percentage becomes a factor with two decimals, rounded half up. For
                    // example, 90 gives 0.90 and 7 gives 0.07.
                    curOrderDetailData.setBaseDiscountTmp(MXUtilsBigDecimal.getBigDecimal(count + "").divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP));//设置折扣：90%的时候是 90/100
                    //折扣输入判断
                    if (curOrderDetailData.getBaseDiscountTmp().multiply(curOrderDetailData.getBasePrice()).compareTo(curOrderDetailData.getBaseCoupon()) == -1) {
                        CateDialogHelper.showToastDialog("折扣设置异常，请重新设置！", 1);
                    } else {
                        cateApp.getRestaurantWorker().changeBaseDiscount(curOrderInfoDataList, curOrderDetailData);
                        CateDialogHelper.showToastDialog("折扣设置成功！", 1);

                        lvOrderInfo.refresh();
                        setBottom();
                    }
                } else {
                    CateDialogHelper.showToastDialog("商品折扣设置数据异常！", 1);
                }
            }
        });
    }


    @FXML
    public void onOrderCoupon() {//原价优惠
        if (curOrderDetailData == null || curOrderDetailData.getOrderId() == 0 || !curOrderDetailData.isCheck()) {
            CateDialogHelper.showToastDialog("请先选择菜品", 1);
            return;
        }
        if (curOrderDetailData.getCount() == 0) {
            CateDialogHelper.showToastDialog("已退的菜品不能进行原价优惠", 1);
            return;
        }
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.showToastDialog("临时价商品不能打折！", 1);
            return;
        }
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            orderPrivilege(cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData(moduleKey, "eat_product_discount", curOrderInfoData).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecords) {
                    if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                        orderPrivilege(staffAccountData);
                    } else {
                        CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * The entered coupon is first tried on the line itself and rolled back if it fails. It is then
     * checked separately as the temporary coupon before the restaurant worker applies it.
     */
    private void orderPrivilege(StaffAccountData staffAccountData) {
        CateDialogHelper.showDialog(BigDecimalController.class).setType(BigDecimalController.BIGDECIMAL_TYPE_COUPON,
                "原价优惠", "请输入优惠金额:", "元").setStaffAccount(staffAccountData).setBigDecimalListener(new BigDecimalController.BigDecimalListener() {
            @Override
            public void onConfirm(String price) {
                // The previous coupon is kept so it can be restored when the new amount pushes the
                // amount with privilege below zero.
                BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                BigDecimal baseCouponTemp = MXUtilsBigDecimal.getBigDecimal(price);
                curOrderDetailData.setBaseCoupon(baseCouponTemp);
                if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                    curOrderDetailData.setBaseCoupon(baseCoupon);
                    CateDialogHelper.showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                } else {
                    //标记定价
                    curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                    lvOrderInfo.refresh();
                    setBottom();
                }
                // This second check runs whatever the outcome of the first one.
                curOrderDetailData.setBaseCouponTmp(MXUtilsBigDecimal.getBigDecimal(price));
                //优惠输入判断
                if (curOrderDetailData.getBaseDiscount().multiply(curOrderDetailData.getBasePrice()).compareTo(curOrderDetailData.getBaseCouponTmp()) == -1) {
                    CateDialogHelper.showToastDialog("优惠设置异常，请重新设置！", 1);
                } else {
                    cateApp.getRestaurantWorker().changeBaseCoupon(curOrderInfoDataList, curOrderDetailData);
                    CateDialogHelper.showToastDialog("优惠设置成功！", 1);

                    lvOrderInfo.refresh();
                    setBottom();
                }
            }
        });
    }

    @FXML
    public void onAdd() {
        if (cbMoreSelect.isSelected()) {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
            for (OrderDetailData data : moreSelectOrderDetails) {
                // Nulls and submitted lines in the selection are skipped without a message.
                if (data != null && data.getOrderId() == 0) {
                    data.plusCount();
                }
            }
            lvOrderInfo.refresh();
            setBottom();
        } else {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            curOrderDetailData.plusCount();
            lvOrderInfo.refresh();
            setBottom();
        }
    }

    @FXML
    public void onMinus() {
        if (cbMoreSelect.isSelected()) {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
            ArrayList<OrderDetailData> deleteData = new ArrayList<>();
            for (OrderDetailData data : moreSelectOrderDetails) {
                // Only unsubmitted lines with a positive count are decremented. A line that
                // reaches 0 is collected for removal.
                if (data != null && data.getOrderId() == 0 && data.getCount() > 0) {
                    data.minusCount();
                    if (data.getCount() <= 0) {
                        deleteData.add(data);
                    }
                }
            }
            // Removal happens after the loop, because removing from moreSelectOrderDetails while
            // iterating it would throw ConcurrentModificationException.
            unSubmitOrderDetails.removeAll(deleteData);
            moreSelectOrderDetails.removeAll(deleteData);
            // If the current line was removed, focus moves to the first remaining selected line,
            // or to null when none is left.
            if (deleteData.contains(curOrderDetailData)) {
                if (moreSelectOrderDetails.size() > 0) {
                    curOrderDetailData = moreSelectOrderDetails.get(0);
                } else {
                    curOrderDetailData = null;
                }
            }
            // After removals, fewer lines are selected than are listed, so the select-all box is
            // reset to unticked.
            if (moreSelectOrderDetails.size() < lvOrderInfo.getItems().size()) {
                // The listener is detached while the box is unticked, so this programmatic change
                // does not run its handler. It is reattached right after.
                cbProductSelect.selectedProperty().removeListener(cbProductSelectListener);
                cbProductSelect.setSelected(false);
                cbProductSelect.setText("全选商品");
                cbProductSelect.selectedProperty().addListener(cbProductSelectListener);
            }
            // The list view gets a fresh observable copy of unSubmitOrderDetails. Removals made on
            // the backing ArrayList would not otherwise show up.
            lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
            lvOrderInfo.refresh();
            setBottom();
        } else {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            // A count already at 0 is left as is, with no refresh.
            if (curOrderDetailData.getCount() > 0) {
                curOrderDetailData.minusCount();
                if (curOrderDetailData.getCount() <= 0) {
                    unSubmitOrderDetails.remove(curOrderDetailData);
                    // The current line is cleared because its item has left the list.
                    curOrderDetailData = null;

                    lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
                }
                lvOrderInfo.refresh();
                setBottom();
            }
        }
    }

    @FXML
    public void onChangeCount() {
        if (!cbMoreSelect.isSelected()) {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
        } else {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
        }
        CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_CHANGE_COUNT,
                "修改数量", "商品数量:", "").setConfirmListener(new CountController.CountConfirmListener() {
            @Override
            public void onConfirm(int count) {
                // The mode is read again at confirm time, not when the dialog opened.
                if (cbMoreSelect.isSelected()) {
                    for (OrderDetailData data : moreSelectOrderDetails) {
                        if (data != null && data.getOrderId() == 0) {
                            data.setCount(count);
                        }
                    }
                } else {
                    curOrderDetailData.setCount(count);
                }
                lvOrderInfo.refresh();
                setBottom();
            }
        });
    }

    @FXML
    public void onDelete() {
        if (cbMoreSelect.isSelected()) {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
            ArrayList<OrderDetailData> deleteData = new ArrayList<>();
            for (OrderDetailData data : moreSelectOrderDetails) {
                if (data != null && data.getOrderId() == 0) {
                    deleteData.add(data);
                }
            }
            unSubmitOrderDetails.removeAll(deleteData);
            moreSelectOrderDetails.removeAll(deleteData);
            // The current line is cleared even when it was not among the deleted lines.
            curOrderDetailData = null;

            if (moreSelectOrderDetails.size() < lvOrderInfo.getItems().size()) {
                cbProductSelect.selectedProperty().removeListener(cbProductSelectListener);
                cbProductSelect.setSelected(false);
                cbProductSelect.setText("全选商品");
                cbProductSelect.selectedProperty().addListener(cbProductSelectListener);
            }
            lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
            setBottom();
        } else {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            unSubmitOrderDetails.remove(curOrderDetailData);
            curOrderDetailData = null;

            lvOrderInfo.setItems(FXCollections.observableArrayList(unSubmitOrderDetails));
            setBottom();
        }
    }

    @FXML
    public void onRemark() {
        if (!cbMoreSelect.isSelected()) {
            if (curOrderDetailData == null) {
                CateDialogHelper.showToastDialog("请选择菜品", 1);
                return;
            }
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
        } else {
            if (moreSelectOrderDetails.size() == 0) {
                CateDialogHelper.showToastDialog("请选择要操作的菜品", 1);
                return;
            }
        }
        // In multi-select mode the dialog starts empty instead of showing one line's remark.
        CateDialogHelper.showDialog(RemarkController.class).setRemark(
                cbMoreSelect.isSelected() ? "" : curOrderDetailData.getRemark()
        ).setRemarkListener(new RemarkController.RemarkListener() {
            @Override
            public void onConfirm(String remark) {
                // A null or empty remark leaves existing remarks unchanged, so this dialog cannot
                // clear a remark.
                if (remark != null && !remark.isEmpty()) {
                    if (cbMoreSelect.isSelected()) {
                        for (OrderDetailData data : moreSelectOrderDetails) {
                            if (data != null && data.getOrderId() == 0) {
                                data.setRemark(remark);
                            }
                        }
                    } else {
                        if (curOrderDetailData != null) {
                            curOrderDetailData.setRemark(remark);
                        }
                    }
                    lvOrderInfo.refresh();
                    setBottom();
                }
            }
        });
    }
}
