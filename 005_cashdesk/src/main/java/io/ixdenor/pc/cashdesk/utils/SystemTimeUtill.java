package io.ixdenor.pc.cashdesk.utils;

import com.drasatro.frame.utils.MXUtilsDateTime;

import java.io.IOException;

public class SystemTimeUtill {
	

	   
	    /** 
	     * 设置系统日期时间 
	     * @param timeLong 对应的时间(毫秒) 
	     */  
	   
	    public static void setTime(Long timeLong) {  
	    	
	    	String os = System.getProperty("os.name");  
			String cmd = "";  
			try {
				// Case-insensitive match; any other OS is treated as Linux.
				if (os.matches("^(?i)Windows.*$")) {// Window 系统  
				    // 设置系统时间的命令  
				    cmd = String.format(" cmd /c time %s", MXUtilsDateTime.date2String(timeLong,"HH:mm:ss"));  
				    Runtime.getRuntime().exec(cmd);  
				    // 设置系统日期的命令  
				       cmd = String.format(" cmd /c date %s",MXUtilsDateTime.date2String(timeLong,"yyyy-MM-dd"));  
				       Runtime.getRuntime().exec(cmd);  
				} else {// Linux 系统  
				    // 设置系统日期的命令  
				       cmd = String.format("  date -s %s", MXUtilsDateTime.date2String(timeLong,"yyyyMMdd"));  
				       // the date sets the clock to midnight, so the time must follow it, not race it
				       Runtime.getRuntime().exec(cmd).waitFor();
				       // 设置系统时间的命令  
					    cmd = String.format("  date -s %s", MXUtilsDateTime.date2String(timeLong,"HH:mm:ss"));  
					    Runtime.getRuntime().exec(cmd);  
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}  
	    }  

}
