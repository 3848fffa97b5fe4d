/*
 * Bundles a list of order info rows and a list of order detail rows so they travel together. Both
 * lists are created empty in the constructor, so the getters return an empty list rather than null
 * unless a setter replaces them with null.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

// 数据信息VO
public class ActionUpdateDatabase {

    public ActionUpdateDatabase() {
        orderInfoDatas = new ArrayList<>();
        orderDetailDatas = new ArrayList<>();
    }

    private ArrayList<OrderInfoData> orderInfoDatas;

    /**
     * Returns the held list itself, so adding to it changes this object.
     */
    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    private ArrayList<OrderDetailData> orderDetailDatas;

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }

}
