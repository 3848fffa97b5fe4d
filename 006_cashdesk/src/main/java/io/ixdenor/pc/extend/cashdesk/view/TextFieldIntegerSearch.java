/*
 * Builds a search box from a whole-number field (MXFieldLong) drawn over a stretched background
 * image, with a search icon button at the right. Pressing the button passes the trimmed text to
 * the registered SearchListenner, then empties the field and refocuses it. The text listener
 * undoes an 18-character entry whose first two characters parse above 91. Prompt text is a pane
 * property bound into the field.
 */
package io.ixdenor.pc.extend.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldLong;

import java.io.IOException;
import java.io.InputStream;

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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;

/**
 * 整数搜索框
 * 
 */
public class TextFieldIntegerSearch extends AnchorPane {

	/** 搜索按钮 */
	private Button btnSearch;
	/** 输入框 */
	private MXFieldLong textField;
	/** 提示文本 */
	private StringProperty promptText;
	/**
	 * The callback that the search button calls. It is set through setSearchListenner.
	 */
	private SearchListenner searchListenner;

	public TextFieldIntegerSearch() {
		// -1 in both sizes is BackgroundSize.AUTO. Both values are read as percentages; contain is
		// true and cover is false, so the image is scaled to fit wholly inside the field.
		BackgroundSize bgSize = new BackgroundSize(-1.0, -1.0, true, true,
				true, false);
		// The image is read from a stream rather than a URL, so the stream has to be closed here.
		InputStream imageStream = MXResourcesManager
				.getDataImageInputStream("search_box_input.png");
		Image image;
		// The finally block closes the stream whether or not building the Image throws; an
		// IOException on close is ignored.
		try {
			image = new Image(imageStream);
		} finally {
			try {
				imageStream.close();
			} catch (IOException e) {
			}
		}
		// The image repeats with ROUND spacing in both directions and is centred.
		BackgroundImage backImg = new BackgroundImage(image,
				BackgroundRepeat.ROUND, BackgroundRepeat.ROUND,
				BackgroundPosition.CENTER, bgSize);
		btnSearch = new Button();
		textField = new MXFieldLong();
		// 右键快捷键菜单默认不显示
		textField.setContextMenu(new ContextMenu());
		textField.setBackground(new Background(backImg));
		// The inline style sets white 20 px text and a white prompt, to show against the
		// background image.
		textField
				.setStyle("-fx-font-size: 20.0; -fx-text-fill: white ; -fx-font-style: normal ; -fx-font-family: Simei ; -fx-prompt-text-fill: white ;");
		btnSearch.setGraphic(new ImageView(
				MXResourcesManager.getDataImage("search_white_icon.png")));
		getChildren().add(textField);
		getChildren().add(btnSearch);
		btnSearch.setCursor(Cursor.HAND);
		btnSearch.setStyle("-fx-background-color: null; -fx-padding: 0; ");

		// The field leaves 5 px above and below inside the pane; the button is inset 10 px
		// vertically and 15 px from the right.
		AnchorPane.setBottomAnchor(textField, 5.0);
		AnchorPane.setLeftAnchor(textField, 0.0);
		AnchorPane.setRightAnchor(textField, 0.0);
		AnchorPane.setTopAnchor(textField, 5.0);

		AnchorPane.setBottomAnchor(btnSearch, 10.0);
		AnchorPane.setRightAnchor(btnSearch, 15.0);
		AnchorPane.setTopAnchor(btnSearch, 10.0);
		// Computed from the pane's padding at construction: with none set, 60 px on the right
		// clear the search icon and 20 px pad the left.
		textField.setPadding(new Insets(this.getPadding().getTop(), this
				.getPadding().getRight() + 60, this.getPadding().getBottom(),
				this.getPadding().getLeft() + 20));

		// 搜索
		btnSearch.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The listener is called directly, so one must be set through setSearchListenner
				// before the button is pressed. The field is then emptied and refocused for the
				// next search.
				searchListenner.onSearch(textField.getText().trim());
				textField.clear();
				textField.requestFocus();
			}
		});

		// 内容改变监听
		textField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				try {
					// At exactly 18 characters, the first two are parsed: above 91, as in "95…",
					// the old text is restored; "11…" is kept. A parse failure is swallowed and
					// the text stays.
					if (newValue != null && newValue.length() == 18) {
						Long province = Long
								.valueOf(newValue.substring(0, 2));// 获取前两位
						if (province > 91l) {
							textField.setText(oldValue);
						}
					}
				} catch (NumberFormatException e) {
				}
			}
		});

		// 设置提示
		promptText = new SimpleStringProperty(this, "promptText", "");
		// While bound, the prompt can only change through this pane's property.
		textField.promptTextProperty().bind(promptText);
	}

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

	public void setTextField(MXFieldLong textField) {
		this.textField = textField;
	}

	public void setSearchListenner(SearchListenner searchListenner) {
		this.searchListenner = searchListenner;
	}

	/**
	 * Receives the trimmed field text on each button press, including "" when the field is empty
	 * or holds only spaces.
	 */
	public interface SearchListenner {
		void onSearch(String s);
	}
}
