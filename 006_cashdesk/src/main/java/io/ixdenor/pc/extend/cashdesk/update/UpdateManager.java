/*
 * Asks the update server whether a newer build exists and, if one does, offers it to the user and
 * hands over to a separate launcher process. The public checkUpdate gathers the request fields and
 * resets retryCount. The private overload then posts them, parses the reply into
 * updateProgramData, and either shows a toast or opens the new-version dialog through
 * pre2download. One shared instance is reached through getInstance.
 */
package io.ixdenor.pc.extend.cashdesk.update;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.aspectj.annotation.MXRunOnSingle;
import com.drasatro.http.MixunHttpMain;
import com.drasatro.javafx.aspectj.MXRunOnFx;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.FindNewVersionController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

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
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static UpdateManager instance = new UpdateManager();
	/**
	 * Overwritten whenever the server returns a non-blank reply, even one that parses to null.
	 */
	private UpdateProgramData updateProgramData = null;
	private volatile int retryCount = 0;

	public void checkUpdate(String appType) {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("appType", appType);
		// Missing config values fall back to subbranch "0" and version code "1", so the request
		// always carries both keys.
		postData.put("subbranchId", CateXmlConfig.getUserConfig().getString("subbranch_id", "0"));
		postData.put("versionCode", CateXmlConfig.getAppConfig().getString("versionCode", "1"));
		// Reset on each public call so every check starts with a fresh retry budget.
		retryCount = 0;
		checkUpdate(postData);
	}

	@MXRunOnFx
	private void showToastDialog(String message) {
		CateDialogHelper.showToastDialog(message, 1);
	}

	@MXRunOnSingle
	private void checkUpdate(HashMap<String, String> postData) {
		String result = MixunHttpMain.getInstance().getWebContentByPost(ApplicationStatic.UPDATE_WEB_STRING, null, null,
				postData);
		// A blank reply is retried by calling this method again with the same form. The network
		// toast appears only once retryCount has reached 3.
		if (result.trim().isEmpty()) {
			if (retryCount < 3)
				checkUpdate(postData);
			else
				showToastDialog("当前网络已经断开，请检查网络连接情况");
		} else {
			updateProgramData = JSONObject.parseObject(result.trim(), UpdateProgramData.class);
			if (updateProgramData == null)
				showToastDialog("错误的更新信息，请联系客服处理");
			else {
				// An empty apk name is how the reply signals that no newer version exists.
				if (updateProgramData.getApkName().isEmpty())
					showToastDialog("当前已是最新版本");
				else {
					pre2download(updateProgramData);
				}
			}
		}
		retryCount++;
	}

	@MXRunOnFx
	private void pre2download(UpdateProgramData updateProgramData) {
		CateDialogHelper.showDialog(FindNewVersionController.class).showUpdateInfo(updateProgramData)
				.setUpdateConfirmListener(new FindNewVersionController.UpdateConfirmListener() {

					@Override
					public void downloadNow() {
						Runtime rt = Runtime.getRuntime();//获取与当前 Java应用程序相关的运行时对象
						try {
							// The path is relative to the working directory, and launcher.mx is
							// started with the javaw under runtime/bin.
							rt.exec("runtime/bin/javaw -Dfile.encoding=utf-8 -jar launcher.mx");//启动 launcher.mx 对应的进程
						} catch (Exception ex) {
							System.err.println(ex.getMessage());//输出到控制台的缓冲区
						}
						// Exits even if exec threw, so the cash desk closes either way and any
						// started launcher takes over.
						System.exit(0);
					}

					@Override
					public void downloadNextTime() {

					}

				});
	}

	public static UpdateManager getInstance() {
		return instance;
	}

}
