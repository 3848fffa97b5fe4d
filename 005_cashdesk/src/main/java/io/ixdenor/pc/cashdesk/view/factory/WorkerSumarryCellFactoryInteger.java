/*
 * Binds the inherited Integer cell factory to WorkerOrderSumarry rows, adding no behaviour of its
 * own.
 */
package io.ixdenor.pc.cashdesk.view.factory;

import com.drasatro.javafx.view.table.MixunTableCellFactoryInteger;

import io.ixdenor.pc.cashdesk.model.data.WorkerOrderSumarry;

public class WorkerSumarryCellFactoryInteger extends MixunTableCellFactoryInteger<WorkerOrderSumarry> {

}
