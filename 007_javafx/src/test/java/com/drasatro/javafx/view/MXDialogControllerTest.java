/*
 * These tests check MXDialogController subclasses loaded by name through loadController, with each
 * body run inside fx(...). The first test opens a dialog over an owner stage and expects it to be
 * application-modal, owned by that stage and listed in the static showing collection. Firing its
 * ok button should then close it, pass "ok" to the listener and run onHide once. The second test
 * checks that a dialog opened from another dialog stays open, taking over that dialog's owner,
 * when that dialog closes first.
 */
package com.drasatro.javafx.view;

import static com.drasatro.javafx.FxTestSupport.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drasatro.javafx.view.dialog.MXDialogController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.junit.Test;

public class MXDialogControllerTest {

	/**
	 * Both tests cast loadController's result to this class, so the loaded view must use it as its
	 * controller. Its fields are package-visible so the tests can set and read them directly.
	 */
	public static class TestDialogController extends MXDialogController {
		/**
		 * onOk calls this without a null check, so the test sets it before showing the dialog.
		 */
		Consumer<String> listener;
		/**
		 * Counts onHide calls: the first test expects 1 after one close, the second expects 0 for
		 * a dialog that is still open.
		 */
		int hidden;

		@FXML
		void onOk() {
			// Closing comes before notifying, so the dialog is already hidden by the time the
			// listener receives "ok".
			close();
			listener.accept("ok");
		}

		public void onHide() {
			hidden++;
		}
	}

	@Test
	public void dialogOpensModalHandsBackResultAndCloses() throws Exception {
		fx(() -> {
			Stage owner = new Stage();
			owner.show();
			TestDialogController dialog = (TestDialogController) MXDialogController.loadController("test/dialog");
			List<String> results = new ArrayList<>();
			dialog.listener = results::add;
			dialog.show(owner);
			assertTrue(dialog.isShowing());
			assertEquals(Modality.APPLICATION_MODAL, dialog.getDialog().getModality());
			assertSame(owner, dialog.getDialog().getOwner());
			// showing is static, so it is shared by every dialog and every test in the same JVM.
			assertTrue(MXDialogController.showing.contains(dialog));

			((Button) dialog.getRoot().lookup("#ok")).fire();
			assertEquals(List.of("ok"), results);
			assertFalse(dialog.isShowing());
			assertFalse(MXDialogController.showing.contains(dialog));
			assertEquals(1, dialog.hidden);
			// Loading the same name after a close must give back the very same instance, not a new
			// one.
			assertSame("a closed dialog is kept for the next show", dialog,
					MXDialogController.loadController("test/dialog"));
			owner.close();
		});
	}

	@Test
	public void aDialogShownFromADialogStaysWhenThatOneClosesAfterIt() throws Exception {
		fx(() -> {
			Stage owner = new Stage();
			owner.show();
			TestDialogController first = (TestDialogController) MXDialogController.loadController("test/step1");
			TestDialogController next = (TestDialogController) MXDialogController.loadController("test/step2");
			first.show(owner);
			next.show(first.getDialog());
			// The parent dialog closes while its child is still open.
			first.close();
			assertTrue(next.isShowing());
			// The child is expected to be re-owned by its parent's own owner.
			assertSame(owner, next.getDialog().getOwner());
			assertEquals(0, next.hidden);
			next.close();
			owner.close();
		});
	}
}
