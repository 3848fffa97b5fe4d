/*
 * Lays a Label over the left side of a ComboBox that fills the AnchorPane, styled by the
 * label_combobox stylesheet, and pads the combo's left side by the label's width so its content
 * starts after the label. The label's text comes from the labelText property, and clicking the
 * label opens the popup list. setCombobox swaps in another ComboBox at the same child position
 * with the same anchors, style class and padding.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class LabelCombobox<E> extends AnchorPane {
	// 标签
	private Label label;
	// 下拉菜单
	private ComboBox<E> combobox;
	// 文本
	private SimpleStringProperty labelText;

	public LabelCombobox() {
		getStylesheets().add(MXResourcesManager.getDataCssURL("label_combobox").toExternalForm());
		getStyleClass().add("label-combobox");

		label = new Label();
		combobox = new ComboBox<>();
		getChildren().add(combobox);
		getChildren().add(label);
		combobox.getStyleClass().add("combobox");

		AnchorPane.setBottomAnchor(combobox, 0.0);
		AnchorPane.setLeftAnchor(combobox, 0.0);
		AnchorPane.setRightAnchor(combobox, 0.0);
		AnchorPane.setTopAnchor(combobox, 0.0);
		AnchorPane.setBottomAnchor(label, 0.0);
		AnchorPane.setLeftAnchor(label, getPadding().getLeft());
		AnchorPane.setTopAnchor(label, 0.0);

		combobox.setPadding(new Insets(getPadding().getTop(), getPadding().getRight(), getPadding().getBottom(),
				getPadding().getLeft() + label.getWidth()));
		label.setOnMouseClicked(new EventHandler<Event>() {
			public void handle(Event event) {
				combobox.show();
			}
		});

		label.widthProperty().addListener(new ChangeListener<Number>() {
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Each width change zeroes top and bottom padding and sets left padding to the
				// label width, so a 40 px label gives left padding 40.
				combobox.setPadding(new Insets(0.0D, getPadding().getRight(), 0.0D, label.getWidth()));
			}
		});
		
		labelText = new SimpleStringProperty(this, "labelText", "");
		label.textProperty().bind(labelText);
	}

	public final StringProperty LabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		LabelText().set(labelText);
	}

	public String getLabelText() {
		return labelText == null ? "" : labelText.getValue();
	}

	public ComboBox<E> getCombobox() {
		return combobox;
	}

	public void setCombobox(ComboBox<E> combobox) {
		// The new combo takes the old one's index, so the label stays drawn above it; the old
		// combo must still be a child, or indexOf gives -1 and set throws.
		getChildren().set(getChildren().indexOf(this.combobox), combobox);
		combobox.getStyleClass().add("combobox");
		AnchorPane.setBottomAnchor(combobox, 0.0);
		AnchorPane.setLeftAnchor(combobox, 0.0);
		AnchorPane.setRightAnchor(combobox, 0.0);
		AnchorPane.setTopAnchor(combobox, 0.0);
		combobox.setPadding(new Insets(0.0D, getPadding().getRight(), 0.0D, label.getWidth()));
		// Both listeners read this field, so after reassignment label clicks and width changes act
		// on the new combo.
		this.combobox = combobox;
	}

}
