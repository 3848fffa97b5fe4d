/*
 * Table column type for WorkerOrderSumarry rows with BigDecimal cell values, adding no behavior.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.data.WorkerOrderSumarry;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

public class WorkderSumarryBigDecimalColumn extends TableColumn<WorkerOrderSumarry, BigDecimal> {

	
}
