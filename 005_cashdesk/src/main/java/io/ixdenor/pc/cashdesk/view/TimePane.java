/*
 * Builds a vertical stepper from an add button, a centered text field that starts at "00", and a
 * minus button. All three share extra height, and the time_pane stylesheet classes give them their
 * look. A text listener puts back the previous text whenever a non-empty value fails the integer
 * check, so the field holds digits or nothing. No handlers are attached to the buttons here;
 * callers get them through the getters and wire them up.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.frame.utils.MXUtilsMath;
import com.drasatro.javafx.manager.MXResourcesManager;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TimePane extends VBox {

	private Button add;
	private TextField textField;
	private Button minus;

	public TimePane() {
		this.getStylesheets().add(MXResourcesManager.getDataCssURL("time_pane").toExternalForm());
		this.getStyleClass().add("time-pane");
		this.add = new Button();
		this.textField = new TextField();
		this.minus = new Button();

		this.add.getStyleClass().add("button-add");
		this.minus.getStyleClass().add("button-minus");
		this.textField.setAlignment(Pos.CENTER); // 设置为居中对齐
		this.textField.setText("00");		

		getChildren().add(this.add);
		getChildren().add(this.textField);
		getChildren().add(this.minus);
		setVgrow(this.add, Priority.ALWAYS);
		setVgrow(this.textField, Priority.ALWAYS);
		setVgrow(this.minus, Priority.ALWAYS);
		
		this.textField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Empty text is let through so all digits can be deleted. Typing "0a" after "0"
				// fails the check and puts back "0".
				if(!newValue.isEmpty()) {
					if (!MXUtilsMath.isInteger(newValue)) {
						TimePane.this.textField.setText(oldValue);
					}
				}
			}
		});
	}

	public Button getAdd() {
		return add;
	}

	/**
	 * The setters only replace the references; the nodes already added as children stay in the
	 * layout.
	 */
	public void setAdd(Button add) {
		this.add = add;
	}

	public TextField getTextField() {
		return textField;
	}

	public void setTextField(TextField textField) {
		this.textField = textField;
	}

	public Button getMinus() {
		return minus;
	}

	public void setMinus(Button minus) {
		this.minus = minus;
	}
	
}
