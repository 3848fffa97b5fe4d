/*
 * A return dialog in which the user picks, for each order line, how many units to return and a
 * return reason. Selecting a line in the product list makes it current and redraws the count field
 * and a paged grid of reason toggles. Typing in the count field, directly or through the on-screen
 * keypad, writes a capped return count onto the current line. Picking a reason writes it onto the
 * line, but only once a count is set. initOrderDetail must run after onCreate because it attaches
 * the three listeners; sure and cancel detach them before closing.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.PageBean;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class ProductReturnController extends MXDialogController {

	public static String PANE_NAME = "dialog/product_return";

	@FXML
	private GridPane reason;
	@FXML
	private Button btnPageUp;
	@FXML
	private Button btnPageDown;

	/**
	 * Paging state for the reason grid: curPage is 1-based, MAX_NUM is the number of reasons
	 * requested per page, and columns is the grid width.
	 */
	private PageBean pageBean;
	private int curPage = 1;
	private int MAX_NUM = 7;
	private int columns = 4;

	private ToggleGroup group;
	@FXML
	private ListView<OrderDetailData> lvProdut;
	/**
	 * The same line objects are shown in lvProdut, so the listeners edit these items directly and
	 * the caller sees the edits.
	 */
	private ArrayList<OrderDetailData> orderDetailDatas;
	private OrderDetailData curOrderDetailData;
	private ProductReturnListenner listenner;
	private ChangeListener<OrderDetailData> lvListener;
	private ChangeListener<Toggle> groupListener;

	/**
	 * Only the values "takeOut" and "selfTake" change how sure behaves.
	 */
	private String moduleKey;
	@FXML TextFieldIntegerImagePane lfCount;
	@FXML Button btnDel;
	private String keyboardValue = "";
	private ChangeListener<String> textListener;

	@Override
	protected void onCreate() {
		group = new ToggleGroup();
		lvProdut.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_detail_opreate_list_cell"));
		// A null selection is ignored, so the previously selected line stays current.
		lvListener = (obs, old, newV) -> {
			if (newV != null) {
				curOrderDetailData = newV;
				initReason();
			}
		};
		// A reason is stored only when the current line has a positive return count. Otherwise a
		// toast is shown and the button is deselected. That deselection fires this listener again
		// with null, which clears the line's reason.
		groupListener = (obs, old, newV) -> {
			if (newV != null) {
				DictReasonData reasonData = (DictReasonData) newV.getUserData();
				if (curOrderDetailData != null && curOrderDetailData.getApplyCancelCount() > 0) {
					curOrderDetailData.setCancelReasonId(reasonData.getId());
					curOrderDetailData.setCancelReasonText(reasonData.getReason());
				} else {
					CateDialogHelper.showToastDialog("请先选择退单数量", 1);
					((ToggleButton)newV).setSelected(false);
				}
			} else {
				if (curOrderDetailData != null) {
					curOrderDetailData.setCancelReasonId(0);
					curOrderDetailData.setCancelReasonText("");
				}
			}
		};
		// Empty or non-numeric text is ignored, and the parse exception is swallowed, so the line
		// keeps its previous count. For example, if the line count is 3 and the user types 5, the
		// field is reset to "3" and applyCancelCount becomes 3. The setText call re-fires this
		// listener with a value that now passes the check. The list is refreshed so the cell shows
		// the new count.
		textListener = (obs, old, newValue) -> {
			if(newValue != null && !newValue.isEmpty() && curOrderDetailData != null) {
				try {
					int count = Integer.valueOf(newValue);
					if(count > curOrderDetailData.getCount()) {
						count = curOrderDetailData.getCount();
						CateDialogHelper.showToastDialog(String.format("最多可退数量%d个!", count), 1);
					}
					lfCount.getTextField().setText(String.valueOf(count));
					curOrderDetailData.setApplyCancelCount(count);
					lvProdut.refresh();
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Calling initReason while curOrderDetailData is null clears the field and the grid. Selecting
	 * item 0 then fires lvListener, which makes that line current and builds its reasons. The
	 * listeners are detached again in sure or cancel, so a repeated call does not register them
	 * twice.
	 */
	public ProductReturnController initOrderDetail(ArrayList<OrderDetailData> orderDetailDatas, String moduleKey) {
		curOrderDetailData = null;
		lvProdut.getSelectionModel().selectedItemProperty().addListener(lvListener);
		group.selectedToggleProperty().addListener(groupListener);
		lfCount.getTextField().textProperty().addListener(textListener);
		initReason();
		this.orderDetailDatas = orderDetailDatas;
		this.moduleKey = moduleKey;
		lvProdut.getItems().clear();
		lvProdut.getItems().addAll(orderDetailDatas);
		if (lvProdut.getItems().size() > 0) {
			lvProdut.getSelectionModel().select(0);
		}
		return this;
	}

	/**
	 * Rebuilds the count field and the reason grid for the current line. Setting the field text
	 * fires textListener, which writes the same count back.
	 */
	public void initReason() {

		if (curOrderDetailData != null) {
			lfCount.getTextField().setText(String.valueOf(curOrderDetailData.getApplyCancelCount()));
			// A zero count cannot keep a reason, so any stale reason is cleared here.
			if (curOrderDetailData.getApplyCancelCount() == 0) {
				curOrderDetailData.setCancelReasonId(0);
				curOrderDetailData.setCancelReasonText("");
			}
			ArrayList<DictReasonData> datas = new ArrayList<>();
			for (DictReasonData dictReasonData : CateSerializableManager.getInstance().getDictReasonDatas()) {
				if (dictReasonData != null && dictReasonData.getReasonType() == 1 && dictReasonData.getStatus() == MixunTableData.TRUE) {
					datas.add(dictReasonData);
				}
			}
			// When all reasons fit on one page, the arrows are hidden and also unmanaged, so they
			// take no layout space.
			if (datas.size() <= MAX_NUM) {
				btnPageUp.setManaged(false);
				btnPageUp.setVisible(false);
				btnPageDown.setManaged(false);
				btnPageDown.setVisible(false);
			} else {
				btnPageUp.setManaged(true);
				btnPageUp.setVisible(true);
				btnPageDown.setManaged(true);
				btnPageDown.setVisible(true);
			}

			pageBean = new PageBean(datas.size(), MAX_NUM);
			pageBean.setCurPage(curPage);
			int pagesSize = pageBean.getPageSize();
			int firstIndex = (curPage - 1) * pagesSize;
			int toIndex = curPage * pagesSize;
			if (toIndex > datas.size()) {
				toIndex = datas.size();
			}
			// If curPage is beyond the list, page 1 is shown instead. For example, with 3 reasons,
			// curPage 2 and a page size of 7: firstIndex becomes 7 and toIndex 3, so the range
			// resets to 0..3.
			if (firstIndex > toIndex) {
				firstIndex = 0;
				pageBean.setCurPage(1);
			}
			List<DictReasonData> reasonDatas = datas.subList(firstIndex, toIndex);
			reason.getChildren().clear();
			for (int i = 0; i < reasonDatas.size(); i++) {
				ToggleButton tb = new ToggleButton(reasonDatas.get(i).getReason());
				tb.setToggleGroup(group);
				tb.setUserData(reasonDatas.get(i));
				GridPane.setHgrow(tb, Priority.ALWAYS);
				// Buttons fill rows of four: index 5 goes to column 1, row 1.
				reason.add(tb, i % columns, i / columns);
				// Preselecting the stored reason fires groupListener, which writes the same reason
				// back.
				if (reasonDatas.get(i).getId() == curOrderDetailData.getCancelReasonId()) {
					tb.setSelected(true);
				}
			}
			// The arrow images show whether the first or last page is displayed.
			if (curPage == 1) {
				btnPageUp.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
			} else {
				btnPageUp.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
			}
			if (curPage == pageBean.getPageCount()) {
				btnPageDown.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
			} else {
				btnPageDown.setStyle(String.format("-fx-background-image: url(%s)",
						MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
			}
		} else {
			lfCount.getTextField().clear();
			reason.getChildren().clear();
		}

	}

	@FXML
	public void sure() {
		// maybeAllCancel stays true when every line's return count reaches its full count,
		// including when the list is empty.
		boolean maybeAllCancel = true;
		for (OrderDetailData orderDetailData : orderDetailDatas) {
			if (orderDetailData.getCount() > orderDetailData.getApplyCancelCount()) {
				maybeAllCancel = false;
			}
		}
		// For "takeOut", a full return is refused with a toast and the dialog stays open.
		if (moduleKey.equals("takeOut") && maybeAllCancel) {
			CateDialogHelper.showToastDialog("想要全部退掉，请取消订单!", 2);
			return;
		}
		
		if (moduleKey.equals("selfTake") && maybeAllCancel) {
			// For "selfTake", a full return needs confirmation, and the listeners are detached and
			// the callback fired only on submit.
			CateDialogHelper.showConfirmDialog(this.getDialog(), "当前的商品已全部退掉，则为取消订单，是否继续", new ConfirmController.ConfirmListener() {
				
				@Override
				public void onSubmit() {
					lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
					group.selectedToggleProperty().removeListener(groupListener);
					lfCount.getTextField().textProperty().removeListener(textListener);
					close();
					if (listenner != null) {
						listenner.onConfirm();
					}
				}
			});
			return;
		}
		// The listeners are removed before closing so a later initOrderDetail, which adds them
		// again, does not register them twice.
		lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
		group.selectedToggleProperty().removeListener(groupListener);
		lfCount.getTextField().textProperty().removeListener(textListener);
		close();
		if (listenner != null) {
			listenner.onConfirm();
		}
	}

	@FXML
	public void cancel() {
		for (OrderDetailData orderDetailData : orderDetailDatas) {
			if (orderDetailData.getApplyCancelCount() > 0) {
				orderDetailData.setApplyCancelCount(0);
			}
			if (orderDetailData != null) {
				orderDetailData.setCancelReasonId(0);
				orderDetailData.setCancelReasonText("");
			}
		}
		lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
		group.selectedToggleProperty().removeListener(groupListener);
		lfCount.getTextField().textProperty().removeListener(textListener);
		close();
	}

	@FXML
	public void onPageUp() {
		if (curPage > 1) {
			curPage--;
			initReason();
		}
	}

	@FXML
	public void onPageDown() {
		// Needs pageBean, which initReason builds.
		if (pageBean != null && curPage < pageBean.getPageCount()) {
			curPage++;
			initReason();
		}
	}

	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	public void setProductReturnListenner(ProductReturnListenner listenner) {
		this.listenner = listenner;
	}

	public interface ProductReturnListenner {
		void onConfirm();
	}
	
	@FXML
	public void onClick(ActionEvent btn) {
		keyboardValue = lfCount.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else {
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
		}
		lfCount.getTextField().setText(keyboardValue.trim());
		lfCount.requestFocus();
		lfCount.getTextField().selectEnd();
	}
}
