/*
 * A modal JavaFX stage used as the launcher's dialog window, together with two static registries:
 * a stack for closing the most recent dialogs and a name map for lookup. loadDialog builds a
 * dialog around a pane whose user data holds its MixunDialogController, then runs that
 * controller's first-load or re-show hook. Each close through the stack or the map is queued with
 * Platform.runLater.
 */
package com.drasatro.launcher.dialog;

import com.drasatro.launcher.controller.MixunDialogController;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MixunDialog extends Stage
{
	public enum Response {

		NO, YES, CANCEL

	}

	private static HashMap<String, MixunDialog> dialogMap = new HashMap<>();
	private static Stack<MixunDialog> dialogStack = new Stack<MixunDialog>();

	private MixunDialogController controller = null;

	public MixunDialog(Stage owner)
	{

		super();

		initStyle(StageStyle.DECORATED);
		// APPLICATION_MODAL blocks input to every other window of the application while the dialog
		// is open.
		initModality(Modality.APPLICATION_MODAL);
		initOwner(owner);

		setResizable(false);
	}

	public MixunDialog(Stage owner, InputStream iconStream)
	{

		this(owner);

		if (iconStream != null) {
			getIcons().add(new Image(iconStream));
		}
	}

	public MixunDialog(Stage owner, InputStream iconStream, String title, Scene scene)
	{

		this(owner, iconStream);

		setTitle(title);
		setScene(scene);
	}

	public void transparentMode()
	{

		// initStyle is accepted only before the stage is first shown, and a scene must already be
		// set or getScene returns null.
		initStyle(StageStyle.TRANSPARENT);

		getScene().setFill(Color.TRANSPARENT);
	}

	// 显示对话框,并不等待关闭
	public void showDialog()
	{

		centerOnScreen();
		super.show();
	}

	// 显示对话框，等待关闭
	public void showDialogWait()
	{

		centerOnScreen();
		super.showAndWait();
	}

	/**
	 * 从窗口面板中加载对话框
	 *
	 * @param owner
	 * @param iconStream
	 * @param pane
	 * @return
	 */
	public static MixunDialog loadDialog(Stage owner, InputStream iconStream, Parent pane)
	{

		MixunDialog mixunDialog = new MixunDialog(owner, iconStream);
		// A Parent can be the root of only one scene, so a pane loaded before keeps its existing
		// scene instead of getting a new one.
		if (pane.getScene() != null){
			mixunDialog.setScene(pane.getScene());
		}else{
			mixunDialog.setScene(new Scene(pane));
		}

		MixunDialogController ctrl = (MixunDialogController) pane.getUserData();
		ctrl.setMixunDialog(mixunDialog);
		mixunDialog.setController(ctrl);

		// The first load runs onComplete and clears the flag; each later load with the same
		// controller runs onShow instead.
		if (ctrl.isFirst()) {
			ctrl.onComplete();
			ctrl.setFirst(false);
		} else {
			ctrl.onShow();
		}

		return mixunDialog;
	}

	public MixunDialogController getController()
	{
		return controller;
	}

	public void setController(MixunDialogController controller)
	{
		this.controller = controller;
	}

	/**
	 * 把dialog放置堆栈中
	 *
	 * @param dialog
	 */
	public static final void pushDialog(MixunDialog dialog)
	{
		dialogStack.push(dialog);
	}

	public static final MixunDialog getDialog()
	{
		return dialogStack.isEmpty() ? null : dialogStack.peek();
	}

	/**
	 * 从堆栈中取出最后一个弹窗对话框，并关闭该对话框
	 */
	public static final void popCloseDialog()
	{
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (!dialogStack.isEmpty()) {
					dialogStack.pop().close();
				}
			}
		});
	}

	/**
	 * 关闭所打开的所有弹窗
	 */
	public static final void closeAllDialog()
	{
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				while (!dialogStack.isEmpty()) {
					dialogStack.pop().close();
				}
			}
		});
	}

	/**
	 * 根据字符串名称，缓存dialog
	 *
	 * @param name
	 * @param dialog
	 */
	public static final void putDialog(String name, MixunDialog dialog)
	{
		dialogMap.put(name, dialog);
	}

	public static final MixunDialog getDialog(String name)
	{
		return dialogMap.get(name);
	}

	/**
	 * 按名称关闭弹窗对话框
	 *
	 * @param name
	 */
	public static final void removeDialog(String name)
	{
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Only closes the dialog; the entry stays in the map, so getDialog(name) still
				// returns it.
				dialogMap.get(name).close();
			}
		});

	}
}
