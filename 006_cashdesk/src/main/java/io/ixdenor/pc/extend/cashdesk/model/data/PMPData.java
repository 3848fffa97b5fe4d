/*
 * Wraps one choice attached to an order detail line: an int type together with a property, package
 * group or method record. The single constructor takes all five values at once. It does not
 * enforce which of the three records is filled for a given type, and it checks none of them for
 * null.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PackageGroupData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductPropertyData;

public class PMPData {
	/**
	 * type is a bare int with no constants defined here. setType can change it after construction
	 * without touching the three record fields.
	 */
	private int type;
	private OrderDetailData orderDetailData;
	private ProductPropertyData propertyData;
	private PackageGroupData packageData;
	private ProductMethodData methodyData;
	
	public PMPData(int type, OrderDetailData orderDetailData, ProductPropertyData propertyData, PackageGroupData packageData, ProductMethodData methodyData) {
		this.type = type;
		this.orderDetailData = orderDetailData;
		this.propertyData = propertyData;
		this.packageData = packageData;
		this.methodyData = methodyData;
	}
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public OrderDetailData getOrderDetailData() {
		return orderDetailData;
	}
	public void setOrderDetailData(OrderDetailData orderDetailData) {
		this.orderDetailData = orderDetailData;
	}
	public ProductPropertyData getPropertyData() {
		return propertyData;
	}
	public void setPropertyData(ProductPropertyData propertyData) {
		this.propertyData = propertyData;
	}
	public PackageGroupData getPackageData() {
		return packageData;
	}
	public void setPackageData(PackageGroupData packageData) {
		this.packageData = packageData;
	}
	public ProductMethodData getMethodyData() {
		return methodyData;
	}
	public void setMethodyData(ProductMethodData methodyData) {
		this.methodyData = methodyData;
	}
}
