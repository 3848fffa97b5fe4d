/*
 * Shows or hides a bar with an order's table name, id and creation time. initialize keeps the
 * labels' original texts as format templates, and setValue fills those templates with the order's
 * values.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.frame.utils.MXUtilsDateTime;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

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
    private Label lbBarTableName;
    @FXML
    private Label lbBarOrderId;
    @FXML
    private Label lbBarTitleCreateTime;

    private String lbBarOrderIdText;
    private String lbBarCreateTimeText;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The FXML texts are captured once as templates. Later setText calls overwrite the labels,
        // so reading them again would lose the placeholders.
        lbBarOrderIdText = this.lbBarOrderId.getText();
        lbBarCreateTimeText = this.lbBarTitleCreateTime.getText();
    }

    /**
     * Visibility and managed state change together, so a hidden bar also takes no layout space. A
     * null order only toggles visibility and leaves the previous texts.
     */
    public void setValue(boolean isVisable, OrderInfoData orderInfoData) {
        this.gpOrderInfo.setVisible(isVisable);
        this.gpOrderInfo.setManaged(isVisable);
        if (orderInfoData != null) {
            // A null or empty table name shows a fixed fallback text instead.
            if (orderInfoData.getTableName() != null && !orderInfoData.getTableName().isEmpty()) {
                this.lbBarTableName.setText(orderInfoData.getTableName());
            } else {
                this.lbBarTableName.setText("无餐台");
            }
            this.lbBarOrderId.setText(String.format(lbBarOrderIdText, orderInfoData.getId()));
            // The creation time is formatted as yyyy-MM-dd HH:mm, so minutes are shown and seconds
            // are dropped.
            this.lbBarTitleCreateTime
                    .setText(String.format(lbBarCreateTimeText, MXUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        }
    }

}
