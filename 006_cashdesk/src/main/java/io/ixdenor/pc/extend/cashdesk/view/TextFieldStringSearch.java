/*
 * Builds a search box: a text field with a scaled background image and white text, and a search
 * button overlaid near its right edge. Pressing the button hands the trimmed text to the
 * SearchListenner, then clears the field and refocuses it. Prompt text is held in this pane's own
 * property and bound to the constructor's field. setTextField swaps in another field at the same
 * child position with the same anchors.
 */
package io.ixdenor.pc.extend.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldInteger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;

public class TextFieldStringSearch extends AnchorPane {

	private Button btnSearch;
	private TextField textField;
	private StringProperty promptText;

	private SearchListenner  searchListenner;

	public TextFieldStringSearch() {

        // Width and height are BackgroundSize.AUTO with contain set, so the image is scaled to fit
        // inside the field and keeps its aspect ratio.
        BackgroundSize bgSize=new BackgroundSize(-1, -1, true, true, true, false);
        
		Image image = MXResourcesManager.getDataImage("search_box_input.png");
		
		BackgroundImage backImg =new BackgroundImage(image,BackgroundRepeat.ROUND,BackgroundRepeat.ROUND,BackgroundPosition.CENTER,bgSize);		
		btnSearch = new Button();
		textField = new TextField();
		textField.setContextMenu(new ContextMenu());
		textField.setBackground(new Background(backImg));
		// Text and prompt are both white so they read against the background image.
		textField.setStyle("-fx-font-size: 20.0; -fx-text-fill: white ; -fx-font-style: normal ; -fx-font-family: Simei ; -fx-prompt-text-fill: white ;");
		
		btnSearch.setGraphic(new ImageView(MXResourcesManager.getDataImage("search_white_icon.png")));
		
		this.getChildren().add(textField);
		this.getChildren().add(btnSearch);
		

		btnSearch.setCursor(Cursor.HAND);
		btnSearch.setStyle(
				"-fx-background-color: null; -fx-padding: 0; ");
		
		
		AnchorPane.setBottomAnchor(textField, 5.0);
		AnchorPane.setLeftAnchor(textField, 0.0);
		AnchorPane.setRightAnchor(textField, 0.0);
		AnchorPane.setTopAnchor(textField, 5.0);

		// The button sits 10 from the top and bottom and 15 from the right, inside the field's
		// 5-unit vertical inset.
		AnchorPane.setBottomAnchor(btnSearch, 10.0);
		AnchorPane.setRightAnchor(btnSearch, 15.0);
		AnchorPane.setTopAnchor(btnSearch, 10.0);
		
		// With the default empty pane padding this yields right 60 and left 20, so text stops
		// short of the button.
		textField.setPadding(new Insets(getPadding().getTop(),getPadding().getRight()+60, getPadding().getBottom(),getPadding().getLeft()+20));
	
		btnSearch.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				
				// setSearchListenner must be called before the button is used, because the handler
				// calls it without a null check. The text is read before the clear, so the
				// listener gets what was typed.
				searchListenner.onSearch(textField.getText().trim());
				textField.clear();
				textField.requestFocus();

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
		return promptText == null ? "" : promptText.getValue();
	}

	public TextField getTextField() {
		return textField;
	}

	/**
	 * Only the child and the textField reference change. The prompt binding, background, style and
	 * padding set in the constructor stay on the replaced field. The button handler reads the
	 * reference, so it searches the new field afterwards.
	 */
	public void setTextField(MXFieldInteger textField) {
		this.getChildren().set(this.getChildren().indexOf(this.textField), textField);
		AnchorPane.setBottomAnchor(textField, 5.0);
		AnchorPane.setLeftAnchor(textField, 0.0);
		AnchorPane.setRightAnchor(textField, 0.0);
		AnchorPane.setTopAnchor(textField, 5.0);
		this.textField = textField;
	}
	
	public void setSearchListenner(SearchListenner searchListenner) {
		this.searchListenner = searchListenner;
	}
	
	
	public interface SearchListenner {
		
		void onSearch(String search);
		
		
	}

	

}
