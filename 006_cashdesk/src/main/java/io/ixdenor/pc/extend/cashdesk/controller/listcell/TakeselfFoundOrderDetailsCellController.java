/*
 * Fills a name, count and price row for an order detail. The count and price labels use their own
 * FXML text, captured in initialize, as format templates.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TakeselfFoundOrderDetailsCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/takeself_found_order_details_list_cell";

    @FXML
    private Label labelName;
    @FXML
    private Label labelNumber;
    @FXML
    private Label labelPrice;

    private String labelNumberText;
    private String labelPriceText;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The templates are saved before initView replaces the label text, so every row formats
        // from the original FXML text.
        labelNumberText = labelNumber.getText();
        labelPriceText = labelPrice.getText();
    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        labelName.setText(item.getAllName());
        labelNumber.setText(String.format(labelNumberText,item.getCount()));
        labelPrice.setText(String.format(labelPriceText, MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
    }
}
