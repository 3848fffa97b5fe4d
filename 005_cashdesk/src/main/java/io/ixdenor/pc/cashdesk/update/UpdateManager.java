/*
 * Asks an update web service whether a newer cash-desk build exists and acts on the reply.
 * checkUpdate(appType) builds the POST form and hands it to the private checkUpdate, which retries
 * on empty replies and otherwise parses the JSON into updateProgramData. The private checkUpdate
 * then shows a toast for errors or for being up to date, or opens the new-version dialog.
 * Confirming in that dialog starts the launcher as a separate process and exits this one.
 */
package io.ixdenor.pc.cashdesk.update;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.aspectj.annotation.MXRunOnSingle;
import com.drasatro.http.MixunHttpMain;
import com.drasatro.javafx.aspectj.MXRunOnFx;

import io.ixdenor.pc.cashdesk.controller.dialog.FindNewVersionController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.HashMap;

public class UpdateManager {

	public static final String SP_DOWNLOAD_VERSION = "downloadVersion";
	
	public static final String SP_DOWNLOAD_NAME = "downloadName";

	public static final String APP_TYPE_ANDROID_PAD = "android_pad";

	public static final String APP_TYPE_ANDROID_PHONE = "android_phone";
	
	public static final String FILE_VERSION = "file_version";
	
	public static final String FILE_NAME = "file_name";

	public static final int UPDATE_LEVEL_IMPORTANT = 1;

	public static final int UPDATE_LEVEL_NORMAL = 2;
	
	/**
	 * Eager singleton, built when the class loads and handed out by getInstance.
	 */
	private static UpdateManager instance = new UpdateManager();

	/**
	 * Holds the most recently parsed reply and is overwritten by every check.
	 */
	private UpdateProgramData updateProgramData = null;

	private volatile int retryCount = 0;

	public void checkUpdate(String appType) {
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("appType", appType);
		// A missing subbranch_id is sent as "0" and a missing versionCode as "1", so the form
		// always has all three keys.
		postData.put("subbranchId", CateXmlConfig.getUserConfig().getString("subbranch_id", "0"));
		postData.put("versionCode", CateXmlConfig.getAppConfig().getString("versionCode", "1"));
		// Resetting here gives each public check its own retry budget, independent of earlier
		// checks.
		retryCount = 0;
		checkUpdate(postData);
	}

	@MXRunOnSingle()
	private void checkUpdate(HashMap<String,String> postData) {

		String data = MixunHttpMain.getInstance().getWebContentByPost(ApplicationStatic.UPDATE_WEB_STRING, null, null,
				postData);
		// An empty reply is retried while retryCount is below 3; after that the network-lost message is
		// shown.
		if (data.trim().isEmpty()) {
			if (retryCount < 3) {
				checkUpdate(postData);
			} else {
				showToastDialog("当前网络已经断开，请检查网络连接情况");
			}
		} else {
			// The reply is trimmed before parsing, the same text whose emptiness was tested above.
			updateProgramData = JSONObject.parseObject(data.trim(), UpdateProgramData.class);
			if (updateProgramData == null) {
				showToastDialog("错误的更新信息，请联系客服处理");
			} else if(updateProgramData.getApkName().isEmpty()){
				showToastDialog("当前已是最新版本");
			}else{
				pre2download(updateProgramData);
			}
		}
		retryCount++;
	}

	@MXRunOnFx
	private void pre2download(UpdateProgramData updateProgramData) {
		CateDialogHelper.showDialog(FindNewVersionController.class)
				.showUpdateInfo(updateProgramData)
				.setUpdateConfirmListener(new FindNewVersionController.UpdateConfirmListener() {
					@Override
					public void downloadNow() {
						Runtime runtime = Runtime.getRuntime();
				        // These are relative paths, so this only works when the working directory
				        // is the install folder; launcher.xml's launcherRun names another start.
				        String exec = CateXmlConfig.getLaunConfig().getString("launcherRun", "runtime/bin/javaw -Dfile.encoding=utf-8 -jar launcher.mx");
				        try {
				        	// The launcher string is split on spaces by Runtime.exec, so a
				        	// launcherRun path containing spaces would break the command.
				        	runtime.exec(exec);
				        } catch (Exception e) { 
				            System.err.println(e.getMessage());
				        }
				        // The exit happens even if exec threw, so a failed launch still closes the
				        // cash desk.
				        System.exit(0);
					}
					
					@Override
					public void downloadNextTime() {
					}
				});
	}

	@MXRunOnFx
	private void showToastDialog(String message) {
		CateDialogHelper.showToastDialog(message, 1);
	}

	public static UpdateManager getInstance() {
		return instance;
	}

}
