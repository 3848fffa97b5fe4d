/*
 * Cell factory for String columns that shows items unchanged; its static cell helper is shared
 * with the BigDecimal and Integer factories.
 */
package com.drasatro.javafx.view.table;

import java.util.function.Function;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * 居中显示文字的表格单元格工厂
 */
public class MixunTableCellFactoryString<S> implements Callback<TableColumn<S, String>, TableCell<S, String>> {

	@Override
	public TableCell<S, String> call(TableColumn<S, String> param) {
		return cell(item -> item);
	}

	/**
	 * Builds a new centred cell that shows format applied to its item, so each column type only
	 * supplies a conversion to text.
	 */
	static <S, T> TableCell<S, T> cell(Function<T, String> format) {
		TableCell<S, T> cell = new TableCell<S, T>() {
			@Override
			protected void updateItem(T item, boolean empty) {
				// The superclass update runs first to keep the cell's item and empty state
				// current. Empty rows and null items clear the text, so format never receives
				// null.
				super.updateItem(item, empty);
				setText(empty || item == null ? null : format.apply(item));
			}
		};
		cell.setAlignment(Pos.CENTER);
		return cell;
	}
}
