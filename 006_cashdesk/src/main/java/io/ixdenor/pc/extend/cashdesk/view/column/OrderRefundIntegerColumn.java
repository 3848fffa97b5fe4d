/*
 * Table column type for OrderRefundData rows with Integer cell values; adds nothing.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderRefundData;

import javafx.scene.control.TableColumn;

public class OrderRefundIntegerColumn extends TableColumn<OrderRefundData, Integer> {

	
}
