/*
 * Table column type for BuyerAccountData rows with String cell values; adds nothing.
 */
package io.ixdenor.pc.extend.cashdesk.view.column;

import io.ixdenor.pc.extend.cashdesk.model.table.BuyerAccountData;

import javafx.scene.control.TableColumn;

public class BuyerAccountStringColumn extends TableColumn<BuyerAccountData, String> {

	
}
