/*
 * Gives a TableColumn for String cells in OrderTradeData rows; it adds nothing to TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import javafx.scene.control.TableColumn;

public class OrderTradeStringColumn extends TableColumn<OrderTradeData, String> {

	public OrderTradeStringColumn() {
		super();
	}

}
