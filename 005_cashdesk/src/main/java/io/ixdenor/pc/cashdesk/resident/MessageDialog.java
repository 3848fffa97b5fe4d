package io.ixdenor.pc.cashdesk.resident;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.PopupDialogController;

import javafx.application.Platform;

public class MessageDialog {

    /**
     * One dialog shared by every caller.
     */
    private static PopupDialogController controller;

    /** The thread that waits in showTimeout; closeTimeoutLoading ends its wait. */
    private static volatile Thread timeoutThread;

    @MXRunOnFx
    public static final void show(String message) {
        // The controller is loaded lazily on first use and reused afterwards
        if (controller == null) {
            controller = (PopupDialogController) MXDialogController.loadController(PopupDialogController.PANE_NAME);
        }
        controller.setMessage(message);
        controller.show();
    }

    @MXRunOnFx
    public static final void close() {
        if (controller != null)
            controller.close();
    }

    @MXRunOnFx
    public static final void closeTimeoutLoading() {
        if (controller != null)
            controller.close();
        // Ends the showTimeout wait (this runs on the FX thread, whose interrupt would break its database I/O).
        Thread waiting = timeoutThread;
        if (waiting != null) {
            waiting.interrupt();
        }
    }


    /**
     * The listener is skipped if the dialog was already closed during the wait, and it may be
     * null.
     */
    @MXRunOnCache
    public static final void showTimeout(String message, TimeoutListenner timeoutListenner, int milliseconds) {
        show(message);
        timeoutThread = Thread.currentThread();
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            timeoutThread = null;
        }
        // Only a dialog that is still open counts as timed out; the listener runs on the FX thread
        if (controller.isShowing()) {
            close();
            if (timeoutListenner != null) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        timeoutListenner.onTimeout();
                    }
                });
            }
        }

    }

}
