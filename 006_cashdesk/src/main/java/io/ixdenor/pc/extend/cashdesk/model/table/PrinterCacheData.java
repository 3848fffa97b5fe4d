/*
 * Represents one cached print job as a row of stored text fields and int flags, with display state
 * beside it (a row index and an icon) that fastjson leaves out. Two derived getters build display
 * text on demand. One turns the printed flag into a localized printed or unprinted label. The
 * other formats the inherited creation time.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import javafx.scene.image.ImageView;

public class PrinterCacheData extends CateTableData {
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(PrinterCacheData.class);

    public PrinterCacheData() {
        super(reflection);
        // The icon field initializer runs after super(reflection) and before this body, so icon
        // already holds a new ImageView here even though it is declared further down.
        this.icon.setFitHeight(30.0);
        this.icon.setFitWidth(30.0);
    }
    private String actionName;
    private String typeName;
    private String cacheKey;
    private String ip;
    private String content;
    /**
     * Defaults to an empty string, unlike the other text fields, which start null.
     */
    private String tableName = "";
    private String printerName;
    /**
     * Both flags start at 0, and getStatus reads printed.
     */
    private int printed = 0;
    private int onlyOnce = 0;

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

    @MXNotReflection
    private int index;

    @MXNotReflection
    private ImageView icon = new ImageView();

    @JSONField(serialize = false)
    public int getIndex() {
        return index;
    }

    @JSONField(serialize = false)
    public void setIndex(int index) {
        this.index = index;
    }

    @JSONField(serialize = false)
    public String getStatus(){
       // Only 0 maps to the unprinted label; any other value, such as 1 or 2, reads as printed.
       if(this.printed == 0){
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
    public String getTime(){
        // The pattern uses a 24-hour clock, so a creation time of 2:05:09 pm appears as 14:05:09
        // after the date.
        return MXUtilsDateTime.date2String(getCreateTime().getTime(),"yyyy-MM-dd HH:mm:ss");
    }
}
