/*
 * Cancel handler for the checkout permission dialog. Cancelling unchecks the controller's re-pay
 * checkbox, so the box does not stay selected without authorization.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;

class CheckoutPermissionCancelListener implements PermissionVerificationController.PermissionCancelListener {

    final CheckoutController checkoutController;

    CheckoutPermissionCancelListener(CheckoutController controller){
        this.checkoutController = controller;
    }

    @Override
    public void onCancel() {
        checkoutController.chbRePay.setSelected(false);
    }
}
