package com.drasatro.launcher.controller;

import com.drasatro.launcher.dialog.MixunDialog;

public abstract class MixunDialogController extends MixunController {
	private MixunDialog mixunDialog;

	/**
	 * @return the mixunDialog
	 */
	public MixunDialog getMixunDialog() {
		return mixunDialog;
	}

	/**
	 * @param mixunDialog
	 *            the mixunDialog to set
	 */
	public void setMixunDialog(MixunDialog mixunDialog) {
		this.mixunDialog = mixunDialog;
	}

}
