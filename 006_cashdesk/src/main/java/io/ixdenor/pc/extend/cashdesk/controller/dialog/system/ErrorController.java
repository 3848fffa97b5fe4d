/*
 * Single-button notice dialog: the caller sets the title and message and may register an
 * ErrorListener. The confirm button notifies that listener and then closes the dialog. Unlike
 * ConfirmController, it has no cancel callback.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog.system;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 通用提示对话框
 */

public class ErrorController extends MXDialogController {
    public static String PANE_NAME = "dialog/system/error";

    @FXML
    Label message;
    @FXML
    Label title;
    private ErrorListener onErrorListener;

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * 设置提示信息
     */
    public ErrorController setMessage(String message) {
        this.message.setText(message);
        return this;
    }

    /**
     * 确定按钮的点击事件
     */
    @FXML
    public void onSubmit() {
        // The listener runs while the dialog is still open, which is the reverse of
        // ConfirmController. With no listener set, the button only closes the dialog.
        if (onErrorListener != null) {
            onErrorListener.onSubmit();
        }
        close();
    }

    public void setOnErrorListener(ErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * 确定关闭提示框时的回调接口
     */
    public interface ErrorListener {
        /**
         * 确定按钮的点击事件
         */
        void onSubmit();
    }
}
