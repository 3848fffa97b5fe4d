/*
 * Drives the order header bar. The label texts loaded from FXML are saved once in initialize and
 * used as String.format templates. setValue then shows or hides the whole grid and fills in the
 * table name, order id and creation time from an OrderInfoData.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.frame.utils.MXUtilsDateTime;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class OrderInfoDetailBarController implements Initializable {

    @FXML
    private GridPane gpOrderInfo;
    @FXML
    private Label    lbBarTableName;
    @FXML
    private Label lbBarOrderId;
    @FXML
    private Label lbBarTitleCreateTime;

    /**
     * Holds the original FXML label texts. Keeping copies means later setValue calls still format
     * from the template rather than from text an earlier call already filled in.
     */
    private String lbBarOrderIdText;
    private String lbBarCreateTimeText;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        lbBarOrderIdText = lbBarOrderId.getText();
        lbBarCreateTimeText = lbBarTitleCreateTime.getText();
    }

    public void setValue(boolean isVisible, OrderInfoData orderInfoData) {
        gpOrderInfo.setVisible(isVisible);
        gpOrderInfo.setManaged(isVisible);
        // Visibility is applied before this check, so a null order can still hide or show the bar
        // while leaving the old label texts in place.
        if (orderInfoData == null) return;
        // A null or empty table name falls back to a fixed placeholder text.
        if (orderInfoData.getTableName() != null && !orderInfoData.getTableName().isEmpty()) {
            lbBarTableName.setText(orderInfoData.getTableName());
        } else {
            lbBarTableName.setText("无餐台");
        }

        // The template must contain a placeholder such as %s. If it has none, the id is silently
        // dropped.
        lbBarOrderId.setText(String.format(lbBarOrderIdText,orderInfoData.getId()));
        lbBarTitleCreateTime.setText(String.format(lbBarCreateTimeText, MXUtilsDateTime
                .date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
    }
}
