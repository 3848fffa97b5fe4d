/*
 * Gives a TableColumn for String cells in WorkerOrderSumarry rows; it adds nothing to TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.data.WorkerOrderSumarry;

import javafx.scene.control.TableColumn;

public class WorkerSumarryStringColumn extends TableColumn<WorkerOrderSumarry,String> {

	public WorkerSumarryStringColumn() {
		super ();
	}

}
