/*
 * Bundles a list of order info rows and a list of order detail rows so both can be passed around
 * as one object. Both lists start empty, so a getter returns a non-null list until a setter
 * replaces it.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionUpdateDatabase {
    private ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
    private ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so later changes to that list show
     * up here. Passing null makes the getter return null.
     */
    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }
}
