/*
 * Holds a branch's settings record as one flat bean of integer switches and modes, text settings,
 * money amounts, string lists and two time values, each read and written through a plain getter
 * and setter. Every field has a non-null default except the three lists, which stay null until
 * their setters run. Callers reading the lists must therefore handle null. The time fields carry
 * fastjson format patterns that fix their text form in JSON.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

public class SubbranchSettingData extends CateTableData {
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(SubbranchSettingData.class);
    /**
     * Only hands the shared reflection to CateTableData, so every field keeps its declared
     * default.
     */
    public SubbranchSettingData() {
        super(reflection);
    }
    private long wxMpId;
    /**
     * These int fields start at 1 or 0 as written, and a fresh record reports these values until
     * setters replace them.
     */
    private int  status = 1;
    private int  onlineMethod = 1;
    private int  isRefundOrigin = 1;
    private int  isNewPayEatModel = 0;
    private int  isCustomStore = 0;
    private int  offlineMethod = 1;
    private int  appointFeeType = 1;
    private int  isCashboxes = 0;
    private int  isMultiShift = 0;
    private int  serviceChargeSetting = 1;
    private int  isUseAlipay = 0;
    private int  gejiangDeviceNum = 0;
    private int  videoVersionCode = 0;
    /**
     * Text settings default to empty strings rather than null, so string methods can be called on
     * a fresh record without a null check.
     */
    private String appid = "";
    private String appSecret = "";
    private String registerCode = "";
    private String notice = "";
    private String accuracyType = "";
    private String ip = "";
    /**
     * The two discount base fields are the only strings with non-empty defaults. They are stored
     * and returned as text, with no parsing or length check in this class.
     */
    private String orderDiscountBase = "1110000000";
    private String productDiscountBase = "1000000000";
    private String unionType = "";
    private String teachingVideoUrl  = "";//指导弹窗的视频地址
    private String padPicture = "";    //广告图地址

    public String getPadPicture() {
        return padPicture;
    }

    public void setPadPicture(String padPicture) {
        this.padPicture = padPicture;
    }

    public String getTeachingVideoUrl() {
        return teachingVideoUrl;
    }
    public void setTeachingVideoUrl(String teachingVideoUrl) {
        this.teachingVideoUrl = teachingVideoUrl;
    }

    public int getVideoVersionCode() {
        return videoVersionCode;
    }

    public void setVideoVersionCode(int videoVersionCode) {
        this.videoVersionCode = videoVersionCode;
    }

    public long getWxMpId() {
        return wxMpId;
    }

    public void setWxMpId(long wxMpId) {
        this.wxMpId = wxMpId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOnlineMethod() {
        return onlineMethod;
    }

    public void setOnlineMethod(int onlineMethod) {
        this.onlineMethod = onlineMethod;
    }

    public int getIsRefundOrigin() {
        return isRefundOrigin;
    }

    public void setIsRefundOrigin(int isRefundOrigin) {
        this.isRefundOrigin = isRefundOrigin;
    }

    public int getIsNewPayEatModel() {
        return isNewPayEatModel;
    }

    public void setIsNewPayEatModel(int isNewPayEatModel) {
        this.isNewPayEatModel = isNewPayEatModel;
    }

    public int getIsCustomStore() {
        return isCustomStore;
    }

    public void setIsCustomStore(int isCustomStore) {
        this.isCustomStore = isCustomStore;
    }

    public int getOfflineMethod() {
        return offlineMethod;
    }

    public void setOfflineMethod(int offlineMethod) {
        this.offlineMethod = offlineMethod;
    }

    public int getAppointFeeType() {
        return appointFeeType;
    }

    public void setAppointFeeType(int appointFeeType) {
        this.appointFeeType = appointFeeType;
    }

    public int getIsCashboxes() {
        return isCashboxes;
    }

    public void setIsCashboxes(int isCashboxes) {
        this.isCashboxes = isCashboxes;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAccuracyType() {
        return accuracyType;
    }

    public void setAccuracyType(String accuracyType) {
        this.accuracyType = accuracyType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getOrderDiscountBase() {
        return orderDiscountBase;
    }

    public void setOrderDiscountBase(String orderDiscountBase) {
        this.orderDiscountBase = orderDiscountBase;
    }

    public String getProductDiscountBase() {
        return productDiscountBase;
    }

    public void setProductDiscountBase(String productDiscountBase) {
        this.productDiscountBase = productDiscountBase;
    }

    /**
     * Both amounts start at the shared zero constant from MXUtilsBigDecimal. BigDecimal is
     * immutable, so no record can change that constant through these fields.
     */
    private BigDecimal appointFee = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cashErrorLimit = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public BigDecimal getAppointFee() {
        return appointFee;
    }

    public void setAppointFee(BigDecimal appointFee) {
        this.appointFee = appointFee;
    }

    public BigDecimal getCashErrorLimit() {
        return cashErrorLimit;
    }

    public void setCashErrorLimit(BigDecimal cashErrorLimit) {
        this.cashErrorLimit = cashErrorLimit;
    }

    /**
     * There is no initializer, so getPayList returns null until setPayList runs. The setter stores
     * the caller's list itself, so later changes to that list show through this record.
     */
    private ArrayList<String> payList;

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this record.
     */
    public ArrayList<String> getPayList() {
        return payList;
    }

    public void setPayList(ArrayList<String> payList) {
        this.payList = payList;
    }

    /**
     * Null until set, the same as payList and appModuleList.
     */
    private ArrayList<String> moduleList;

    public ArrayList<String> getModuleList() {
        return moduleList;
    }

    public void setModuleList(ArrayList<String> moduleList) {
        this.moduleList = moduleList;
    }

    private ArrayList<String> appModuleList;

    public ArrayList<String> getAppModuleList() {
        return appModuleList;
    }

    public void setAppModuleList(ArrayList<String> appModuleList) {
        this.appModuleList = appModuleList;
    }

    /**
     * The HH:mm:ss pattern makes fastjson write and read this as a time of day, and the default is
     * midnight.
     */
    @JSONField(format = "HH:mm:ss")
    private Time cashDemandTime = Time.valueOf("00:00:00");

    /**
     * Starts at the inherited DEFAULT_TIME and uses a full date-and-time pattern in JSON.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp  registerCodeTime= DEFAULT_TIME;


    public Time getCashDemandTime() {
        return cashDemandTime;
    }

    public void setCashDemandTime(Time cashDemandTime) {
        this.cashDemandTime = cashDemandTime;
    }

    public Timestamp getRegisterCodeTime() {
        return registerCodeTime;
    }

    public void setRegisterCodeTime(Timestamp registerCodeTime) {
        this.registerCodeTime = registerCodeTime;
    }


    public int getServiceChargeSetting() {
        return serviceChargeSetting;
    }

    public void setServiceChargeSetting(int serviceChargeSetting) {
        this.serviceChargeSetting = serviceChargeSetting;
    }

    /**
     * Starts at the shared zero, like appointFee, so a record with no loaded rate reports zero.
     */
    private BigDecimal serviceChargeRate = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public BigDecimal getServiceChargeRate() {
        return serviceChargeRate;
    }

    public void setServiceChargeRate(BigDecimal serviceChargeRate) {
        this.serviceChargeRate = serviceChargeRate;
    }

    public void setIsUseAlipay(int isUseAlipay) {
        this.isUseAlipay = isUseAlipay;
    }

    public int getIsUseAlipay() {
        return this.isUseAlipay;
    }

    public void setIsMultiShift(int isMultiShift) {
        this.isMultiShift = isMultiShift;
    }

    public int getIsMultiShift() {
        return isMultiShift;
    }

    public String getUnionType() {
        return unionType;
    }

    public void setUnionType(String unionType) {
        this.unionType = unionType;
    }

    public int getGejiangDeviceNum() {
        return gejiangDeviceNum;
    }

    public void setGejiangDeviceNum(int gejiangDeviceNum) {
        this.gejiangDeviceNum = gejiangDeviceNum;
    }

}
