/*
 * Wires up and down buttons to an MXPaneCellManager's paging. Each click moves the cell manager
 * back or forward one page, then check redraws the arrow icons from hasLast and hasNext. init
 * shows both buttons only when there is more than one page. initNotHide makes the same choice
 * through visibility alone, so the buttons keep their layout space.
 */
package io.ixdenor.pc.extend.cashdesk.core;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.manager.MXResourcesManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

public class PageController{
	
	private MXPaneCellManager cellManager;
	private Button btnUp,btnDown;

	/**
	 * Sets each button's onAction here, replacing any handler the button had before.
	 */
	public PageController(MXPaneCellManager cellManager,Button btnUp,Button btnDown) {
		this.cellManager = cellManager;
		this.btnUp = btnUp;
		this.btnDown = btnDown;
		btnUp.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				cellManager.lastPage();
				check();
			}
		});
		btnDown.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				cellManager.nextPage();
				check();
			}
		});
	}
	
	public void init(){
		if( cellManager.getPageCount() > 1 ){
			btnUp.setManaged(true);
			btnUp.setVisible(true);
			btnDown.setManaged(true);
			btnDown.setVisible(true);
		}else{
			btnUp.setManaged(false);
			btnUp.setVisible(false);
			btnDown.setManaged(false);
			btnDown.setVisible(false);
		}
		check();
	}
	
	/**初始化页面默认可见不自动隐藏*/
	public void initNotHide(){
		if( cellManager.getPageCount() > 1 ){
			btnUp.setVisible(true);
			btnDown.setVisible(true);
		}else{
			btnUp.setVisible(false);
			btnDown.setVisible(false);
		}
		check();
	}
	
	/**
	 * The "valid" icon marks a direction that can still move and the "null" icon one that cannot.
	 */
	private void check(){
		if( cellManager.hasLast() ){
			btnUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
		}else{
			btnUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
		}
		if( cellManager.hasNext() ){
			btnDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
		}else{
			btnDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
		}
	}
	
}
