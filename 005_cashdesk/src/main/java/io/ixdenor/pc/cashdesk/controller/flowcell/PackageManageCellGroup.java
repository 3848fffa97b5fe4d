/*
 * Holds the selection rules for one group of options in the package-manage dialog. The dialog
 * creates it with its controller, then sets min, max and a type. Each cell click calls select,
 * which dispatches by type to a method toggle, a property selection bounded by min and max, or a
 * package item toggle. select returns the clicked option's new selected state. minus and plus
 * change a package item's count in steps of its package-detail count, within that item's own min
 * and max, and then recompute the package price.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyChooseData;

public class PackageManageCellGroup {
    /**
     * 当前界面
     */
    private PackageManageController control = null;
    /**
     * 最小可选数目
     */
    private int min;
    /**
     * 最大可选数目
     */
    private int max;
    /**
     * 属性、做法还是套餐
     */
    private int type;

    /**
     * Only the controller is set here. min and max stay 0 until their setters run, so until then
     * isNoneCanSelecte is true.
     */
    public PackageManageCellGroup(PackageManageController control) {
        this.control = control;
    }

    /**
     * setMin and setMax return this so they can be chained, while setType returns nothing.
     */
    public PackageManageCellGroup setMin(int min) {
        this.min = min;
        return this;
    }

    public PackageManageCellGroup setMax(int max) {
        this.max = max;
        return this;
    }

    /**
     * 设置类别
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取类别
     */
    public int getType() {
        return type;
    }

    /**
     * 是否单选(必选)
     */
    public boolean isSingle() {
        // Single means exactly one choice is required, and only min 1 with max 1 qualifies.
        if(min == 1 && max == 1) {
            return true;
        }
        return false;
    }

    /**
     * 是否可选可不选
     */
    public boolean isSingleOrNone() {
        if(min == 0 && max == 1) {
            return true;
        }
        return false;
    }

    /**
     * 是否不可选择
     */
    public boolean isNoneCanSelecte() {
        if(min == 0 && max == 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否是属性
     */
    public boolean is4Property() {
        if(type == PackageManageController.TYPE_PROPERTY) {
            return true;
        }
        return false;
    }

    /**
     * 是否是做法
     */
    public boolean is4Method() {
        if(type == PackageManageController.TYPE_METHOD) {
            return true;
        }
        return false;
    }

    /**
     * 是否是套餐
     */
    public boolean is4Package() {
        // This compares against the literal 3 rather than a dialog constant. select never calls
        // it, because its else branch takes every type that is neither method nor property.
        if(type == 3) {
            return true;
        }
        return false;
    }

    /**
     * 选择该项
     */
    public boolean select(OrderDetailData orderDetailData, PackageManageCellController controller) {
        // Method is tested before property, and everything else falls through to package
        // selection.
        if(is4Method()) {
            return selectMethod(orderDetailData, controller);
        } else if(is4Property()) {
            return selectProperty(orderDetailData, controller);
        } else {
            return selectPackage(orderDetailData, controller);
        }
    }

    /**
     * 属性选择
     */
    private boolean selectProperty(OrderDetailData orderDetailData, PackageManageCellController controller) {
        OrderDetailPropertyData orderDetailPropertyData = controller.getTrueData();
        int selectedCount = 0;
        //已选中的选项，单选时被替换
        OrderDetailPropertyData deleteData = null;
        // Counts how many choices of the dialog's current property are already in the detail's
        // list, and deleteData ends as the last one found. If the current property or its choice
        // list is null, the count stays 0 and nothing is replaced.
        if(control.getCurProductPropertyData() != null && control.getCurProductPropertyData().getChooseList() != null) {
            for (ProductPropertyChooseData chooseData : control.getCurProductPropertyData().getChooseList()) {
               OrderDetailPropertyData defaultOrderDetailPropertyData= orderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId());
               if(orderDetailData.getPropertyDataList().contains(defaultOrderDetailPropertyData)) {
                    selectedCount++;
                    deleteData = defaultOrderDetailPropertyData;
               }
            }
        }
        // In single mode, clicking the selected option keeps it selected. Clicking another option
        // replaces the previous one and calls initDataProperty on the dialog, since the old cell's
        // highlight is not cleared by this click's return value.
        if(isSingle()) {
            if(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
               return true;
            }
            //删除已选选项
            if(deleteData != null) {
                orderDetailData.getPropertyDataList().remove(deleteData);
            }
            orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
            control.initDataProperty();
            return true;
        } else {
            // In multiple mode, an option is deselected only while the count is above min, and
            // added only while the count is below max. For example, with min 1 and max 2, clicking
            // the sole selected option returns true and keeps it. With two selected, clicking a
            // third returns false and adds nothing.
            if(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                if (selectedCount > min) {
                    orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
                    return false;
                }
                return true;
            }
            if (selectedCount < max) {
                orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
                return true;
            }
            return false;
        }
    }

    /**
     * 做法选择
     */
    private boolean selectMethod(OrderDetailData orderDetailData, PackageManageCellController controller) {
        OrderDetailMethodData methodData = controller.getTrueData();
        // Methods toggle with no min or max check.
        if(orderDetailData.getMethodDataList().contains(methodData)) {
            orderDetailData.getMethodDataList().remove(methodData);
            return false;
        }
        orderDetailData.getMethodDataList().add(methodData);
        return true;
    }

    /**
     * 套餐选择
     */
    private boolean selectPackage(OrderDetailData orderDetailData, PackageManageCellController selectedController) {
        OrderDetailData data = selectedController.getTrueData();
        // With min and max both 0, nothing changes and the result is always true, so every item in
        // the group shows as selected.
        if(isNoneCanSelecte()) {
            return true;
        }
        // Otherwise the item is toggled in the package's own detail list.
        if(orderDetailData.getOrderDetailDatas().contains(data)) {
            orderDetailData.getOrderDetailDatas().remove(data);
            return false;
        }
        orderDetailData.getOrderDetailDatas().add(data);
        return true;
    }

    /**
     * 套餐单品 减
     */
    public int minus(OrderDetailData orderDetailData, PackageManageCellController selectedController) {
        OrderDetailData selectedData = selectedController.getTrueData();
        // Portions are count / packageDetailCount by integer division. For example, a count of 6
        // with a detail count of 2 is 3 portions; with a min of 1, minus lowers the count to 4 and
        // returns 2, and at 1 portion it changes nothing. A detail count of 0 throws
        // ArithmeticException.
        if(selectedData.getCount()/selectedData.getPackageDetailCount() > selectedData.getMin()) {
            selectedData.minusCount(selectedData.getPackageDetailCount());
        }
        // The package price is recomputed even when the count did not change.
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount()/selectedData.getPackageDetailCount();
    }

    /**
     *  套餐单品 加
     */
    public int plus(OrderDetailData orderDetailData, PackageManageCellController selectedController) {
        OrderDetailData selectedData = selectedController.getTrueData();
        // Mirrors minus, adding one portion only while the portions are below the item's max.
        if(selectedData.getCount()/selectedData.getPackageDetailCount() < selectedData.getMax()) {
            selectedData.plusCount(selectedData.getPackageDetailCount());
        }
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount()/selectedData.getPackageDetailCount();
    }

}
