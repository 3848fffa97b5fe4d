/*
 * Gives a TableColumn for String cells in OrderRefundData rows; it adds nothing to TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;

import javafx.scene.control.TableColumn;

public class OrderRefundStringColumn extends TableColumn<OrderRefundData, String> {

	public OrderRefundStringColumn() {
		super();
	}

}
