/*
 * Provides a whole-number search box: an MXFieldLong with an image background and a search button
 * at its right edge, held in an AnchorPane. Pressing the button hands the trimmed text to the
 * SearchListenner, then clears the field and refocuses it, so each search starts from an empty
 * box. A text listener restores the previous value whenever an 18-character entry begins with a
 * number above 91. The prompt text is kept in this pane's own property and bound one way onto the
 * field.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldLong;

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
 * 基于长整形的搜索图标输入框
 *
 */
public class TextFieldIntegerSearch extends AnchorPane {

    private Button btnSearch;
    private MXFieldLong textField;

    private StringProperty promptText;
    /**
     * Must be set through setSearchListenner before the button is pressed, because the button
     * handler calls it directly.
     */
    private SearchListenner searchListenner;

    public TextFieldIntegerSearch() {

        // Width and height of -1 are BackgroundSize.AUTO. Contain is true and cover is false, so
        // the image is scaled to the largest size that fits inside the field while keeping its
        // aspect ratio.
        final BackgroundSize bgSize = new BackgroundSize(-1, -1, true, true,
                true, false);
        final Image image = MXResourcesManager.getDataImage("search_box_input.png");
        final BackgroundImage backImg = new BackgroundImage(image,
                BackgroundRepeat.ROUND, BackgroundRepeat.ROUND,
                BackgroundPosition.CENTER, bgSize);

        btnSearch = new Button();
        textField = new MXFieldLong();
        // 添加空菜单，屏蔽系统默认右键
        textField.setContextMenu(new ContextMenu());
        textField.setBackground(new Background(backImg));
        // Inline style sets white text and a white prompt, so both stay readable on the image
        // background.
        textField
                .setStyle("-fx-font-size: 20.0; -fx-text-fill: white ; -fx-font-style: normal ; -fx-font-family: Simei ; -fx-prompt-text-fill: white ;");
        btnSearch.setGraphic(new ImageView(MXResourcesManager
                .getDataImage("search_white_icon.png")));

        getChildren().add(textField);
        getChildren().add(btnSearch);
        btnSearch.setCursor(Cursor.HAND);
        btnSearch.setStyle("-fx-background-color: null; -fx-padding: 0; ");

        // Top and bottom insets of 5 leave a strip of the pane above and below the field.
        AnchorPane.setBottomAnchor(textField, 5.0);
        AnchorPane.setLeftAnchor(textField, 0.0);
        AnchorPane.setRightAnchor(textField, 0.0);
        AnchorPane.setTopAnchor(textField, 5.0);

        // With no left anchor, the button sits 15 in from the right and stretches to the pane
        // height minus 10 at the top and bottom.
        AnchorPane.setBottomAnchor(btnSearch, 10.0);
        AnchorPane.setRightAnchor(btnSearch, 15.0);
        AnchorPane.setTopAnchor(btnSearch, 10.0);

        // Right padding grows by 60 so that typed digits stop before the search icon, and left
        // padding grows by 20. Both use the pane's padding as it was at construction.
        textField.setPadding(new Insets(getPadding().getTop(), getPadding()
                .getRight() + 60, getPadding().getBottom(), getPadding()
                .getLeft() + 20));

        btnSearch.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The listener receives the text before clear() runs; clearing first would pass an
                // empty string.
                searchListenner.onSearch(textField.getText().trim());
                textField.clear();
                textField.requestFocus();
            }
        });

        textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                                String oldValue, String newValue) {

                try {
                    //长度等于18时，前两位不允许大于91
                    if (newValue != null && newValue.length() == 18 && Long.valueOf(newValue.substring(0, 2)) > 91L) {
                        textField.setText(oldValue);
                    }
                } catch (NumberFormatException e) {

                }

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

    public void setTextField(MXFieldLong textField) {
        this.textField = textField;
    }

    public void setSearchListenner(SearchListenner searchListenner) {
        this.searchListenner = searchListenner;
    }

    /**
     * Callback for a search; content is already trimmed and may be empty.
     */
    public interface SearchListenner {
        void onSearch(String content);
    }

}
