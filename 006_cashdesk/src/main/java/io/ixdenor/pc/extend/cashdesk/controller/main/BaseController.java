/*
 * Gives controllers an onFresh hook that does nothing unless a subclass overrides it.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.javafx.core.MXController;

public class BaseController extends MXController {
    public void onFresh() {

    }
}
