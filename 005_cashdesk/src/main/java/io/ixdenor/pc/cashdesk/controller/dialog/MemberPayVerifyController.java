/*
 * A dialog controller that only declares the name of its pane.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

public class MemberPayVerifyController extends MXDialogController {

    public static String PANE_NAME = "dialog/member_pay_verify";
}
