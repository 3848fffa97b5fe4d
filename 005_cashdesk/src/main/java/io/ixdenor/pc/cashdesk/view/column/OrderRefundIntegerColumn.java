/*
 * Gives a TableColumn for Integer cells in OrderRefundData rows; it adds nothing to TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;

import javafx.scene.control.TableColumn;

public class OrderRefundIntegerColumn extends TableColumn<OrderRefundData, Integer> {

	public OrderRefundIntegerColumn() {
		super();
	}

}
