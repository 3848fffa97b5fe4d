/*
 * Table column type for OrderDetailData rows with Integer cell values; adds nothing.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import javafx.scene.control.TableColumn;

public class OrderDetailIntegerColumn extends TableColumn<OrderDetailData, Integer> {

	
}
