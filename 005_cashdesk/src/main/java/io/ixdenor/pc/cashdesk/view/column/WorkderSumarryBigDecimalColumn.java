/*
 * Gives a TableColumn for BigDecimal cells in WorkerOrderSumarry rows, with no behaviour added to
 * TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.data.WorkerOrderSumarry;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

public class WorkderSumarryBigDecimalColumn extends TableColumn<WorkerOrderSumarry, BigDecimal> {

	public WorkderSumarryBigDecimalColumn() {
		super();
	}

}
