package io.ixdenor.pc.cashdesk.resident;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.LoadingDialogController;

import javafx.application.Platform;

/**
 * 加载效果弹出框
 */
public class LoadingDialog {

    private static LoadingDialogController loading;

    /** The thread that waits in showTimeout; closeTimeoutLoading ends its wait. */
    private static volatile Thread timeoutThread;

    /** Counts the closes, so a showTimeout whose dialog was closed leaves a later dialog alone. */
    private static volatile int closeCount;

    @MXRunOnFx
    public static final void show(final String message) {
        showBody(message);
    }

    static final void showBody(final String message) {
        if (loading == null) {
            //先从缓存中取，如果没有取不到，就创建
            loading = (LoadingDialogController) MXDialogController.loadController(LoadingDialogController.PANE_NAME);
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
            closeCount++;
            //关闭”资源等待框“
            loading.close();
        }
    }

    @MXRunOnFx
    public static final void closeTimeoutLoading() {
        closeTimeoutLoadingBody();
    }

    static final void closeTimeoutLoadingBody() {
        if (loading != null) {
            if (loading.isShowing()) {
                closeCount++;
                //关闭”资源等待框“
                loading.close();

                // Ends the showTimeout wait (this runs on the FX thread, whose interrupt would break its database I/O).
                Thread waiting = timeoutThread;
                if (waiting != null) {
                    waiting.interrupt();
                }
            }
        }
    }


    @MXRunOnCache
    public static final void showTimeout(final String message, final TimeoutListenner timeoutListenner, final int milliseconds) {
    	showTimeoutBody(message,timeoutListenner,milliseconds);
    }

    /**
     * Blocks the calling thread for the given milliseconds; a negative value makes Thread.sleep
     * throw.
     */
    static final void showTimeoutBody(final String message, final TimeoutListenner timeoutListenner, final int milliseconds) {
        int closeCountAtShow = closeCount;
        //先显示默认的加载框
        show(message);
        //线程休眠
        timeoutThread = Thread.currentThread();
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early; the showing check below still runs.
            e.printStackTrace();
        } finally {
            timeoutThread = null;
        }
        if (loading != null) {
            // If the dialog was closed during the wait, the listener is never called, even when a
            // later dialog is showing.
            if (closeCount == closeCountAtShow && loading.isShowing()) {
                close();

                // The listener is queued for the JavaFX application thread and runs after the
                // dialog closes.
                Platform.runLater(()->{
                    timeoutListenner.onTimeout();
                });
            }
        }
    }

}
