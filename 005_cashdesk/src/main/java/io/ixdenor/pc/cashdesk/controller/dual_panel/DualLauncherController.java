/*
 * Controls a launcher pane that shows an image above a progress bar. onControl keeps the image
 * fitted to the pane as the pane resizes. When a second screen exists, it also adds a stylesheet
 * chosen by that screen's pixel size, but only if a matching CSS file exists on disk.
 */
package io.ixdenor.pc.cashdesk.controller.dual_panel;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;

public class DualLauncherController extends MXController{
	
	public static final String PANE_NAME = "dual_panel/dual_launcher";
	
	@FXML
	private BorderPane launcherBorder;
	@FXML
	private ImageView imageviewLauncher;
	@FXML
	private ProgressBar progressbarLauncher;

	@Override
	protected void onControl() {
		// The image is refitted only when the pane's width or height changes, not when the
		// listener is registered.
		launcherBorder.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				imageviewLauncher.setFitWidth(launcherBorder.getWidth());
			}
		});
		launcherBorder.heightProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// The progress bar's preferred height is subtracted so the image leaves room for
				// it; for example, a 768 high pane with a 20 high bar gives 748.
				imageviewLauncher.setFitHeight(launcherBorder.getHeight() - progressbarLauncher.getPrefHeight());
			}
		});
		
		ObservableList<Screen> screen = Screen.getScreens();
		if (screen.size() > 1) {
			// Index 1 is the second entry returned by Screen.getScreens.
			Screen s = screen.get(1);
			// x is the screen width and y is the screen height.
			int x = (int)(s.getBounds().getMaxX() - s.getBounds().getMinX()), y = (int)(s.getBounds().getMaxY() - s.getBounds().getMinY());
			// For a 1920x1080 screen this checks data/css/dual_panel/launcher/s1920x1080.css; if
			// there is no such file, the default styling stays.
			File file = new File(String.format("data/css/dual_panel/launcher/s%dx%d.css", x,y));
			if(file.exists()) {
				launcherBorder.getStylesheets().add(MXResourcesManager.getDataCssURL(String.format("dual_panel/launcher/s%dx%d", x, y)).toExternalForm());
			}
		}
	}

	
}
