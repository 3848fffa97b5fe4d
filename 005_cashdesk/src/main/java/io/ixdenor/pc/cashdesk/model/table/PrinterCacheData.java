/*
 * Holds one cached print job: the action and printer type that produced it, a cache key, the
 * target ip and printer name, the content and a printed flag. Stored fields go through
 * CateTableData. index and icon are runtime-only and, with the derived status and time strings,
 * are kept out of fastjson output. The constructor sizes the icon, and getStatus and getTime turn
 * the printed flag and the creation time into display text.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import javafx.scene.image.ImageView;

public class PrinterCacheData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(PrinterCacheData.class);

    private String actionName;   //action key
    private String typeName;     //打印机类型
    private String cacheKey;
    private String ip;
    private String content;
    /**
     * tableName and cacheSource start as empty strings and are non-null on a fresh record; the
     * other strings start null.
     */
    private String tableName = "";
    private String printerName;
    private String cacheSource = "";
    /**
     * getStatus treats 0 as unprinted and any other value as printed; onlyOnce also starts at 0.
     */
    private int printed = 0;
    private int onlyOnce = 0;

    @MXNotReflection
    private int index;   //列表序号
    /**
     * Each record owns its own ImageView; a JavaFX node can have only one parent, so one view
     * cannot be shared between records on screen.
     */
    @MXNotReflection
    private ImageView icon = new ImageView();

    public PrinterCacheData() {
        super(reflection);
        // 图标尺寸
        icon.setFitHeight(30);
        // setIcon replaces this view without this sizing, so a view set later keeps whatever size
        // it already has.
        icon.setFitWidth(30);
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getCacheSource() {
        return cacheSource;
    }

    public void setCacheSource(String cacheSource) {
        this.cacheSource = cacheSource;
    }

    public int getPrinted() {
        return printed;
    }

    public void setPrinted(int printed) {
        this.printed = printed;
    }

    public int getOnlyOnce() {
        return onlyOnce;
    }

    public void setOnlyOnce(int onlyOnce) {
        this.onlyOnce = onlyOnce;
    }

    @JSONField(serialize = false)
    public int getIndex() {
        return index;
    }

    @JSONField(serialize = false)
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Looks the label up in the default resource bundle on every call, so the text follows that
     * bundle.
     */
    @JSONField(serialize = false)
    public String getStatus() {
        if (printed == 0) {
            return MXUtilsResources.getDefaultResourceBundle().getString("printer_cache_unprinted");
        }else {
            return MXUtilsResources.getDefaultResourceBundle().getString("printer_cache_printed");
        }
    }

    @JSONField(serialize = false)
    public ImageView getIcon() {
        return icon;
    }

    @JSONField(serialize = false)
    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    @JSONField(serialize = false)
    public String getTime() {
        // Formats the inherited creation time as year-month-day with 24-hour time to the second;
        // createTime must be set, or getTime throws NullPointerException.
        return MXUtilsDateTime.date2String(getCreateTime().getTime(),"yyyy-MM-dd HH:mm:ss");
    }
}
