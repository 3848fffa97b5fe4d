/*
 * Gives a TableColumn for BigDecimal cells in OrderTradeData rows, with no behaviour added to
 * TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

public class OrderTradeBigDecimalColumn extends TableColumn<OrderTradeData, BigDecimal> {

	public OrderTradeBigDecimalColumn() {
		super();
	}

}
