/*
 * Permission callback used by MainCollectionController. Once a staff member passes verification,
 * it sends the outer controller to checkout with the authorization record, but only if that
 * account's permission list contains eat_checkout. Otherwise it shows a toast saying the
 * permission is missing.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;

class MainCollectionController$13 implements PermissionVerificationController.PermissionListener {

    /**
     * The outer controller whose goCheckout is called when the permission check passes.
     */
    final MainCollectionController this$0;

    MainCollectionController$13(MainCollectionController mainCollectionController) {
        this$0 = mainCollectionController;
    }

    @Override
    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
        if (staffAccountData.getPermissionList().contains("eat_checkout")) {
            this$0.goCheckout(staffAuthorizationRecordsData);
        } else {
            CateDialogHelper.showToastDialog("您没有该权限！", 1);
        }
    }
}
