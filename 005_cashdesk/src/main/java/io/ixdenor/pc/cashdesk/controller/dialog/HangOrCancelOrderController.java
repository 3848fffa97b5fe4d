/*
 * Confirms parking or discarding the current order. onConfirm reports ORDER_TYPE_HANG, onClose
 * asks a second question before reporting ORDER_TYPE_CANCEL, and onCancel just closes.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;

/**
 * 订单挂单/取消订单确认弹窗
 */
public class HangOrCancelOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/hang_or_cancel_order";

    /**
     * The two values passed to the listener's onConfirm.
     */
    public static int ORDER_TYPE_HANG = 0;
    public static int ORDER_TYPE_CANCEL = 1;


    private HangOrCancelOrderListener listener;

    @FXML
    public void onConfirm() {
        close();
        if(listener!=null){
            listener.onConfirm(ORDER_TYPE_HANG);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onClose() {
        // The dialog closes on this confirmation only when a listener is set; without one it stays
        // open.
        CateDialogHelper.showConfirmDialog(getDialog(), "确定要清空商品列表？", () -> {
            if (listener != null) {
                close();
                listener.onConfirm(ORDER_TYPE_CANCEL);
            }
        });
    }


    /***
     * 设置挂单/取消订单监听器
     */
    public void setHangOrCancelOrderListener(HangOrCancelOrderListener listener) {
        this.listener=listener;
    }

    public  interface HangOrCancelOrderListener {
        /**
         * @param orderType 0挂单，1取消订单
         */
        public void onConfirm(int orderType);
    }
}
