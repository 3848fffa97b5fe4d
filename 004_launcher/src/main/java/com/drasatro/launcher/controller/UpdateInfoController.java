/*
 * Fills the update dialog with every pending version's notes and lets the user update now or
 * later. showUpdateInfo sets the title from the installed and the latest version, then rebuilds
 * the content box with a heading, one label per description line and a separator for each version.
 * Both buttons close the dialog and then notify the listener if one was set. If any version is
 * mandatory, the close button is hidden and left out of the layout, so only the update path
 * remains.
 */
package com.drasatro.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.launcher.core.UpdateTask;
import com.drasatro.launcher.jaxb.Launcher;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class UpdateInfoController extends MixunDialogController {
	public static String PANE_NAME = "update_info";

	@FXML
	private Button btnRestart;
	@FXML
	private Button btnClose;

	private UpdateConfirmListener updateConfirmListener;
	@FXML
	Label title;
	@FXML
	VBox content;

	@FXML
	public void goUpdate() {
		// The dialog is closed before downloadNow runs, so the next step starts with this one
		// gone.
		getMixunDialog().close();
		if (null != updateConfirmListener) {
			updateConfirmListener.downloadNow();
		}
	}

	@FXML
	public void onClose() {
		getMixunDialog().close();
		if (null != updateConfirmListener) {
			updateConfirmListener.downloadNextTime();
		}
	}

	public void setUpdateConfirmListener(UpdateConfirmListener updateConfirmListener) {
		this.updateConfirmListener = updateConfirmListener;
	}

	public interface UpdateConfirmListener {

		/**
		 * 选择更新时调用
		 */
		void downloadNow();

		/**
		 * 关闭对话框时调用
		 */
		void downloadNextTime();

	}

	public void showUpdateInfo(Launcher launcher, List<JSONObject> webDatas) {
		// The bundle's title text is a format taking the installed version and then the version of
		// the last element; an empty list throws IndexOutOfBoundsException.
		title.setText(String.format(
				MXUtilsResources.getDefaultResourceBundle().getString("title"),
				launcher.getVersionName(), webDatas.get(webDatas.size() - 1).getString("versionName")));
		boolean isNeed = false;
		// Cleared first so repeated calls do not stack entries from earlier calls.
		content.getChildren().clear();
		for (JSONObject webData : webDatas) {

			Label versionTitle = new Label(new StringBuilder("V").append(webData.getString("versionName")).append(":")
					.toString());
			versionTitle.setStyle("-fx-text-fill: #0096FF;");
			versionTitle.setGraphic(new ImageView(MXResourcesManager.getDataImage("version_list_icon.png")));
			content.getChildren().add(versionTitle);
			// Each line of the server description becomes its own trimmed label.
			String[] info = webData.getString("description").split("\n");
			if (info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					Label lb = new Label(info[i].trim());
					lb.setStyle("-fx-text-fill: #666666;");
					lb.setGraphic(new ImageView(MXResourcesManager.getDataImage("blue_round.png")));
					content.getChildren().add(lb);
				}
			}
			content.getChildren().add(new Separator());
			// a mandatory update hides the close button
			if (webData.getIntValue("updateLevel") == UpdateTask.UPDATE_LEVEL_IMPORTANT) {
				isNeed = true;
			}
		}
		// setManaged(false) also removes the hidden button from layout, so no gap remains where it
		// was.
		btnClose.setVisible(!isNeed);
		btnClose.setManaged(!isNeed);
	}
}
