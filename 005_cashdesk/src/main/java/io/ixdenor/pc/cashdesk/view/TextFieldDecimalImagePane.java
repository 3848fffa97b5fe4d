/*
 * Provides a decimal entry field with an overlaid clear button, using MXFieldDecimal inside an
 * AnchorPane. The button is shown only when the field is focused, non-empty and editable. Text and
 * focus listeners both call setClearButton, which reads the isFocused flag set by the focus
 * listener. On gaining focus, a value equal to zero is cleared, so typing starts from an empty
 * field. Text, value, clear and focus requests are passed through to the inner field, and the
 * prompt text is bound one way onto it.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldDecimal;

import java.math.BigDecimal;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * 小数输入框，带清除按钮
 */
public class TextFieldDecimalImagePane extends AnchorPane {

    private Button btnClear;
    private MXFieldDecimal textField;

    private StringProperty promptText;

    private boolean isFocused = false;

    public TextFieldDecimalImagePane() {

        btnClear = new Button();
        textField = new MXFieldDecimal();
        // 添加空菜单，屏蔽系统默认右键
        textField.setContextMenu(new ContextMenu());
        btnClear.setGraphic(new ImageView(MXResourcesManager
                .getDataImage("input_reset_icon.png")));

        getChildren().add(textField);
        getChildren().add(btnClear);
        btnClear.setCursor(Cursor.HAND);
        btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");
        btnClear.setVisible(false);

        AnchorPane.setBottomAnchor(textField, 0.0);
        AnchorPane.setLeftAnchor(textField, 0.0);
        AnchorPane.setRightAnchor(textField, 0.0);
        AnchorPane.setTopAnchor(textField, 0.0);

        // Read from the field's padding before the next statement replaces it, so the button sits
        // its original right padding plus 10 from the edge.
        AnchorPane.setBottomAnchor(btnClear, textField.getPadding().getTop());
        AnchorPane.setRightAnchor(btnClear, textField.getPadding().getRight() + 10);
        AnchorPane.setTopAnchor(btnClear, textField.getPadding().getBottom());

        // With zero pane padding, the field ends up with a right inset of 50, which reserves space
        // for the button, and a left inset of 10.
        textField.setPadding(new Insets(getPadding().getTop(), getPadding()
                .getRight() + 50, getPadding().getBottom(), getPadding()
                .getLeft() + 10));

        btnClear.setOnAction(event -> {
            textField.clear();
            textField.requestFocus();
        });

        textField.textProperty().addListener((observable, oldValue, newValue) -> setClearButton());

        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // Set before the zero check, so the text listener fired by clear() already sees the
            // field as focused. Because the text is now empty, that listener still hides the
            // button.
            isFocused = newValue;

            // 获得焦点时，值为0则清空
            if (!textField.getText().trim().isEmpty() && newValue) {
                try {
                    if (MXUtilsBigDecimal.getBigDecimal(textField
                            .getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                        textField.clear();
                    }
                } catch (Exception e) {

                }
            }

            // A pointer resting on the button means focus left to press it, so the button is kept
            // visible for that click.
            if (!btnClear.isHover()) {
                setClearButton();
            }
        });

        promptText = new SimpleStringProperty(this, "promptText", "");
        textField.promptTextProperty().bind(promptText);
    }

    private void setClearButton() {
        // Read-only fields never show the button, so it cannot be used to clear them.
        if (!textField.getText().isEmpty() && isFocused && textField.isEditable()) {
            btnClear.setVisible(true);
        } else {
            btnClear.setVisible(false);
        }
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

    public void setTextField(MXFieldDecimal textField) {
        this.textField = textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    /**
     * Delegates to the field's own conversion of its current text.
     */
    public BigDecimal getDecimal() {
        return textField.getBigDecimal();
    }

    public void clear() {
        textField.clear();
    }

    @Override
    public void requestFocus() {
        textField.requestFocus();
    }

}
