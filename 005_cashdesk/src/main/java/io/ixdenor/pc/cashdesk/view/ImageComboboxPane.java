/*
 * Lays an ImageView over the left side of a ComboBox that fills the AnchorPane, styled by the
 * image_combobox stylesheet and the "image-combobox" class; clicking the image opens the combo's
 * popup list.
 */
package io.ixdenor.pc.cashdesk.view;

import com.drasatro.javafx.manager.MXResourcesManager;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ImageComboboxPane<E> extends AnchorPane {

	private ImageView imageView;
	private ComboBox<E> combobox;

	public ImageComboboxPane() {
		getStylesheets().add(MXResourcesManager.getDataCssURL("image_combobox").toExternalForm());
		getStyleClass().add("image-combobox");

		imageView = new ImageView();
		combobox = new ComboBox<>();
		imageView.setImage(MXResourcesManager.getDataImage("login_icon_identity.png"));
		// Children are added in this order so the image is drawn above the combo.
		getChildren().add(combobox);
		getChildren().add(imageView);
		combobox.getStyleClass().add("combobox");
		AnchorPane.setBottomAnchor(combobox, 0.0);
		AnchorPane.setLeftAnchor(combobox, 0.0);
		AnchorPane.setRightAnchor(combobox, 0.0);
		AnchorPane.setTopAnchor(combobox, 0.0);
		AnchorPane.setBottomAnchor(imageView, 10.0);
		AnchorPane.setLeftAnchor(imageView, 10.0);
		AnchorPane.setTopAnchor(imageView, 10.0);
		// Left padding grows by 45 so the combo's content starts past the image; the pane padding
		// is read once here, so later padding changes on this pane do not reach the combo.
		combobox.setPadding(new Insets(getPadding().getTop(), getPadding().getRight(), getPadding().getBottom(),
				getPadding().getLeft() + 45));
		imageView.setOnMouseClicked(new EventHandler<Event>() {
			public void handle(Event event) {
				combobox.show();
			}
		});
	}

	public ComboBox<E> getCombobox() {
		return combobox;
	}

	public void setCombobox(ComboBox<E> combobox) {
		this.combobox = combobox;
	}

}
