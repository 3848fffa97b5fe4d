/*
 * Second registration step. It shows the "protocol" HTML page and ties a custom check box to the
 * tips label. Checking the box swaps the label's icon, and clicking the label toggles the box.
 * Going on to step three is allowed only while the box is checked; otherwise a warning dialog is
 * shown.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.MixunCheckBox;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;

public class RegisteredController_2 extends MXController {
	public static String PANE_NAME = "registered_2";
	
	@FXML private MixunCheckBox registerCheck;
	@FXML private WebView registerWeb;
	@FXML private Label lbTips;
	
	/**
	 * The icon follows the selected state: focused icon when true, default icon when false.
	 */
	private ChangeListener<Boolean> changeListener = new ChangeListener<Boolean>() {
		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
			if (newValue){
				lbTips.setGraphic(new ImageView(MXResourcesManager.getDataImage("check_box_focused_icon.png")));
			}else {
				lbTips.setGraphic(new ImageView(MXResourcesManager.getDataImage("check_box_default_icon.png")));
			}
		}
	};
	
	@Override
	protected void onStartRepeat() {
		// The listener is added on every repeated start, so go2next removes it before leaving to
		// avoid stacking duplicate listeners across visits.
		registerCheck.selectedProperty().addListener(changeListener);
	}
	
	@Override
	protected void onControl() {
		// Clicking the label toggles the check box, which fires changeListener and updates the
		// icon.
		lbTips.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				registerCheck.setSelected(!registerCheck.isSelected());
			}
		});
	}
	
	@Override
	protected void onStart() {
		registerWeb.getEngine().load(MXResourcesManager.getDataHtmlURL("protocol").toExternalForm());
	}

	@FXML
	private void go2next(ActionEvent event) {
		if (registerCheck.isSelected()) {
			// The listener is detached before navigating so the next onStartRepeat adds exactly
			// one.
			registerCheck.selectedProperty().removeListener(changeListener);
			CateAppManager.getInstance().initRootPaneByFxmlName(RegisteredController_3.PANE_NAME);
		} else {
			CateDialogHelper.showWaringDialogResource("re_agreed_message");
		}
		
	}
	
	@Override
	protected boolean saveCached() {
		return false;
	}

}
