/*
 * Manages one lazily loaded cancelable progress dialog, shared by all callers through a static
 * field. show and close delegate to package-level bodies; showTimeout shows the dialog, blocks the
 * calling thread for the given time, then fires the listener and closes.
 */
package io.ixdenor.pc.cashdesk.resident;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.ProgressDialogCanCancelController;

/**
 * 加载效果弹出框，可以手动取消
 */
public class LoadingDialogCancelable {

    private static ProgressDialogCanCancelController loading;

    @MXRunOnFx
    public static final void show(final String message) {
        showBody(message);
    }

    static final void showBody(final String message) {
        if (loading == null) {
            //先从缓存中取，如果没有取不到，就创建
            loading = (ProgressDialogCanCancelController) MXDialogController.loadController(ProgressDialogCanCancelController.PANE_NAME);
        }
        //设置显示文字
        loading.setMessage(message);
        //显示“资源弹出框”
        loading.show();
    }

    @MXRunOnFx
    public static final void close() {
        closeBody();
    }

    static final void closeBody() {
        if (loading != null) {
            //关闭”资源等待框“
            loading.close();
        }
    }


    @MXRunOnCache
    public static final void showTimeout(final String message, final TimeoutListenner timeoutListenner, final int milliseconds) {
        showTimeoutBody(message,timeoutListenner,milliseconds);
    }

    static final void showTimeoutBody(final String message, final TimeoutListenner timeoutListenner, final int milliseconds) {
        //先显示默认的加载框
        show(message);
        //线程休眠
        try {
            // A negative value makes sleep throw IllegalArgumentException, so neither the listener
            // nor close runs.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Fires even if the dialog was closed meanwhile or the sleep was interrupted, and always
        // before close.
        timeoutListenner.onTimeout();
        close();
    }

}
