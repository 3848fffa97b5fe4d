/*
 * Builds a VBox whose constructor hands itself, the name "order_info_detail_bar" and its
 * controller class to MXPaneFactory, then keeps the returned controller for getController.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.core.MXPaneFactory;

import io.ixdenor.pc.cashdesk.controller.OrderInfoDetailBarController;

import javafx.scene.layout.VBox;

public class OrderInfoDetailBar extends VBox {

	private OrderInfoDetailBarController controller;

	public OrderInfoDetailBar() {
		controller = MXPaneFactory.createCustomPane("order_info_detail_bar", this, OrderInfoDetailBarController.class);
	}

	public OrderInfoDetailBarController getController() {
		return controller;
	}

}
