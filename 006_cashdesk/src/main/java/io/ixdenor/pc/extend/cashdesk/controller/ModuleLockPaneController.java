/*
 * Fills one row of a module list from an AppModuleData: its name, its number as the sort text, a
 * lock or drag icon, and a module icon. The lock label shows a gray lock for five fixed module
 * keys and a drag handle for every other key. The icon label picks an image for each known module
 * key and falls back to the gray lock image for unknown keys. Both images are applied as CSS
 * background images from URLs given by MXResourcesManager, so the labels need no graphic nodes.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.table.AppModuleData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class ModuleLockPaneController implements Initializable {

	@FXML
	private Label lbModuleIcon;
	@FXML
	private Label lbModuleName;
	@FXML
	private Label lbSort;
	@FXML
	private Label lbIsLock;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
	}

	/**
	 * Needs a non-null module key, because the key is compared with equals and used in a string
	 * switch, and both throw on null.
	 */
	public void setValue(AppModuleData moduleKeyData) {
		this.lbModuleName.setText(moduleKeyData.getModuleName());
		this.lbSort.setText(String.valueOf(moduleKeyData.getNum()));
		// These five keys get the gray lock. Every other key, including unknown ones, gets the
		// drag handle.
		if (moduleKeyData.getModuleKey().equals("eatIn") || moduleKeyData.getModuleKey().equals("takeOut")|| moduleKeyData.getModuleKey().equals("member")|| moduleKeyData.getModuleKey().equals("offDuty")|| moduleKeyData.getModuleKey().equals("lockScreen")) {
			lbIsLock.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
					.getDataImageURL("table_lock_gray_icon.png")));
		} else {
			lbIsLock.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
					.getDataImageURL("table_drag_mouse_icon.png")));
		}

		// Each known key maps to exactly one menu icon, so "queue", for example, gets the line-up
		// image.
		switch (moduleKeyData.getModuleKey()){
			case "eatIn":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_eat_in.png")));
				break;
			}
			case "takeOut":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_take_out.png")));
				break;
			}
			case "member":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_vip.png")));
				break;
			}
			case "appoint":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_booking_table.png")));
				break;
			}
			case "queue":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_line_up.png")));
				break;
			}
			case "collection":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_csah_quikly.png")));
				break;
			}
			case "setting":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_set_up.png")));
				break;
			}
			case "offDuty":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_hand_over.png")));
				break;
			}
			case "finance":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_account_document.png")));
				break;
			}
			case "market":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_marketing.png")));
				break;
			}
			case "selfTake":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_self_pickup.png")));
				break;
			}
			case "lockScreen":{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_menu_icon_lock_screen.png")));
				break;
			}
			// Unknown keys reuse the gray lock image as their module icon.
			default:{
				this.lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager
						.getDataImageURL("table_lock_gray_icon.png")));
			}
		};


	}
}
