/*
 * Runs the launcher screen: it scales the splash image to its container, binds Escape and F10 on
 * the main scene, then chooses one of two startup paths. When the OEM config holds a non-empty
 * license, getOemData posts the subbranch id, license and a date-based key, downloads and saves
 * any returned OEM items, then calls goNext. Otherwise checkSkin compares the MD5 of the current
 * background file with a fixed digest for its name, and go2Skin either calls goNext or shows an
 * error dialog that exits. goNext loads the skin CSS and then initializes the app manager.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsFile;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.http.MixunHttpMain;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.MXCssRootManager;
import io.ixdenor.pc.cashdesk.core.OemHolder;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.cashdesk.model.data.OEMItem;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.WindowEvent;

public class LauncherController extends MXController {

	public static String PANE_NAME = "launcher";

	@FXML
	private BorderPane launcherBorder; // 启动画面的容器

	@FXML
	private ImageView imageviewLauncher; // 启动图片

	@FXML
	private ProgressBar progressbarLauncher; // 加载进度

	@Override
	protected void onControl() {

		// The image width follows the container width on every resize.
		launcherBorder.widthProperty()
				.addListener((observable, oldValue, newValue) -> imageviewLauncher.setFitWidth(launcherBorder.getWidth()));
		launcherBorder.heightProperty().addListener((observable, oldValue, newValue) -> {
			// 背景图片高度处理
			if (progressbarLauncher != null) {
				// The progress bar's preferred height is subtracted so that the image and the bar
				// together fit the container height.
				imageviewLauncher.setFitHeight(launcherBorder.getHeight() - progressbarLauncher.getPrefHeight());
			}
		});

	}

	@Override
	protected void onStart() {
		
		MXStateManager.findMainSceneManager().getCurrentScene().setOnKeyPressed(event -> {
			switch (event.getCode()) {
			case ESCAPE:
				// Escape fires a close request instead of closing the stage directly, so it goes
				// through the same handling as the window's close button.
				MXStateManager.findMainStage().fireEvent(new WindowEvent(MXStateManager.findMainStage(), WindowEvent.WINDOW_CLOSE_REQUEST));
				break;
			case F10:
				MXStateManager.findMainStage().setFullScreen(!MXStateManager.findMainStage().isFullScreen());
				// Setting maximized to false before true makes the maximize take effect again
				// after the full-screen toggle, even when the stage already reports itself
				// maximized.
				MXStateManager.findMainStage().setMaximized(false);
				MXStateManager.findMainStage().setMaximized(true);
				break;
			}
		});

		
		// The OEM path ends in goNext without calling checkSkin, so the skin digest check runs
		// only when there is no OEM config or no license.
		if (CateXmlConfig.hasOemConfig()) {
			String license = CateXmlConfig.getOemConfig().getString("license", "");
			if (!license.isEmpty()) {
				String subbranchNumber = CateXmlConfig.getUserConfig().getString("subbranch_id", "0"); // 分店编号，默认为0
				String currDate = MXUtilsDateTime.getCurrentDate("yyyyMMdd");
				// The key is the MD5 of the subbranch id followed by the eight-digit yyyyMMdd
				// date, so it changes every day; with the default id this is "0" plus the date.
				String cryptKey = MXUtilsMD5.getMD5Code(new StringBuilder()
						.append(subbranchNumber).append(currDate).toString());

				HashMap<String, String> postData = new HashMap<String, String>(); // 组装数据
				postData.put("subbranchNumber", subbranchNumber);
				postData.put("license", license);
				postData.put("cryptKey", cryptKey);
				getOemData(postData);
			} else 
				checkSkin();
		} else 
			checkSkin();
	}

	// 校验皮肤的有效性
	private void checkSkin() {
		MXCssRootManager manager = MXCssRootManager.getInstance("skinstyle");
		String bg = manager.getBackground();
		// This takes characters 16 through 22 of the background string, seven characters, enough
		// for a name such as "bg1.jpg"; a string shorter than 23 characters throws here.
		String name = bg.substring(16, 23);
		File file = new File("data/image/bg", name);
		
		// A missing file resets the background to bg1.jpg and saves the CSS before the digest is
		// checked.
		if (!file.exists()) {
			name = "bg1.jpg";
			manager.setBg(name).saveCss();
			file = new File("data/image/bg", name);
		}
		
		if (file.exists()) {
			String md5 = MXUtilsFile.getFileMD5(file);
			// Each known file name must match its own fixed digest; any other name falls through
			// to go2Skin(false).
			switch (name) {
			case "bg1.jpg":
				go2Skin(md5.equals("b87bff057be3d5dea90f076b540f97ab"));
				return;
			case "bg2.jpg":
				go2Skin(md5.equals("46ec0667f1530446083ca0efe853a332"));
				return;
			case "bg3.jpg":
				go2Skin(md5.equals("6381bce50d5afe9eccf91e6fa2da889f"));
				return;
			case "bg4.jpg":
				go2Skin(md5.equals("24e772790a47fc66fc69f86f687ac16d"));
				return;
			case "bg5.jpg":
				go2Skin(md5.equals("da8e35b5382b1a838897a9d3b372e137"));
				return;
			case "bg6.jpg":
				go2Skin(md5.equals("dbb24aec0106b50ccc542ab9893c8fd6"));
				return;
			case "bg7.jpg":
				go2Skin(md5.equals("5e602237039418bc1b437efc89a89509"));
				return;
			case "bg8.jpg":
				go2Skin(md5.equals("e7ed8c010b1bcee42654b5a4699341db"));
				return;
			case "bg9.jpg":
				go2Skin(md5.equals("64fdb59abdb89d16a7fd4f7e85ffd803"));
				return;
			}
			
			go2Skin(false);
		} else
			go2Skin(false);
	}

	@MXRunOnFx
	private void go2Skin(boolean flag) {
		if (flag) {
			goNext();
		} else {
			// The only way out of this dialog is submit, which exits the app manager and then the
			// JVM.
			CateDialogHelper.showErrorDialog("非法的皮肤文件！请在合法范围内使用程序，不要修改客户端！", new ErrorController.ErrorListener() {
				@Override
				public void onSubmit() {
					CateAppManager.getInstance().exit();
					System.exit(0);
				}
			});
		}
	}

	@MXRunOnCache
	private void getOemData(HashMap<String, String> postData) {
		
		String returnStr = MixunHttpMain.getInstance()
				.getWebContentByPost(ApplicationStatic.GET_OEM_DATA, null, null, postData); // 通过http拿到json字符串
		
		// An empty body, a body starting with "<" (markup rather than JSON) or "{}" skips OEM
		// handling and goes straight on.
		if (!returnStr.isEmpty() && !returnStr.startsWith("<") && !returnStr.equals("{}")) {
			
			JSONObject jsonObject = JSON.parseObject(returnStr); // 解析json字符串
			
			JSONArray array = jsonObject.getJSONArray("oemItem"); // 取出oemItem数组
			
			ArrayList<OEMItem> items = new ArrayList<>();
			for (int i=0 ; i<array.size() ; i++) {
				JSONObject item = array.getJSONObject(i);
				
				OEMItem oemItem = new OEMItem();
				oemItem.setKey(item.getString("key"));
				oemItem.setUrl(item.getString("url"));
				
				items.add(oemItem);
			}
			
			// The latch starts at one count per item, so await returns only after every doWithData
			// call has counted down once; with no items it returns at once.
			CountDownLatch count = new CountDownLatch(items.size());
			OemHolder oemHolder = new OemHolder();
			for (OEMItem item : items)
				oemHolder.doWithData(item, count); // 下载OEM资源并作处理
			try {
				count.await();
			} catch (InterruptedException e) {
				// After an interrupt the partial results are still saved and startup continues.
				e.printStackTrace();
			}
			oemHolder.save();
			
			goNext(); // 执行跳转操作
			
		} else 
			goNext(); // 执行跳转操作
	}

	@MXRunOnFx
	private void goNext() {
		// The skin CSS is loaded before the app manager is initialized.
		MXCssRootManager.getInstance("skinstyle").loadCss();
		CateAppManager.getInstance().initialize();
	}

	@Override
	protected boolean saveCached() {
		return false;
	}

}
