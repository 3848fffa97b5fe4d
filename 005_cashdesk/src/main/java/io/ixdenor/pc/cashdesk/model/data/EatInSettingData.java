/*
 * Represents one switchable eat-in setting row: a position index, display text, detail text, a
 * config key and a used flag. Each constructor passes key and the given used value to the user
 * config's getBoolean and stores whatever it returns, so the flag can differ from the argument.
 * setUsed notifies the optional listener only when the value actually changes and isClick is
 * false, and the other setters only assign.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

/**
 * 设置堂食的总控
 */
public class EatInSettingData {

    private int index;
    private String content;
    private String detail;
    private String key;
    private boolean used;
    /**
     * Defaults to false and is set only by the six- and seven-argument constructors or by
     * setSync2Client.
     */
    private boolean isSync2Client = false;
    /**
     * While this is true, setUsed still changes the value but does not notify the listener.
     */
    private boolean isClick = false;
    /**
     * Stays null until setOnSelectedListener is called, in which case setUsed skips the
     * notification.
     */
    private OnSelectedListener onSelectedListener;

    /**
     * Leaves isSync2Client and isClick at false.
     */
    public EatInSettingData(int index,String content,String detail,String key,boolean used){
        this.index = index;
        this.content = content;
        this.detail = detail;
        this.key = key;
        // The used argument is only handed to the config lookup as its second argument; the field
        // keeps the lookup's result.
        this.used = CateXmlConfig.getUserConfig().getBoolean(key,used);
    }

    public EatInSettingData(int index,String content,String detail,String key,boolean used,boolean isSync2Client){
        this.index = index;
        this.content = content;
        this.detail = detail;
        this.key = key;
        this.used = CateXmlConfig.getUserConfig().getBoolean(key,used);
        this.isSync2Client = isSync2Client;
    }
    public EatInSettingData(int index, String content, String detail, String key, boolean used, boolean isSync2Client, boolean isClick){
        this.index = index;
        this.content = content;
        this.detail = detail;
        this.key = key;
        this.used = CateXmlConfig.getUserConfig().getBoolean(key,used);
        this.isSync2Client = isSync2Client;
        this.isClick = isClick;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        // Changing the key later does not reload used from the config; used keeps the value read
        // in the constructor.
        this.key = key;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        // An unchanged value returns at once, so setting true on a row that is already true sends
        // no notification.
        if (this.used != used){
            this.used = used;
            // The listener receives the new value. For example, going from false to true with
            // isClick false calls onSelected(true).
            if (onSelectedListener != null  && !isClick){
                onSelectedListener.onSelected(used);
            }
        }
    }

    public boolean isSync2Client() {
        return isSync2Client;
    }

    public void setSync2Client(boolean sync2Client) {
        isSync2Client = sync2Client;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Callback that receives the new used value after setUsed changes it.
     */
    public interface OnSelectedListener{
        void onSelected(boolean isSelected);
    }
}
