/*
 * Fills one floor button for dine-in table selection, showing the floor name on the toggle and a
 * count badge, and lets the caller set whether it is selected.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

//堂食选择楼层panel
public class EatinFloorPaneController implements Initializable{
	@FXML
	private ToggleButton tbSelect;
	@FXML
	private Label lbCount;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}
	

	public void setValue(SubbranchFloorData subbranchFloorData){
		this.tbSelect.setText(subbranchFloorData.getFloorName());
		// A zero count hides the badge, and unmanaging it also frees the layout space it would
		// take.
		lbCount.setVisible(subbranchFloorData.getCount()!=0);
		lbCount.setManaged(subbranchFloorData.getCount()!=0);
		lbCount.setText(String.valueOf(subbranchFloorData.getCount()));
	}

	public void setSelect(boolean isSelect){
		this.tbSelect.setSelected(isSelect);
	}



	
}
