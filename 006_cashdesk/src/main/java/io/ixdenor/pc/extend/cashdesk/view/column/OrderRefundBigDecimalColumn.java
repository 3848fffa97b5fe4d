/*
 * Table column type for OrderRefundData rows with BigDecimal cell values, adding no behavior.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderRefundData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

public class OrderRefundBigDecimalColumn extends TableColumn<OrderRefundData, BigDecimal> {

}
