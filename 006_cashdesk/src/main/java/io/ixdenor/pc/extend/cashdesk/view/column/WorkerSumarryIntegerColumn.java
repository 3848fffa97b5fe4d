/*
 * Table column type for WorkerOrderSumarry rows with Integer cell values; adds no behavior.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.data.WorkerOrderSumarry;

import javafx.scene.control.TableColumn;

public class WorkerSumarryIntegerColumn extends TableColumn<WorkerOrderSumarry, Integer> {

	
}
