/*
 * Supplies cells for String columns of ProductData tables: each call returns a new
 * TextFieldTableCell with a DefaultStringConverter, so cell text and item pass through unchanged.
 */
package io.ixdenor.pc.cashdesk.view;

import io.ixdenor.pc.cashdesk.model.table.ProductData;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

public class FormattedTableCellFactory implements Callback<TableColumn<ProductData, String>, TableCell<ProductData, String>> {
	@Override
	public TableCell<ProductData, String> call(TableColumn<ProductData, String> param) {
		return new TextFieldTableCell<>(new DefaultStringConverter());
	}

}
