/*
 * Binds the inherited BigDecimal cell factory to WorkerOrderSumarry rows, adding no behaviour of
 * its own.
 */
package io.ixdenor.pc.cashdesk.view.factory;

import com.drasatro.javafx.view.table.MixunTableCellFactoryBigDecimal;

import io.ixdenor.pc.cashdesk.model.data.WorkerOrderSumarry;

public class WorkerSumarryCellFactoryBigDecimal extends MixunTableCellFactoryBigDecimal<WorkerOrderSumarry> {
}
