/*
 * Bootstraps the launcher window and its update check. main reads three XML configs into the
 * static Launcher and picks the update endpoint, then launch hands control to start on the JavaFX
 * thread. start loads the root pane from FXML, wires window dragging, shows a transparent
 * undecorated stage, registers the stylesheet and runs UpdateTask on its own thread. The static
 * primaryStage and launcher are shared with other classes, so main must fill launcher before
 * launch(args).
 */
package com.drasatro.launcher;

import com.sun.javafx.css.StyleManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.config.MXXmlConfig;
import com.drasatro.launcher.controller.LauncherController;
import com.drasatro.launcher.core.UpdateFactory;
import com.drasatro.launcher.core.UpdateTask;
import com.drasatro.launcher.jaxb.Launcher;

import java.io.IOException;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Main extends Application {
	public static Stage primaryStage;
	/**
	 * Set only in main; start reads its title and LauncherController reads its version name.
	 */
	public static Launcher launcher;

	/**
	 * Press position inside the scene; a yOffset of 0 marks a press outside the drag strip, which
	 * turns dragging off.
	 */
	private double xOffset = 0;
	private double yOffset = 0;

	@Override
	public void start(Stage primaryStage) {
		Main.primaryStage = primaryStage;
		try {
			Pane root = createRoot(primaryStage);

			Scene scene = new Scene(root);
			// A null fill together with the TRANSPARENT style leaves no window background behind
			// the pane.
			scene.setFill(null);

			primaryStage.setScene(scene);

			primaryStage.setMaxWidth(Screen.getPrimary().getBounds().getWidth());
			primaryStage.setMaxHeight(Screen.getPrimary().getBounds().getHeight());
			primaryStage.setTitle(launcher.getTitle());
			primaryStage.getIcons().add(MXResourcesManager.getDataImage("default_icon.png"));
			// initStyle is only allowed before the stage is first shown, so it must stay ahead of
			// show().
			primaryStage.initStyle(StageStyle.TRANSPARENT);
			primaryStage.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try block, so the stylesheet is registered and the update thread
		// started even when building the window failed.
		StyleManager.getInstance().addUserAgentStylesheet(MXResourcesManager.getCssURL("application").toExternalForm());
		new Thread(new UpdateTask(launcher)).start();
	}

	private Pane createRoot(Stage primaryStage) throws IOException {
		Pane root = UpdateFactory.createPaneByFxmlName(LauncherController.PANE_NAME);

		// only the top 68px of the window act as a drag handle
		root.setOnMousePressed(event -> {
			event.consume();
			xOffset = event.getSceneX();
			// Example: a press at sceneY 40 stores 40 and enables dragging; a press at 90 stores
			// 0. A press at exactly 0 also stores 0, so it does not drag.
			if (event.getSceneY() > 68) {
				yOffset = 0;
			} else {
				yOffset = event.getSceneY();
			}
		});

		root.setOnMouseDragged(event -> {
			event.consume();
			if (yOffset != 0) {
				primaryStage.setX(event.getScreenX() - xOffset);
				// Clamps only the top edge: with yOffset 40 and screenY 25 the window would go to
				// -15, so Y becomes 0; X is never clamped.
				if (event.getScreenY() - yOffset < 0) {
					primaryStage.setY(0);
				} else {
					primaryStage.setY(event.getScreenY() - yOffset);
				}
			}
		});
		root.setOnMouseMoved(event -> {
			event.consume();
			if (event.getSceneY() > 68) {
				// add runs on every move inside the strip, so removeAll is used to drop every copy
				// it left in the list.
				root.getStyleClass().removeAll("sursor-move");
			} else {
				root.getStyleClass().add("sursor-move");
			}
		});
		return root;
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		// launcher entries feed the memory and path settings, app_config the installed version,
		// user_config the branch and server.
		MXXmlConfig laucher = MXXmlConfig.getXmlConfig("launcher");
		MXXmlConfig app = MXXmlConfig.getXmlConfig("app_config");
		MXXmlConfig user = MXXmlConfig.getXmlConfig("user_config");

		launcher = new Launcher();
		launcher.setAppType(laucher.getString("appType", ""));
		launcher.setJavaRun(laucher.getString("javaRun", ""));
		launcher.setMaxMetaspaceSize(laucher.getFloat("maxMetaspaceSize", 0.0f));
		launcher.setMemoryLimit(laucher.getInt("memoryLimit", 0));
		// Parsed with Float.valueOf instead of getFloat, so a non-numeric value throws
		// NumberFormatException here, before the window opens.
		launcher.setMetaspaceSize(Float.valueOf(laucher.getString("metaspaceSize", "0.00")));
		launcher.setSavePath(laucher.getString("savePath", ""));
		launcher.setTitle(laucher.getString("title", ""));
		launcher.setUnZipPath(laucher.getString("unZipPath", "./"));
		launcher.setXmn(laucher.getFloat("xmn", 0.0f));
		launcher.setXms(laucher.getFloat("xms", 0.0f));
		launcher.setXmx(laucher.getFloat("xmx", 0.0f));
		launcher.setVersionCode(app.getInt("versionCode", 1));
		launcher.setVersionName(app.getString("versionName", "1.0.0"));
		launcher.setStatus(app.getString("status", ""));
		launcher.setUpdateLog(app.getString("updateLog", ""));

		launcher.setSubbranchId(user.getString("subbranch_id", "0"));
		// A non-empty server_host wins; otherwise the debug flag picks the test endpoint over the
		// default one.
		if (!user.getString("server_host", "").isEmpty()) {
			launcher.setWebSite("http://" + user.getString("server_host", "") + "/Front/App/update");
		} else if (user.getBoolean("debug", false)) {
			launcher.setWebSite("https://update-test.example/Front/App/update");
		} else {
			launcher.setWebSite("https://update.example/Front/App/update");
		}

		launch(args);
	}
}
