/*
 * Shows one toggle button per free-order reason and reports the chosen reason to a listener. Each
 * time the dialog starts, and whenever the reason table changes, it reads the reasons of type
 * REASON_TYPE_FREE_ORDER and rebuilds the buttons. The buttons share a single ToggleGroup, and
 * each button carries its reason record as user data. Confirm reads the record back from the
 * selected toggle, while cancel reports no reason.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * 点菜收银--免单设置
 */
public class CheckoutOrderFreeController extends MXDialogController {

	public static String PANE_NAME = "dialog/checkout_order_free";

	@FXML
	private FlowPane flowContent;
	private ToggleGroup reasonGroup;

	private ArrayList<DictReasonData> dictReasonDatas;

	private OrderFreeSelectListener listener;

	@Override
	protected void onStartRepeat() {
		// A new group is made on every rebuild, so a selection made before the rebuild is dropped,
		// and at most one reason can be selected at a time.
		reasonGroup = new ToggleGroup();
		flowContent.getChildren().clear();
		dictReasonDatas = CateAppManager.getInstance().getCateTableManager().getDictReasonTable()
				.findDataByReasonType(ApplicationConfig.REASON_TYPE_FREE_ORDER);
		for (DictReasonData e : dictReasonDatas) {
			ToggleButton reasonDataButton = new ToggleButton();
			reasonDataButton.setText(e.getReason());
			reasonDataButton.setToggleGroup(reasonGroup);
			// onConfirm reads this record back from the selected toggle, so no separate map from
			// button to reason is needed.
			reasonDataButton.setUserData(e);
			flowContent.getChildren().add(reasonDataButton);
		}

		// When the list is empty the dialog still opens, with no buttons, and the toast asks for
		// reasons to be added first.
		if (dictReasonDatas.size() == 0) {
			CateDialogHelper.showToastDialog("当前门店没有设置免单原因，请前往后台《字典管理》添加免单原因!", 2);
		}
	}

	@Override
	protected void onControl() {
		// While the dialog is shown, any change to the reason table rebuilds the buttons through
		// onStartRepeat, and the current selection is lost.
		addObservable(CateAppManager.getInstance().getCateTableManager().getDictReasonTable().getTableObservable(),
				data -> onStartRepeat());
	}

	@FXML
	public void onConfirm() {
		DictReasonData selectedDictReason = null;

		if (reasonGroup.getSelectedToggle() != null) {
			selectedDictReason = (DictReasonData) reasonGroup.getSelectedToggle().getUserData();
		}

		// The dialog closes before the listener runs, and the listener gets the reason together
		// with true.
		if (selectedDictReason != null) {
			close();
			if (listener != null) {
				listener.onConfirm(selectedDictReason, true);
			}
		} else {
			// When nothing is selected the dialog stays open and only the toast is shown.
			CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_choose_free_reason"),
					1);
		}
	}

	@FXML
	public void onCancel() {
		close();
		if (listener != null) {
			// Cancel reports a null reason and false, so the listener can tell a cancel apart from
			// a confirm.
			listener.onConfirm(null, false);
		}
	}

	public void setOrderFreeSelectListener(OrderFreeSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * freeOrder is true only when reasonData is not null.
	 */
	public static interface OrderFreeSelectListener {
		void onConfirm(DictReasonData reasonData, boolean freeOrder);
	}
}
