/*
 * A ListCell whose graphic is loaded from an fxml file once per cell and refilled through the
 * fxml's controller each time the list reuses the cell. forListView builds the factory a ListView
 * calls for each cell and attaches an optional click handler. updateItem clears the text and drops
 * the graphic for empty rows. For a non-empty item it loads the view on first use, then passes the
 * index and item to MXListCellController.initView.
 */
package com.drasatro.javafx.cell;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXResourcesManager;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

/**
 * 由fxml显示的列表单元格，fxml的控制器实现MXListCellController
 */
public class MXListCell<T> extends ListCell<T> {

	private final String fxmlName;
	private Node view;
	private MXListCellController<T> controller;

	public MXListCell(String fxmlName) {
		this.fxmlName = fxmlName;
	}

	public static <T> Callback<ListView<T>, ListCell<T>> forListView(Class<T> itemClass, String fxmlName) {
		return forListView(itemClass, fxmlName, null);
	}

	/**
	 * @param onClick 单元格的点击事件，可为null
	 */
	public static <T> Callback<ListView<T>, ListCell<T>> forListView(Class<T> itemClass, String fxmlName,
			EventHandler<? super MouseEvent> onClick) {
		return listView -> {
			MXListCell<T> cell = new MXListCell<>(fxmlName);
			if (onClick != null) {
				cell.setOnMouseClicked(onClick);
			}
			return cell;
		};
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		setText(null);
		// Empty rows and null items show nothing, so initView only sees real items.
		if (empty || item == null) {
			setGraphic(null);
			return;
		}
		// The view and controller are loaded once per cell and reused on every later update.
		if (view == null) {
			FXMLLoader loader = new FXMLLoader(MXResourcesManager.getFxmlURL(fxmlName),
					MXUtilsResources.getDefaultResourceBundle());
			try {
				view = loader.load();
			} catch (IOException e) {
				// A missing or broken fxml fails the row's update with an unchecked exception that
				// names the fxml.
				throw new UncheckedIOException(fxmlName, e);
			}
			controller = loader.getController();
		}
		controller.initView(getIndex(), item, empty);
		setGraphic(view);
	}
}
