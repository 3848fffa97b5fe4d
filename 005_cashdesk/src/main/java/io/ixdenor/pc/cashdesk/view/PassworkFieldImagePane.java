/*
 * Builds a password field with an overlaid clear button, held together in one AnchorPane. The
 * button appears only while the field is focused and non-empty. The text and focus listeners both
 * call setClearButton, which reads the isFocused flag that the focus listener keeps. Clicking the
 * button clears the field and gives focus back to it. Prompt text lives in this pane's own
 * property, bound one way onto the field, and getTextField exposes the field as a plain TextField.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;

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
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * 密码输入框
 */
public class PassworkFieldImagePane extends AnchorPane {

    private Button btnClear;
    private PasswordField textField;

    private StringProperty promptText;

    private boolean isFocused = false;

    public PassworkFieldImagePane() {

        btnClear = new Button();
        textField = new PasswordField();
        // 添加空菜单，屏蔽系统默认右键
        textField.setContextMenu(new ContextMenu());
        btnClear.setGraphic(new ImageView(MXResourcesManager
                .getDataImage("input_reset_icon.png")));

        getChildren().add(textField);
        getChildren().add(btnClear);
        btnClear.setCursor(Cursor.HAND);
        // Removes the background and padding so that only the reset icon is drawn over the field.
        btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");
        btnClear.setVisible(false);

        AnchorPane.setBottomAnchor(textField, 0.0);
        AnchorPane.setLeftAnchor(textField, 0.0);
        AnchorPane.setRightAnchor(textField, 0.0);
        AnchorPane.setTopAnchor(textField, 0.0);

        // These anchors read the field's padding before it is replaced below, so they never
        // include the extra 50 and 10 added there. The button's distance from the right is the
        // field's original right padding plus 10.
        AnchorPane.setBottomAnchor(btnClear, textField.getPadding().getTop());
        AnchorPane.setRightAnchor(btnClear, textField.getPadding().getRight() + 10);
        AnchorPane.setTopAnchor(btnClear, textField.getPadding().getBottom());

        // Based on the pane's padding at construction: 50 extra on the right keeps text clear of
        // the button, and 10 extra on the left. For example, with zero pane padding the field gets
        // insets of top 0, right 50, bottom 0 and left 10.
        textField.setPadding(new Insets(getPadding().getTop(), getPadding()
                .getRight() + 50, getPadding().getBottom(), getPadding()
                .getLeft() + 10));

        btnClear.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                textField.clear();
                textField.requestFocus();
            }
        });

        textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                                String oldValue, String newValue) {
                setClearButton();
            }
        });

        textField.focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                                Boolean oldValue, Boolean newValue) {
                // Stored before the hover check, so the flag stays current even when the
                // visibility update below is skipped.
                isFocused = newValue;

                // If focus is lost by pressing the button, the pointer is over it, so the hide is
                // skipped and the click still reaches the button's action, which refocuses the
                // field.
                if (!btnClear.isHover()) {
                    setClearButton();
                }
            }
        });

        promptText = new SimpleStringProperty(this, "promptText", "");
        textField.promptTextProperty().bind(promptText);
    }

    private void setClearButton() {
        if (!textField.getText().isEmpty() && isFocused) {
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

    /**
     * Declared as TextField, but it returns the PasswordField created in the constructor.
     */
    public TextField getTextField() {
        return textField;
    }

    public void setTextField(PasswordField textField) {
        this.textField = textField;
    }

}
