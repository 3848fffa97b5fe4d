/*
 * Downloads a list of version packages one at a time into the launcher's save path, shows size,
 * percent and speed, and applies the update after the last one. startDownload stores the launcher
 * and list, creates the iterator and calls download; each file's onComplete calls download again,
 * so the shared iterator drives the chain. When it is exhausted, the dialog closes and the
 * launcher text changes on the FX thread while UpdateHelper.update and javaRun run on the calling
 * thread. onCreate must run before startDownload because it creates the listener that every
 * download uses.
 */
package com.drasatro.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.http.MixunHttpMain;
import com.drasatro.http.listener.MixunReadFileListener;
import com.drasatro.launcher.core.UpdateHelper;
import com.drasatro.launcher.jaxb.Launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class DownloadController extends MixunDialogController {
	public static String PANE_NAME = "download";
	private Launcher launcher;
	private List<JSONObject> webDatas;
	/**
	 * Advanced once per finished file; hasNext going false is what triggers the final update step.
	 */
	private Iterator<JSONObject> iterator;
	private MixunReadFileListener readFileListener;
	@FXML
	Label downloadPercent;
	@FXML
	Label downloadContent;
	@FXML
	Label downloadSize;
	@FXML
	Label downloadSpeed;
	
	/**
	 * Version label of the file now downloading, shown in front of the size text.
	 */
	private String contentformat;
	private String speedFormat;
	private String downloadHard;

	@Override
	protected void onCreate() {
		speedFormat = MXUtilsResources.getDefaultResourceBundle().getString("speed_format");
		downloadHard = MXUtilsResources.getDefaultResourceBundle().getString("download_hard");
		downloadSize.setGraphic(new ImageView(MXResourcesManager.getDataImage("version_file_icon.png")));

		readFileListener = new MixunReadFileListener() {
			@Override
			public void speedListen(final long bytesPerSecond) {
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						// Example: 3,145,728 B/s gives 3072 KB, which is over 1024, so the label
						// shows 3.00 M/S.
						double speed = bytesPerSecond / 1024;
						String unit = "KB/S";
						if (speed > 1024) {
							speed = speed / 1024;
							unit = "M/S";
						}
						downloadSpeed.setText(String.format("%s%.2f%s", speedFormat, speed, unit));
					}
				});
			}

			@Override
			public void onStop() {
				// Hands control to UpdateHelper.javaRun without calling UpdateHelper.update first.
				UpdateHelper.javaRun(launcher);
			}

			@Override
			public void onReading(final long totalSize, final long currentSize) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Float division: 512 of 2048 bytes shows 25; a totalSize of 0 yields
						// Infinity or NaN text rather than an exception.
						downloadPercent.setText(String.format("%.0f", currentSize * 100f / totalSize));
						// The unit is chosen from the total so both numbers share it: 5,242,880 of
						// total and 2,621,440 done show 2.50M/5.00M.
						double total = totalSize / 1024;
						double download = currentSize / 1024;
						String unit = "KB";
						if (total > 1024) {
							total = total / 1024;
							download = download / 1024;
							unit = "M";
						}
						downloadSize.setText(
								String.format("%s (%.2f%s/%.2f%s)", contentformat, download, unit, total, unit));
					}
				});
			}

			@Override
			public void onComplete(File file) {
				// Chains to the next pending file, or to the final update when none are left.
				download();
			}

			@Override
			public void onCancel() {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Closing must happen on the FX thread; also reached when a file name
						// resolves outside the save path.
						getMixunDialog().close();
					}
				});
			}
		};
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		downloadPercent.setText("0%");
		downloadSpeed.setText(String.format(speedFormat, 0));
	}

	@FXML
	public void reStartForUpdate() {
		getMixunDialog().close();
	}

	@FXML
	public void onClose() {
		getMixunDialog().close();
	}

	public void startDownload(Launcher launcher, List<JSONObject> webDatas) {
		this.launcher = launcher;
		this.webDatas = webDatas;
		this.iterator = webDatas.iterator();
		// Replaces the text loaded in onCreate; the target version is read from the last list
		// element, so an empty list throws IndexOutOfBoundsException.
		this.downloadHard = new StringBuilder("V").append(launcher.getVersionName()).append("-V")
				.append(webDatas.get(webDatas.size() - 1).getString("versionName")).append(" ")
				.append(MXUtilsResources.getDefaultResourceBundle().getString("download_hard"))
				.toString();
		this.downloadContent.setText(downloadHard);
		download();
	}

	// downloads the pending versions one after another, then applies the update
	private void download() {
		if (iterator.hasNext()) {
			JSONObject webData = iterator.next();
			String webAddress = webData.getString("downloadUrl");
			String filepath = launcher.getSavePath();
			String filename = webData.getString("apkName");
			int timeInterval = 500;
			contentformat = new StringBuilder("V").append(webData.getString("versionName")).toString();
			File file = new File(filepath, filename);
			// apkName comes from the server; a name such as ../x that resolves outside the save
			// path cancels the whole chain.
			if (!isInsideSavePath(filepath, file)) {
				readFileListener.onCancel();
				return;
			}
			// Removes a leftover file of the same name so the download starts fresh.
			if (file.exists()) {
				file.delete();
			}
			MixunHttpMain.getInstance().downNewFileCancelable(webAddress, filepath, filename, timeInterval,
					readFileListener);
		} else {
			// Only the UI changes are posted to the FX thread; the update and restart below run on
			// the current thread right away.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					onClose();
					MixunController.getController(LauncherController.class).update();
				}
			});
			UpdateHelper.update(launcher, webDatas);
			UpdateHelper.javaRun(launcher);
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links before comparing; only strict descendants
	 * pass, so the save directory itself is refused. Example: base /data/up and name ../etc/x give
	 * /data/etc/x, which returns false. Any IOException also returns false.
	 */
	private static boolean isInsideSavePath(String filepath, File file) {
		try {
			Path base = new File(filepath, ".").getCanonicalFile().toPath();
			Path target = file.getCanonicalFile().toPath();
			return !target.equals(base) && target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
