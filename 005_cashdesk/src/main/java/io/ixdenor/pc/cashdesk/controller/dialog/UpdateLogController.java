/*
 * Shows a release's version label and its change log, turning each line of the log text into an
 * icon label in a vertical box.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * 更新日志对话框
 * @see  #PANE_NAME
 */
public class UpdateLogController extends MXDialogController{

	public static String PANE_NAME = "dialog/update_log";
	
	@FXML
	private Label  lvNewVersion;
	
	@FXML
	private Button btnClose;       //关闭对话框
	
	@FXML
	private VBox  vbInfo;         //更新日志
	
	@Override
	protected void onCreate() {
		
	}
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
	}
	
	@FXML
	public void  onClose(){
		close();
	}
	
	
	/**
	 * 显示更新日志
	 * @param updateLog String   更新日志  以 "\n" 分隔一条日志
	 * @param version   String   版本号
	 */
	public void showUpdateLog(String updateLog, String version){
		lvNewVersion.setText(String.format("版本号:%s", version));
		// Splitting "a\nb" gives two entries; a text of only "\n" gives none because Java drops
		// trailing empty strings, while an empty text gives one empty entry. Clearing the box
		// first keeps repeat calls from stacking old lines.
		String[]  info = updateLog.split("\n");
		vbInfo.getChildren().clear();
		if(info.length > 0){
			for(int i = 0; i < info.length; i++){
				Label   lb = new Label(info[i].trim());
				lb.setStyle("-fx-pref-height: 35;-fx-graphic-text-gap: 10;-fx-font-size: 16; -fx-wrap-text: true ; ");
				lb.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_pending16_icon.png")));
				vbInfo.getChildren().add(lb);
			}
		}
	}
	
}
