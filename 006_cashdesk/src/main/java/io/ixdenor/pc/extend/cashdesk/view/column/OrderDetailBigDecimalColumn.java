/*
 * Table column type for OrderDetailData rows with BigDecimal cell values, adding no behavior.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

public class OrderDetailBigDecimalColumn extends TableColumn<OrderDetailData, BigDecimal> {

}
