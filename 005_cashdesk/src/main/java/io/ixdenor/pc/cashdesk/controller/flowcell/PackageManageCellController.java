/*
 * Cell for one selectable option in the package-manage dialog, either a property choice or a
 * method choice, showing its name, extra price and a selected highlight. initView reads the shared
 * PackageManageCellGroup and the OrderDetailData being edited from the cell manager's objects,
 * then renders the item. A click asks the group to change the selection and recalculates the
 * matching price on the order detail. It then refreshes the dialog if the dialog is showing.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.PackageManageController;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailMethodData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailPropertyData;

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

    @FXML private VBox rootPane;
    @FXML private Label labelName;
    @FXML private Label labelPrice;
    /**
     * 当前的OrderDetailData
     */
    private OrderDetailData orderDetailData = null;
    /**
     * 当前的PackageManageCellGroup
     */
    private PackageManageCellGroup propertyCellGroup = null;

    public void initView(int position) {
        // Requires the manager's objects array to hold the group at index 0 and the detail at
        // index 1. Otherwise the casts or the indexing throw.
        propertyCellGroup = (PackageManageCellGroup)manager.getObjects()[0];
        orderDetailData = (OrderDetailData)manager.getObjects()[1];
        CateTableData item = getData();

        // The highlight is removed first, and initData adds it back only if the item is selected.
        // Data of any other type stays unhighlighted and keeps its previous texts.
        rootPane.getStyleClass().removeAll("root-pane");

        if(item instanceof OrderDetailPropertyData) {
            initData((OrderDetailPropertyData)item);
        } else if(item instanceof OrderDetailMethodData) {
            initData((OrderDetailMethodData )item);
        }
        // The tooltip is built after initData, so it carries the name just set.
        labelName.setTooltip(new Tooltip(labelName.getText()));
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The handler uses fields that initView assigns, so a click before the first initView
        // would find a null group.
        rootPane.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // select returns whether the clicked option is selected afterwards, and that value
                // drives this cell's highlight.
                setBackground(propertyCellGroup.select(orderDetailData, PackageManageCellController.this));
                // The price recalculated is chosen by the group type. Any type that is neither
                // method nor property recalculates the package price.
                if(propertyCellGroup.is4Method()) {
                    orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
                } else if(propertyCellGroup.is4Property()){
                    orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
                } else {
                    orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
                }
                // The dialog controller is refreshed only when it is registered and currently
                // showing.
                if(MXController.getController(PackageManageController.class) != null && MXController.getController(PackageManageController.class).isShowing()) {
                    MXController.getController(PackageManageController.class).refresh1();
                }
            }
        });
    }

    /**
     * 设置选中高亮
     * @param selected  是否选中
     */
    public void setBackground(boolean selected) {
       // Selection adds the "root-pane" class with white text. Deselection removes it and restores
       // the dark name and the accent price colour.
       if(selected) {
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
     * 获取真实data
     */
    public <T extends CateTableData> T getTrueData() {
        // This is an unchecked cast, so the caller's target type must match the actual data, or a
        // ClassCastException is thrown at the assignment.
        return (T) getData();
    }


    private PackageManageCellController initData(OrderDetailPropertyData orderDetailPropertyData) {
        labelName.setText(orderDetailPropertyData.getChooseName());
        // The plus price goes through floatValue and is rendered with two decimals, so 3.5 shows
        // "+￥3.50".
        labelPrice.setText(String.format("+￥%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));
        // The option is highlighted when the detail's property list already contains it, compared
        // by equals.
        setBackground(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));
        return this;
    }

    private PackageManageCellController initData(OrderDetailMethodData orderDetailMethodData) {
        labelName.setText(orderDetailMethodData.getChooseName());
        labelPrice.setText(String.format("+￥%.2f", orderDetailMethodData.getPlusPrice().floatValue()));
        setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData));
        return this;
    }
}
