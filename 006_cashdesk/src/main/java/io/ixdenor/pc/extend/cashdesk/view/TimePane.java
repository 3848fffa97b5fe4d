/*
 * Stacks an add button, a centered text field starting at "00" and a minus button vertically, each
 * allowed to grow with extra height. Styling comes from the time_pane stylesheet and the style
 * classes set here. A text listener reverts any non-empty text that MXUtilsMath.isInteger rejects,
 * and empty text is left alone so the user can delete all digits. No button actions are wired
 * here; callers reach the controls through the getters.
 */
package io.ixdenor.pc.extend.cashdesk.view;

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
		
		getStylesheets().add(MXResourcesManager.getDataCssURL("time_pane").toExternalForm());
		getStyleClass().add("time-pane");
		
		add = new Button();
		textField = new TextField();
		minus = new Button();
		
		add.getStyleClass().add("button-add");
		minus.getStyleClass().add("button-minus");
		
		textField.setAlignment(Pos.CENTER);
		textField.setText("00");

		this.getChildren().add(add);
		this.getChildren().add(textField);
		this.getChildren().add(minus);
		
		this.setVgrow(add, Priority.ALWAYS);
		this.setVgrow(textField, Priority.ALWAYS);
		this.setVgrow(minus, Priority.ALWAYS);
		
		
		
		textField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
	            if(!newValue.isEmpty() && !MXUtilsMath.isInteger(newValue)){
	            	// Restoring oldValue fires this listener again with the earlier, already
	            	// accepted text, so the rollback settles.
	            	textField.setText(oldValue);
	            }
	            
	        
			}
		});

	}

	public Button getAdd() {
		return add;
	}

	public void setAdd(Button add) {
		this.add = add;
	}

	public TextField getTextField() {
		return textField;
	}

	/**
	 * Like the other setters, this only swaps the stored reference; the node shown in the pane and
	 * its listener stay the original ones.
	 */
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
