/*
 * Binds the inherited Integer cell factory to OrderRefundData rows, adding no behaviour of its
 * own.
 */
package io.ixdenor.pc.cashdesk.view.factory;

import com.drasatro.javafx.view.table.MixunTableCellFactoryInteger;

import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;

public class OrderRefundCellFactoryInteger extends MixunTableCellFactoryInteger<OrderRefundData> {


}
