/*
 * Base controller for one cell that MXPaneCellManager reuses across pages and refreshes. init runs
 * once, stores the manager and view, and puts this controller in the view's userData. Before each
 * display the manager calls clear, then bind to set the data and position, then initView.
 */
package com.drasatro.javafx.cell;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.Node;

/**
 * MXPaneCellManager里一个单元格的控制器；单元格视图的userData是它的控制器，
 * 翻页和刷新时单元格被重用
 */
public abstract class MXPaneCellController<T> implements Initializable {

	protected MXPaneCellManager<T> manager;
	/**
	 * 数据在管理器全部数据里的位置
	 */
	protected int position;
	private T data;
	private Node view;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	/**
	 * 单元格建立时调用一次
	 */
	protected void init(MXPaneCellManager<T> manager, Node view) {
		this.manager = manager;
		this.view = view;
		view.setUserData(this);
	}

	/**
	 * 显示position位置的数据，getData()已是该数据
	 */
	public abstract void initView(int position);

	/**
	 * 单元格重用或移走前调用
	 */
	public void clear() {
		data = null;
	}

	public T getData() {
		return data;
	}

	Node getNode() {
		return view;
	}

	void bind(T data, int position) {
		this.data = data;
		this.position = position;
	}
}
