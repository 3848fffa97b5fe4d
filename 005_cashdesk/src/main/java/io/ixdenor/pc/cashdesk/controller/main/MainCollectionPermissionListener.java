/*
 * Callback for the staff permission dialog on the collection screen: once an account is verified,
 * checkout continues on the given controller only if that account's permission list contains
 * eat_checkout; otherwise a no-permission toast is shown.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

class MainCollectionPermissionListener implements PermissionVerificationController.PermissionListener {
	final MainCollectionController collectionController;

	MainCollectionPermissionListener(MainCollectionController collectionController) {
		this.collectionController = collectionController;
	}

	@Override
	public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
		if (staffAccountData.getPermissionList().contains("eat_checkout")) {
			// The authorization record from the verification is passed on to the checkout.
			collectionController.goCheckout(staffAuthorizationRecordsData);
		} else {
			CateDialogHelper.showToastDialog("您没有该权限！", 1);
		}
	}
}
