/*
 * Holds the result of a staff account sync, with no message field. Both setters return void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.util.ArrayList;

public class SyncStaffAccountData {

    private ArrayList<StaffAccountData> dataArrayList;

    /**
     * Defaults to false until set.
     */
    private boolean success;

    public ArrayList<StaffAccountData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<StaffAccountData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
