/*
 * A plain data holder for the launcher's settings: seventeen private fields, each read and written
 * only through its own getter and setter. The bean does no parsing, sets no defaults and checks
 * nothing, so whatever fills it decides the values. An unset String reads as null, an unset int as
 * 0 and an unset float as 0.0.
 */
package com.drasatro.launcher.jaxb;

/**
 * The launcher's settings: data/xml/launcher.xml (title, appType, javaRun, savePath, unZipPath and the
 * memory fractions), the installed version from data/xml/app_config.xml, the subbranch and the update server's address.
 */
public class Launcher {
	private String title;
	private String appType;
	private String javaRun;
	private String savePath;
	private String unZipPath;
	/**
	 * xmx, xms, xmn, metaspaceSize and maxMetaspaceSize are floats stored exactly as given, so a
	 * fraction such as 0.5 survives. Nothing here bounds them or relates one to another, for
	 * example xms to xmx.
	 */
	private float xmx;
	private float xms;
	private float xmn;
	private float metaspaceSize;
	private float maxMetaspaceSize;
	/**
	 * memoryLimit is an int, not a float like the five values above it, so anything assigned here
	 * must already be a whole number.
	 */
	private int memoryLimit;
	/**
	 * versionCode is the numeric form of the installed version and versionName its text; they stay
	 * at 0 and null until a caller sets them.
	 */
	private int versionCode;
	private String versionName;
	private String status;
	private String updateLog;
	/**
	 * subbranchId and webSite are kept as plain strings; the bean does not check that webSite is a
	 * usable address or that subbranchId is numeric.
	 */
	private String subbranchId;
	private String webSite;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getJavaRun() {
		return javaRun;
	}

	public void setJavaRun(String javaRun) {
		this.javaRun = javaRun;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUnZipPath() {
		return unZipPath;
	}

	public void setUnZipPath(String unZipPath) {
		this.unZipPath = unZipPath;
	}

	public float getXmx() {
		return xmx;
	}

	public void setXmx(float xmx) {
		this.xmx = xmx;
	}

	public float getXms() {
		return xms;
	}

	public void setXms(float xms) {
		this.xms = xms;
	}

	public float getXmn() {
		return xmn;
	}

	public void setXmn(float xmn) {
		this.xmn = xmn;
	}

	public float getMetaspaceSize() {
		return metaspaceSize;
	}

	public void setMetaspaceSize(float metaspaceSize) {
		this.metaspaceSize = metaspaceSize;
	}

	public float getMaxMetaspaceSize() {
		return maxMetaspaceSize;
	}

	public void setMaxMetaspaceSize(float maxMetaspaceSize) {
		this.maxMetaspaceSize = maxMetaspaceSize;
	}

	public int getMemoryLimit() {
		return memoryLimit;
	}

	public void setMemoryLimit(int memoryLimit) {
		this.memoryLimit = memoryLimit;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(String subbranchId) {
		this.subbranchId = subbranchId;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}
}
