/*
 * Gives a TableColumn for String cells in BuyerAccountData rows; it adds nothing to TableColumn.
 */
package io.ixdenor.pc.cashdesk.view.column;

import io.ixdenor.pc.cashdesk.model.table.BuyerAccountData;

import javafx.scene.control.TableColumn;

public class BuyerAccountStringColumn extends TableColumn<BuyerAccountData, String> {

	public BuyerAccountStringColumn() {
		super();
	}

}
