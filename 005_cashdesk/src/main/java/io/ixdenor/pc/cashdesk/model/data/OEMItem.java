/*
 * Bean of five string fields with plain getters and setters and no checks. path stays empty until
 * a download location is assigned.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * OEM 配置的一项：key 与下载地址，下载到 path 后按 cssKey/cssValue 写入皮肤样式。
 */
public class OEMItem {

    /**
     * The only field without a default, so it starts null while the other four start empty;
     * compare it in a null-safe way.
     */
    private String key;
    private String url = "";
    private String path = "";
    private String cssKey = "";
    private String cssValue = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCssKey() {
        return cssKey;
    }

    public void setCssKey(String cssKey) {
        this.cssKey = cssKey;
    }

    public String getCssValue() {
        return cssValue;
    }

    public void setCssValue(String cssValue) {
        this.cssValue = cssValue;
    }
}
