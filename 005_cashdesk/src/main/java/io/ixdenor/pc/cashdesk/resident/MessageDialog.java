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
        // Sets the current thread's interrupt flag after closing, so a later sleep on that thread
        // ends at once with InterruptedException.
        Thread.currentThread().interrupt();
    }


    /**
     * The listener is skipped if the dialog was already closed during the wait, and it may be
     * null.
     */
    @MXRunOnCache
    public static final void showTimeout(String message, TimeoutListenner timeoutListenner, int milliseconds) {
        show(message);
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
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
