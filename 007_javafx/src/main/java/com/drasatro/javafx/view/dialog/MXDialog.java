/*
 * A stage preset as transparent and undecorated, application-modal and fixed-size, and owned by
 * the given stage when one is passed.
 */
package com.drasatro.javafx.view.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 对话框窗口：透明无边框，模态
 */
public class MXDialog extends Stage {

	public MXDialog(Stage owner) {
		initStyle(StageStyle.TRANSPARENT);
		initModality(Modality.APPLICATION_MODAL);
		if (owner != null) {
			initOwner(owner);
		}
		setResizable(false);
	}
}
