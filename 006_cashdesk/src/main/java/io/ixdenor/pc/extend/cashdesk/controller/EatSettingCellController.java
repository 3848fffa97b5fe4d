/*
 * Row controller for one dine-in setting. setData shows the setting's index, content and detail
 * and sets the switch to its used state. Flipping the switch stores the new state in the data and
 * saves it at once to the user config under the data's key.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import io.ixdenor.pc.extend.cashdesk.model.data.EatInSettingData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class EatSettingCellController implements Initializable{
	private EatInSettingData data;	
	@FXML Label labelIndex;
	@FXML Label labelContent;
	@FXML Label labelDetail;
	@FXML ToggleButton toggleSwitch;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		toggleSwitch.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable,Boolean oldValue, Boolean newValue) {
				// data is null before setData; setSelected in initData fires this listener only
				// when the state changes.
				if (data!=null) {
					data.setUsed(newValue);
					//写入配置文件
					CateXmlConfig.getUserConfig().setValue(data.getKey(), newValue).saveConfig();
				}
			}
		});
	}
	
	public void setData(EatInSettingData data) {
		// The same instance is skipped, so setting it again does not refill the labels.
		if (this.data != data) {
			this.data=data;
			initData();
		}
	}
	
	public EatInSettingData getData() {
		return data;
	}
	
	private void initData() {
		labelIndex.setText(String.valueOf(data.getIndex()));
		labelContent.setText(data.getContent());
		labelDetail.setText(data.getDetail());	
		toggleSwitch.setSelected(data.isUsed());
	}
	
}
