/*
 * Cell factory for Integer columns: each call builds a centred cell that shows String.valueOf of
 * the item and stays blank when the row is empty or the item is null.
 */
package com.drasatro.javafx.view.table;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * 居中显示整数的表格单元格工厂
 */
public class MixunTableCellFactoryInteger<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>> {

	@Override
	public TableCell<S, Integer> call(TableColumn<S, Integer> param) {
		return MixunTableCellFactoryString.cell(String::valueOf);
	}
}
