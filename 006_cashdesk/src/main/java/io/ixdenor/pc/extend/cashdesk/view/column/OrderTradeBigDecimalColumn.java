/*
 * Table column type for OrderTradeData rows with BigDecimal cell values, adding no behavior.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

public class OrderTradeBigDecimalColumn extends TableColumn<OrderTradeData, BigDecimal> {

}
