/*
 * Maps one crash record row, holding app version and build details plus the exception text. The
 * class builds its reflection metadata once and passes it to the base table type through the
 * constructor, as the other table classes here do. Text fields start empty so an unfilled column
 * is stored as empty text.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 程序崩溃记录（app_exception），上传给服务器（action 10）。
 */
public class AppExceptionData extends CateTableData {

    /**
     * Static and final, so the metadata is built once when the class loads and is shared by every
     * instance; static initialization finishes before any constructor runs, so super never
     * receives null.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(AppExceptionData.class);

    private String versionCode = "";
    private String versionName = "";
    private String packageName = "";
    /**
     * Build details kept as plain text; no format is enforced here.
     */
    private String buildData = "";
    private String buildVersion = "";
    /**
     * Crash details as one string; empty until set.
     */
    private String exceptionDetail = "";

    /**
     * Needs no arguments, so any code can create an instance reflectively and then fill it through
     * the setters.
     */
    public AppExceptionData() {
        super(reflection);
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBuildData() {
        return buildData;
    }

    public void setBuildData(String buildData) {
        this.buildData = buildData;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getExceptionDetail() {
        return exceptionDetail;
    }

    public void setExceptionDetail(String exceptionDetail) {
        this.exceptionDetail = exceptionDetail;
    }
}
