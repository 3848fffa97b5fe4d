/*
 * Shows a cancelable progress dialog through one lazily loaded controller shared by all calls.
 * showTimeout shows the dialog, blocks its own thread for the given milliseconds, then calls the
 * listener and closes the dialog.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.ProgressDialogCanCancelController;

public class LoadingDialogCancelable {

    private static ProgressDialogCanCancelController loading;

    @MXRunOnFx
    public static final void show(String message) {
        // The controller is loaded lazily on first use and reused afterwards
        if (loading == null) {
            loading = (ProgressDialogCanCancelController) MXDialogController.loadController(ProgressDialogCanCancelController.PANE_NAME);
        }
        loading.setMessage(message);
        loading.show();
    }

    @MXRunOnFx
    public static final void close() {
        loading.close();
    }


    @MXRunOnCache
    public static final void showTimeout(String message, TimeoutListenner timeoutListenner, int milliseconds) {
        show(message);
        try {
            // If the sleep is interrupted, the stack trace is printed and the method goes on, so
            // the listener still fires and the dialog closes early.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The listener runs on the thread that slept, before the dialog closes.
        timeoutListenner.onTimeout();

        close();
    }

}
