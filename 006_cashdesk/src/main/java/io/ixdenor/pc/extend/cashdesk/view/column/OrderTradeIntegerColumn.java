/*
 * Table column type for OrderTradeData rows with Integer cell values; adds nothing.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import javafx.scene.control.TableColumn;

public class OrderTradeIntegerColumn extends TableColumn<OrderTradeData, Integer> {

	
}
