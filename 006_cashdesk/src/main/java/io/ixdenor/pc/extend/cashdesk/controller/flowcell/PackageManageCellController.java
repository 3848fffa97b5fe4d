/*
 * Renders one selectable option cell in the package-management dialog, for a property choice, a
 * cooking method or a package item, showing a name and a surcharge and highlighting it when
 * chosen. initView reads the shared PackageManageCellGroup and the order detail from the cell
 * manager, then fills the labels according to the data's runtime type. A click hands selection to
 * the group, restyles the cell with the result, recomputes the matching subtotal on the order
 * detail, and asks an open PackageManageController to refresh. initView must run before any click,
 * because the click handler reads the two fields it sets.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.extend.cashdesk.model.CateTableData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailPropertyData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

public class PackageManageCellController extends MXPaneCellController<CateTableData> {
    public static final String PANE_NAME = "flowcell/package_manage_flow_cell";

    @FXML
    private VBox rootPane;

    @FXML
    private Label labelName;

    @FXML
    private Label labelPrice;

    private OrderDetailData orderDetailData = null;
    private PackageManageCellGroup propertyCellGroup = null;

    public void initView(int position) {
        // The manager's objects array must hold the cell group at index 0 and the order detail at
        // index 1; both fields are shared with the click handler set up in initialize.
        propertyCellGroup = (PackageManageCellGroup) this.manager.getObjects()[0];
        orderDetailData = (OrderDetailData) this.manager.getObjects()[1];

        CateTableData item = this.getData();
        // Starts from the unselected style so that initData alone decides the highlight; data that
        // is neither a property nor a method leaves both labels unchanged.
        rootPane.getStyleClass().removeAll("root-pane");
        if (item instanceof OrderDetailPropertyData) {
            initData((OrderDetailPropertyData) item);
        } else if (item instanceof OrderDetailMethodData) {
            initData((OrderDetailMethodData) item);
        }

        // The tooltip is built after initData so it carries the newly set name.
        labelName.setTooltip(new Tooltip(labelName.getText()));
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        rootPane.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // select changes the order detail's selection list and returns whether this cell
                // is now selected, which drives the highlight.
                setBackground(propertyCellGroup.select(orderDetailData, PackageManageCellController.this));

                // Recomputes only the subtotal for this group's kind; type 3, or any other value,
                // falls through to the package price.
                if (propertyCellGroup.is4Method()) {//修改合计价格
                    orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
                } else if (propertyCellGroup.is4Property()) {
                    orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
                } else {//修改包装合计价格
                    orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
                }
                // The refresh happens only when the dialog controller is registered and currently
                // showing.
                if (MXController.getController(PackageManageController.class) != null && ((PackageManageController) MXController
                        .getController(PackageManageController.class)).isShowing()) {
                    ((PackageManageController) MXController.getController(PackageManageController.class)).refresh1();
                }
            }
        });
    }

    /**
     * True adds the highlight class and white text. False removes every copy of that class, so
     * repeated adds do not leave it behind, and restores the dark name and orange price colours.
     */
    public void setBackground(boolean b) {
        if (b) {
            rootPane.getStyleClass().add("root-pane");
            labelName.setStyle("-fx-text-fill: white;");
            labelPrice.setStyle("-fx-text-fill: white;");
        } else {
            rootPane.getStyleClass().removeAll("root-pane");
            labelName.setStyle("-fx-text-fill: #333333;");
            labelPrice.setStyle("-fx-text-fill: #ED622C;");
        }
    }

    /**
     * Unchecked cast to whatever subtype the caller assigns it to; a mismatch fails with
     * ClassCastException at that call.
     */
    @SuppressWarnings("unchecked")
    public <T extends CateTableData> T getTrueData() {
        return (T) getData();
    }

    private PackageManageCellController initData(OrderDetailPropertyData orderDetailPropertyData) {
        labelName.setText(orderDetailPropertyData.getChooseName());
        // The price is converted to float and shown with two decimals after a plus and a fullwidth
        // currency sign, so a surcharge of 3.5 displays as 3.50.
        labelPrice.setText(String.format("+\uffe5%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));
        // Highlighted when the order's property list already contains this choice, by the list's
        // contains check.
        setBackground(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));
        return this;
    }

    private PackageManageCellController initData(OrderDetailMethodData orderDetailMethodData) {
        labelName.setText(orderDetailMethodData.getChooseName());
        labelPrice.setText(String.format("+\uffe5%.2f", orderDetailMethodData.getPlusPrice().floatValue()));
        // The same rule applied to the order's method list.
        setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData));
        return this;
    }
}
