/*
 * Table column type for OrderTradeData rows with String cell values; adds nothing.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import javafx.scene.control.TableColumn;

public class OrderTradeStringColumn extends TableColumn<OrderTradeData, String> {

	
}
