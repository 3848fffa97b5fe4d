/*
 * Controller contract for MXListCell's fxml: initialize does nothing by default, and initView
 * fills the loaded view for each item shown.
 */
package com.drasatro.javafx.cell;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

/**
 * 列表单元格的fxml控制器
 */
public interface MXListCellController<T> extends Initializable {

	@Override
	default void initialize(URL location, ResourceBundle resources) {
	}

	/**
	 * 显示非空单元格的数据
	 */
	void initView(int index, T item, boolean empty);
}
