/*
 * Cell factory for BigDecimal columns: each call builds a centred cell that formats items with
 * MXUtilsBigDecimal.bigDecimal2String_2 and stays blank for empty rows or null items.
 */
package com.drasatro.javafx.view.table;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * 居中显示两位小数的表格单元格工厂
 */
public class MixunTableCellFactoryBigDecimal<S> implements Callback<TableColumn<S, BigDecimal>, TableCell<S, BigDecimal>> {

	@Override
	public TableCell<S, BigDecimal> call(TableColumn<S, BigDecimal> param) {
		return MixunTableCellFactoryString.cell(MXUtilsBigDecimal::bigDecimal2String_2);
	}
}
