/*
 * Places a text field with a unit label pinned to its right edge, both in one AnchorPane. The
 * label's text and the field's prompt come from two StringProperties on this pane, each bound one
 * way onto its control. On layout passes, layoutChildren widens the field's right padding by the
 * label's width so typed text stops short of the label. It records the width it added in
 * labelUnitPadding so the padding can be worked out again on later passes.
 */
package io.ixdenor.pc.cashdesk.view;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

/**
 * 右侧带单位标签的输入框
 */
public class TextFieldLabelPane extends AnchorPane {

	private Label labelUnit;
	private TextField textField;

	private StringProperty labelUnitText;
	private StringProperty promptText;

	/**
	 * The field's padding as read at the last layout pass, including any label width already added
	 * to it.
	 */
	protected Insets textFieldPadding;

	/**
	 * Label width currently included in the field's right padding; it is 0 until the first
	 * widening.
	 */
	private double labelUnitPadding;

	public TextFieldLabelPane() {

		labelUnit = new Label();
		textField = new TextField();
		// 添加空菜单，屏蔽系统默认右键
		textField.setContextMenu(new ContextMenu());

		getChildren().add(textField);
		getChildren().add(labelUnit);

		// The field is inset by the pane's padding as it was at construction; later padding
		// changes on the pane do not move it.
		AnchorPane.setBottomAnchor(textField, getPadding().getBottom());
		AnchorPane.setLeftAnchor(textField, getPadding().getLeft());
		AnchorPane.setRightAnchor(textField, getPadding().getRight());
		AnchorPane.setTopAnchor(textField, getPadding().getTop());

		AnchorPane.setBottomAnchor(labelUnit, 0.0);
		AnchorPane.setTopAnchor(labelUnit, 0.0);
		// With no left anchor, the label sits 10 from the right and spans the full height.
		AnchorPane.setRightAnchor(labelUnit, 10.0);

		// A click on the label moves focus to the field, so the label behaves as part of the
		// input.
		labelUnit.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				textField.requestFocus();
			}
		});

		labelUnitText = new SimpleStringProperty(this, "labelUnitText", "");
		labelUnit.textProperty().bind(labelUnitText);

		promptText = new SimpleStringProperty(this, "promptText", "");
		textField.promptTextProperty().bind(promptText);
	}

	/**
	 * Runs on every layout pass, so the padding check has to stop it from growing each time. For
	 * example, right padding 5 with a 30-wide label becomes 35, and the next pass leaves it alone.
	 * If the label later grows to 40, the padding becomes 45.
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();

		textFieldPadding = textField.getPadding();

		// 右内边距小于单位标签宽度时，为标签留出空间
		double baseRight = textFieldPadding.getRight() - labelUnitPadding;
		if (baseRight < labelUnit.getWidth() && labelUnitPadding != labelUnit.getWidth()) {
			textField.setPadding(new Insets(textFieldPadding.getTop(),
					baseRight + labelUnit.getWidth(),
					textFieldPadding.getBottom(), textFieldPadding.getLeft()));
			labelUnitPadding = labelUnit.getWidth();
		}
	}

	/**
	 * Returns the property bound to the label's text; setLabelUnitText writes through it.
	 */
	public StringProperty LabelUnitText() {
		return labelUnitText;
	}

	public final void setLabelUnitText(String labelUnitText) {
		LabelUnitText().set(labelUnitText);
	}

	public String getLabelUnitText() {
		return labelUnitText == null ? "" : labelUnitText.getValue();
	}

	public StringProperty promptText() {
		return promptText;
	}

	public final void setPromptText(String promptText) {
		promptText().set(promptText);
	}

	public String getPromptText() {
		return promptText == null ? "" : promptText.getValue();
	}

	public TextField getTextField() {
		return textField;
	}

	public void setTextField(TextField textField) {
		this.textField = textField;
	}

}
