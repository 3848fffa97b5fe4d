/*
 * Gives a TableColumn for BigDecimal cells in OrderRefundData rows, with no behaviour added to
 * TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

public class OrderRefundBigDecimalColumn extends TableColumn<OrderRefundData, BigDecimal> {

	public OrderRefundBigDecimalColumn() {
		super();
	}

}
