/*
 * Shows a list of data as cells inside a Pane, one page at a time, reusing a growing pool of
 * fxml-loaded cell controllers. refresh works out the page's index range and creates cells only
 * when the pool is too small. It binds each data item to the cell at the same offset, then
 * replaces the container's children with those cells' views. curPage and pageSize hold the paging
 * state; a pageSize of zero or less puts all data on one page. Subclasses hook in through
 * createCell and showState.
 */
package com.drasatro.javafx.cell;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXResourcesManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

/**
 * 把数据分页显示为容器（FlowPane、VBox……）里的单元格，每个单元格由fxml和它的MXPaneCellController组成
 */
public class MXPaneCellManager<T> {

	protected final Pane container;
	private final String cellFxml;
	private final EventHandler<? super MouseEvent> onCellClick;
	private final List<MXPaneCellController<T>> cells = new ArrayList<>();
	private List<T> datas = new ArrayList<>();
	private Object[] objects = new Object[0];
	private int pageSize;
	private int curPage = 1;
	/**
	 * Number of pooled cells on screen after the last refresh. getShownCells uses it to take that
	 * many cells from the front of the pool.
	 */
	private int shown;

	public MXPaneCellManager(Pane container, String cellFxml) {
		this(container, cellFxml, null);
	}

	/**
	 * @param onCellClick 单元格的点击事件，事件源是单元格视图，它的userData是单元格控制器
	 */
	public MXPaneCellManager(Pane container, String cellFxml, EventHandler<? super MouseEvent> onCellClick) {
		this.container = container;
		this.cellFxml = cellFxml;
		this.onCellClick = onCellClick;
	}

	/**
	 * 显示新的数据，回到第一页；objects供单元格通过getObjects()读取
	 */
	public void initDatas(List<T> datas, Object... objects) {
		// The list is copied, so later changes to the caller's list do not show until initDatas is
		// called again.
		this.datas = new ArrayList<>(datas);
		this.objects = objects;
		curPage = 1;
		refresh();
	}

	public Object[] getObjects() {
		return objects;
	}

	public void addData(T data) {
		datas.add(data);
		refresh();
	}

	public List<T> getDatas() {
		return datas;
	}

	/**
	 * 重新显示当前页
	 */
	public void refresh() {
		// Keeps curPage in range when the data has shrunk. Example: with 5 items, pageSize 2 and
		// curPage 4, the page count is 3, so curPage becomes 3. With no data it becomes 1.
		if (curPage > getPageCount()) {
			curPage = Math.max(1, getPageCount());
		}
		// Example: pageSize 10, curPage 3 and 25 items give from 20 and to 25, so 5 cells are
		// shown.
		int from = pageSize > 0 ? (curPage - 1) * pageSize : 0;
		int to = pageSize > 0 ? Math.min(datas.size(), from + pageSize) : datas.size();
		List<Node> views = new ArrayList<>();
		for (int i = from; i < to; i++) {
			if (cells.size() <= i - from) {
				cells.add(createCell());
			}
			MXPaneCellController<T> cell = cells.get(i - from);
			cell.clear();
			cell.bind(datas.get(i), i);
			cell.initView(i);
			showState(cell);
			views.add(cell.getNode());
		}
		// Pooled cells beyond this page keep their place in the pool with their data cleared, and
		// setAll takes them out of the container.
		for (int i = to - from; i < cells.size(); i++) {
			cells.get(i).clear();
		}
		shown = views.size();
		container.getChildren().setAll(views);
	}

	/**
	 * 清空数据和单元格
	 */
	public void clear() {
		datas = new ArrayList<>();
		curPage = 1;
		refresh();
	}

	protected MXPaneCellController<T> createCell() {
		FXMLLoader loader = new FXMLLoader(MXResourcesManager.getFxmlURL(cellFxml),
				MXUtilsResources.getDefaultResourceBundle());
		try {
			Node view = loader.load();
			MXPaneCellController<T> cell = loader.getController();
			cell.init(this, view);
			if (onCellClick != null) {
				view.addEventHandler(MouseEvent.MOUSE_CLICKED, onCellClick);
			}
			return cell;
		} catch (IOException e) {
			throw new UncheckedIOException(cellFxml, e);
		}
	}

	/**
	 * 显示单元格的选中状态
	 */
	protected void showState(MXPaneCellController<T> cell) {
	}

	/**
	 * 当前页显示的单元格
	 */
	protected List<MXPaneCellController<T>> getShownCells() {
		return cells.subList(0, shown);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		if (pageSize <= 0) {
			return datas.isEmpty() ? 0 : 1;
		}
		return (datas.size() + pageSize - 1) / pageSize;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
		refresh();
	}

	public boolean hasNext() {
		return curPage < getPageCount();
	}

	public boolean hasLast() {
		return curPage > 1;
	}

	public void nextPage() {
		if (hasNext()) {
			curPage++;
			refresh();
		}
	}

	/**
	 * 上一页
	 */
	public void lastPage() {
		if (hasLast()) {
			curPage--;
			refresh();
		}
	}
}
