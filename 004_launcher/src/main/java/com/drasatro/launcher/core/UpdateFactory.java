/*
 * Builds JavaFX panes from named FXML resources and wraps them in transparent modal dialogs owned
 * by the main stage; the loaded controller travels with the pane as its user data, where
 * MixunDialog.loadDialog reads it back.
 */
package com.drasatro.launcher.core;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.launcher.Main;
import com.drasatro.launcher.controller.MixunController;
import com.drasatro.launcher.dialog.MixunDialog;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.stage.StageStyle;

public class UpdateFactory
{
	/**
	 * 根据FXML名称创建内容面板
	 * 
	 * @param fxmlName
	 * @return pane
	 */
	public static <T extends Pane> T createPaneByFxmlName(String fxmlName)
	{

		// A missing resource gives null instead of an exception, as does a failed load below.
		URL url = MXResourcesManager.getFxmlURL(fxmlName);
		if (url != null) {

			FXMLLoader fxmlLoader = new FXMLLoader(url, MXUtilsResources.getDefaultResourceBundle());

			try {
				T pane = fxmlLoader.load();

				// 获取控制器
				MixunController ctrl = fxmlLoader.getController();
				// MixunDialog.loadDialog casts this user data to MixunDialogController, so each
				// FXML loaded for a dialog needs a controller of that kind.
				pane.setUserData(ctrl);

				return pane;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		} else {
			return null;
		}
	}

	public static MixunDialog loadDialog(String fxmlName)
	{
		return loadDialog(createPaneByFxmlName(fxmlName));
	}

	/**
	 * 加载透明背景的对话框
	 * 
	 * @param pane
	 * @return dialog
	 */

	private static MixunDialog loadDialog(Parent pane) {
		MixunDialog mixunDialog = MixunDialog.loadDialog(Main.primaryStage, null, pane);

		mixunDialog.initStyle(StageStyle.TRANSPARENT);
		// MixunDialog.loadDialog has already given the pane a scene, so getScene is set here; a
		// null fill lets the dialog-background style show through.
		pane.getScene().setFill(null);
		pane.getStylesheets().add(MXResourcesManager.getDataCssURL("dialog_background").toExternalForm());
		pane.getStyleClass().add("dialog-background");
		
		return mixunDialog;
	}

}
