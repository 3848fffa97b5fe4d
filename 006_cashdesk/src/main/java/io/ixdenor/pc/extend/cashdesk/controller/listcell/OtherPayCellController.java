/*
 * Renders one extra payment as a numbered list row, naming it through the pay type map from
 * CateSerializableManager and showing its amount in ￥ with two decimals.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OtherPayCellController implements MXListCellController<PayTypeAmount> {

    public static final String PANE_NAME = "listcell/other_pay_list_cell";
    @FXML
    private Label lbIndex;
    @FXML
    private Label lbOtherPayName;
    @FXML
    private Label lbOtherPayAmount;


    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, PayTypeAmount data, boolean empty) {
        // index is zero-based, so the first row reads 1.
        lbIndex.setText(String.valueOf(index + 1));
        // The type key looks up the configured PayModelData; an unknown key falls back to showing
        // the raw type string.
        PayModelData payModelData = CateSerializableManager.getInstance().getPayTypeDataHashMap().get(data.getType());
        if (payModelData != null) {
            lbOtherPayName.setText(payModelData.getPayName());
        } else {
            lbOtherPayName.setText(data.getType());
        }
        lbOtherPayAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getAmount())));
    }
}
