/*
 * Holds the selection rules for one group of property, method or package choices in an
 * order-detail dialog: a min and max count and a type. select picks the branch from the type. The
 * branch changes the order detail's lists and returns whether the clicked cell should appear
 * selected. The property branch reads the current property's choice list from the owning
 * PropertyMethodPaneController, and in single mode it calls that controller's initDataProperty
 * after replacing a choice.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import io.ixdenor.pc.cashdesk.controller.dialog.PropertyMethodPaneController;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.cashdesk.model.table.ProductPropertyChooseData;

/**
 * 属性或做法的组
 */
public class PropertyMethodPaneCellGroup {

	private PropertyMethodPaneController control = null;

	/**
	 * min and max are the bounds on how many choices may be selected. The isSingle, isSingleOrNone
	 * and isNoneCanSelecte checks compare against the exact pairs 1/1, 0/1 and 0/0.
	 */
	private int min;

	private int max;

	private int type;

	public PropertyMethodPaneCellGroup(PropertyMethodPaneController control) {
		super();
		this.control = control;
	}

	public PropertyMethodPaneCellGroup setMin(int min) {
		this.min = min;
		return this;
	}

	public PropertyMethodPaneCellGroup setMax(int max) {
		this.max = max;
		return this;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isSingle() {
		if (min == 1 && max == 1) {
			return true;
		}
		return false;
	}

	public boolean isSingleOrNone() {
		if (min == 0 && max == 1) {
			return true;
		}
		return false;
	}

	public boolean isNoneCanSelecte() {
		if (min == 0 && max == 0) {
			return true;
		}
		return false;
	}

	public boolean is4Property() {
		if (type == PropertyMethodPaneController.TYPE_PROPERTY) {
			return true;
		}
		return false;
	}

	public boolean is4Method() {
		if (type == PropertyMethodPaneController.TYPE_METHOD) {
			return true;
		}
		return false;
	}

	public boolean is4Package() {
		// Compares the type with the literal 3 rather than with a controller constant.
		if (type == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Method type goes first, then property. Every other type value, including 3, goes to
	 * selectPackage.
	 */
	public boolean select(OrderDetailData orderDetailData, PropertyMethodPaneCellController controller) {
		if (is4Method()) {
			return selectMethod(orderDetailData, controller);
		} else if (is4Property()) {
			return selectProperty(orderDetailData, controller);
		} else {
			return selectPackage(orderDetailData, controller);
		}
	}

	private boolean selectProperty(OrderDetailData orderDetailData, PropertyMethodPaneCellController controller) {
		OrderDetailPropertyData orderDetailPropertyData = controller.getTrueData();
		OrderDetailPropertyData deleteData = null;
		int selectedCount = 0;
		// Counts how many of the current property's choices are already in the order detail's
		// property list. deleteData keeps the last one found, and single mode replaces it.
		for (ProductPropertyChooseData data : control.getCurProductPropertyData().getChooseList()) {
			OrderDetailPropertyData defaultOrderDetailPropertyData = orderDetailData.getProductData().findOrderDetailPropertyData(data.getChooseId());
			if (orderDetailData.getPropertyDataList().contains(defaultOrderDetailPropertyData)) {
				selectedCount ++;
				deleteData = defaultOrderDetailPropertyData;
			}
		}
		// In single mode (min 1, max 1), clicking the choice that is already selected keeps it.
		// Clicking another choice swaps out the previous one, so exactly one choice stays
		// selected.
		if (isSingle()) {
			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
				return true;
			}
			if (deleteData != null) {
				orderDetailData.getPropertyDataList().remove(deleteData);
			}
			orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
			control.initDataProperty();
			return true;
		}
		// An already selected choice is removed only while the count is above min. For example,
		// with min 1 and one choice selected, the click is refused and the cell stays highlighted.
		if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
			if (selectedCount > min) {
				orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
				return false;
			}
			return true;
		}
		// A new choice is added only below max. For example, with max 2 and two choices selected,
		// a third click changes nothing and returns false.
		if (selectedCount < max) {
			orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
			return true;
		}
		return false;
	}

	/**
	 * Methods toggle freely: a click removes the method if present and adds it otherwise, with no
	 * check against min or max.
	 */
	private boolean selectMethod(OrderDetailData orderDetailData, PropertyMethodPaneCellController controller) {
		OrderDetailMethodData orderDetailMethodData = controller.getTrueData();
		if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
			orderDetailData.getMethodDataList().remove(orderDetailMethodData);
			return false;
		}
		orderDetailData.getMethodDataList().add(orderDetailMethodData);
		return true;
	}
	
	private boolean selectPackage(OrderDetailData orderDetailData, PropertyMethodPaneCellController selectedController) {
		OrderDetailData selectedData = selectedController.getTrueData();
		// With min and max both 0, a click returns true and leaves the package list unchanged. Any
		// other bounds toggle the item without checking counts.
		if (isNoneCanSelecte()) {
			return true;
		}
		if (orderDetailData.getOrderDetailDatas().contains(selectedData)) {
			orderDetailData.getOrderDetailDatas().remove(selectedData);
			return false;
		}
		orderDetailData.getOrderDetailDatas().add(selectedData);
		return true;
	}

}
