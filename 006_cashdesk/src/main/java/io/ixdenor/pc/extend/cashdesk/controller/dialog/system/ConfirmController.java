/*
 * Generic confirm dialog: the caller sets the title and message and registers a ConfirmListener.
 * Both button handlers close the dialog first and then call onSubmit or onCancel. Because onCancel
 * has an empty default, callers such as the wallet pay dialog only implement onSubmit.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog.system;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 通用确认对话框 <br/>
 */

public class ConfirmController extends MXDialogController {
    public static String PANE_NAME="dialog/system/confirm";

    @FXML
    Label message;
    @FXML
    Label title;
    private ConfirmListener onConfirmListener;

    @FXML
    public void onClose(){
        close();
        // With no listener registered, the button only closes the dialog.
        if(onConfirmListener != null){
            onConfirmListener.onCancel();
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }


    /**
     * 设置提示信息
     */
    public ConfirmController setMessage(String message) {
        this.message.setText(message);
        return this;
    }

    /**
     * 确定按钮的点击事件
     */
    @FXML
    public void onSubmit(){
        close();
        if(onConfirmListener != null){
            onConfirmListener.onSubmit();
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnConfirmListener(ConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * 确定关闭提示框时的回调接口
     */
    public interface ConfirmListener{
        /**
         * 确定按钮的点击事件
         */
        void onSubmit();

        /**
         * 关闭按钮的点击事件
         */
        default void onCancel(){

        }
    }

}
