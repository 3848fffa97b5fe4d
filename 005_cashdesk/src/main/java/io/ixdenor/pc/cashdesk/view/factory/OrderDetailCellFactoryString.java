/*
 * Supplies the cells for string columns of OrderDetailData rows: the inherited factory builds each
 * cell, and this class only changes its alignment to centre-left.
 */
package io.ixdenor.pc.cashdesk.view.factory;

import com.drasatro.javafx.view.table.MixunTableCellFactoryString;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

public class OrderDetailCellFactoryString extends MixunTableCellFactoryString<OrderDetailData> {


    @Override
    public TableCell<OrderDetailData, String> call(TableColumn<OrderDetailData, String> param) {
        TableCell<OrderDetailData, String> cell = super.call(param);
        // Set after super.call, so it overrides any alignment the base factory gave the cell.
        cell.setAlignment(Pos.CENTER_LEFT);
        return cell;
    }
}
