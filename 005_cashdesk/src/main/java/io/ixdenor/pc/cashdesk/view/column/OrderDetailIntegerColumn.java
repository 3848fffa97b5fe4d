/*
 * Gives a TableColumn for Integer cells in OrderDetailData rows; it adds nothing to TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import javafx.scene.control.TableColumn;

public class OrderDetailIntegerColumn extends TableColumn<OrderDetailData, Integer> {

	public OrderDetailIntegerColumn() {
		super();
	}

}
