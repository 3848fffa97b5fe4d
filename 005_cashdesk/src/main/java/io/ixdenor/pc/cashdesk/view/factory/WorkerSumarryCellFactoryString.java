/*
 * Supplies the cells for string columns of WorkerOrderSumarry rows: the inherited factory builds
 * each cell, and this class only changes its alignment to centre-left.
 */
package io.ixdenor.pc.cashdesk.view.factory;

import com.drasatro.javafx.view.table.MixunTableCellFactoryString;

import io.ixdenor.pc.cashdesk.model.data.WorkerOrderSumarry;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

public class WorkerSumarryCellFactoryString extends MixunTableCellFactoryString<WorkerOrderSumarry> {

    @Override
    public TableCell<WorkerOrderSumarry, String> call(TableColumn<WorkerOrderSumarry, String> param) {
        TableCell<WorkerOrderSumarry, String> cell = super.call(param);
        // Set after super.call, so it overrides any alignment the base factory gave the cell.
        cell.setAlignment(Pos.CENTER_LEFT);
        return cell;

    }


}
