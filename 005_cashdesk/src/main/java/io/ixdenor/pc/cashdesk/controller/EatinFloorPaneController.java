/*
 * Displays one floor as a toggle button labelled with the floor name, plus a count badge.
 * setSelect drives the toggle state from outside.
 */
package io.ixdenor.pc.cashdesk.controller;

import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

/**
 * 描述：楼层信息面板Controller
 */
public class EatinFloorPaneController implements Initializable {
    @FXML private ToggleButton tbSelect;
    @FXML private Label lbCount;//楼层统计
    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    public void setValue(SubbranchFloorData subbranchFloorData) {
        tbSelect.setText(subbranchFloorData.getFloorName());
        // A count of 0 hides the badge and, by unmanaging it, frees its layout space; the text is
        // still set to 0.
        lbCount.setVisible(subbranchFloorData.getCount()!=0);
        lbCount.setManaged(subbranchFloorData.getCount()!=0);
        lbCount.setText(String.valueOf(subbranchFloorData.getCount()));
    }
    /**个性化选中切换按钮**/
    public void setSelect(boolean isSelect)
    {
        tbSelect.setSelected(isSelect);
    }
}
