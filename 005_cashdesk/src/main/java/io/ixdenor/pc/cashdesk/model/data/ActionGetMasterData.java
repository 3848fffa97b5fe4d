/*
 * Holds a master version code, master type and subbranch id as strings plus an int
 * limitVersionCode, each behind a plain getter and setter.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class ActionGetMasterData {
    /**
     * The three strings start empty and limitVersionCode starts at 0, so a fresh instance has no
     * null fields.
     */
    private String masterVersionCode = "";
    private String masterType = "";
    private String subbranchId = "";
    private int limitVersionCode;

    public int getLimitVersionCode(){return limitVersionCode;}

    public void setLimitVersionCode(int limitVersionCode){this.limitVersionCode=limitVersionCode;}

    public String getMasterType() {
        return masterType;
    }

    public void setMasterType(String masterType) {
        this.masterType = masterType;
    }

    public String getMasterVersionCode() {
        return masterVersionCode;
    }

    public void setMasterVersionCode(String masterVersionCode) {
        this.masterVersionCode = masterVersionCode;
    }

    public String getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(String subbranchId) {
        this.subbranchId = subbranchId;
    }
}
