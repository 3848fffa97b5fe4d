/*
 * Collects a scanner's key-typed characters into a buffer. A whitespace-only key ends each code,
 * which is converted with CharacterUtil.qj2bj and passed to the subclass's isEnd. Input-method
 * text pauses capture and shows a warning, and every non-mouse event is consumed while capturing.
 */
package io.ixdenor.pc.cashdesk.utils;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.InputMethodEvent;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public abstract class MixunEventHandler implements EventHandler<Event> {

	private StringBuilder sb = new StringBuilder();
	private boolean capturing = true;
	private Stage stage;
	
	public MixunEventHandler() {
		
	}
	
	public MixunEventHandler(Stage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(Event event) {
		// While the input-method warning is pending, capturing is false and every event passes through
		// unconsumed.
		if(capturing){
			if(event.getEventType()==InputMethodEvent.INPUT_METHOD_TEXT_CHANGED){
				capturing = false;
				Platform.runLater(()->{
					CateDialogHelper.showWaringDialog(stage, "由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
					// Drops any partial code typed under the input method, then turns capturing
					// back on, both on the FX thread.
					sb.setLength(0);
					capturing = true;
				});
			}else if (event.getEventType() == KeyEvent.KEY_TYPED) {
				KeyEvent key = (KeyEvent) event;
				// Enter ("\r") or a space trims to empty and ends the code; an empty buffer still
				// calls isEnd with "".
				if (key.getCharacter().trim().isEmpty()) {
					isEnd(CharacterUtil.qj2bj(sb.toString()));
					sb.setLength(0);
				} else {
					sb.append(key.getCharacter());
				}
			}
			
			// Mouse events are not consumed, so clicks still reach the scene while keys are
			// captured.
			if (!event.getEventType().getName().contains("MOUSE")) {
				event.consume();
			}
		}
	}

	public abstract void isEnd(String str);
}
