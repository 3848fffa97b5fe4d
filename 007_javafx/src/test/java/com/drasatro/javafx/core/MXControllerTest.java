/*
 * Tests how MXController instances are created per FXML name, driven through lifecycle callbacks,
 * cached and looked up again. LifeController appends "<fxml name> <event>" to the shared LOG.
 * OnceController turns caching off so its pane is released when replaced. The first test spans two
 * fx calls so that work queued on the FX thread in between, such as observer delivery, has run
 * before the checks. The second test switches panes on the main stage, opens a second stage and
 * exits.
 */
package com.drasatro.javafx.core;

import static com.drasatro.javafx.FxTestSupport.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXInitPane;
import com.drasatro.javafx.manager.MXRootManager;
import com.drasatro.javafx.manager.MXSceneManager;
import com.drasatro.javafx.manager.MXStateManager;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.Test;

public class MXControllerTest {

	/**
	 * Static so every controller instance writes to one list. It is cleared before each use and
	 * touched only on the FX thread.
	 */
	static final List<String> LOG = new ArrayList<>();

	public static class LifeController extends MXController {
		private void log(String event) {
			// location is the URL the controller was loaded from, so a path ending in
			// test/life.fxml gives "life".
			String file = location.getPath();
			LOG.add(file.substring(file.lastIndexOf('/') + 1).replace(".fxml", "") + " " + event);
		}

		protected void onCreate() { log("create"); }
		protected void onControl() { log("control"); }
		protected void onStart() { log("start"); }
		protected void onStartRepeat() { log("startRepeat"); }
		protected void onRepeat() { log("repeat"); }
		public void onHide() { log("hide"); }
	}

	public static class OnceController extends LifeController {
		protected boolean saveCached() { return false; }
	}

	@Test
	public void controllerIsMadeByPaneNameGetsLifecycleAndIsFoundAgain() throws Exception {
		List<String> changed = new ArrayList<>();
		MXDataObservable<String> table = new MXDataObservable<>();
		fx(() -> {
			LOG.clear();
			// The scene manager is registered under "life_stage" and found again by that name in
			// the second fx call.
			MXSceneManager scene = MXStateManager.addStage("life_stage", new Stage());
			scene.initScene("test/life");
			MXRootManager roots = scene.getCurrentRootManager();
			LifeController life = MXController.getController("test/life");
			assertSame(life, MXController.getController(LifeController.class));
			assertSame(life, roots.getCurrentController());
			// Replacing the root pane logs "life hide" before once is created.
			OnceController once = roots.initRootPaneByFxmlName("test/once");
			once.addObservable(table, changed::addAll);
			table.dataAdded("row");
			table.notifyObservers();
			// Delivery is expected to be deferred. Within this FX task nothing has arrived yet,
			// and by the next fx call changed holds "row".
			assertEquals("not while the handler that changed the table runs", List.of(), changed);
		});
		fx(() -> {
			MXRootManager roots = MXStateManager.findSceneManager("life_stage").getCurrentRootManager();
			LifeController life = MXController.getController("test/life");
			OnceController once = MXController.getController(OnceController.class);
			assertEquals(List.of("row"), changed);
			// The cached life controller comes back and logs startRepeat then repeat instead of
			// create.
			assertSame(life, roots.initRootPaneByFxmlName("test/life"));
			assertNull("a pane that is not cached is released", MXController.getController("test/once"));
			assertEquals("and stops observing", 0, table.size());
			assertNotSame(once, roots.initRootPaneByFxmlName("test/once"));
			assertEquals(List.of("life create", "life control", "life start", "life startRepeat", "life hide",
					"once create", "once control", "once start", "once startRepeat", "once hide",
					"life startRepeat", "life repeat", "life hide", "once create", "once control", "once start",
					"once startRepeat"), LOG);
		});
	}

	@Test
	public void mainSceneChangesPaneAndSecondStageOpens() throws Exception {
		fx(() -> {
			Stage primary = new Stage();
			MXStateManager.addMainStage(primary).initMainScene("test/main");
			primary.show();
			BorderPane root = (BorderPane) MXStateManager.findMainSceneManager().getCurrentScene().getRoot();
			MXInitPane center = new MXInitPane() {
				public void onInitPane(Node node) { root.setCenter(node); }
				public Node getOld() { return root.getCenter(); }
			};
			LOG.clear();
			// getOld supplies the node being replaced and onInitPane places the new one in the
			// centre.
			MXAppManager.changePane("test/child_a", center);
			Node childA = root.getCenter();
			MXAppManager.changePane("test/child_b", center);
			MXAppManager.changePane("test/child_a", center);
			// child_a was cached, so the same node returns, and the log shows startRepeat and
			// repeat instead of a second create.
			assertSame(childA, root.getCenter());
			assertEquals(List.of("child_a create", "child_a control", "child_a start", "child_a startRepeat",
					"child_a hide", "child_b create", "child_b control", "child_b start", "child_b startRepeat",
					"child_b hide", "child_a startRepeat", "child_a repeat"), LOG);
			// Clearing the main pane manager releases the cached children, while the main
			// controller stays the root controller.
			MXStateManager.findMainSceneManager().findMainPaneManager().clear();
			assertNull(MXController.getController("test/child_a"));
			assertSame(MXController.getController("test/main"), MXAppManager.getRootController());

			Stage second = new Stage();
			MXStateManager.addStage("second_stage", second).initScene("test/life");
			second.show();
			assertTrue(MXStateManager.findStage("second_stage").isShowing());
			assertSame(primary, MXStateManager.findMainStage());
			// exit unregisters the main stage, so findMainStage returns null.
			MXStateManager.exit();
			assertNull(MXStateManager.findMainStage());
		});
	}
}
