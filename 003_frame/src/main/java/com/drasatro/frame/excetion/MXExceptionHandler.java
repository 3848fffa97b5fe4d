/*
 * Collects crash details for uncaught exceptions and hands them to a listener through one shared
 * instance. uncaughtException does nothing unless a listener is set and its interceptException
 * returns false. In that case the stack traces and the JVM system properties are written into the
 * information map and passed to doWithException. The map is reused across calls, so each crash
 * overwrites the same three keys.
 */
package com.drasatro.frame.excetion;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常处理类
 * <p>
 * 当程序出现未捕获的异常时 收集相关日志信息
 */
public class MXExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static MXExceptionHandler instance = new MXExceptionHandler();
    /**
     * 储存异常和参数信息
     **/
    protected HashMap<String, String> information = new HashMap<String, String>();

    private MXExceptionListener exceptionListener;

    private MXExceptionHandler() {
    }

    @Override
    public synchronized void uncaughtException(Thread thread, Throwable ex) {
        // A true result from interceptException skips both the collection and doWithException.
        if (exceptionListener != null && !exceptionListener.interceptException(thread, ex)) {
            saveCrashInfo2Map(ex);
            collectDeviceInfo();
            exceptionListener.doWithException(information);
        }
    }

    /**
     * 设置异常监听器
     */
    public void setExceptionListener(MXExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * 收集系统参数信息
     */
    protected void collectDeviceInfo() {
        JSONObject buildData = new JSONObject();
        JSONObject buildVersion = new JSONObject();
        Properties properties = System.getProperties();
        Set<String> propertyNames = properties.stringPropertyNames();
        for (String propertyName : propertyNames) {
            // Properties whose names start with "java." go to buildVersion and all others to
            // buildData; each group is stored as a JSON string under its own key.
            if (propertyName.startsWith("java.")) {
            try {
                buildVersion.put(propertyName, System.getProperty(propertyName, "null"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            } else {
                try {
                    buildData.put(propertyName, System.getProperty(propertyName, "null"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        information.put("buildData", buildData.toString());
        information.put("buildVersion", buildVersion.toString());
    }

    /**
     * 保存错误信息到map中
     */
    private void saveCrashInfo2Map(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause in the chain is printed again as its own trace, after the full trace of ex.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        information.put("exception", writer.toString());
    }

    /**
     * 获取默认对象实例
     */
    public static MXExceptionHandler getInstance() {
        return instance;
    }
}
