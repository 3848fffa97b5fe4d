/*
 * Applies downloaded update packages and then starts the main program in a new JVM. update walks
 * the packages in order: it unzips each into the unpack directory, deletes the files its
 * update.xml lists, and at the end saves the last applied version and log to the app_config XML.
 * javaRun sizes the heap from physical memory, fills in the launch command, closes the launcher
 * window and exits this process.
 */
package com.drasatro.launcher.core;

import com.alibaba.fastjson.JSONObject;
import com.sun.management.OperatingSystemMXBean;
import com.drasatro.javafx.xml.MixunXmlCompareFile;
import com.drasatro.javafx.config.MXXmlConfig;
import com.drasatro.frame.utils.MixunUtilsFileZip;
import com.drasatro.launcher.Main;
import com.drasatro.launcher.jaxb.Launcher;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.List;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.w3c.dom.NodeList;

public class UpdateHelper
{
	
	/**
	 * 	更新程序
	 * @param config
	 */
	public static void update(Launcher config,List<JSONObject> webDatas){
		String savePath = config.getSavePath();
		String versionName = config.getVersionName();
		int versionCode = config.getVersionCode();

		
		String unZipPath = config.getUnZipPath();
		String xmlUpdatePath = unZipPath+"update.xml";
		
		for(JSONObject webData:webDatas){
			File apkfile = new File(savePath, webData.getString("apkName"));
			// Stops at the first package whose file is missing or resolves outside the save
			// directory; later packages are skipped, and the saved version stays at the last one
			// applied.
			if(!isInside(new File(savePath, "."), apkfile) || !apkfile.exists()){//如果文件不存在，停止更新
				break;
			}
			MixunUtilsFileZip.unZipFile(apkfile, unZipPath);
			
			//更新文件开始
			MixunXmlCompareFile compareFile = MixunXmlCompareFile.getNewFastXmlCompareFile(xmlUpdatePath);
			//删除多余文件
			NodeList nodeList = compareFile.getElementsByTagName("delete");
			File f = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				// Entries are used as written, so a relative path resolves against the working
				// directory; a file is deleted only if it lands inside the unpack directory.
				f = new File(nodeList.item(i).getTextContent());
				if (isInside(new File(unZipPath), f) && f.exists())
					f.delete();
			}
			
			//删除已使用的apk
			apkfile.delete();
			
			//删除配置文件
			new File(xmlUpdatePath).delete();
			
			versionName = webData.getString("versionName");
			versionCode = webData.getIntValue("versionCode");
			config.setUpdateLog(webData.getString("description"));
		}
		
		config.setVersionName(versionName);
		config.setVersionCode(versionCode);
		MXXmlConfig.getXmlConfig("app_config").setValue("versionCode", versionCode)
											.setValue("versionName", versionName)
											.setValue("status", config.getStatus())
											.setValue("updateLog", config.getUpdateLog())
											.saveConfig();
		
	}
	
	private static boolean isInside(File base, File file){
		try {
			Path basePath = base.getCanonicalFile().toPath();
			Path filePath = file.getCanonicalFile().toPath();
			// True only for a strict descendant, since the base itself counts as outside.
			// Canonicalisation resolves .. and symlinks first, so a path that escapes the base
			// fails startsWith.
			return filePath.startsWith(basePath) && !filePath.equals(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static void javaRun(final Launcher launcher){
		OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();  
		String bit = System.getProperties().getProperty("sun.arch.data.model");
		boolean is32 = bit.equals("32");
		
		long memory = osmxb.getTotalPhysicalMemorySize() / 1024 / 1024;
		
		// Example: 8192 MB of physical memory and an Xmx factor of 0.5 give 4096 MB; a 32-bit JVM
		// caps this at the memory limit.
		long xmx = (long) (memory * launcher.getXmx());
		if(is32 && xmx > launcher.getMemoryLimit()){
			xmx = launcher.getMemoryLimit();
		}
		
		// If the heap would not fit in currently free memory, xmx becomes 0 and every heap and
		// metaspace option below is left out, leaving the JVM defaults.
		if(xmx >= (osmxb.getFreePhysicalMemorySize() / 1024 / 1024))
			xmx = 0;
		
		long xms = (long) (xmx * launcher.getXms());
		long xmn = (long) (xmx * launcher.getXmn());
		
		long metaspaceSize = (long) (xmx * launcher.getMetaspaceSize());
		long maxMetaspaceSize = (long) (xmx * launcher.getMaxMetaspaceSize());
		
		StringBuilder runSb = new StringBuilder(" ");
		
		if(xmx != 0){
			runSb.append("-Xmx").append(xmx).append("m ");
			if(xms != 0){
				runSb.append("-Xms").append(xms).append("m ");
			}
			if(xmn != 0){
				runSb.append("-Xmn").append(xmn).append("m ");
			}
			
			
			
			if(metaspaceSize != 0){
				runSb.append("-XX:MetaspaceSize=").append(metaspaceSize).append("m ");
			}
			
			if(maxMetaspaceSize != 0){
				runSb.append("-XX:MaxMetaspaceSize=").append(maxMetaspaceSize).append("m ");
			}
		}
		
		// The Java run setting is a format string; its placeholder receives the options, which
		// begin and end with a space.
		String runCommand = String.format(launcher.getJavaRun(), runSb.toString());
		
		final Stage primaryStage = Main.primaryStage;
		Platform.runLater(()->primaryStage.close());
		
		Runtime runtime = Runtime.getRuntime();  
	    try {  
	    	runtime.exec(runCommand);  
	    } catch (Exception ex) {  
	    	System.err.println(ex.getMessage());
	    }
	    
	    System.exit(0);
	}

}
