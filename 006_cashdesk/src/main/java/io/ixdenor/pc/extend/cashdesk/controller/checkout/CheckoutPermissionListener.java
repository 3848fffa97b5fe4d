/*
 * Confirm handler for the checkout permission dialog. If the verified staff account's permission
 * list contains eat_re_checkout, it calls rechectout on the controller. Otherwise it shows a
 * no-permission toast and unchecks re-pay.
 */
package io.ixdenor.pc.extend.cashdesk.controller.checkout;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;

class CheckoutPermissionListener implements PermissionVerificationController.PermissionListener {

    final CheckoutController checkoutController;
    CheckoutPermissionListener(CheckoutController controller){
        this.checkoutController = controller;
    }

    @Override
    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
        if(staffAccountData.getPermissionList().contains("eat_re_checkout")){
            checkoutController.rechectout();
        }else{
            CateDialogHelper.showToastDialog("您没有该权限", 1);
            // This matches the cancel handler, so both a denial and a cancel leave the re-pay
            // checkbox cleared.
            checkoutController.chbRePay.setSelected(false);
        }
    }
}
