/*
 * Places a decimal input (MXFieldDecimal) in an AnchorPane with a borderless clear button overlaid
 * at its right. Text changes and focus changes both go through setClearButton. The button shows
 * only when the field is focused, non-empty and editable. Pressing it clears the field and
 * refocuses it. The pane forwards getText, setText, clear and requestFocus to the field, and
 * getDecimal returns the field's BigDecimal reading. The prompt is held in a pane property bound
 * into the field.
 */
package io.ixdenor.pc.extend.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.field.MXFieldDecimal;

import java.math.BigDecimal;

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

/**
 * 白色输入框 小数框
 */
@SuppressWarnings("restriction")
public class TextFieldDecimalImagePane extends AnchorPane{

	/** 清空输入框按钮 */
	private Button btnClear;
	/** 输入框 */
	private MXFieldDecimal textField;
	/** 提示文本 */
	private StringProperty promptText; 
	/** 是否获得焦点 */
	private boolean isFocused=false;

	public TextFieldDecimalImagePane() {
		btnClear = new Button();
		textField = new MXFieldDecimal();
		//右键快捷键菜单默认不显示
		textField.setContextMenu(new ContextMenu());
		btnClear.setGraphic(new ImageView(MXResourcesManager.getDataImage("input_reset_icon.png")));
        getChildren().add(textField);
        getChildren().add(btnClear);
        btnClear.setCursor(Cursor.HAND);
        // Clearing background and padding leaves only the icon visible, so the button doesn't
        // cover the field with a box.
        btnClear.setStyle("-fx-background-color: null; -fx-padding: 0;");
        btnClear.setVisible(false);

        AnchorPane.setBottomAnchor(textField, 0.0);
        AnchorPane.setLeftAnchor(textField, 0.0);
        AnchorPane.setRightAnchor(textField, 0.0);
        AnchorPane.setTopAnchor(textField, 0.0);

        // These anchors read the field's padding before the setPadding call just below replaces
        // it, adding 10 px on the right.
        AnchorPane.setBottomAnchor(btnClear, this.textField.getPadding().getTop());
        AnchorPane.setRightAnchor(btnClear, this.textField.getPadding().getRight()+10.0);
        AnchorPane.setTopAnchor(btnClear, this.textField.getPadding().getBottom());
       // The reserve comes from the pane's padding at construction: with none set, 50 px on the
       // right leave room for the button and 10 px pad the left.
       textField.setPadding(new Insets(this.getPadding().getTop(),  this.getPadding().getRight() + 50, this.getPadding()
                .getBottom(), this.getPadding().getLeft() + 10));
       
        // 添加事件监听

        //清空
        btnClear.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The cleared text fires the text listener, which hides the button; focus returns
                // to the field for new input.
                textField.clear();
                textField.requestFocus();
            }
        });

        //内容改变监听
        textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                    setClearButton();
            }
        });

 
        //获得焦点监听
        textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            	// The stored flag feeds setClearButton, including later calls from the text
            	// listener.
            	isFocused=newValue;
            	if(!textField.getText().trim().isEmpty() && newValue){
            		
            	}
            	//当焦点在按钮上时，焦点还是处于文本框上的
            	if(!btnClear.isHover()){
            		// Reached only when the pointer isn't over the clear button, so pressing it
            		// doesn't hide it before its action runs.
            		setClearButton();
            	}
            }
        });

        //设置提示
        promptText=new SimpleStringProperty(this, "promptText", "");
        textField.promptTextProperty().bind(promptText);
    }


    /**
	 * 设置清楚按钮显示或者隐藏
	 */
	private void setClearButton() {
		// Three conditions must all hold. A field set non-editable through getTextField never
		// shows the button, even when it is focused and holds text.
		if(!textField.getText().isEmpty() && isFocused && textField.isEditable()){
			btnClear.setVisible(true);
		}else{
			btnClear.setVisible(false);
		}
	}

	public StringProperty promptText() { return promptText; }
    public void setPromptText(String promptText) { this.promptText().set(promptText); }
    /**
     * Returns "" only when the property is null; after construction it returns the bound value,
     * which starts as "".
     */
    public String getPromptText() { return promptText == null ? "" : promptText.getValue() ; }


	/**
	 * The field is returned typed as TextField; callers needing decimal access go through
	 * getDecimal.
	 */
	public TextField getTextField() {
		return textField;
	}


	public void setTextField(MXFieldDecimal textField) {
		this.textField = textField;
	}

	public String getText(){
		return this.textField.getText();
	}
	
	public void setText(String text) {
		this.textField.setText(text);
	}
	/**
	 * Delegates to the field's getBigDecimal; the pane does no parsing of its own.
	 */
	public BigDecimal getDecimal(){
		return this.textField.getBigDecimal();
	}

	/**
	 * Clearing fires the text listener, so the clear button hides as well.
	 */
	public void clear(){
		this.textField.clear();
	}
	
	@Override
	public void requestFocus(){
		// Overridden so that focusing the pane puts the caret in the input field rather than on
		// the pane itself.
		this.textField.requestFocus();
	}
}
