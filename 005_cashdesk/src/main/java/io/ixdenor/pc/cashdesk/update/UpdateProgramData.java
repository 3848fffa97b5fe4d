/*
 * Carries the reply of an update check as plain fields with getters and setters; the three strings
 * start empty rather than null, so a reply that never sets them reads as already up to date.
 */
package io.ixdenor.pc.cashdesk.update;

/**
 * 检查更新的回复：apkName 为空表示已是最新版本；updateLevel 为 1 是强制升级。
 */
public class UpdateProgramData {

    private String apkName = "";
    private String versionName = "";
    private String description = "";
    /**
     * Stays 0 when the reply never sets it, which is not the forced-upgrade value 1.
     */
    private int updateLevel;

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUpdateLevel() {
        return updateLevel;
    }

    public void setUpdateLevel(int updateLevel) {
        this.updateLevel = updateLevel;
    }
}
