/*
 * Tests three cell helpers, each run on the FX thread. MXListCell loads one FXML per ListView
 * cell. MXSelectedCellManager pages FlowPane cells and handles single or multiple selection.
 * MXToggleCellManager turns data into ToggleButtons for single or multiple choice. The nested
 * controllers are the cell controllers the helpers create, and the tests read state back through
 * each node's userData.
 */
package com.drasatro.javafx.cell;

import static com.drasatro.javafx.FxTestSupport.fx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import org.junit.Test;

public class MXCellManagerTest {

	/**
	 * FXMLLoader creates this class and injects label by fx:id, so the class must stay public
	 * static.
	 */
	public static class ListCellController implements MXListCellController<String> {
		@FXML
		Label label;

		public void initView(int index, String item, boolean empty) {
			label.setText(index + ":" + item);
		}
	}

	public static class FlowCellController extends MXSelectedCellController<String> {
		@FXML
		Label label;
		/**
		 * Remembers the last value passed to onSeleted, so the test can check the selection state
		 * the cell was told about.
		 */
		boolean selected;

		public void initView(int position) {
			label.setText(getData());
		}

		protected void onSeleted(boolean selected) {
			this.selected = selected;
		}
	}

	public static class ToggleCellController extends MXToggleCellController<String> {
		public void initView(int position) {
			getView().setText(getData());
		}
	}

	/**
	 * Relies on the manager storing each cell's controller as the node's userData.
	 */
	private static List<String> shown(FlowPane pane) {
		return pane.getChildren().stream().map(n -> ((MXPaneCellController<?>) n.getUserData()).getData().toString())
				.collect(Collectors.toList());
	}

	private static ToggleButton toggle(FlowPane pane, int i) {
		return (ToggleButton) pane.getChildren().get(i);
	}

	@Test
	public void listCellsShowTheirItemsThroughTheCellFxml() throws Exception {
		fx(() -> {
			ListView<String> list = new ListView<>(FXCollections.observableArrayList("a", "b"));
			list.setCellFactory(MXListCell.forListView(String.class, "test/list_cell"));
			Stage stage = new Stage();
			stage.setScene(new Scene(list, 200, 200));
			stage.show();
			// Forces the cells to be created and laid out now rather than at the next pulse, so
			// lookupAll finds their labels.
			list.applyCss();
			list.layout();
			List<String> texts = list.lookupAll(".label").stream().map(n -> ((Label) n).getText())
					.collect(Collectors.toList());
			// The ListView may create more cells than there are items, so the test checks only
			// that the expected texts are present.
			assertTrue(texts.toString(), texts.containsAll(List.of("0:a", "1:b")));
			stage.close();
		});
	}

	@Test
	public void flowCellsPageAndSelect() throws Exception {
		fx(() -> {
			FlowPane pane = new FlowPane();
			List<String> picked = new ArrayList<>();
			MXSelectedCellManager<String> manager = MXSelectedCellManager.createInstance(pane, "test/flow_cell",
					(node, data) -> picked.add(data + "@" + ((FlowCellController) node.getUserData()).getData()));
			manager.setPageSize(2);
			manager.initDatas(List.of("a", "b", "c", "d", "e"));
			// 5 items with page size 2 give 3 pages: [a,b], [c,d] and [e].
			assertEquals(3, manager.getPageCount());
			assertEquals(List.of("a", "b"), shown(pane));
			assertFalse(manager.hasLast());
			manager.nextPage();
			manager.nextPage();
			assertEquals(List.of("e"), shown(pane));
			assertFalse(manager.hasNext());
			manager.lastPage();
			assertEquals(List.of("c", "d"), shown(pane));

			Node cellC = pane.getChildren().get(0);
			// Fires a primary-button single click at the first cell of the current page, which
			// holds c.
			Event.fireEvent(cellC, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, true, false, false, null));
			assertEquals("c", manager.getSelectedData());
			assertTrue(((FlowCellController) cellC.getUserData()).selected);
			// The index counts across all data, not within the page: a is 0, so 3 is d, which is
			// on the current page.
			manager.select(3);
			assertEquals(List.of("d"), manager.getSelectedDatas());
			assertFalse("single selection replaces the old one", ((FlowCellController) cellC.getUserData()).selected);
			// Each selection calls the listener with the node and its data. "c@c" shows that the
			// node's controller holds the same data.
			assertEquals(List.of("c@c", "d@d"), picked);

			// The new list still contains d, now at position 1, so the selection survives
			// initDatas.
			manager.initDatas(List.of("x", "d"));
			assertEquals("d", manager.getSelectedData());
			assertTrue(((FlowCellController) pane.getChildren().get(1).getUserData()).selected);

			MXSelectedCellManager<String> multi = MXSelectedCellManager.createInstanceMulti(new FlowPane(), "test/flow_cell");
			multi.setPageSize(2);
			multi.initDatas(List.of("a", "b", "c"));
			// selectPage(true) selects a and b on the shown page. In multi mode, select(2) then
			// adds c from the next page without dropping them.
			multi.selectPage(true);
			multi.select(2);
			assertEquals(List.of("a", "b", "c"), multi.getSelectedDatas());
		});
	}

	@Test
	public void toggleCellsSelectOneOrMany() throws Exception {
		fx(() -> {
			FlowPane pane = new FlowPane();
			List<String> chosen = new ArrayList<>();
			MXToggleCellManager<String> single = MXToggleCellManager.createInstanceSingleM(pane,
					ToggleCellController.class, chosen::add);
			single.initDatas(List.of("a", "b", "c"));
			assertEquals("b", toggle(pane, 1).getText());
			toggle(pane, 0).fire();
			// Firing b clears a, and firing b again keeps it on. chosen shows that the second fire
			// of b is not reported again.
			toggle(pane, 1).fire();
			assertFalse(toggle(pane, 0).isSelected());
			toggle(pane, 1).fire();
			assertTrue("the chosen toggle stays on", toggle(pane, 1).isSelected());
			assertEquals("b", single.getSelectedData());
			assertEquals(List.of("a", "b"), chosen);
			// initDatas clears the selection even when the data is the same.
			single.initDatas(List.of("a", "b", "c"));
			assertNull(single.getSelectedData());
			single.selectPosition(2);
			assertTrue(toggle(pane, 2).isSelected());

			FlowPane multiPane = new FlowPane();
			MXToggleCellManager<String> multi = MXToggleCellManager.createInstanceMulti(multiPane,
					ToggleCellController.class);
			multi.initDatas(List.of("a", "b", "c"));
			// a on, c on, then a off again, which leaves only c.
			toggle(multiPane, 0).fire();
			toggle(multiPane, 2).fire();
			toggle(multiPane, 0).fire();
			assertEquals(List.of("c"), multi.getSelectedDatas());
		});
	}
}
