/*
 * Shows one item of a package detail list: the product name, optional method and property lines
 * and an optional remark, with a text colour set by the item's check flag. initialize saves the
 * FXML texts of the method and property labels as format templates, and initView fills those
 * templates for each item.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PackageDetailCellController extends MXPaneCellController<OrderDetailData> {
    public static final String PANE_NAME = "flowcell/package_detail_flow_cell";

    @FXML
    Label lbProductName;
    @FXML
    Label lbMothod;
    @FXML
    Label lbProperty;
    @FXML
    Label lbRemark;

    /**
     * The templates are kept apart from the labels because setText overwrites the label text,
     * which would lose the placeholder on the next fill.
     */
    private String lbMothodText;
    private String lbPropertyText;
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
    }

    public void initView(int position) {
        final OrderDetailData item = getData();
        // Checked items use dark text. All others use white text.
        if(item.isCheck()) {
            lbProductName.setStyle("-fx-text-fill: #333333;");
            lbRemark.setStyle("-fx-text-fill: #333333;");
            lbMothod.setStyle("-fx-text-fill: #333333;");
            lbProperty.setStyle("-fx-text-fill: #333333;");
        } else {
            lbProductName.setStyle("-fx-text-fill: white;");
            lbRemark.setStyle("-fx-text-fill: white;");
            lbMothod.setStyle("-fx-text-fill: white;");
            lbProperty.setStyle("-fx-text-fill: white;");
        }
        lbProductName.setText(item.getProductName());
        // For an orderId of 0, the method and property texts are rebuilt from the item's
        // selections before display. Other items show their stored texts.
        if(item.getOrderId() == 0L) {
            item.setMethodText(item.createMethodText());
            item.setPropertyText(item.createPropertyText());
        }
        lbMothod.setText(String.format(lbMothodText, item.getMethodText()));
        // A text that is blank after trimming hides the line and unmanages it, so it takes no
        // layout space.
        lbMothod.setManaged(!item.getMethodText().trim().isEmpty());
        lbMothod.setVisible(!item.getMethodText().trim().isEmpty());
        lbProperty.setText(String.format(lbPropertyText, item.getPropertyText()));
        lbProperty.setManaged(!item.getPropertyText().trim().isEmpty());
        lbProperty.setVisible(!item.getPropertyText().trim().isEmpty());
        lbRemark.setText(String.format(
                "备注：%s",
                item.getRemark()
        ));
        // The remark is hidden only for an empty string. There is no trim, so a remark of only
        // spaces is still shown.
        lbRemark.setVisible(!item.getRemark().isEmpty());
        lbRemark.setManaged(!item.getRemark().isEmpty());
    }
}
