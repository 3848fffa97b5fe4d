/*
 * Gives a TableColumn for BigDecimal cells in OrderDetailData rows, with no behaviour added to
 * TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

public class OrderDetailBigDecimalColumn extends TableColumn<OrderDetailData,BigDecimal> {

	public OrderDetailBigDecimalColumn() {
		super ();
	}

}
