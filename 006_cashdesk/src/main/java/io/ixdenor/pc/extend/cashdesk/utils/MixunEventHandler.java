/*
 * Collects typed characters from a barcode scanner into a buffer and passes the finished code to
 * the subclass's isEnd when a blank character arrives. An input-method text change means a Chinese
 * input method is active. In that case capturing pauses, a warning is shown on the FX thread, and
 * the buffer is cleared before capturing resumes.
 */
package io.ixdenor.pc.extend.cashdesk.utils;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.InputMethodEvent;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public abstract class MixunEventHandler implements EventHandler<Event> {
	private StringBuilder sb = new StringBuilder();
	private Stage stage;
	private boolean capturing = true;

	public MixunEventHandler() {
	}

	public MixunEventHandler(Stage s) {
		this.stage = s;
	}

	@Override
	public void handle(Event event) {
		if (capturing) {
			if (event.getEventType() == InputMethodEvent.INPUT_METHOD_TEXT_CHANGED) {
				capturing = false;
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						CateDialogHelper.showWaringDialog(stage, "由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
						sb.setLength(0);
						capturing = true;
					}
				});

			} else if (event.getEventType() == KeyEvent.KEY_TYPED) {
				KeyEvent key = (KeyEvent) event;
				if (key.getCharacter().trim().isEmpty()) {
					isEnd(CharacterUtil.qj2bj(sb.toString()));
					sb.setLength(0);
				} else
					sb.append(key.getCharacter());
			}
			// While capturing, every non-mouse event is consumed, so keystrokes do not reach other
			// controls.
			if (!event.getEventType().getName().contains("MOUSE"))
				event.consume();
		}
	}

	public abstract void isEnd(String str);
}
