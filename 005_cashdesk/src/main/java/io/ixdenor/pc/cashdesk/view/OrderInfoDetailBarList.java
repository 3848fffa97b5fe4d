/*
 * Builds a GridPane whose constructor hands itself, the name "order_info_detail_bar_list" and its
 * controller class to MXPaneFactory, then keeps the returned controller for later use through
 * getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.OrderInfoDetailBarListController;

import javafx.scene.layout.GridPane;

public class OrderInfoDetailBarList extends GridPane {

	private OrderInfoDetailBarListController controller;

	public OrderInfoDetailBarList() {
		controller = MXPaneFactory.createCustomPane("order_info_detail_bar_list", this, OrderInfoDetailBarListController.class);
	}

	public OrderInfoDetailBarListController getController() {
		return controller;
	}

}
