package io.ixdenor.pc.cashdesk.core;

import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * Opens a dialog for the first pending item only. Which dialog depends on the branch's online
 * method: 1 uses waiting tables with carts, 2 uses waiting online orders, and any other value does
 * nothing.
 */
class RestaurantWorkerPendingOrderTask implements Runnable {
	final RestaurantWorker worker;

	RestaurantWorkerPendingOrderTask(RestaurantWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		// With no new orders, a toast is shown and no dialog is opened.
		if (worker.count == 0) {
			CateDialogHelper.showToastDialog("当前没有新订单", 1);
			return;
		}
		if (worker.cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			ShoppingCartProductController cartProductController = MXController
					.getController(ShoppingCartProductController.class);
			// The dialog is skipped while already showing, so repeated runs do not stack dialogs.
			if (cartProductController == null || !cartProductController.isShowing()) {
				if (worker.cateSM.getWaitTableList().size() > 0) {
					SubbranchTableData tableData = worker.cateSM.getWaitTableList().get(0);
					// A waiting table with no cart opens nothing.
					if (tableData.getShoppingCartData() != null) {
						CateDialogHelper.showDialog(ShoppingCartProductController.class)
								.initShoppingCartData(tableData.getShoppingCartData());
					}
				}
			}
		} else if (worker.cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
			ArrayList<OrderInfoData> orderInfoDatas = CateAppManager.getInstance().getCateTableManager()
					.getOrderInfoTable().getWaitListData();
			OnlineOrderController onlineOrderController = MXController.getController(OnlineOrderController.class);
			if (onlineOrderController == null || !onlineOrderController.isShowing()) {
				// An empty wait list opens nothing.
				if (orderInfoDatas.size() > 0) {
					CateDialogHelper.showDialog(OnlineOrderController.class).initOrderInfo(orderInfoDatas.get(0));
				}
			}
		}
	}
}
