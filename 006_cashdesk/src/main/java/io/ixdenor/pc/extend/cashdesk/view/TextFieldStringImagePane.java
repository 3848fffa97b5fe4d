/*
 * Wraps a text field in an anchor pane with a clear button drawn over its right edge. The field
 * fills the pane, and its right padding keeps typed text out from under the button. Two listeners
 * manage the button and the callbacks. A text listener shows it for non-empty text while the field
 * is focused. A focus listener shows or hides it and forwards focus changes to an optional
 * FocusListener. Prompt text lives in this pane's own property bound to the field, so setTextField
 * can move that binding and both listeners onto a replacement field.
 */
package io.ixdenor.pc.extend.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldInteger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class  TextFieldStringImagePane extends AnchorPane {

	
	private Button btnClear = new Button();
	private TextField textField = new TextField();
	private StringProperty promptText;
	
	

    /**
     * Optional; both focus branches check it for null before calling it.
     */
    private FocusListener focusListener ;

	/**
	 * Kept as fields so setTextField can detach these exact instances from the old field and
	 * reattach them to the new one.
	 */
	private ChangeListener<String> textChangeListener;
	private ChangeListener<Boolean> focusChangeListener;
	
	public TextFieldStringImagePane() {
		
		textField.setContextMenu(new ContextMenu());
		btnClear.setGraphic(new ImageView(MXResourcesManager.getDataImage("input_reset_icon.png")));
		
		this.getChildren().add(textField);
		this.getChildren().add(btnClear);		
		
		btnClear.setCursor(Cursor.HAND);
		btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");
		btnClear.setVisible(false);
		
		AnchorPane.setBottomAnchor(textField, 0.0);
	    AnchorPane.setLeftAnchor(textField, 0.0);
		AnchorPane.setRightAnchor(textField, 0.0);
		AnchorPane.setTopAnchor(textField, 0.0);
		
		
		
		 
		// The button's anchors come from the field's starting padding, read before that padding is
		// replaced just below.
		AnchorPane.setBottomAnchor(btnClear, textField.getPadding().getTop());
		AnchorPane.setRightAnchor(btnClear,textField.getPadding().getRight()+10);
		AnchorPane.setTopAnchor(btnClear, textField.getPadding().getBottom());
		
		// With the default empty pane padding this gives the field top 0, right 50, bottom 0, left
		// 10, leaving room for the button.
		textField.setPadding(new Insets(getPadding().getTop(),getPadding().getRight()+50, getPadding().getBottom(),getPadding().getLeft()+10));
		
		
		btnClear.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				
				// Clearing fires the text listener with an empty value, which hides the button;
				// focus then returns to the field.
				textField.clear();
				textField.requestFocus();
				
			}
		});

		
		textField.textProperty().addListener(textChangeListener = new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			
					
				

				// Requiring focus keeps the button hidden when text is set through setText while
				// the field is unfocused.
				if (newValue != null && newValue.length() > 0 && textField.isFocused()) {
					btnClear.setVisible(true);
				} else {
					btnClear.setVisible(false);

				}

			}
		});
		
		
		textField.focusedProperty().addListener(focusChangeListener = new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

				
				if(newValue){
					if(textField.getText().isEmpty() == false){
						btnClear.setVisible(true);
					}
					if(focusListener != null){
						focusListener.onFocus(newValue);
					}
					
				}else {
					// If the clear button holds focus when the field loses it, the button stays
					// visible and the focus listener is not called.
					if(btnClear.isFocused() == false){
						btnClear.setVisible(false);
						if(focusListener != null){
							focusListener.onFocus(newValue);
						}
					}
					
				}
				

			}
		});
		
		promptText = new SimpleStringProperty(this, "promptText", "");
		textField.promptTextProperty().bind(promptText);

		

		

	}
	
	// 提示信息提示文字
		public StringProperty promptText() {
			return promptText;
		}

		public void setPromptText(String promptText) {
			this.promptText().set(promptText);
		}

		public String getPromptText() {
			return promptText == null ? "" :  promptText.getValue();
		}
		
		
public TextField getTextField() {
	return textField;
}

/**
 * Takes the listeners and prompt binding off the old field and copies its context menu and
 * padding. It then puts the new field at the old one's child index, so the field stays behind the
 * button, and anchors it to all four edges. The listeners read the pane's textField reference, so
 * they act on the new field once it is assigned at the end.
 */
public void setTextField(MXFieldInteger textField) {
	this.textField.textProperty().removeListener(textChangeListener);
	this.textField.focusedProperty().removeListener(focusChangeListener);
	this.textField.promptTextProperty().unbind();
	textField.setContextMenu(this.textField.getContextMenu());
	textField.setPadding(this.textField.getPadding());
	getChildren().set(getChildren().indexOf(this.textField), textField);
	AnchorPane.setBottomAnchor(textField, 0.0);
	AnchorPane.setLeftAnchor(textField, 0.0);
	AnchorPane.setRightAnchor(textField, 0.0);
	AnchorPane.setTopAnchor(textField, 0.0);
	textField.textProperty().addListener(textChangeListener);
	textField.focusedProperty().addListener(focusChangeListener);
	textField.promptTextProperty().bind(promptText);
	this.textField = textField;
}


public void setFocusListener(FocusListener focusListener) {
	this.focusListener = focusListener;
}

public void setText(String text){

	textField.setText(text);
}

public String getText(){
	return 	textField.getText();
}
	
public void clear(){
	textField.clear();
}
	
	/**
	 * Receives true on gaining focus, and false on losing focus to anything but the clear button.
	 */
	public interface FocusListener {
		
		void  onFocus(boolean focus);
		
		
	}


	
	


	

	
}
