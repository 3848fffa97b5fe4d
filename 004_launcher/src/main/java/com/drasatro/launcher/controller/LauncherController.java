/*
 * Backs the main launcher pane: shows the installed version and animates a status message with
 * dots while checking or updating. A ScheduledService fires every 500 ms and each task posts a
 * runLater that either adds a dot or resets the text to protext. update() swaps protext for the
 * update message, which shows at the next reset; DownloadController calls it through the
 * controller registry.
 */
package com.drasatro.launcher.controller;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.launcher.Main;

import javafx.application.Platform;
import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class LauncherController extends MixunController {
	public static String PANE_NAME = "launcher";

	@FXML
	Text message;
	@FXML
	Label versionName;
	
	private ScheduledService<Void> tasks;
	private String protext;

	@Override
	protected void onCreate() {
		super.onCreate();
		protext = MXUtilsResources.getDefaultResourceBundle().getString("protext_check");
		versionName.setText(MXUtilsResources.getDefaultResourceBundle().getString("version_name")
				+ Main.launcher.getVersionName());
		// appends a dot every 500ms and resets the text after six dots
		tasks = new ScheduledService<Void>() {
			// The counter is only read and changed inside runLater, so only on the FX thread; six
			// ticks add dots and the seventh resets, then the cycle repeats.
			int i = 0;

			protected Task<Void> createTask() {
				return new Task<Void>() {
					@Override
					protected Void call() {
						Platform.runLater(() -> {
							if (i == 6) {
								i = 0;
								message.setText(protext);
							} else {
								i++;
								message.setText(message.getText() + ".");
							}
						});
						return null;
					}
				};
			}
		};
		tasks.setPeriod(Duration.millis(500));
		tasks.start();
	}

	public void update() {
		protext = MXUtilsResources.getDefaultResourceBundle().getString("protext_update");
	}

}
