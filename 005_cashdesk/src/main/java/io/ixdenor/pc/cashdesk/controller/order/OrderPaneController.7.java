package io.ixdenor.pc.cashdesk.controller.order;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import io.ixdenor.pc.cashdesk.controller.dialog.BigDecimalController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.PropertyMethodPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import java.math.BigDecimal;
import java.util.ArrayList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

@MXBindTag
public class OrderPaneController extends MXController {
    private CateSerializableManager cateSM;
    private String moduleKey;
    private OrderInfoData curOrderInfoData;
    private OrderDetailData orderDetailData;//点菜菜品
    private OrderDetailData curOrderDetailData;//切换的菜品
    private boolean isAutoProperty;//是否再判断属性做法

    @FXML
    private CheckBox cbMoreSelect;
    @FXML
    ListView<OrderDetailData> lvOrderInfo;

    @FXML
    public void onChangePrice() {
        if (cbMoreSelect.isSelected()) {
            CateDialogHelper.showToastDialog("多选不可操作修改价格", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else {
            // A non-zero order id marks a line that is already ordered. Only new lines can be
            // edited.
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            } else if (curOrderDetailData.getCouponType() == 2) {
                CateDialogHelper.showToastDialog("已赠送的商品不能改价", 1);
                return;
            } else if (curOrderDetailData.getProductType() == 4) {
                CateDialogHelper.showToastDialog("称重商品不能改价", 1);
                return;
            }
        }

        // A user who holds the permission changes the price with no authorization record.
        // Otherwise another staff member verifies, and that verification's record is attached to
        // the line.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_product_change_price")) {
            changePrice(null);
        } else {
            CateDialogHelper.showToastDialog("您没有菜品改价权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_product_change_price", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            // The account returned by verification is checked again for the same
                            // permission before anything changes.
                            if (staffAccountData.getPermissionList().contains("eat_product_change_price")) {
                                changePrice(recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有菜品改价权限！", 1);
                            }
                        }
                    });
        }
    }

    private void changePrice(StaffAuthorizationRecordsData recordsData) {
        CateDialogHelper.showDialog(BigDecimalController.class)
                .setType(BigDecimalController.BIGDECIMAL_TYPE_CHANGE_PRICE, "修改价格", "新价格:", "元")
                .setBigDecimalListener(new BigDecimalController.BigDecimalListener() {
                    @Override
                    public void onConfirm(String price) {
                        BigDecimal newBasePrice = MXUtilsBigDecimal.getBigDecimal(price);
                        //修改价格的同时,清除折扣优惠
                        curOrderDetailData.setBaseDiscount(MXUtilsBigDecimal.getBigDecimal("1"));
                        curOrderDetailData.setBaseCoupon(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
                        curOrderDetailData.setBasePrice(newBasePrice);

                        curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);//标记手动改价
                        // Only present when the change went through verification.
                        if (recordsData != null) {
                            curOrderDetailData.updateAuthorizationRecordsDatas(recordsData);
                        }
                        // Refresh the row and then the bottom totals so both show the new price.
                        lvOrderInfo.refresh();
                        setBottom();
                    }
                });
    }

    @FXML
    public void onProperty() {
        if (curOrderDetailData == null) return;
        if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            return;
        } else if (curOrderDetailData.getProductType() == 3) {
            CateDialogHelper.showToastDialog("临时商品没有属性", 1);
            return;
        } else if (curOrderDetailData.getProductType() == 7) {
            CateDialogHelper.showToastDialog("一菜多味商品没有属性", 1);
            return;
        }
        ProductData productData = curOrderDetailData.getProductData();
        if (productData == null || productData.getProperties() == null || productData.getProperties().size() <= 0) {
            // When isAutoProperty is set, the "no properties" toast is not shown. The flag is
            // always cleared here, so only one call stays silent.
            if (!isAutoProperty)
                CateDialogHelper.showToastDialog("该商品没有设置属性", 1);
            isAutoProperty = false;
            return;
        }
        try {
            // Work on a copy so that closing the dialog without confirming leaves the line
            // untouched. The property list is cloned on its own so the dialog edits a separate
            // list.
            OrderDetailData orderDetailData = (OrderDetailData) curOrderDetailData.clone();
            orderDetailData.setPropertyDataList((ArrayList) curOrderDetailData.getPropertyDataList().clone());
            CateDialogHelper.showDialog(PropertyMethodPaneController.class)
                    .setProductDetails(1, orderDetailData)
                    .setPropertyMothedListener(new PropertyMethodPaneController.PropertyMothedListener() {
                        @Override
                        public void onPropertyMothedConfrim(OrderDetailData orderDetailData) {
                            // Only the property list and property price are written back to the
                            // line.
                            if (orderDetailData != null) {
                                curOrderDetailData.setPropertyDataList(orderDetailData.getPropertyDataList());
                                curOrderDetailData.setPropertyPrice(orderDetailData.getPropertyPrice());
                                lvOrderInfo.refresh();
                                setBottom();
                            }
                        }
                    });
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @FXML
    public void onMethod() {
        // With multi-select on, the method change goes to every selected line through
        // onMultipleMethod.
        if (cbMoreSelect.isSelected()) {
            onMultipleMethod();
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
            return;
        }

        ProductData productData = curOrderDetailData.getProductData();
        boolean hasProperty = (productData != null && productData.getProperties() != null && productData.getProperties().size() > 0);
        // A package line can open this dialog only when its product has properties.
        if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE
                && !hasProperty) {
            CateDialogHelper.showToastDialog("该套餐没有设置规格且不能选择做法", 2);
            return;
        }

        ArrayList<ProductMethodData> methodDatas = cateSM.getProductMethodDatas();
        // The dialog is skipped only when there are no methods at all and no properties either.
        if (methodDatas.size() <= 0 && !hasProperty) {
            // Same one-shot silencing as in onProperty. The flag is cleared whether or not the
            // toast shows.
            if (!isAutoProperty)
                CateDialogHelper.showToastDialog("该商品没有可选择的属性或做法", 2);
            isAutoProperty = false;
            return;
        }
        try {
            OrderDetailData orderDetailData = (OrderDetailData) curOrderDetailData.clone();
            // The method list is always copied. The property list is copied only when the product
            // has properties.
            if (hasProperty) {
                orderDetailData.setPropertyDataList((ArrayList) curOrderDetailData.getPropertyDataList().clone());
            }
            orderDetailData.setMethodDataList((ArrayList<ProductMethodData>) curOrderDetailData.getMethodDataList().clone());
            CateDialogHelper.showDialog(PropertyMethodPaneController.class)
                    .setProductDetails(2, orderDetailData)
                    .setPropertyMothedListener(new PropertyMethodPaneController.PropertyMothedListener() {
                        @Override
                        public void onPropertyMothedConfrim(OrderDetailData orderDetailData) {
                            if (orderDetailData != null) {
                                try {
                                    // Methods and properties, with their prices, are all written
                                    // back from the dialog's copy.
                                    curOrderDetailData.setMethodDataList(orderDetailData.getMethodDataList());
                                    curOrderDetailData.setMethodPrice(orderDetailData.getMethodPrice());
                                    curOrderDetailData.setPropertyDataList(orderDetailData.getPropertyDataList());
                                    curOrderDetailData.setPropertyPrice(orderDetailData.getPropertyPrice());
                                    lvOrderInfo.refresh();
                                    setBottom();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @FXML
    public void onPackage() {
        if (cbMoreSelect.isSelected()) {
            CateDialogHelper.showToastDialog("多选不可操作套餐", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else {
            // Lines already ordered return here without a toast, unlike the other actions.
            if (curOrderDetailData.getOrderId() != 0) return;
        }
        if (curOrderDetailData.getIsPackage() == MixunTableData.TRUE) {
            CateDialogHelper.showDialog(PackageManageController.class)
                    .setPackageManageListener(new PackageManageController.PackageManageListener() {
                        @Override
                        public void onConfrim() {
                            lvOrderInfo.refresh();
                            setBottom();
                        }
                    });
            ((PackageManageController) MXController.getController(PackageManageController.class)).setProductDetails(curOrderDetailData, false);
        } else {
            CateDialogHelper.showToastDialog("该商品不是套餐", 1);
        }
    }

    @FXML
    public void onDiscount() {
        if (cbMoreSelect.isSelected()) {
            CateDialogHelper.showToastDialog("多选不可操作原价折扣", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
        }

        // Lines not flagged for single-item discount are refused before any permission check.
        if (curOrderDetailData.getIsSelfDiscount() == MixunTableData.FALSE) {
            CateDialogHelper.showToastDialog("该商品不可以设置单品折扣", 1);
            return;
        }

        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            discount(cateSM.getCurStaffAccountData(), null);
        } else {
            CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_product_discount", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                discount(staffAccountData, recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                            }
                        }
                    });
        }

    }

    private void discount(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordData) {
        // These checks sit here so they apply both to the direct path and to the verified path.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }
        // Product type 2 is a temporary-price line and cannot be discounted.
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.showToastDialog("临时价商品不能打折！", 1);
            return;
        }
        CateDialogHelper.showDialog(CountController.class)
                .setType(CountController.COUNT_TYPE_DISCOUNT, "原价折扣", "请输入折扣(1-100):", "%")
                .setStaffAccount(staffAccountData)
                .setConfirmListener(new CountController.CountConfirmListener() {
                    @Override
                    public void onConfirm(int count) {
                        // Inputs above 100 are turned away and the line is left as it was.
                        if (count <= 100) {
                            // Keep the old discount so it can be put back if the new one gives a
                            // negative amount.
                            BigDecimal discount = curOrderDetailData.getBaseDiscount();
                            // The entered percentage becomes a factor rounded half-up to 2 places,
                            // e.g. 85 -> 0.85 and 100 -> 1.00.
                            BigDecimal discountTemp = MXUtilsBigDecimal.getBigDecimal(String.valueOf(count))
                                    .divide(MXUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                            curOrderDetailData.setBaseDiscount(discountTemp);
                            // The new value has to be set before getAmountWithPrivilege can be
                            // checked. A negative result rolls it back and nothing is marked.
                            if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                                curOrderDetailData.setBaseDiscount(discount);
                                CateDialogHelper.showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                            } else {
                                curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                                if (recordData != null) {
                                    // Product discount type 0 marks this record as a percentage
                                    // discount. The coupon path uses 1.
                                    recordData.setProductDiscountType(0);
                                    curOrderDetailData.updateAuthorizationRecordsDatas(recordData);
                                }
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
    public void onCoupon() {
        if (cbMoreSelect.isSelected()) {
            CateDialogHelper.showToastDialog("多选不可操作原价优惠", 1);
            return;
        }
        if (curOrderDetailData == null) {
            CateDialogHelper.showToastDialog("请选择菜品", 1);
            return;
        } else {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.showToastDialog("已点的菜品不能操作", 1);
                return;
            }
        }
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            //已有权限时不再弹出身份验证
            privilege(cateSM.getCurStaffAccountData(), null);
        } else {
            CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(moduleKey, "eat_product_discount", curOrderInfoData, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                privilege(staffAccountData, recordsData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有优惠、折扣权限！", 1);
                            }
                        }
                    });
        }
    }

    private void privilege(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        }
        // Temporary-price lines (product type 2) and gifted lines (coupon type 2) take no coupon.
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.showToastDialog("临时价商品不能优惠！", 1);
            return;
        }
        CateDialogHelper.showDialog(BigDecimalController.class)
                .setType(BigDecimalController.BIGDECIMAL_TYPE_COUPON, "原价优惠", "请输入优惠金额:", "元")
                .setStaffAccount(staffAccountData)
                .setBigDecimalListener(new BigDecimalController.BigDecimalListener() {
                    @Override
                    public void onConfirm(String price) {
                        // Keep the old coupon so it can be put back if the new amount pushes the
                        // line below zero.
                        BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                        BigDecimal baseCouponTemp = MXUtilsBigDecimal.getBigDecimal(price);
                        curOrderDetailData.setBaseCoupon(baseCouponTemp);
                        // As with the discount, the coupon is applied first and rolled back if the
                        // amount goes negative.
                        if (curOrderDetailData.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                            curOrderDetailData.setBaseCoupon(baseCoupon);
                            CateDialogHelper.showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                        } else {
                            curOrderDetailData.setIsHandChanged(MixunTableData.TRUE);
                            if (recordData != null) {
                                // Product discount type 1 marks this record as an amount coupon.
                                // The discount path uses 0.
                                recordData.setProductDiscountType(1);
                                curOrderDetailData.updateAuthorizationRecordsDatas(recordData);
                            }
                            lvOrderInfo.refresh();
                            setBottom();
                        }
                    }
                });
    }

}
