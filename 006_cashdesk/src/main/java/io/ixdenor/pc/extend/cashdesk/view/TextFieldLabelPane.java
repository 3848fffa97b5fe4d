/*
 * Overlays a unit label, such as minutes or yuan, on the right end of a TextField inside an
 * AnchorPane. Both the label text and the prompt are pane properties bound into the child
 * controls. Clicking the label moves focus into the field. layoutChildren widens the field's right
 * padding by the label's measured width once that width is known. setTextField swaps in another
 * field at the same child position, keeping its anchors and prompt binding.
 */
package io.ixdenor.pc.extend.cashdesk.view;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

/**
 * 文本输入框 Label 备注 例如分钟，元等
 */
public class TextFieldLabelPane extends AnchorPane{

	private Label labelUnit = new Label();
	private TextField textField = new TextField();
	private StringProperty labelUnitText;
	private StringProperty promptText;
	//内边距
    protected Insets textFieldPadding;
    
	public TextFieldLabelPane() {

		//右键快捷键菜单默认不显示
		textField.setContextMenu(new ContextMenu());
        getChildren().add(textField);
        getChildren().add(labelUnit);
        
		// The field's anchors are taken from the pane's padding at construction time, and
		// setTextField later copies them to a replacement.
		AnchorPane.setBottomAnchor(textField, getPadding().getBottom() );
		AnchorPane.setLeftAnchor(textField, getPadding().getLeft());
		AnchorPane.setRightAnchor(textField, getPadding().getRight());
		AnchorPane.setTopAnchor(textField, getPadding().getTop());
		
		// The label spans the full height and sits 10 px from the right, so it overlaps the end of
		// the field.
		AnchorPane.setBottomAnchor(labelUnit, 0d);
		AnchorPane.setTopAnchor(labelUnit, 0d );
		AnchorPane.setRightAnchor(labelUnit, 10d);
		//label点击事件
		labelUnit.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// The handler reads the textField field at click time, so it also focuses a field
				// swapped in by setTextField.
				textField.requestFocus();
			}
		});
		
		// 设置标签
		labelUnitText = new SimpleStringProperty(this, "labelUnitText", "");
		labelUnit.textProperty().bind(labelUnitText);
		// 提示
		promptText = new SimpleStringProperty(this, "promptText", "");
		textField.promptTextProperty().bind(promptText);
	}
	
	   /**
     * {@inheritDoc}
     */
	@Override
	protected void layoutChildren() {
		// The superclass lays out the children first, so the label's actual width can be read.
		// textFieldPadding then records the field's padding as it was before this pass changed it.
		super.layoutChildren();
		textFieldPadding=textField.getPadding();
		// 计算label的真实宽度需要在此方法中完成,因为在构造函数自动布局的时候无法取得label宽度
		if (textField.getPadding().getRight() < labelUnit.getWidth()) {
			textField.setPadding(new Insets(textFieldPadding.getTop(), textFieldPadding.getRight()+labelUnit.getWidth(),
					textFieldPadding.getBottom(), textFieldPadding.getLeft()));
		} 
	}
    /**
     * Returns the property bound to the label's text; setLabelUnitText writes through it.
     */
    public StringProperty LabelUnitText() { return labelUnitText; }
    public final void setLabelUnitText(String labelUnitText) { this.LabelUnitText().set(labelUnitText); }
    public String getLabelUnitText() { return labelUnitText == null ? "" : labelUnitText.getValue() ; }
    public StringProperty promptText() { return promptText; }
    public final void setPromptText(String promptText) { this.promptText().set(promptText); }
    public String getPromptText() { return promptText == null ? "" : promptText.getValue() ; }
	public TextField getTextField() {
		return textField;
	}
	public void setTextField(TextField textField) {
		// The new field takes the old one's index, so it stays behind the label in drawing order.
		int index = getChildren().indexOf(this.textField);
		// The old field's prompt is unbound before it leaves the pane; the new field is bound to
		// the same promptText.
		this.textField.promptTextProperty().unbind();
		getChildren().set(index, textField);
		AnchorPane.setBottomAnchor(textField, AnchorPane.getBottomAnchor(this.textField));
		AnchorPane.setLeftAnchor(textField, AnchorPane.getLeftAnchor(this.textField));
		AnchorPane.setRightAnchor(textField, AnchorPane.getRightAnchor(this.textField));
		AnchorPane.setTopAnchor(textField, AnchorPane.getTopAnchor(this.textField));
		textField.promptTextProperty().bind(promptText);
		this.textField = textField;
	}
}
