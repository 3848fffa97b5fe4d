/*
 * Binds the inherited BigDecimal cell factory to OrderTradeData rows, adding no behaviour of its
 * own.
 */
package io.ixdenor.pc.cashdesk.view.factory;

import com.drasatro.javafx.view.table.MixunTableCellFactoryBigDecimal;

import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

public class OrderTradeCellFactoryBigDecimal extends MixunTableCellFactoryBigDecimal<OrderTradeData> {
}
