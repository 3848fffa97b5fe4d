/*
 * Binds the inherited BigDecimal cell factory to OrderDetailData rows, adding no behaviour of its
 * own.
 */
package io.ixdenor.pc.cashdesk.view.factory;

import com.drasatro.javafx.view.table.MixunTableCellFactoryBigDecimal;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

public class OrderDetailCellFactoryBigDecimal extends MixunTableCellFactoryBigDecimal<OrderDetailData> {
}
