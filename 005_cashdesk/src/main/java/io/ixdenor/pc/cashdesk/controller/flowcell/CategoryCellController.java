/*
 * Renders one product-category cell. It shows the name, a "more" marker when the category has a
 * child list, and a special marker for one reserved id. It also adds a narrower style when the
 * order pane runs in the configured operation mode.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXSelectedCellController;
import com.drasatro.javafx.manager.MXAppManager;

import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class CategoryCellController extends MXSelectedCellController<ProductCategoryData> {

    public static final String PANE_NAME = "flowcell/category_flow_cell";

    @FXML
    private Label lbSpecial;
    @FXML
    private Label lbName;
    @FXML
    private Label lbMore;

    @FXML
    private HBox rootPane;

    @Override
    public void initView(int position) {
        ProductCategoryData item = getData();

        lbName.setText(item.getName());

        // The marker depends only on getChildren() being non-null, so an empty child list still
        // shows it.
        lbMore.setVisible(item.getChildren() != null);
        lbMore.setManaged(item.getChildren() != null);

        // The reserved id is the id head from CateSerializableManager followed by "9999", parsed
        // as a long; a head of "12" gives 129999. The same value is computed again for setManaged.
        lbSpecial.setVisible(item.getId() == Long.valueOf(String.format("%s%s",
                CateSerializableManager.getInstance().getIdHead(), "9999")).longValue());

        lbSpecial.setManaged(item.getId() == Long.valueOf(String.format("%s%s",
                CateSerializableManager.getInstance().getIdHead(), "9999")).longValue());

        // The narrow style applies only when the root controller is an OrderPaneController and
        // switch_order_operation_model is true, which is the default when the key is unset.
        // Otherwise, every copy of the class is removed.
        if (MXAppManager.getRootController() instanceof OrderPaneController
                && CateXmlConfig.getUserConfig().getBoolean("switch_order_operation_model", true)) {
            rootPane.getStyleClass().add("root-small-width");
        } else {
            rootPane.getStyleClass().removeAll("root-small-width");
        }
    }
}
