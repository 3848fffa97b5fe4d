/*
 * Holds the selection rules for one group of option cells and applies a click to the order line's
 * lists. min and max bound how many choices may be picked. The type code routes select to property
 * handling (1), method handling (2) or package handling (any other value). Each handler returns
 * whether the clicked item ends up selected, which the cell uses for its look. Property handling
 * also reads the current product property's choice list from the dialog controller and, in single
 * mode, asks the dialog to refresh.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.PropertyMethodPaneController;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailPropertyData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPropertyChooseData;

public class PropertyMethodPaneCellGroup {
	private PropertyMethodPaneController control = null;

	/**
	 * Selection bounds; the predicates below only recognise the exact pairs 1/1, 0/1 and 0/0.
	 */
	private int min, max;
	private int type;
	
	public PropertyMethodPaneCellGroup(PropertyMethodPaneController control) {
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
		return this.type;
	}
	
	public boolean isSingle() {
		if (this.min == 1 && this.max == 1) {
			return true;
		}
		return false;
	}
	
	public boolean isSingleOrNone() {
		if (this.min == 0 && this.max == 1) {
			return true;
		}
		return false;
	}
	
	public boolean isNoneCanSelecte() {
		if (this.min == 0 && this.max == 0) {
			return true;
		}
		return false;
	}
	
	public boolean is4Property() {
		if(type == 1) return true;
		return false;
	}
	
	public boolean is4Method() {
		if(type == 2) return true;
		return false;
	}
	
	public boolean is4Package() {
		if(type == 3) return true;
		return false;
	}
	
	public boolean select(OrderDetailData orderDetailData, PropertyMethodPaneCellController controller) {
		if(is4Method()) return selectMethod(orderDetailData, controller);
		if(is4Property()) return selectProperty(orderDetailData, controller);
		
		return selectPackage(orderDetailData, controller);
	}
	
	private boolean selectProperty(OrderDetailData orderDetailData, PropertyMethodPaneCellController controller) {
		OrderDetailPropertyData orderDetailPropertyData = controller.getTrueData();
		
		// Counts how many of the order line's properties belong to the current property's choice
		// list. deleteData ends up as the last such entry, which is the one replaced in single
		// mode.
		int selectedCount = 0;
		OrderDetailPropertyData deleteData = null;
		for (ProductPropertyChooseData data : control.getCurProductPropertyData().getChooseList()) {
			for (OrderDetailPropertyData exitData : orderDetailData.getPropertyDataList()) {
				if(exitData.getChooseId() == data.getChooseId()) {
					selectedCount ++;
					deleteData = exitData;
				}
			}
		}

		// Single mode swaps the choice. Clicking the already chosen item keeps it. Otherwise the
		// previous choice is removed and the new one added, then the dialog reloads its property
		// view so the other cells repaint.
		if (isSingle()) {
			if(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) return true;
			
			if(deleteData != null) {
				orderDetailData.getPropertyDataList().remove(deleteData);
			}
			
			orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
			
			control.initDataProperty();
		
			return true;
			
		} else {
			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
				// Deselects only while the count stays at or above min. For example, with min 1
				// and two chosen the click removes the item (2 > 1), but with one chosen it keeps
				// it.
				if(selectedCount > min) { 
					orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
					return false;
				}
				
				return true;
				
			} else {
				// Adding stops at max; for example, with max 3 and three already chosen, the click
				// is refused and returns false.
				if (!(selectedCount < max)) {
					return false;
				}
				
				orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
				
				return true;
			}
		}
	}
	
	private boolean selectMethod(OrderDetailData orderDetailData, PropertyMethodPaneCellController controller) {
		OrderDetailMethodData orderDetailMethodData = controller.getTrueData();

		// Methods have no bounds, so each click toggles membership.
		if(orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
			orderDetailData.getMethodDataList().remove(orderDetailMethodData);
			return false;
		} else {
			orderDetailData.getMethodDataList().add(orderDetailMethodData);
			return true;
		}
	}

	private boolean selectPackage(OrderDetailData orderDetailData, PropertyMethodPaneCellController selectedController) {
		OrderDetailData selectedData = selectedController.getTrueData();
		
		// With min and max both 0, the click changes nothing and reports the item as selected.
		if(isNoneCanSelecte()) return true;
		
		if(orderDetailData.getOrderDetailDatas().contains(selectedData)) {
			orderDetailData.getOrderDetailDatas().remove(selectedData);
			return false;
		} else {
			orderDetailData.getOrderDetailDatas().add(selectedData);
			return true;
		}
	}
}
