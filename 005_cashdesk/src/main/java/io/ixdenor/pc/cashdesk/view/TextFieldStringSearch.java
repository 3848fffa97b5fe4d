/*
 * Builds a search box: a text field with a scaled background image and white text, with a search
 * button placed over its right end. Pressing the button passes the trimmed text to the registered
 * SearchListenner, then clears the field and focuses it again. The prompt text is a property of
 * the pane that is bound into whichever field is current. setTextField swaps in another field
 * while keeping the old one's place in the children, its anchors and the prompt binding.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldInteger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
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

	public static interface SearchListenner {
		public void onSearch(String value);
	}

	private SearchListenner searchListenner;

	public TextFieldStringSearch() {
		// AUTO width and height with contain set and cover not set, so the image is scaled to fit
		// inside the field and keep its proportions.
		BackgroundSize bgSize = new BackgroundSize(-1, -1, true, true, true, false);
		Image image = MXResourcesManager.getDataImage("search_box_input.png");
		BackgroundImage backImg = new BackgroundImage(image, BackgroundRepeat.ROUND, BackgroundRepeat.ROUND,
				BackgroundPosition.CENTER, bgSize);

		btnSearch = new Button();
		textField = new TextField();
		textField.setContextMenu(new ContextMenu());
		textField.setBackground(new Background(backImg));
		textField.setStyle(
				"-fx-font-size: 20.0; -fx-text-fill: white ; -fx-font-style: normal ; -fx-font-family: Simei ; -fx-prompt-text-fill: white ;");
		btnSearch.setGraphic(new ImageView(MXResourcesManager.getDataImage("search_white_icon.png")));
		getChildren().add(textField);
		getChildren().add(btnSearch);
		btnSearch.setCursor(Cursor.HAND);
		btnSearch.setStyle("-fx-background-color: null; -fx-padding: 0; ");

		// The field is inset 5 at top and bottom, and the button 10 at top and bottom and 15 from
		// the right, so the button sits inside the field's area.
		AnchorPane.setBottomAnchor(textField, 5d);
		AnchorPane.setLeftAnchor(textField, 0d);
		AnchorPane.setRightAnchor(textField, 0d);
		AnchorPane.setTopAnchor(textField, 5d);

		AnchorPane.setBottomAnchor(btnSearch, 10d);
		AnchorPane.setRightAnchor(btnSearch, 15d);
		AnchorPane.setTopAnchor(btnSearch, 10d);

		// With zero pane padding this gives insets of 0 top, 60 right, 0 bottom and 20 left,
		// keeping text clear of the button.
		textField.setPadding(new Insets(getPadding().getTop(), getPadding().getRight() + 60, getPadding().getBottom(),
				getPadding().getLeft() + 20));

		btnSearch.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// A listener must be registered before the first press. It gets the trimmed text,
				// so "  tea " arrives as "tea", and only after that is the field cleared.
				searchListenner.onSearch(textField.getText().trim());
				textField.clear();
				textField.requestFocus();
			}
		});

		promptText = new SimpleStringProperty(this, "promptText", "");
		textField.promptTextProperty().bind(promptText);
	}

	public StringProperty promptText() {
		return promptText;
	}

	public void setPromptText(String promptText) {
		promptText().set(promptText);
	}

	public String getPromptText() {
		return promptText == null ? "" : promptText.getValue();
	}

	public TextField getTextField() {
		return textField;
	}

	public void setTextField(MXFieldInteger textField) {
		// Reusing the old index keeps the field beneath the button in drawing order.
		int index = getChildren().indexOf(this.textField);
		this.textField.promptTextProperty().unbind();
		getChildren().set(index, textField);
		// The anchors are copied while this.textField still points at the old field, so the
		// reassignment has to come last. The handler reads the field when it runs, so later
		// searches use the new field. The background, style, padding and context menu are not
		// carried over.
		AnchorPane.setBottomAnchor(textField, AnchorPane.getBottomAnchor(this.textField));
		AnchorPane.setLeftAnchor(textField, AnchorPane.getLeftAnchor(this.textField));
		AnchorPane.setRightAnchor(textField, AnchorPane.getRightAnchor(this.textField));
		AnchorPane.setTopAnchor(textField, AnchorPane.getTopAnchor(this.textField));
		textField.promptTextProperty().bind(promptText);
		this.textField = textField;
	}

	public void setSearchListenner(SearchListenner searchListenner) {
		this.searchListenner = searchListenner;
	}

}
