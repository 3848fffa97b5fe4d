/*
 * Holds three device setting strings, a table id and a success flag for an account update. Each
 * string defaults to the empty string and tableId to 0, so every getter returns a non-null value
 * until a setter stores null.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class ActionUpdateAccount {

    private String steamerIp = "";

    private String tvIp = "";

    private String bluetooth = "";

    private long tableId = 0;

    /**
     * The only field without an initialiser; it reads false until setSuccess(true) is called.
     */
    private boolean isSuccess;


    public String getSteamerIp() {
        return steamerIp;
    }

    public void setSteamerIp(String steamerIp) {
        this.steamerIp = steamerIp;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTvIp(String tvIp) {
        this.tvIp = tvIp;
    }

    public String getTvIp() {
        return tvIp;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }
}
