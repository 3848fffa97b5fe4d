/*
 * Launch screen. On start it checks that the saved user config still parses as XML and deletes the
 * file if it does not, then calls goNext to start the app manager's initialization. The splash
 * image is sized to fill the pane, leaving room below it for the progress bar.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class LauncherController extends MXController {
	public static String PANE_NAME = "launcher";
	@FXML
	private BorderPane launcherBorder;
	@FXML
	private ImageView imageviewLauncher;
	@FXML
	private ProgressBar progressbarLauncher;
	
	@Override
	protected void onControl() {
		launcherBorder.widthProperty().addListener((observable, oldValue, newValue) -> {
			imageviewLauncher.setFitWidth(launcherBorder.getWidth());
		});
		launcherBorder.heightProperty().addListener((observable, oldValue, newValue) -> {
			// The progress bar's preferred height is subtracted so the image and the bar fit
			// together in the pane.
			imageviewLauncher.setFitHeight(launcherBorder.getHeight() - progressbarLauncher.getPrefHeight());
		});
	}
	
	@Override
	protected boolean saveCached() {
		return false;
	}

	@Override
	protected void onStart() {
		//配置文件被破坏时强制删除
		File file = new File("data/xml/user_config.xml");
		if (file.exists()) {
			try {
				DocumentBuilderFactory foctory=DocumentBuilderFactory.newInstance();
				// External entities and entity expansion are turned off, so the check parses only
				// the file's own content.
				foctory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				foctory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				foctory.setExpandEntityReferences(false);
				DocumentBuilder builder = foctory.newDocumentBuilder();
				builder.parse(file);
			} catch (Exception e) {
				file.delete();
			}   			
		}
		goNext();
	}
	
	@MXRunOnFx
	public void goNext() {
		CateAppManager.getInstance().initialize();
	}

}
