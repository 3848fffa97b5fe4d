/*
 * Asks the update server, one version step at a time, for the packages that follow the installed
 * version. It then either launches the main program directly or shows the update dialogs. Each
 * reply arrives in the listener, and a package reply is queued in webDatas. The request then
 * repeats with that package's version code until the server returns an empty object. Every path
 * ends in the download dialog or in UpdateHelper.javaRun, which exits this process.
 */
package com.drasatro.launcher.core;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.http.MixunHttpMain;
import com.drasatro.http.listener.MixunWebReadListener;
import com.drasatro.launcher.controller.DownloadController;
import com.drasatro.launcher.controller.MixunController;
import com.drasatro.launcher.controller.UpdateInfoController;
import com.drasatro.launcher.jaxb.Launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;

public class UpdateTask implements Runnable
{
	public static final int UPDATE_LEVEL_IMPORTANT = 1; //重要更新
	public static final int UPDATE_LEVEL_NORMAL = 2; //普通更新
	
	private Launcher launcher;
	private int count = 0;
	private String versionCode;
	private List<JSONObject> webDatas; //升级数据
	private MixunWebReadListener listener;
	
	public UpdateTask(final Launcher launcher){
		this.launcher = launcher;
		webDatas = new ArrayList<>();
		
		//成功回调函数
		listener = new MixunWebReadListener(){

			@Override
			public void readResult(String result)
			{
				// A blank reply counts as a failed attempt and retries, using up the three-request
				// budget kept in count.
				if(result.trim().isEmpty()){
					//重新请求服务器
					checkUpdate();
				}else{
					count = 0;
					// A reply starting with '<' is taken as markup instead of JSON, so no update
					// is attempted.
					if(result.trim().startsWith("<")){
						launcher.setStatus(MXUtilsResources.getDefaultResourceBundle().getString("status_getxml"));
						enterMainProgram();
					}else{
						JSONObject webData = JSONObject.parseObject(result.trim());
						//判断是否有错误信息
						if(webData.getString("errMsg") != null && !webData.getString("errMsg").isEmpty()){
							launcher.setStatus(webData.getString("errMsg"));
							enterMainProgram();
						}else{
							launcher.setStatus(MXUtilsResources.getDefaultResourceBundle().getString("status_ok"));
							//保存数据
							saveData(webData);
						}
						
					}
				}
			}

			@Override
			public void readListen(String listenData1, String listenData2)
			{
				//空实现
			}
			
		};
		
	}
	
	@Override
	public void run()
	{
		versionCode = String.valueOf(launcher.getVersionCode());
		checkUpdate();
		
	}
	
	private void saveData(JSONObject webData){
		// An empty object ends the chain. With nothing queued the main program starts; otherwise
		// the user is asked about the queued packages.
		if (webData == null || webData.isEmpty()) { // 无可用更新包
			launcher.setStatus(MXUtilsResources.getDefaultResourceBundle().getString("status_new"));
			if (webDatas.isEmpty()) {
				enterMainProgram();
			} else {
				doWithData();
			}
		} else {
			webDatas.add(webData);
			versionCode = String.valueOf(webData.getIntValue("versionCode"));
			checkUpdate();
		}
	}
	
	private void checkUpdate()
	{
		if (launcher != null) {
			HashMap<String,String> postData = new HashMap<>();
			postData.put("appType", launcher.getAppType());
			postData.put("subbranchId", launcher.getSubbranchId());
			postData.put("versionCode", versionCode);
			
			// Example: three blank replies in a row raise count to 3, so the fourth call sets the
			// failure status and launches without updating; any non-empty reply resets count to 0.
			if(count < 3){
				count++;
				// 向服务器请求数据
				MixunHttpMain.getInstance().getWebContentByPost(launcher.getWebSite(), listener, null, postData); 
			}else{
				launcher.setStatus(MXUtilsResources.getDefaultResourceBundle().getString("status_failure"));
				enterMainProgram();
			}
		}
	}
	
	private void doWithData(){
		if(webDatas.isEmpty())
			return;
		
		// The dialogs are JavaFX stages, so they are built through Platform.runLater on the FX
		// application thread.
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				pre2download();
			}
		});
		
	}
	
	private void pre2download(){
		//弹出信息提示框
		UpdateFactory.loadDialog(UpdateInfoController.PANE_NAME).show();
		MixunController.getController(UpdateInfoController.class).showUpdateInfo(launcher, webDatas);
		
		
		MixunController.getController(UpdateInfoController.class).setUpdateConfirmListener(new UpdateInfoController.UpdateConfirmListener()
		{
			@Override
			public void downloadNow()
			{
				download();
			}

			@Override
			public void downloadNextTime()
			{
				// Declining skips the update and starts the installed version.
				enterMainProgram();
			}
		});
	}
	
	/**
	 * 下载
	 */
	private void download(){
		//下载界面
		UpdateFactory.loadDialog(DownloadController.PANE_NAME).show();
		
		MixunController.getController(DownloadController.class).startDownload(launcher, webDatas);
	}
	
	/**
	 * 进入主控制程序
	 */
	private void enterMainProgram(){
		UpdateHelper.javaRun(launcher);
	}

}
